/*
 * Represents one user, always reported as a single actor, with contact details, several name
 * fields, a do-not-disturb setting, a friend relation and a version counter. Most strings start
 * empty, while remark, realName and relation start null and gender starts at -1. getShowName picks
 * the first non-empty name, with a numbered fallback. isNotEqualFriend and updateByFriend share
 * one rule set for merging a fresh friend record into a cached one: the first reports whether
 * anything would change and the second applies it. Instances are flattened to a Parcel and rebuilt
 * through CREATOR in a fixed field order.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.im.api.message.constant.GenderType;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;

import java.util.Objects;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * <p>
 *     用户实现
 * </p>
 */
@SuppressWarnings("unused")
@Observable
public class ZHUser implements IUser {

    /**
     * Builds an instance with the no-argument constructor and then lets readFromParcel overwrite
     * every field, including strings that were written as null.
     */
    public static final Parcelable.Creator<ZHUser> CREATOR = new Creator<ZHUser>() {

        @Override
        public ZHUser createFromParcel(Parcel source) {
            ZHUser zhUser = new ZHUser();
            zhUser.readFromParcel(source);
            return zhUser;
        }

        @Override
        public ZHUser[] newArray(int size) {
            return new ZHUser[size];
        }
    };

    private long   id;
    private String openId         = "";
    private String name           = "";         // 用户名称
    private String avatarId       = "";         // 用户头像id
    private String email          = "";         // 邮箱地址
    private String officeTel      = "";         // 办公号码
    private String mobileNumber   = "";         // 手机号码
    /**
     * Kept as the raw int and converted through GenderType.typeOfValue on each getGender call; -1
     * stays until setGender or a parcel supplies another value.
     */
    private int gender = -1;
    private String department     = "";         // 部门名称
    private String extSysId       = "";

    private String nickName       = "";
    private String detailUrl      = "";
    private String remark;              // 备注
    private String realName;            // 用户真实名称
    private int msgSet;               // 消息设置，1 表示免打扰
    private UserRelation relation;            // 好友关系
    private String avatarUrl      = "";
    private int version;                // 版本号

    public ZHUser() {
    }

    public ZHUser(long id) {
        this.id = id;
    }

    /**
     * Each constructor sets only the values it takes; everything else keeps its declared default,
     * so ZHUser(openId), for example, leaves id at 0.
     */
    public ZHUser(long id, String name, String avatarId) {
        this.id = id;
        this.name = name;
        this.avatarId = avatarId;
    }

    public ZHUser(long id, String name, String nickName, String avatarId) {
        this.id = id;
        this.name = name;
        this.nickName = nickName;
        this.avatarId = avatarId;
    }

    public ZHUser(String openId) {
        this.openId = openId;
    }

    @Override
    @Identity
    @Darkness
    public long getId() {
        return id;
    }

    @Override
    @Darkness
    public MsgActorType getType() {
        return MsgActorType.SINGLE;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Darkness
    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    @Override
    @Darkness
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    @Darkness
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    @Darkness
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    @Darkness
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    @Darkness
    public String getOfficeTel() {
        return officeTel;
    }

    public void setOfficeTel(String officeTel) {
        this.officeTel = officeTel;
    }

    @Override
    @Darkness
    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    @Darkness
    public GenderType getGender() {
        return GenderType.typeOfValue(gender);
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    @Darkness
    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    @Override
    @Darkness
    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    @Darkness
    public String getRemark() {
        return remark;
    }

    @Override
    @Darkness
    public String getRealName() {
        return realName;
    }

    @Override
    @Darkness
    public String getShowName() {

        // The precedence is remark, realName, nickName, then name. TextUtils.isEmpty treats both
        // null and "" as missing, so an empty remark falls through to the next candidate.
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }

        if (!TextUtils.isEmpty(realName)) {
            return realName;
        }

        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }

        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        // Fallback when no name is set: the last four decimal digits of id. For example, id
        // 123456789 gives 123456789 % 10000 = 6789 and the label 用户6789. Java's remainder keeps
        // the sign, so a negative id yields a negative number.
        return "用户" + (id % 10000);
    }

    @Override
    @Darkness
    public boolean isDnd() {
        // Only the exact value 1 counts; the default 0 and any other value read as false.
        return msgSet == 1;
    }

