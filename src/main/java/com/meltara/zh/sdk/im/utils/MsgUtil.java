/*
 * Static helpers for the messaging layer. getFileId builds a file id from a fresh hex UUID, the
 * logged-in user's id and a caller type; getTypeFromId classifies a numeric id into a message
 * actor type by fixed ranges; and getCinTransactionStr renders a CIN transaction as short text for
 * logs. The methods do not call one another and read or write no fields.
 */
package com.meltara.zh.sdk.im.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;

public class MsgUtil {
    /**
     * 获取文件的fileId
     */
    public static String getFileId(Context ctx, String type) {
        String openId = "";
        // In the app process the user id comes from the SDK's SystemManager, and in other
        // processes from ZHClientBlack's SystemService. If the lookup does not succeed, openId
        // stays empty and the result is just the UUID followed by type.
        if (ZHOpenSDK.isAppProcess(ctx)) {
            Result<IUser> result = ZHOpenSDK.getManager(SystemManager.class).getLoginUser();
            if (result.isSuc()) {
                openId = result.result().getId() + "";
            }
        } else {
            ZHResult<ZHUser> result = ZHClientBlack.service(SystemService.class).getLoginZHUser();
            if (result.isSuc()) {
                openId = result.result().getId() + "";
            }
        }
        return CinHelper.getHexUUID() + openId + type;
    }


    /**
     * Checks run in order, and 10002 is tested first because it also falls inside the single
     * range. Ids below 9,999,999,999 are SINGLE, so 9,999,999,999 itself is PUBLIC_PLATFORM. Ids
     * below 700,000,000,000 are PUBLIC_PLATFORM, ids from 700,000,000,000 up are GROUP, and
     * negative ids count as SINGLE.
     */
    public static MsgActorType getTypeFromId(long id) {
        if (id == 10002L) {
            return MsgActorType.SYSTEM;
        }
        if (id < 9_999_999_999L) {
            return MsgActorType.SINGLE;
        }
        if (id < 700_000_000_000L) {
            return MsgActorType.PUBLIC_PLATFORM;
        }
        return MsgActorType.GROUP;
    }

    /**
     * A null transaction yields an empty string. Otherwise the result holds the key and, when a
     * request exists, its method as at least two lowercase hex digits, followed by "_0x" and the
     * event header's hex when that is non-empty, then from and to when they are set. For example,
     * method 1 with event "0A" gives "0x01_0x0A". The from and to values follow their labels
     * directly, with no separator.
     */
    public static String getCinTransactionStr(CinTransaction cinTransaction) {
        StringBuilder sb = new StringBuilder();
        if (cinTransaction != null) {
            sb.append(":key=");
            sb.append(cinTransaction.getKey());
            CinMessage request = cinTransaction.request();
            if (request != null) {
                CinHeader cinHeader = request.Event;
                String event = cinHeader == null ? null : cinHeader.getHexString();
                String et;
                if (!TextUtils.isEmpty(event)) {
                    et = String.format("0x%02x_0x%s", request.getMethod(), event);
                } else {
                    et = String.format("0x%02x", request.getMethod());
                }
                sb.append(",method_event = ");
                sb.append(et);
                if (request.From != null) {
                    sb.append(",from");
                    sb.append(request.From);
                }
                if (request.To != null) {
                    sb.append(",to");
                    sb.append(request.To);
                }
            }
        }
        return sb.toString();
    }
}
