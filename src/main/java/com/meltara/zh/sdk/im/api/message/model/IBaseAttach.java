/*
 * Gives the parcelable core fields of an attachment: id, type code, name and byte size.
 */
package com.meltara.zh.sdk.im.api.message.model;

import android.os.Parcelable;

/**
 * 附件的基本信息
 */
public interface IBaseAttach extends Parcelable {

    String getId();

    /**
     * @return 附件类型，见 AttachmentTypeDef
     */
    int getType();

    String getName();

    /**
     * @return 文件大小，未知时为 -1
     */
    long getSize();
}
