/*
 * Adapts a List<ZHPublic> result for the caller's callback. Each outcome first writes a PUBLIC
 * business-log entry with subtype "09", using the captured content and page size as parameters,
 * and then forwards to the captured callback. Neither path checks the callback for null, so it
 * must be non-null.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;

import java.util.List;

class PublicManagerImpl$1 implements ResultCallback<List<ZHPublic>> {
    final ResultCallback val$callback;
    final String val$content;
    final BusinessLog val$businessLog;
    final PublicManagerImpl this$0;
    final int val$pageSize;

    PublicManagerImpl$1(PublicManagerImpl publicManagerImpl, BusinessLog businessLog, String content, int pageSize, ResultCallback resultCallback) {
        this.this$0 = publicManagerImpl;
        this.val$businessLog = businessLog;
        this.val$content = content;
        this.val$pageSize = pageSize;
        this.val$callback = resultCallback;
    }

    public void onFailed(int code, String message) {
        // Result "0" marks failure. The incoming code is dropped and 204025 is passed on, while
        // the original message is kept both in the log and for the caller.
        this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("09").params(this.val$content, this.val$pageSize + "").result("0").err(message).write();
        this.val$callback.onFailed(204025, message);
    }

    public void onSuccess(List<ZHPublic> list) {
        this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("09").params(this.val$content, this.val$pageSize + "").result("1").write();
        this.val$callback.onSuccess(list);
    }
}
