/*
 * Holds the details shown for a group QR code: group id, name, portrait id, member count, the name
 * of the user who made the code, and member state. These are plain get/set fields. It implements
 * Parcelable through CREATOR, which builds instances with the protected Parcel constructor.
 */
package com.meltara.zh.sdk.im.protocol.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ParseGroupQRInfo implements Parcelable {
    /**group Id*/
    private long groupId;
    /**群名称*/
    private String groupName;
    /**群头像*/
    private String portraitId;
    /**群人数*/
    private int groupMemberSize;
    /**生成此群二维码的用户名*/
    private String createQRCodeUserName;
    /**群成员状态*/
    private int state;


    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPortraitId() {
        return portraitId;
    }

    public void setPortraitId(String portraitId) {
        this.portraitId = portraitId;
    }

    public int getGroupMemberSize() {
        return groupMemberSize;
    }

    public void setGroupMemberSize(int groupMemberSize) {
        this.groupMemberSize = groupMemberSize;
    }

    public String getCreateQRCodeUserName() {
        return createQRCodeUserName;
    }

    public void setCreateQRCodeUserName(String name) {
        this.createQRCodeUserName = name;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Reached through CREATOR.createFromParcel.
     */
    protected ParseGroupQRInfo(Parcel in) {

    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<ParseGroupQRInfo> CREATOR = new Creator<ParseGroupQRInfo>() {
        @Override
        public ParseGroupQRInfo createFromParcel(Parcel in) {
            return new ParseGroupQRInfo(in);
        }

        @Override
        public ParseGroupQRInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new ParseGroupQRInfo[size];
        }
    };
}
