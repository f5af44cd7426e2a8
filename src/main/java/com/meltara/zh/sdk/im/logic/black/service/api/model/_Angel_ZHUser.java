/*
 * Lets an observer watch a ZHUser by wrapping it in a shadow subclass that reports each marked
 * call before carrying it out. The angel names ZHUser as its observable type, reads a user's id,
 * and builds a shadow from a user and a _Proxy. Getters in the shadow forward silently to the
 * wrapped user, or to the shadow's own inherited fields when there is none. Methods marked
 * @Action(n) first call proxy.onAction(n, args) and then forward. The static table keeps ZHUser's
 * reflected methods under those same numbers, 1 to 21.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.message.constant.GenderType;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ZHUser implements _Angel {

    private static final Method[] actionMethods = new Method[22];

    static {
        // Each lookup is by method name plus exact parameter types. The index must equal both the
        // @Action value and the number passed to onAction in the matching override. For example,
        // setGender is 9 in all three places, so renumbering one without the others breaks the
        // mapping.
        actionMethods[1] = GodsEyeUtil.findMethod(ZHUser.class, "setId", long.class);
        actionMethods[2] = GodsEyeUtil.findMethod(ZHUser.class, "setAvatarId", String.class);
        actionMethods[3] = GodsEyeUtil.findMethod(ZHUser.class, "setName", String.class);
        actionMethods[4] = GodsEyeUtil.findMethod(ZHUser.class, "setNickName", String.class);
        actionMethods[5] = GodsEyeUtil.findMethod(ZHUser.class, "setOpenId", String.class);
        actionMethods[6] = GodsEyeUtil.findMethod(ZHUser.class, "setEmail", String.class);
        actionMethods[7] = GodsEyeUtil.findMethod(ZHUser.class, "setOfficeTel", String.class);
        actionMethods[8] = GodsEyeUtil.findMethod(ZHUser.class, "setMobileNumber", String.class);
        actionMethods[9] = GodsEyeUtil.findMethod(ZHUser.class, "setGender", int.class);
        actionMethods[10] = GodsEyeUtil.findMethod(ZHUser.class, "setDepartment", String.class);
        actionMethods[11] = GodsEyeUtil.findMethod(ZHUser.class, "setDetailUrl", String.class);
        actionMethods[12] = GodsEyeUtil.findMethod(ZHUser.class, "setExtSysId", String.class);
        actionMethods[13] = GodsEyeUtil.findMethod(ZHUser.class, "setAvatarUrl", String.class);
        // equals is also an action, so comparisons are reported like setter calls under number 14.
        actionMethods[14] = GodsEyeUtil.findMethod(ZHUser.class, "equals", Object.class);
        actionMethods[15] = GodsEyeUtil.findMethod(ZHUser.class, "setRemark", String.class);
        actionMethods[16] = GodsEyeUtil.findMethod(ZHUser.class, "setRealName", String.class);
        actionMethods[17] = GodsEyeUtil.findMethod(ZHUser.class, "setMsgSet", int.class);
        actionMethods[18] = GodsEyeUtil.findMethod(ZHUser.class, "setRelation", UserRelation.class);
        actionMethods[19] = GodsEyeUtil.findMethod(ZHUser.class, "setVersion", int.class);
        // Both isNotEqualFriend and updateByFriend take a ZHUser, so the lookup has to name
        // ZHUser.class as the parameter type, not Object.
        actionMethods[20] = GodsEyeUtil.findMethod(ZHUser.class, "isNotEqualFriend", ZHUser.class);
        actionMethods[21] = GodsEyeUtil.findMethod(ZHUser.class, "updateByFriend", ZHUser.class);
    }

    @Override
    public Class<?> observableType() {
        return ZHUser.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // The cast throws ClassCastException when soul is not a ZHUser. A null soul passes the
        // cast and gives a shadow that works on its own fields.
        return new _InnerShadow((ZHUser) soul, proxy);
    }

    @Override
    public Object getId(Object soul) {
        // The long id is boxed into a Long. The soul must be non-null here, or unboxing the call
        // target throws NullPointerException.
        return ((ZHUser) soul).getId();
    }

    @Override
    public boolean hasId() {
        // Always true, telling callers that getId gives a usable key for ZHUser objects.
        return true;
    }

    // Delegates to the wrapped user (or itself when none), reporting each action to the proxy first.
    private static class _InnerShadow extends ZHUser implements _Shadow {

        /**
         * May be null. Every override tests it and falls back to super, so the shadow then behaves
         * as an ordinary ZHUser holding its own state.
         */
        private final ZHUser soul;

        /**
         * Never null-checked. Each action method calls it before forwarding, so with a null proxy
         * every setter throws before any field changes.
         */
        private final _Proxy proxy;

        _InnerShadow(ZHUser soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            // Matches the angel's observableType, so the shadow and its angel report the same
            // type.
            return ZHUser.class;
        }

        @Override
        public Object getSoul() {
            return soul;
        }

        @Override
        public _Proxy getProxy() {
            return proxy;
        }

        @Override
        public String getAvatarUrl() {
            // Getters carry no @Action and do not call the proxy, so reads are never reported.
            return soul != null ? soul.getAvatarUrl() : super.getAvatarUrl();
        }

        @Override
        public String getMobileNumber() {
            return soul != null ? soul.getMobileNumber() : super.getMobileNumber();
        }

        @Override
        public String getName() {
            return soul != null ? soul.getName() : super.getName();
        }

        @Override
        public String getExtSysId() {
            return soul != null ? soul.getExtSysId() : super.getExtSysId();
        }

        @Override
        public String getNickName() {
            return soul != null ? soul.getNickName() : super.getNickName();
        }

        @Override
        public String getDepartment() {
            return soul != null ? soul.getDepartment() : super.getDepartment();
        }

        @Override
        public long getId() {
            return soul != null ? soul.getId() : super.getId();
        }

        @Override
        public int getMsgSet() {
            return soul != null ? soul.getMsgSet() : super.getMsgSet();
        }

        @Override
        public String getOfficeTel() {
            return soul != null ? soul.getOfficeTel() : super.getOfficeTel();
        }

        @Override
        public String getRemark() {
            return soul != null ? soul.getRemark() : super.getRemark();
        }

        @Override
        public int getVersion() {
            return soul != null ? soul.getVersion() : super.getVersion();
        }

        @Override
        public String getOpenId() {
            return soul != null ? soul.getOpenId() : super.getOpenId();
        }

        @Override
        public String getAvatarId() {
            return soul != null ? soul.getAvatarId() : super.getAvatarId();
        }

        @Override
        public GenderType getGender() {
            return soul != null ? soul.getGender() : super.getGender();
        }

        @Override
        protected void readFromParcel(Parcel in) {
            // Fills the soul from the parcel when there is one, otherwise the shadow's own fields.
            // writeToParcel below uses the same choice, so a write and a later read act on the
            // same object.
            if (soul != null) {
                soul.readFromParcel(in);
            } else {
                super.readFromParcel(in);
            }
        }

        @Override
        public boolean isDnd() {
            return soul != null ? soul.isDnd() : super.isDnd();
        }

        @Override
        public String getRealName() {
            return soul != null ? soul.getRealName() : super.getRealName();
        }

        @Override
        public int describeContents() {
            // Forwarded so the parcel flags match those of the wrapped user.
            return soul != null ? soul.describeContents() : super.describeContents();
        }

        @Override
        public MsgActorType getType() {
            return soul != null ? soul.getType() : super.getType();
        }

        @Override
        public String getEmail() {
            return soul != null ? soul.getEmail() : super.getEmail();
        }

        @Override
        public String getDetailUrl() {
            return soul != null ? soul.getDetailUrl() : super.getDetailUrl();
        }

        @Override
        public String getShowName() {
            // The whole result comes from the soul's getShowName, not from this shadow's getters,
            // so the soul works it out from its own fields.
            return soul != null ? soul.getShowName() : super.getShowName();
        }

        @Override
        public UserRelation getRelation() {
            return soul != null ? soul.getRelation() : super.getRelation();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (soul != null) {
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }

        @Action(1)
        @Override
        public void setId(long id) {
            // The proxy is told before the change is made, so at that moment the soul still holds
            // the old id. The long is boxed to a Long in the argument array.
            proxy.onAction(1, new Object[]{id});
            if (soul != null) {
                soul.setId(id);
            } else {
                super.setId(id);
            }
        }

        @Action(2)
        @Override
        public void setAvatarId(String avatarId) {
            proxy.onAction(2, new Object[]{avatarId});
            if (soul != null) {
                soul.setAvatarId(avatarId);
            } else {
                super.setAvatarId(avatarId);
            }
        }

        @Action(3)
        @Override
        public void setName(String name) {
            proxy.onAction(3, new Object[]{name});
            if (soul != null) {
                soul.setName(name);
            } else {
                super.setName(name);
            }
        }

        @Action(4)
        @Override
        public void setNickName(String nickName) {
            proxy.onAction(4, new Object[]{nickName});
            if (soul != null) {
                soul.setNickName(nickName);
            } else {
                super.setNickName(nickName);
            }
        }

        @Action(5)
        @Override
        public void setOpenId(String openId) {
            proxy.onAction(5, new Object[]{openId});
            if (soul != null) {
                soul.setOpenId(openId);
            } else {
                super.setOpenId(openId);
            }
        }

        @Action(6)
        @Override
        public void setEmail(String email) {
            proxy.onAction(6, new Object[]{email});
            if (soul != null) {
                soul.setEmail(email);
            } else {
                super.setEmail(email);
            }
        }

        @Action(7)
        @Override
        public void setOfficeTel(String officeTel) {
            proxy.onAction(7, new Object[]{officeTel});
            if (soul != null) {
                soul.setOfficeTel(officeTel);
            } else {
                super.setOfficeTel(officeTel);
            }
        }

        @Action(8)
        @Override
        public void setMobileNumber(String mobileNumber) {
            proxy.onAction(8, new Object[]{mobileNumber});
            if (soul != null) {
                soul.setMobileNumber(mobileNumber);
            } else {
                super.setMobileNumber(mobileNumber);
            }
        }

        @Action(9)
        @Override
        public void setGender(int gender) {
            // The proxy receives the raw int, while getGender returns a GenderType, so any mapping
            // between the two happens inside ZHUser.
            proxy.onAction(9, new Object[]{gender});
            if (soul != null) {
                soul.setGender(gender);
            } else {
                super.setGender(gender);
            }
        }

        @Action(10)
        @Override
        public void setDepartment(String department) {
            proxy.onAction(10, new Object[]{department});
            if (soul != null) {
                soul.setDepartment(department);
            } else {
                super.setDepartment(department);
            }
        }

        @Action(11)
        @Override
        public void setDetailUrl(String detailUrl) {
            proxy.onAction(11, new Object[]{detailUrl});
            if (soul != null) {
                soul.setDetailUrl(detailUrl);
            } else {
                super.setDetailUrl(detailUrl);
            }
        }

        @Action(12)
        @Override
        public void setExtSysId(String extSysId) {
            proxy.onAction(12, new Object[]{extSysId});
            if (soul != null) {
                soul.setExtSysId(extSysId);
            } else {
                super.setExtSysId(extSysId);
            }
        }

        @Action(13)
        @Override
        public void setAvatarUrl(String avatarUrl) {
            proxy.onAction(13, new Object[]{avatarUrl});
            if (soul != null) {
                soul.setAvatarUrl(avatarUrl);
            } else {
                super.setAvatarUrl(avatarUrl);
            }
        }

        @Action(14)
        @Override
        public boolean equals(Object obj) {
            // Reported on every call. Using the shadow as a map key or in a list lookup therefore
            // sends action 14 once per comparison.
            proxy.onAction(14, new Object[]{obj});
            // With a soul, the answer is the soul's comparison against obj, so the shadow compares
            // as if it were the wrapped user.
            return soul != null ? soul.equals(obj) : super.equals(obj);
        }

        @Action(15)
        @Override
        public void setRemark(String remark) {
            proxy.onAction(15, new Object[]{remark});
            if (soul != null) {
                soul.setRemark(remark);
            } else {
                super.setRemark(remark);
            }
        }

        @Action(16)
        @Override
        public void setRealName(String realName) {
            proxy.onAction(16, new Object[]{realName});
            if (soul != null) {
                soul.setRealName(realName);
            } else {
                super.setRealName(realName);
            }
        }

        @Action(17)
        @Override
        public void setMsgSet(int msgSet) {
            proxy.onAction(17, new Object[]{msgSet});
            if (soul != null) {
                soul.setMsgSet(msgSet);
            } else {
                super.setMsgSet(msgSet);
            }
        }

        @Action(18)
        @Override
        public void setRelation(UserRelation relation) {
            // The relation object itself is passed to the proxy, so the proxy sees the same
            // reference that the soul then stores.
            proxy.onAction(18, new Object[]{relation});
            if (soul != null) {
                soul.setRelation(relation);
            } else {
                super.setRelation(relation);
            }
        }

        @Action(19)
        @Override
        public void setVersion(int version) {
            // The version goes through the same notify-then-forward order as the other setters:
            // the proxy sees the new value before getVersion returns it.
            proxy.onAction(19, new Object[]{version});
            if (soul != null) {
                soul.setVersion(version);
            } else {
                super.setVersion(version);
            }
        }

        @Action(20)
        @Override
        public boolean isNotEqualFriend(ZHUser user) {
            // This call is reported even though it only answers a question and changes nothing
            // here.
            proxy.onAction(20, new Object[]{user});
            return soul != null ? soul.isNotEqualFriend(user) : super.isNotEqualFriend(user);
        }

        @Action(21)
        @Override
        public ZHUser updateByFriend(ZHUser user) {
            // Reported with the friend argument before any update takes place.
            proxy.onAction(21, new Object[]{user});
            if (soul != null) {
                // Returns the soul's result unchanged, which is not the shadow, so later calls on
                // that result bypass the proxy.
                return soul.updateByFriend(user);
            } else {
                // Without a soul, the inherited result is ignored and the shadow itself is
                // returned, so the caller keeps an object whose calls are still reported.
                super.updateByFriend(user);
                return this;
            }
        }
    }
}
