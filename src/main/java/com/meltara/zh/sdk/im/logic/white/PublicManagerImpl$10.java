/*
 * Wraps a Void callback for a receive or not-receive setting. Success is passed through unchanged,
 * and failure becomes code 204008 with one of two fixed messages chosen by the captured receive
 * flag. A null callback turns both outcomes into no-ops, and no log entry is written.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

class PublicManagerImpl$10 implements ResultCallback<Void> {
    final PublicManagerImpl this$0;
    final boolean val$receive;
    final ResultCallback val$callback;

    PublicManagerImpl$10(PublicManagerImpl publicManagerImpl, ResultCallback resultCallback, boolean receive) {
        this.this$0 = publicManagerImpl;
        this.val$callback = resultCallback;
        this.val$receive = receive;
    }

    public void onFailed(int code, String message) {
        if (this.val$callback != null) {
            this.val$callback.onFailed(204008, this.val$receive ? "\u8bbe\u7f6e\u8ba2\u9605\u53f7\u63a5\u6536\u6d88\u606f\u5931\u8d25" : "\u8bbe\u7f6e\u8ba2\u9605\u53f7\u4e0d\u63a5\u53d7\u6d88\u606f\u5931\u8d25");
        }
    }

    public void onSuccess(Void result) {
        if (this.val$callback != null) {
            this.val$callback.onSuccess(result);
        }
    }
}
