/*
 * Chains a first step that reports an Integer count into a synchronous local query. Once that step
 * succeeds, the count is ignored and PublicService is asked for the page of followed publics after
 * lastPublicId, holding pageSize entries. The outcome is logged under PUBLIC subtype "01" and
 * reported to the captured callback, which is called without a null check.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;

import java.util.List;

class PublicManagerImpl$3 implements ResultCallback<Integer> {
    final ResultCallback val$callback;
    final long val$lastPublicId;
    final int val$pageSize;
    final BusinessLog val$businessLog;
    final PublicManagerImpl this$0;

    PublicManagerImpl$3(PublicManagerImpl publicManagerImpl, BusinessLog businessLog, ResultCallback resultCallback, long lastPublicId, int pageSize) {
        this.this$0 = publicManagerImpl;
        this.val$businessLog = businessLog;
        this.val$callback = resultCallback;
        this.val$lastPublicId = lastPublicId;
        this.val$pageSize = pageSize;
    }

    public void onFailed(int code, String message) {
        this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("01").result("0").err("\u67e5\u8be2\u672c\u5730\u8ba2\u9605\u53f7\u5217\u8868\u5931\u8d25").write();
        // An early failure keeps the incoming message but replaces the code with 204005.
        this.val$callback.onFailed(204005, message);
    }

    public void onSuccess(Integer count) {
        Result result = ZHClientWhite.service(PublicService.class).queryFollowedPublicList(this.val$lastPublicId, this.val$pageSize);
        // Code 204010 is treated like success, so the caller receives result() as-is for that code
        // too. Any other failing code becomes 204005 with a fixed message.
        if (result.isSuc() || 204010 == result.code()) {
            // The caller is notified before the success entry is written, so a throwing callback
            // skips the log.
            this.val$callback.onSuccess((List) result.result());
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("01").result("1").write();
        } else {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("01").result("0").err("\u67e5\u8be2\u672c\u5730\u8ba2\u9605\u53f7\u5217\u8868\u5931\u8d25").write();
            this.val$callback.onFailed(204005, "\u67e5\u8be2\u672c\u5730\u8ba2\u9605\u53f7\u5217\u8868\u5931\u8d25");
        }
    }
}
