/*
 * Handles the server reply for a public account's menu list. A successful list is returned to the
 * caller after the raw menu blob is saved onto the local account record, if one exists, and a null
 * list is treated as a failure.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublicMenu;
import com.meltara.zh.sdk.im.protocol.publicplatform.RefreshPublicMenuListBroker;

import java.util.List;

public class RefreshPublicMenuListReq extends RefreshPublicMenuListBroker {

    private ResultCallback<List<ZHPublicMenu>> mCallback;
    /**
     * Kept because the success handler needs the id to find the local record.
     */
    private long mPublicid;

    RefreshPublicMenuListReq(long userId, long publicId, ResultCallback<List<ZHPublicMenu>> callback) {
        super(userId, publicId);
        this.mCallback = callback;
        this.mPublicid = publicId;
    }

    @Override
    public void onGetPublicMenuListFailed(String msg) {
        // The incoming message is ignored, so every failure, including the null-list case below,
        // reports 204023 with the same fixed text.
        mCallback.onFailed(204023, "获取订阅号菜单失败");
    }

    @Override
    public void onGetPublicMenuListSuccess(List<ZHPublicMenu> res, byte[] blob) {
        if (res == null) {
            onGetPublicMenuListFailed("解析订阅号菜单列表失败");
            return;
        }
        //更新本地订阅号的菜单blob
        ZHPublic publicInfo = null;
        PublicService service = ZHClientBlack.service(PublicService.class);
        ZHResult<ZHPublic> result = service.queryPublicInfo(mPublicid);
        if (result.isSuc()) {
            publicInfo = result.result();
        }

        // Accounts not stored locally get no blob, the update result is not checked, and the
        // caller still gets success.
        if (publicInfo != null){
            publicInfo.setMenuBlob(blob);
            service.updateZHPublic(publicInfo);
        }
        mCallback.onSuccess(res);
    }
}
