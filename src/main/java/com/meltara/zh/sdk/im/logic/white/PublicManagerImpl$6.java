/*
 * Wraps the callback for refreshing one public's details, logging under PUBLIC subtype "04" with
 * the public id as target before notifying the caller. Failure always becomes code 204004 with a
 * fixed message. Success passes the ZHPublic through and logs its name, or an empty string when it
 * is null. A null callback skips both the log and the notification.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;

class PublicManagerImpl$6 implements ResultCallback<ZHPublic> {
    final ResultCallback val$callback;
    final long val$publicId;
    final BusinessLog val$businessLog;
    final PublicManagerImpl this$0;

    PublicManagerImpl$6(PublicManagerImpl publicManagerImpl, ResultCallback resultCallback, BusinessLog businessLog, long publicId) {
        this.this$0 = publicManagerImpl;
        this.val$callback = resultCallback;
        this.val$businessLog = businessLog;
        this.val$publicId = publicId;
    }

    /**
     * The incoming code and message are discarded entirely.
     */
    public void onFailed(int code, String message) {
        if (this.val$callback != null) {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("04").target(this.val$publicId + "").params("").result("0").err("\u5237\u65b0\u8ba2\u9605\u53f7\u8be6\u60c5\u5931\u8d25").write();
            this.val$callback.onFailed(204004, "\u5237\u65b0\u8ba2\u9605\u53f7\u8be6\u60c5\u5931\u8d25");
        }
    }

    public void onSuccess(ZHPublic zhPublic) {
        if (this.val$callback != null) {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("04").target(this.val$publicId + "").params(zhPublic != null ? zhPublic.getName() : "").result("1").write();
            this.val$callback.onSuccess(zhPublic);
        }
    }
}
