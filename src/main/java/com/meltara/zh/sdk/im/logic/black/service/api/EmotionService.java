/*
 * Declares one call that turns message content into a CharSequence result.
 */
package com.meltara.zh.sdk.im.logic.black.service.api;

import com.meltara.zh.sdk.baselib.api.ZHResult;

public interface EmotionService {
    ZHResult<CharSequence> getTokenChar(CharSequence content);
}
