/*
 * Forwards a RefreshResult unchanged on success. On failure it discards the incoming code and
 * message and reports code 204028 with a fixed message instead. Both paths do nothing when the
 * callback is null, and no log entry is written.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.publicplatform.RefreshResult;

class PublicManagerImpl$2 implements ResultCallback<RefreshResult> {
    final ResultCallback val$callback;
    final PublicManagerImpl this$0;

    PublicManagerImpl$2(PublicManagerImpl publicManagerImpl, ResultCallback resultCallback) {
        this.this$0 = publicManagerImpl;
        this.val$callback = resultCallback;
    }

    public void onFailed(int code, String message) {
        if (this.val$callback != null) {
            this.val$callback.onFailed(204028, "\u4ece\u670d\u52a1\u7aef\u83b7\u53d6\u8ba2\u9605\u53f7\u5217\u8868\u5931\u8d25");
        }
    }

    public void onSuccess(RefreshResult refreshResult) {
        if (this.val$callback != null) {
            this.val$callback.onSuccess(refreshResult);
        }
    }
}
