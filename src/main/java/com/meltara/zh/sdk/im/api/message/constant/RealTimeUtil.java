/*
 * Prefix checks that classify message text as a video chat link or a vote action by its leading
 * characters.
 */
package com.meltara.zh.sdk.im.api.message.constant;

import android.text.TextUtils;

/**
 * 视频聊天与投票内容判断工具
 */
public class RealTimeUtil {

    /**
     * 视频前缀
     */
    public static String VIDEO_CHAT_URL_PREFIX = "http://video.example/realtime?value=";

    /**
     * The three video prefixes are public and not final, so reassigning any of them at runtime
     * changes what isVideoChat accepts; the vote prefix is final.
     */
    public static String VIDEO_CHAT_URL_PREFIX_V2_HTTP = "http://video-chat.example/realtime?value=";

    public static String VIDEO_CHAT_URL_PREFIX_V2_HTTPS  = "https://video-chat.example/realtime?value=";

    /**
     * 投票前缀
     */
    public static final String VOTE_URL_PREFIX  = "votePrefix"+"value=";


    /**
     * Null or empty content returns false via TextUtils.isEmpty; otherwise any one matching prefix
     * is enough, checked case-sensitively.
     */
    public static boolean isVideoChat(String content) {
        return !TextUtils.isEmpty(content) &&
                (content.startsWith(VIDEO_CHAT_URL_PREFIX) ||
                        content.startsWith(VIDEO_CHAT_URL_PREFIX_V2_HTTP) ||
                        content.startsWith(VIDEO_CHAT_URL_PREFIX_V2_HTTPS));
    }

    public static boolean isVoteAction(String content) {
        return !TextUtils.isEmpty(content) && content.startsWith(VOTE_URL_PREFIX);
    }

}
