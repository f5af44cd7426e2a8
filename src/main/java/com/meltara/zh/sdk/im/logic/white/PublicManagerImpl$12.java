/*
 * Wraps a Void callback for sending a menu action. Both outcomes log under PUBLIC subtype "10"
 * with an empty target and the menu's key as the parameter, and then report to the caller. Failure
 * maps to code 204017 with one fixed message used in both the log and the callback, whatever code
 * or message came in.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublicMenu;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublicMenu;

class PublicManagerImpl$12 implements ResultCallback<Void> {
    final PublicManagerImpl this$0;
    final IPublicMenu val$menu;
    final BusinessLog val$businessLog;
    final ResultCallback val$callback;

    PublicManagerImpl$12(PublicManagerImpl publicManagerImpl, ResultCallback resultCallback, BusinessLog businessLog, IPublicMenu iPublicMenu) {
        this.this$0 = publicManagerImpl;
        this.val$callback = resultCallback;
        this.val$businessLog = businessLog;
        this.val$menu = iPublicMenu;
    }

    public void onFailed(int code, String message) {
        if (this.val$callback != null) {
            // The cast requires the captured IPublicMenu to be a ZHPublicMenu. Any other
            // implementation throws ClassCastException here, before the caller is notified.
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("10").target("").params(((ZHPublicMenu)this.val$menu).getKey()).result("0").err("\u53d1\u9001\u8ba2\u9605\u53f7\u83dc\u5355\u6d88\u606f\uff0c\u53d1\u9001\u6d88\u606f\u5931\u8d25").write();
            this.val$callback.onFailed(204017, "\u53d1\u9001\u8ba2\u9605\u53f7\u83dc\u5355\u6d88\u606f\uff0c\u53d1\u9001\u6d88\u606f\u5931\u8d25");
        }
    }

    /**
     * Success hands the caller null rather than the incoming result, and a null callback skips the
     * log as well.
     */
    public void onSuccess(Void result) {
        if (this.val$callback != null) {
            this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("10").target("").params(((ZHPublicMenu)this.val$menu).getKey()).result("1").write();
            this.val$callback.onSuccess(null);
        }
    }
}
