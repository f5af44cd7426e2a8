/*
 * Checks keyboard menu entries and converts the results of KeyboardItemService calls into this
 * layer's own result codes. Writes (add, deleteAndUpdate) first run every entry through
 * checkMenuInfo, and the first invalid entry stops the call before the service is reached. The
 * read and callback methods reject non-positive ids and then delegate. Known service failure codes
 * (213000, 213005, 213007) map to specific codes, and any other failure maps to a generic one. The
 * callback methods wrap the caller's callback and accept a null one.
 */
package com.meltara.zh.sdk.im.logic.white.impl_yst;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.ext_cmb.BoardMenuGroup;
import com.meltara.zh.sdk.im.api.ext_yst.BoardMenuInfo;
import com.meltara.zh.sdk.im.api.ext_yst.KeyboardManager;
import com.meltara.zh.sdk.im.logic.black.service.api.KeyboardItemService;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

import java.util.Arrays;
import java.util.List;

public class KeyboardItemManagerImpl implements KeyboardManager {
    /**
     * Whitelist of session types that checkMenuInfo accepts: "1,10" passes, "1,5" fails, and " 1"
     * fails because entries are not trimmed.
     */
    private static final String CONVERSATION_TYPES = "1,2,3,4,10,11";
    private static final String VALID_PREFIX = "cmbmobileoa://";

