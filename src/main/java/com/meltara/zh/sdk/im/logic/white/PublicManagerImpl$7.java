/*
 * Wraps the callback for a public's menu list, logging under PUBLIC subtype "11" with the public
 * id as target and then notifying the caller. The callback is invoked without a null check.
 * Failure becomes code 204020 with a fixed message.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublicMenu;

import java.util.List;

class PublicManagerImpl$7 implements ResultCallback<List<ZHPublicMenu>> {
    final BusinessLog val$businessLog;
    final long val$publicId;
    final ResultCallback val$callback;
    final PublicManagerImpl this$0;

    PublicManagerImpl$7(PublicManagerImpl publicManagerImpl, BusinessLog businessLog, long publicId, ResultCallback resultCallback) {
        this.this$0 = publicManagerImpl;
        this.val$businessLog = businessLog;
        this.val$publicId = publicId;
        this.val$callback = resultCallback;
    }

    public void onFailed(int code, String message) {
        this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("11").target(this.val$publicId + "").params("").result("0").err("\u83b7\u53d6\u8ba2\u9605\u53f7\u83dc\u5355\u5931\u8d25").write();
        this.val$callback.onFailed(204020, "\u83b7\u53d6\u8ba2\u9605\u53f7\u83dc\u5355\u5931\u8d25");
    }

    public void onSuccess(List<ZHPublicMenu> list) {
        // The log parameter is the menu count as text, for instance "3" for three menus, or an
        // empty string when the list is null. The list itself is passed on unchanged, null
        // included.
        this.val$businessLog.eventId(BusinessEvent.PUBLIC).subType("11").target(this.val$publicId + "").params(list != null ? list.size() + "" : "").result("1").write();
        this.val$callback.onSuccess(list);
    }
}
