/*
 * Parcelable, read-only view of a group decoded from a group QR code, including membership and
 * whether join requests are allowed.
 */
package com.meltara.zh.sdk.im.api.ext_yst;

import android.os.Parcelable;

/**
 * 群二维码解析出的群信息
 */
public interface IQRGroup extends Parcelable {

    long getId();

    String getName();

    int getMemberCount();

    /**
     * @return 二维码创建者名称
     */
    String getQRCodeCreatorName();

    /**
     * @return 是否已在群中
     */
    boolean isInGroup();

    /**
     * @return 是否允许申请加入
     */
    boolean isGroupApplyOpen();
}