    @Override
    @LoginAuth(needUser = true)
    public Result<List<BoardMenuInfo>> getkeyBoardMenus(String type, String systemId) {
        ZHResult<List<BoardMenuInfo>> result = ZHClientWhite.service(KeyboardItemService.class).getkeyBoardMenus(type, systemId);
        if (result.isSuc()) {
            // Only the service's list is carried over; its code and description are dropped.
            return new ZHResult(result.result());
        } else if (result.code() == 213000) {
            return new ZHResult<>(204037, "未搜索到菜单");
        }
        return new ZHResult<>(204029, "查询失败");
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<Void> addKeyBoardMenu(BoardMenuInfo info) {
        // checkMenuInfo reports 214036; here the code becomes 214033 while its description is
        // kept.
        Result result1 = checkMenuInfo(info);
        if (!result1.isSuc()) {
            return new ZHResult<>(214033, result1.description());
        }
        ZHResult<Void> result = ZHClientWhite.service(KeyboardItemService.class).addKeyBoardMenu(info);
        if (result.isSuc()) {
            return new ZHResult<>(null);
        } else if (result.code() == 213005) {
            return new ZHResult<>(204032, "菜单个数超出限制");
        }
        return new ZHResult<>(204031, "添加菜单失败");
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<Void> deleteAndUpdate(List<BoardMenuInfo> updateInfos, List<BoardMenuInfo> deleteInfos) {
        // Only the case where both lists are null is rejected; one null list, or an empty list,
        // skips its loop and still reaches the service.
        if (updateInfos == null && deleteInfos == null) {
            return new ZHResult<>(214033,
                    "解析外部数据异常，参数缺失");
        }
        if (updateInfos != null) {
            for (BoardMenuInfo boardMenuInfo : updateInfos) {
                // Each update entry must pass the full check; the first failing entry ends the
                // call, so nothing is sent.
                Result result1 = checkMenuInfo(boardMenuInfo);
                if (!result1.isSuc()) {
                    return new ZHResult<>(214033, result1.description());
                }
            }
        }
        if (deleteInfos != null) {
            for (BoardMenuInfo boardMenuInfo : deleteInfos) {
                // Delete entries get the same full check, so they need every field a new menu
                // needs, including title and target URL.
                Result result1 = checkMenuInfo(boardMenuInfo);
                if (!result1.isSuc()) {
                    return new ZHResult<>(214033, result1.description());
                }
            }
        }
        // Reached only when every entry in both lists is valid; the null lists are passed through
        // unchanged.
        Result ueResult = ZHClientWhite.service(KeyboardItemService.class).deleteAndUpdate(updateInfos, deleteInfos);
        if (ueResult.isSuc()) {
            return new ZHResult<>(null);
        } else if (ueResult.code() == 213007) {
            return new ZHResult<>(214034, "菜单更新或删除发生异常");
        }
        return new ZHResult<>(214035, "添加菜单失败");
    }


    /**
     * Checks run in a fixed order (null, required fields, lengths, URL scheme, session types), and
     * the first failure is logged and returned with code 214036. The later checks call methods on
     * the fields, so they depend on the emptiness check running first.
     */
    private Result<Void> checkMenuInfo(BoardMenuInfo info) {
        if (info == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("数据为空"));
            return new ZHResult<>(214036,
                    "解析外部数据异常，参数为空");
        }
        // TextUtils.isEmpty treats null and "" alike, so either value counts as a missing field.
        if (TextUtils.isEmpty(info.getSystemID()) ||
                TextUtils.isEmpty(info.getIcon()) ||
                TextUtils.isEmpty(info.getMenuID()) ||
                TextUtils.isEmpty(info.getTargetUrl()) ||
                TextUtils.isEmpty(info.getTitle())) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("数据解析异常，"
                            + "systemId =" + info.getSystemID()
                            + ",icon =" + info.getIcon()
                            + ",menuID =" + info.getMenuID()
                            + ",targetUrl =" + info.getTargetUrl()
                            + ",title =" + info.getTitle()));
            return new ZHResult<>(214036,
                    "解析外部数据异常，参数缺失");
        }
        // length() counts UTF-16 units, so a four-character Chinese title passes but "Hello" (5)
        // fails.
        if (info.getTitle().length() > 4) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("数据解析异常，title长度大于4"));
            return new ZHResult<>(214036,
                    "数据解析异常，title长度大于4");
        }
        if (info.getSystemID().length() > 64) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("数据解析异常，systemID长度大于64"));
            return new ZHResult<>(214036,
                    "数据解析异常，systemID长度大于64");
        }
        if (info.getMenuID().length() > 64) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("数据解析异常，menuID长度大于64"));
            return new ZHResult<>(214036,
                    "数据解析异常，menuID长度大于64");
        }
        if (!info.getTargetUrl().toLowerCase().startsWith(VALID_PREFIX)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("数据解析异常，链接协议不支持"));
            return new ZHResult<>(214036,
                    "数据解析异常，链接协议不支持");
        }
        // split drops trailing empty pieces: "," and ",," give an empty array and go to the else
        // branch, while "" gives [""], which then fails the whitelist inside the loop.
        String types[] = info.getSessionTypes().split(",");
        if (types.length > 0) {
            // each comma separated session type must appear in the supported list
            for (String type : types) {
                if (!Arrays.asList(CONVERSATION_TYPES.split(",")).contains(type)) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                            .content("数据解析异常，包含错误的会话类型"));
                    return new ZHResult<>(214036,
                            "数据解析异常，包含错误的会话类型");
                }
            }
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("数据解析异常，包含错误的会话类型"));
            return new ZHResult<>(214036,
                    "数据解析异常，包含错误的会话类型");
        }
        return new ZHResult<>(null);
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<BoardMenuGroup> fetchKeyBoardMenus(long peerId, long userId) {
        // Zero or negative ids are rejected before any service call, and both values are logged.
        if (peerId <= 0 || userId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("获取本地插件列表参数异常" +
                            "groupId =" + peerId + "; userId =" + userId));
            return new ZHResult<>(204038, "获取本地插件列表参数异常");
        }
        ZHResult<BoardMenuGroup> result
                = ZHClientWhite.service(KeyboardItemService.class).fetchKeyBoardMenus(peerId, userId);
        if (result.isSuc()) {
            // A successful service result is returned as is, not rewrapped.
            return result;
        } else {
            // Every service failure becomes 204029, and the service's description is kept.
            return new ZHResult<>(204029, result.description());
        }
    }

    @Override
    @LoginAuth(needUser = true)
    public void refreshKeyBoardMenus(long peerId, long userId, ResultCallback<List<BoardMenuInfo>> callback) {
        // Invalid ids are reported through the callback at once, on the calling thread, and no
        // service call is made.
        if (peerId <= 0 || userId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("同步插件列表参数异常" +
                            "groupId =" + peerId + "; userId =" + userId));
            if (callback != null) {
                callback.onFailed(204040, "同步插件列表参数异常");
            }
            return;
        }
        // The wrapper keeps a null caller callback from being invoked. A failure gets code 204039
        // while keeping its description, and a success passes the list on unchanged.
        ZHClientWhite.service(KeyboardItemService.class).refreshKeyBoardMenus(peerId, userId, new ResultCallback<List<BoardMenuInfo>>() {
            @Override
            public void onFailed(int code, String description) {
                if (callback != null) {
                    callback.onFailed(204039, description);
                }
            }

            @Override
            public void onSuccess(List<BoardMenuInfo> list) {
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    @Override
    public void getPluginsPermissionValidation(long groupId, long userId, long menuId, ResultCallback<Boolean> callback) {
        if (groupId <= 0 || userId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_PARAM_SUBTYPE_VERIFY)
                    .content("插件权限校验参数异常" +
                            "groupId =" + groupId + "; userId =" + userId + "; key =" + menuId));
            if (callback != null) {
                callback.onFailed(204042, "插件权限校验参数异常");
            }
            return;
        }
        // Failures are reported as 204041 with the service's description, and the Boolean result
        // is forwarded unchanged.
        ZHClientWhite.service(KeyboardItemService.class)
                .getPluginsPermissionValidation(groupId, userId, menuId, new ResultCallback<Boolean>() {
                    @Override
                    public void onFailed(int code, String description) {
                        if (callback != null) {
                            callback.onFailed(204041, description);
                        }
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        if (callback != null) {
                            callback.onSuccess(aBoolean);
                        }
                    }
                });
    }
}
