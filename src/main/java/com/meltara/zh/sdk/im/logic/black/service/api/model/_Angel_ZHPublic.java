/*
 * Wraps ZHPublic objects in observable shadows for the godseye framework. The angel reports the
 * observed type and the numeric id, and builds a shadow from a real object (the soul) plus a
 * _Proxy. The shadow subclasses ZHPublic, so it can be used wherever a ZHPublic is expected. Each
 * override marked @Action first calls proxy.onAction with its action number and arguments, then
 * forwards the call to the soul. Unmarked getters and parcel methods forward without notifying.
 * Whenever the soul is null, each forwarding override falls back to the shadow's own inherited
 * ZHPublic state through super.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.publicplatform.PublicMsgTimeLimitDef;

import java.lang.reflect.Method;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ZHPublic implements _Angel {
    private static final Method[] actionMethods = new Method[27];

    public _Angel_ZHPublic() {
    }

    public Class<?> observableType() {
        return ZHPublic.class;
    }

    /**
     * The soul is cast to ZHPublic, so passing any other type throws ClassCastException. A null
     * soul passes the cast and yields a shadow that works on its own inherited state.
     */
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((ZHPublic) soul, proxy);
    }

    /**
     * Identity is the numeric getId of the target, autoboxed to a Long. If the target is a shadow,
     * this reads through to the soul's id. A target of another type fails the cast.
     */
    public Object getId(Object target) {
        return ((ZHPublic) target).getId();
    }

    /**
     * Returns true unconditionally, declaring that getId above can be used for this type.
     */
    public boolean hasId() {
        return true;
    }

    static {
        // Runs once, at class initialization. Each lookup names the exact parameter type of the
        // matching override, such as Double.TYPE for setMessageVersion(double) or byte[].class for
        // setMenuBlob. A change to any of these signatures in ZHPublic must be mirrored both here
        // and in the shadow method with the same number.
        actionMethods[1] = GodsEyeUtil.findMethod(ZHPublic.class, "isSystemTop");
        actionMethods[2] = GodsEyeUtil.findMethod(ZHPublic.class, "getMessageVersion");
        actionMethods[3] = GodsEyeUtil.findMethod(ZHPublic.class, "setMessageVersion", new Class[]{Double.TYPE});
        actionMethods[4] = GodsEyeUtil.findMethod(ZHPublic.class, "setAvatarUrl", new Class[]{String.class});
        actionMethods[5] = GodsEyeUtil.findMethod(ZHPublic.class, "setId", new Class[]{Long.TYPE});
        actionMethods[6] = GodsEyeUtil.findMethod(ZHPublic.class, "setName", new Class[]{String.class});
        actionMethods[7] = GodsEyeUtil.findMethod(ZHPublic.class, "setIntroduction", new Class[]{String.class});
        actionMethods[8] = GodsEyeUtil.findMethod(ZHPublic.class, "setDescription", new Class[]{String.class});
        actionMethods[9] = GodsEyeUtil.findMethod(ZHPublic.class, "setAvatarId", new Class[]{String.class});
        actionMethods[10] = GodsEyeUtil.findMethod(ZHPublic.class, "setDND", new Class[]{Boolean.TYPE});
        actionMethods[11] = GodsEyeUtil.findMethod(ZHPublic.class, "setReceiveMsg", new Class[]{Boolean.TYPE});
        actionMethods[12] = GodsEyeUtil.findMethod(ZHPublic.class, "setFollow", new Class[]{Boolean.TYPE});
        actionMethods[13] = GodsEyeUtil.findMethod(ZHPublic.class, "setDNDShow", new Class[]{Boolean.TYPE});
        actionMethods[14] = GodsEyeUtil.findMethod(ZHPublic.class, "setReceiveMsgShow", new Class[]{Boolean.TYPE});
        actionMethods[15] = GodsEyeUtil.findMethod(ZHPublic.class, "setFollowShow", new Class[]{Boolean.TYPE});
        actionMethods[16] = GodsEyeUtil.findMethod(ZHPublic.class, "setSystemTop", new Class[]{Boolean.TYPE});
        actionMethods[17] = GodsEyeUtil.findMethod(ZHPublic.class, "setSecret", new Class[]{Boolean.TYPE});
        actionMethods[18] = GodsEyeUtil.findMethod(ZHPublic.class, "setWelcome", new Class[]{Boolean.TYPE});
        actionMethods[19] = GodsEyeUtil.findMethod(ZHPublic.class, "setShowHistory", new Class[]{Boolean.TYPE});
        actionMethods[20] = GodsEyeUtil.findMethod(ZHPublic.class, "setMenuBlob", new Class[]{byte[].class});
        actionMethods[21] = GodsEyeUtil.findMethod(ZHPublic.class, "setMsgTimeLimit", new Class[]{Integer.TYPE});
        actionMethods[22] = GodsEyeUtil.findMethod(ZHPublic.class, "setForwardControl", new Class[]{Boolean.TYPE});
        actionMethods[23] = GodsEyeUtil.findMethod(ZHPublic.class, "setFold", new Class[]{Boolean.TYPE});
        // parseFromMsg is reported as one action. Setter calls made while the soul parses run on
        // the soul itself, not through this shadow, so they are not reported separately.
        actionMethods[24] = GodsEyeUtil.findMethod(ZHPublic.class, "parseFromMsg", new Class[]{CinMessage.class});
        actionMethods[25] = GodsEyeUtil.findMethod(ZHPublic.class, "equals", new Class[]{Object.class});
        actionMethods[26] = GodsEyeUtil.findMethod(ZHPublic.class, "getZhMenuList");
    }

    /**
     * Stands in for a ZHPublic by extending it. Creating a shadow runs ZHPublic's no-arg
     * constructor. The state that constructor sets up is read or written only when soul is null.
     */
    private static class _InnerShadow extends ZHPublic implements _Shadow {
        /**
         * Every forwarding override sends its call here when this is non-null, and to super
         * otherwise.
         */
        private final ZHPublic soul;
        private final _Proxy proxy;

        _InnerShadow(ZHPublic soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        public Class<?> observableType() {
            return ZHPublic.class;
        }

        public Object getSoul() {
            return this.soul;
        }

        public _Proxy getProxy() {
            return this.proxy;
        }

        @Action(1)
        public boolean isSystemTop() {
            this.proxy.onAction(1, (Object[]) null);
            return this.soul != null ? this.soul.isSystemTop() : super.isSystemTop();
        }

        @Action(2)
        public double getMessageVersion() {
            this.proxy.onAction(2, (Object[]) null);
            return this.soul != null ? this.soul.getMessageVersion() : super.getMessageVersion();
        }

        /**
         * The double is autoboxed into the argument array, so setMessageVersion(2.5) sends
         * onAction(3, {Double 2.5}). The proxy runs before the soul is changed, so a getter called
         * inside the callback still returns the old value. If onAction throws, the soul is left
         * untouched.
         */
        @Action(3)
        public void setMessageVersion(double messageVersion) {
            this.proxy.onAction(3, new Object[]{messageVersion});
            if (this.soul != null) {
                this.soul.setMessageVersion(messageVersion);
            } else {
                super.setMessageVersion(messageVersion);
            }

        }

        @Action(4)
        public void setAvatarUrl(String avatarUrl) {
            this.proxy.onAction(4, new Object[]{avatarUrl});
            if (this.soul != null) {
                this.soul.setAvatarUrl(avatarUrl);
            } else {
                super.setAvatarUrl(avatarUrl);
            }

        }

        /**
         * The id set here is what the angel's getId later reports as identity. During the action 5
         * callback, which receives the id boxed as a Long, getId still returns the previous id
         * because forwarding happens after notification.
         */
        @Action(5)
        public void setId(long id) {
            this.proxy.onAction(5, new Object[]{id});
            if (this.soul != null) {
                this.soul.setId(id);
            } else {
                super.setId(id);
            }

        }

        @Action(6)
        public void setName(String name) {
            this.proxy.onAction(6, new Object[]{name});
            if (this.soul != null) {
                this.soul.setName(name);
            } else {
                super.setName(name);
            }

        }

        @Action(7)
        public void setIntroduction(String introduction) {
            this.proxy.onAction(7, new Object[]{introduction});
            if (this.soul != null) {
                this.soul.setIntroduction(introduction);
            } else {
                super.setIntroduction(introduction);
            }

        }

        @Action(8)
        public void setDescription(String description) {
            this.proxy.onAction(8, new Object[]{description});
            if (this.soul != null) {
                this.soul.setDescription(description);
            } else {
                super.setDescription(description);
            }

        }

        @Action(9)
        public void setAvatarId(String avatarId) {
            this.proxy.onAction(9, new Object[]{avatarId});
            if (this.soul != null) {
                this.soul.setAvatarId(avatarId);
            } else {
                super.setAvatarId(avatarId);
            }

        }

        /**
         * This and the other boolean setters (actions 10 to 19, 22 and 23) send their flag boxed
         * as a Boolean. The Show variants, actions 13 to 15, are actions separate from the value
         * setters, actions 10 to 12.
         */
        @Action(10)
        public void setDND(boolean boo) {
            this.proxy.onAction(10, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setDND(boo);
            } else {
                super.setDND(boo);
            }

        }

        @Action(11)
        public void setReceiveMsg(boolean boo) {
            this.proxy.onAction(11, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setReceiveMsg(boo);
            } else {
                super.setReceiveMsg(boo);
            }

        }

        @Action(12)
        public void setFollow(boolean boo) {
            this.proxy.onAction(12, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setFollow(boo);
            } else {
                super.setFollow(boo);
            }

        }

        @Action(13)
        public void setDNDShow(boolean boo) {
            this.proxy.onAction(13, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setDNDShow(boo);
            } else {
                super.setDNDShow(boo);
            }

        }

        @Action(14)
        public void setReceiveMsgShow(boolean boo) {
            this.proxy.onAction(14, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setReceiveMsgShow(boo);
            } else {
                super.setReceiveMsgShow(boo);
            }

        }

        @Action(15)
        public void setFollowShow(boolean boo) {
            this.proxy.onAction(15, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setFollowShow(boo);
            } else {
                super.setFollowShow(boo);
            }

        }

        @Action(16)
        public void setSystemTop(boolean boo) {
            this.proxy.onAction(16, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setSystemTop(boo);
            } else {
                super.setSystemTop(boo);
            }

        }

        @Action(17)
        public void setSecret(boolean boo) {
            this.proxy.onAction(17, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setSecret(boo);
            } else {
                super.setSecret(boo);
            }

        }

        @Action(18)
        public void setWelcome(boolean boo) {
            this.proxy.onAction(18, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setWelcome(boo);
            } else {
                super.setWelcome(boo);
            }

        }

        @Action(19)
        public void setShowHistory(boolean boo) {
            this.proxy.onAction(19, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setShowHistory(boo);
            } else {
                super.setShowHistory(boo);
            }

        }

        /**
         * The same array reference, not a copy, goes into the argument array for the proxy and
         * then to the soul.
         */
        @Action(20)
        public void setMenuBlob(byte[] blob) {
            this.proxy.onAction(20, new Object[]{blob});
            if (this.soul != null) {
                this.soul.setMenuBlob(blob);
            } else {
                super.setMenuBlob(blob);
            }

        }

        /**
         * The proxy receives the int as passed, boxed as an Integer. It does not receive the
         * PublicMsgTimeLimitDef that getMsgTimeLimit below returns.
         */
        @Action(21)
        public void setMsgTimeLimit(int limit) {
            this.proxy.onAction(21, new Object[]{limit});
            if (this.soul != null) {
                this.soul.setMsgTimeLimit(limit);
            } else {
                super.setMsgTimeLimit(limit);
            }

        }

        @Action(22)
        public void setForwardControl(boolean boo) {
            this.proxy.onAction(22, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setForwardControl(boo);
            } else {
                super.setForwardControl(boo);
            }

        }

        @Action(23)
        public void setFold(boolean boo) {
            this.proxy.onAction(23, new Object[]{boo});
            if (this.soul != null) {
                this.soul.setFold(boo);
            } else {
                super.setFold(boo);
            }

        }

        @Action(24)
        public void parseFromMsg(CinMessage msg) {
            this.proxy.onAction(24, new Object[]{msg});
            if (this.soul != null) {
                this.soul.parseFromMsg(msg);
            } else {
                super.parseFromMsg(msg);
            }

        }

        /**
         * Equality checks are reported like any other action. With a soul, the result is the
         * soul's equals applied to the argument, so comparing two shadows compares one soul with
         * the other shadow object.
         */
        @Action(25)
        public boolean equals(Object object) {
            this.proxy.onAction(25, new Object[]{object});
            return this.soul != null ? this.soul.equals(object) : super.equals(object);
        }

        /**
         * getZhMenuList and isSystemTop are the only reads reported as actions. The getters below
         * read silently.
         */
        @Action(26)
        public List<ZHPublicMenu> getZhMenuList() {
            this.proxy.onAction(26, (Object[]) null);
            return this.soul != null ? this.soul.getZhMenuList() : super.getZhMenuList();
        }

        public String getName() {
            return this.soul != null ? this.soul.getName() : super.getName();
        }

        public MsgActorType getType() {
            return this.soul != null ? this.soul.getType() : super.getType();
        }

        public String getAvatarUrl() {
            return this.soul != null ? this.soul.getAvatarUrl() : super.getAvatarUrl();
        }

        public String getDescription() {
            return this.soul != null ? this.soul.getDescription() : super.getDescription();
        }

        public boolean isDND() {
            return this.soul != null ? this.soul.isDND() : super.isDND();
        }

        public boolean isDNDShown() {
            return this.soul != null ? this.soul.isDNDShown() : super.isDNDShown();
        }

        public boolean isSecret() {
            return this.soul != null ? this.soul.isSecret() : super.isSecret();
        }

        public byte[] getMenuBlob() {
            return this.soul != null ? this.soul.getMenuBlob() : super.getMenuBlob();
        }

        public PublicMsgTimeLimitDef getMsgTimeLimit() {
            return this.soul != null ? this.soul.getMsgTimeLimit() : super.getMsgTimeLimit();
        }

        public boolean isFold() {
            return this.soul != null ? this.soul.isFold() : super.isFold();
        }

        /**
         * Parcelable calls are forwarded without notification. Parceling a shadow that has a soul
         * therefore writes the soul's data, not the shadow's inherited fields.
         */
        public int describeContents() {
            return this.soul != null ? this.soul.describeContents() : super.describeContents();
        }

        public void writeToParcel(Parcel dest, int flags) {
            if (this.soul != null) {
                this.soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }

        }

        public String getAvatarId() {
            return this.soul != null ? this.soul.getAvatarId() : super.getAvatarId();
        }

        public boolean isReceiveMsg() {
            return this.soul != null ? this.soul.isReceiveMsg() : super.isReceiveMsg();
        }

        public boolean isReceiveMsgShown() {
            return this.soul != null ? this.soul.isReceiveMsgShown() : super.isReceiveMsgShown();
        }

        public boolean isFollowed() {
            return this.soul != null ? this.soul.isFollowed() : super.isFollowed();
        }

        public boolean isFollowShown() {
            return this.soul != null ? this.soul.isFollowShown() : super.isFollowShown();
        }

        public boolean isWelcome() {
            return this.soul != null ? this.soul.isWelcome() : super.isWelcome();
        }

        public boolean isForwardControl() {
            return this.soul != null ? this.soul.isForwardControl() : super.isForwardControl();
        }

        public boolean isShowHistory() {
            return this.soul != null ? this.soul.isShowHistory() : super.isShowHistory();
        }

        public String getIntroduction() {
            return this.soul != null ? this.soul.getIntroduction() : super.getIntroduction();
        }

        /**
         * The angel's getId relies on this read-through when given a shadow, so a shadow and its
         * soul share one identity.
         */
        public long getId() {
            return this.soul != null ? this.soul.getId() : super.getId();
        }

        /**
         * With a soul present, parcel data is read into the soul. The shadow's inherited fields
         * stay as the constructor left them.
         */
        public void readFromParcel(Parcel source) {
            if (this.soul != null) {
                this.soul.readFromParcel(source);
            } else {
                super.readFromParcel(source);
            }

        }
    }
}
