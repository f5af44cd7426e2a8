/*
 * Checks custom message content and throws CinException with CheckCode.FORMAT_FAILED when the
 * check fails. Text content must be non-empty, while JSON content is checked only when it is
 * present.
 */
package com.meltara.zh.sdk.im.aop.verify;

import android.text.TextUtils;

import com.meltara.zh.sdk.im.protocol.message.CheckCode;
import com.meltara.zh.sdk.im.protocol.message.CinException;

import org.json.JSONObject;

/**
 * @Description 自定义消息内容校验
 */
public class CheckUtil {

    /**
     * 文本类自定义消息：内容即展示的文本，不可为空
     */
    public static void checkCustomText(String content) throws CinException {
        if (TextUtils.isEmpty(content)) {
            throw new CinException(CheckCode.FORMAT_FAILED, "自定义消息文本内容不能为空");
        }
    }

    /**
     * JSON类自定义消息：内容为空时不校验(如短视频消息允许空内容)，否则必须是JSON对象，与CinAspect的JSON校验一致
     */
    public static void checkCustomJson(String content) throws CinException {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // The parsed object is only used for validation and is then discarded; content that is
            // not a JSON object, such as an array, fails here.
            new JSONObject(content);
        } catch (Exception e) {
            throw new CinException(CheckCode.FORMAT_FAILED, "自定义消息JSON格式不合法" + e.toString());
        }
    }
}
