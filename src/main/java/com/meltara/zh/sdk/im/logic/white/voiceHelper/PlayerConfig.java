/*
 * Carries the AMR mode and output mode that one playback task uses.
 */
package com.meltara.zh.sdk.im.logic.white.voiceHelper;

import com.meltara.zh.sdk.im.api.attachment.voice.PlayerMode;

public class PlayerConfig
{
    int amrMode;
    PlayerMode playMode;
}
