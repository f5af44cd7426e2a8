/*
 * Wraps an Integer count callback for a server fetch of the followed list. Each outcome is logged
 * under PUBLIC subtype "02", and on success the count is passed through and logged as text. A null
 * callback makes both paths no-ops, including the log write.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class PublicManagerImpl$4 implements ResultCallback<Integer> {
    final BusinessLog val$businessLog;
    final ResultCallback val$callback;
    final PublicManagerImpl this$0;

    PublicManagerImpl$4(PublicManagerImpl publicManagerImpl, ResultCallback resultCallback, BusinessLog businessLog) {
        this.this$0 = publicManagerImpl;
        this.val$callback = resultCallback;
        this.val$businessLog = businessLog;
    }

    public void onFailed(int code, String message) {
        if (this.val$callback != null) {
            // Incoming code 204012 is reported as 204016 and every other code as 204006; for
            // example, 500 becomes 204006. The message is always the fixed one.
            int errorCode = code == 204012 ? 204016 : 204006;
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("02").result("0").err("\u4ece\u670d\u52a1\u7aef\u83b7\u53d6\u5173\u6ce8\u8ba2\u9605\u53f7\u5217\u8868\u5931\u8d25").write();
            this.val$callback.onFailed(errorCode, "\u4ece\u670d\u52a1\u7aef\u83b7\u53d6\u5173\u6ce8\u8ba2\u9605\u53f7\u5217\u8868\u5931\u8d25");
        }
    }

    public void onSuccess(Integer count) {
        if (this.val$callback != null) {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("02").params(count + "").result("1").write();
            this.val$callback.onSuccess(count);
        }
    }
}
