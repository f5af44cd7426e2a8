/*
 * Wraps the callback for a single public's details. Outcomes are logged under PUBLIC subtype "03"
 * with the public id as target and an empty parameter on failure, and the caller is notified
 * without any null check on the callback. Failures are split into two caller-facing codes.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;

class PublicManagerImpl$5 implements ResultCallback<ZHPublic> {
    final BusinessLog val$businessLog;
    final ResultCallback val$callback;
    final long val$publicId;
    final PublicManagerImpl this$0;

    PublicManagerImpl$5(PublicManagerImpl publicManagerImpl, BusinessLog businessLog, long publicId, ResultCallback resultCallback) {
        this.this$0 = publicManagerImpl;
        this.val$businessLog = businessLog;
        this.val$publicId = publicId;
        this.val$callback = resultCallback;
    }

    public void onFailed(int code, String message) {
        // Only code 204026 becomes 204011 with its own fixed message. Any other code, such as 500,
        // becomes 204003 with the generic fixed message.
        if (code == 204026) {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("03").target(this.val$publicId + "").params("").result("0").err("\u8ba2\u9605\u53f7\u4e0d\u5b58\u5728").write();
            this.val$callback.onFailed(204011, "\u8ba2\u9605\u53f7\u4e0d\u5b58\u5728");
        } else {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("03").target(this.val$publicId + "").params("").result("0").err("\u83b7\u53d6\u8ba2\u9605\u53f7\u8be6\u60c5\u5931\u8d25").write();
            this.val$callback.onFailed(204003, "\u83b7\u53d6\u8ba2\u9605\u53f7\u8be6\u60c5\u5931\u8d25");
        }
    }

    public void onSuccess(ZHPublic zhPublic) {
        // The caller is notified before logging, and a null ZHPublic is still delivered and logged
        // with an empty name.
        this.val$callback.onSuccess(zhPublic);
        this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("03").target(this.val$publicId + "").params(zhPublic != null ? zhPublic.getName() : "").result("1").write();
    }
}