    @Override
    @Darkness
    public UserRelation getRelation() {
        return relation;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    @Darkness
    public String getExtSysId() {
        return extSysId;
    }

    public void setExtSysId(String extSysId) {
        this.extSysId = extSysId;
    }

    @Darkness
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    @Darkness
    public int describeContents() {
        return 0;
    }

    @Override
    @Darkness
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout and must match readFromParcel field for field
        // and type for type. It differs from declaration order: nickName comes before avatarId,
        // and avatarUrl and detailUrl come after extSysId.
        dest.writeLong(id);
        dest.writeString(openId);
        dest.writeString(name);
        dest.writeString(nickName);
        dest.writeString(avatarId);
        dest.writeString(email);
        dest.writeString(officeTel);
        dest.writeString(mobileNumber);
        dest.writeInt(gender);
        dest.writeString(department);
        dest.writeString(extSysId);
        dest.writeString(avatarUrl);
        dest.writeString(detailUrl);
        dest.writeString(remark);
        dest.writeString(realName);
        dest.writeInt(msgSet);
        // Relation travels as a single byte, and null is written as UserRelation.DEFAULT's byte,
        // so a null relation is not carried through the parcel as null.
        dest.writeByte((relation == null ? UserRelation.DEFAULT : relation).value());
        dest.writeInt(version);
    }

    @Darkness
    protected void readFromParcel(Parcel source) {
        this.id = source.readLong();
        this.openId = source.readString();
        this.name = source.readString();
        this.nickName = source.readString();
        this.avatarId = source.readString();
        this.email = source.readString();
        this.officeTel = source.readString();
        this.mobileNumber = source.readString();
        this.gender = source.readInt();
        this.department = source.readString();
        this.extSysId = source.readString();
        this.avatarUrl = source.readString();
        this.detailUrl = source.readString();
        this.remark = source.readString();
        this.realName = source.readString();
        this.msgSet = source.readInt();
        this.relation = UserRelation.typeOfVal(source.readByte());
        this.version = source.readInt();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof ZHUser) {

            // Users match when their ids are equal, or when this user's openId is non-empty and
            // equals the other's; an empty openId never produces a match on its own.
            ZHUser tmp = (ZHUser) obj;
            // id 相等，或 openId 存在且相等
            return (this.id == tmp.getId()) || ((!TextUtils.isEmpty(openId)) && (openId.equals(tmp.getOpenId())));
        }

        return false;
    }

    @Override
    public int hashCode() {
        // equals matches on id or on openId, so neither field alone can give equal users equal
        // hashes; a constant is the only value consistent with it.
        return 0;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setMsgSet(int msgSet) {
        this.msgSet = msgSet;
    }

    @Darkness
    public int getMsgSet() {
        return msgSet;
    }

    public void setRelation(UserRelation relation) {
        this.relation = relation;
    }

    @Darkness
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * zhUser must not be null, because its getters are called directly. Only id, the four name
     * fields, avatarId, msgSet, relation and version are compared; email, phones, department and
     * the other fields are ignored.
     */
    public boolean isNotEqualFriend(ZHUser zhUser) {
        boolean result = false;
        // && binds tighter than ||, so the avatar clause is one unit that fires only when the
        // incoming avatarId is non-empty and differs. Likewise, a null incoming relation never
        // counts as a difference. Both checks mirror the conditional copies in updateByFriend, so
        // after that update the same pair reports no difference. For example, an incoming avatarId
        // of "" with a null relation leaves the cached values and reports no change for them.
        if (this.getId() != zhUser.getId()
                || !Objects.equals(this.getName(), zhUser.getName())
                || !Objects.equals(this.getNickName(), zhUser.getNickName())
                || !Objects.equals(this.getRealName(), zhUser.getRealName())
                || !Objects.equals(this.getRemark(), zhUser.getRemark())
                || !TextUtils.isEmpty(zhUser.getAvatarId()) && !Objects.equals(getAvatarId(), zhUser.getAvatarId())
                || (this.getMsgSet() != zhUser.getMsgSet())
                || (zhUser.getRelation() != null && this.getRelation() != zhUser.getRelation())
                || this.getVersion() != zhUser.getVersion()) {
            result = true;
        }

        return result;
    }

    public ZHUser updateByFriend(ZHUser zhUser) {
        // A null record, or one with a different id, leaves this user untouched; this is returned
        // in every case so calls can be chained.
        if (zhUser == null) {
            return this;
        }

        if (this.getId() != zhUser.getId()) {
            return this;
        }

        // The names and the remark are copied unconditionally, so a null or empty incoming value
        // clears the cached one; only avatarId and relation keep their cached value when the
        // incoming one is missing.
        this.name = zhUser.getName();
        this.nickName = zhUser.getNickName();
        this.realName = zhUser.getRealName();
        this.remark = zhUser.getRemark();
        if (!TextUtils.isEmpty(zhUser.getAvatarId())) {
            this.avatarId = zhUser.getAvatarId();
        }
        this.msgSet = zhUser.getMsgSet();
        if (zhUser.getRelation() != null) {
            this.relation = zhUser.getRelation();
        }
        // The version is taken from the incoming record whatever its value, even if it is lower.
        this.version = zhUser.getVersion();

        return this;
    }
}
