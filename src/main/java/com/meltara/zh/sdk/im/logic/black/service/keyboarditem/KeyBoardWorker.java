package com.meltara.zh.sdk.im.logic.black.service.keyboarditem;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.List;

/** 键盘插件相关动作请求.
 * 业务描述:用来群组中用户获取相关插件动作的请求。
 */
public class KeyBoardWorker {


    /** 请求刷新群组中当前用户的插件列表信息.
     *
     * @param systemId 群组id.
     * @param userId   用户id.
     * @param callback 回调类.
     */
    static void refreshKeyBoardItem(long systemId, long userId, ResultCallback<List<BoardMenuInfo>> callback) {
        // Package-private entry points. Each builds a request object and hands it to the system
        // service. Results arrive later through the callback, never as a return value.
        RefreshKeyBoardItemReq req = new RefreshKeyBoardItemReq(systemId, userId, callback);
        sendRequest(req);
    }

    /** 请求行使插件权限前的权限校验.
     *
     * @param systemId 群组id.
     * @param userId   用户id.
     * @param key      插件id.
     * @param callback 回调类.
     */
    static void getPluginsPermissionValidation(long systemId, long userId, long key, ResultCallback<Boolean> callback) {
        PluginsPermissionValidationReq req = new PluginsPermissionValidationReq(systemId, userId, key, callback);
        sendRequest(req);
    }

    /** 请求获取群组中当前用户的某个插件详情信息.
     *
     * @param systemId 群组id.
     * @param userId   用户id.
     * @param menuId   插件id.
     * @param callback 回调类.
     */
    static void getPluginDetail(long systemId, long userId, long menuId, ResultCallback<BoardMenuInfo> callback) {
        GetPluginDetailReq req = new GetPluginDetailReq(systemId, userId, menuId, callback);
        sendRequest(req);
    }


    /** 发起requestBroker.
     *
     * @param broker 请求对象.
     */
    private static void sendRequest(ZHBroker broker) {
        // A null broker is silently skipped. The service is looked up on every call instead of
        // being cached.
        if (broker != null) {
            SystemService systemService = ZHClientBlack.service(SystemService.class);
            systemService.sendRequest(broker);
        }
    }

}
