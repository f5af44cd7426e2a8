/*
 * Wraps a Void callback for following or unfollowing the public with the captured id. Each outcome
 * is logged under PUBLIC subtype "05" with one of two fixed parameter strings chosen by the follow
 * flag. Failure becomes code 204007 with a flag-specific fixed message, and success passes the
 * result through.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class PublicManagerImpl$9 implements ResultCallback<Void> {
    final boolean val$follow;
    final PublicManagerImpl this$0;
    final BusinessLog val$businessLog;
    final long val$publicId;
    final ResultCallback val$callback;

    PublicManagerImpl$9(PublicManagerImpl publicManagerImpl, ResultCallback resultCallback, boolean follow, BusinessLog businessLog, long publicId) {
        this.this$0 = publicManagerImpl;
        this.val$callback = resultCallback;
        this.val$follow = follow;
        this.val$businessLog = businessLog;
        this.val$publicId = publicId;
    }

    public void onFailed(int code, String message) {
        // With a null callback neither outcome is logged, since the log write is inside the same
        // null check. The incoming code and message are never forwarded.
        if (this.val$callback != null) {
            String errorMessage = this.val$follow ? "\u5173\u6ce8\u8ba2\u9605\u53f7\u5931\u8d25" : "\u53d6\u6d88\u5173\u6ce8\u8ba2\u9605\u53f7\u5931\u8d25";
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("05").target(this.val$publicId + "").params(this.val$follow ? "\u5173\u6ce8" : "\u53d6\u6d88").result("0").err(errorMessage).write();
            this.val$callback.onFailed(204007, errorMessage);
        }
    }

    public void onSuccess(Void result) {
        if (this.val$callback != null) {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("05").target(this.val$publicId + "").params(this.val$follow ? "\u5173\u6ce8" : "\u53d6\u6d88").result("1").write();
            this.val$callback.onSuccess(result);
        }
    }
}
