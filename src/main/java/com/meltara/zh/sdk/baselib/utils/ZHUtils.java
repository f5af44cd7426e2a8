/*
 * Classifies numeric ids by range: users from 100,000,000 to 9,999,999,999, public ids in the 600
 * billions, groups as 12-digit ids starting with 900, and extension ids starting with 901. None of
 * these ranges overlap.
 */
package com.meltara.zh.sdk.baselib.utils;

public class ZHUtils {

    //系统号码
    public static final String SYSTEM_NOTIFY_NAME = "系统通知";
    public static final long SYSTEM_NOTIFY_ID = 10002;

    public static boolean isOpenId(String openId) {
        // Checks the length only; a null argument throws NullPointerException.
        return (openId.length() == 32);
    }

    public static boolean isUserId(long userId) {
        return (userId >= 100_000_000) && (userId <= 9_999_999_999L);
    }

    public static boolean isGroupId(long groupId) {
        return (groupId >= 900_000_000_000L) && (groupId <= 900_999_999_999L);
    }

    public static boolean isPublicId(long publicId) {
        return (publicId >= 600_000_000_000L) && (publicId < 700_000_000_000L);
    }

    public static boolean isExtendId(long extensionId) {
        return (extensionId >= 901_000_000_000L) && (extensionId <= 901_999_999_999L);
    }

    /**
     * 10002 lies below the user range, so no other check matches it.
     */
    public static boolean isSystemNotifyId(long id) {
        return id == SYSTEM_NOTIFY_ID;
    }

}
