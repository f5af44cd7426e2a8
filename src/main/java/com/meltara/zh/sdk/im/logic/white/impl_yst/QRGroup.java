/*
 * Holds a group's details read from a QR code payload and carries them across Android processes as
 * a Parcelable. parseGroupInfoFromQR fills the fields from the header types of a CinMessage.
 * writeToParcel and readFromParcel, reached through CREATOR, copy the same seven fields in one
 * fixed order.
 */
package com.meltara.zh.sdk.im.logic.white.impl_yst;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.im.api.ext_yst.IQRGroup;

import java.util.List;

public class QRGroup implements IQRGroup {
  private long id;
  private String name;
  private int memberCount;
  private String avatarId;
  private String qrCodeCreatorName;
  private int state;
  private int groupApplyType;

  @Override
  public String getQRCodeCreatorName() {
    return qrCodeCreatorName;
  }

  @Override
  public boolean isInGroup() {
    // state defaults to 0, so a group parsed without a state header reports that the user is in
    // it.
    return state == 0;
  }

  @Override
  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setMemberCount(int memberCount) {
    this.memberCount = memberCount;
  }

  @Override
  public int getMemberCount() {
    return memberCount;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAvatarId() {
    return avatarId;
  }

  public void setAvatarId(String avatarId) {
    this.avatarId = avatarId;
  }

  public void setState(int state) {
    this.state = state;
  }

  @Override public boolean isGroupApplyOpen() {
    // Only the value 1 counts as open; the default 0 reads as closed.
    return groupApplyType == 1;
  }

  public void parseGroupInfoFromQR(byte[] data) {
    List<CinHeader> headers = CinMessageReader.parse(data).getHeaders();
    // Each header overwrites its field, so when a type repeats, the last one wins. Unlisted types
    // are ignored, and missing ones leave fields at their defaults. For example, header 2 with
    // 1001 and header 3 with "abc" give id 1001 and name "abc".
    for (CinHeader header : headers) {
      switch (header.getType()) {
        case 2:
          this.id = header.getInt64();
          break;
        case 3:
          this.name = header.getString();
          break;
        case 4:
          // The 64-bit value is narrowed to int, so values outside the int range wrap around.
          this.memberCount = (int) header.getInt64();
          break;
        case 70:
          this.avatarId = header.getString();
          break;
        case 5:
          this.qrCodeCreatorName = header.getString();
          break;
        case 6:
          this.state = (int) header.getInt64();
          break;
        case 7:
          this.groupApplyType = (int) header.getInt64();
          break;
      }
    }
  }


  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This field order must match readFromParcel exactly; a mismatch shifts every later read.
    dest.writeLong(this.id);
    dest.writeString(this.name);
    dest.writeInt(this.memberCount);
    dest.writeString(this.avatarId);
    dest.writeString(this.qrCodeCreatorName);
    dest.writeInt(this.state);
    dest.writeInt(this.groupApplyType);
  }

  public void readFromParcel(Parcel source) {
    this.id = source.readLong();
    this.name = source.readString();
    this.memberCount = source.readInt();
    this.avatarId = source.readString();
    this.qrCodeCreatorName = source.readString();
    this.state = source.readInt();
    this.groupApplyType = source.readInt();
  }

  public static final Parcelable.Creator<QRGroup> CREATOR = new Parcelable.Creator<QRGroup>() {
    public QRGroup createFromParcel(Parcel source) {
      // Creates an empty group and lets readFromParcel fill it in the order writeToParcel used.
      QRGroup qrGroup = new QRGroup();
      qrGroup.readFromParcel(source);
      return qrGroup;
    }

    public QRGroup[] newArray(int size) {
      return new QRGroup[size];
    }
  };
}
