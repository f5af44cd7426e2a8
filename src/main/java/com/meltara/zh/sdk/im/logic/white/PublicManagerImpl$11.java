/*
 * Wraps a Void callback for a dnd toggle on one public id. Each outcome is logged under PUBLIC
 * subtype "06", with the id as target and one of two fixed parameter strings chosen by the dnd
 * flag. Failure is reported with code 204009 and a fixed message picked by the same flag, while
 * success passes the result through.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class PublicManagerImpl$11 implements ResultCallback<Void> {
    final PublicManagerImpl this$0;
    final long val$publicId;
    final boolean val$dnd;
    final BusinessLog val$businessLog;
    final ResultCallback val$callback;

    PublicManagerImpl$11(PublicManagerImpl publicManagerImpl, ResultCallback resultCallback, boolean dnd, BusinessLog businessLog, long publicId) {
        this.this$0 = publicManagerImpl;
        this.val$callback = resultCallback;
        this.val$dnd = dnd;
        this.val$businessLog = businessLog;
        this.val$publicId = publicId;
    }

    /**
     * The log write sits inside the null check, so a call with no callback leaves no log entry and
     * no notification. The incoming code and message are never forwarded.
     */
    public void onFailed(int code, String message) {
        if (this.val$callback != null) {
            String errorMessage = this.val$dnd ? "\u8bbe\u7f6e\u7528\u6237\u514d\u6253\u6270\u5931\u8d25" : "\u53d6\u6d88\u7528\u6237\u514d\u6253\u6270\u5931\u8d25";
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("06").target(this.val$publicId + "").params(this.val$dnd ? "\u662f" : "\u5426").result("0").err(errorMessage).write();
            this.val$callback.onFailed(204009, errorMessage);
        }
    }

    public void onSuccess(Void result) {
        if (this.val$callback != null) {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("06").target(this.val$publicId + "").params(this.val$dnd ? "\u662f" : "\u5426").result("1").write();
            this.val$callback.onSuccess(result);
        }
    }
}
