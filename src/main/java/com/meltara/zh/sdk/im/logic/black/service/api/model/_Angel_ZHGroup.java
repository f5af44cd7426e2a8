/*
 * Wraps a ZHGroup so that each of its setters, and isGroupApplyOpen, is reported to a _Proxy
 * before the call takes effect. The outer class names ZHGroup as its observable type, reads the id
 * from a wrapped group, and builds an _InnerShadow around a given instance and proxy. The shadow
 * sends every overridden getter and parcel method to the wrapped instance when one is set, and
 * otherwise to its own inherited ZHGroup state. The numbers in @Action, in proxy.onAction and in
 * the actionMethods indices are the same ids, so all three must change together.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ZHGroup implements _Angel {

    // Indexed by @Action id; slot 0 is unused.
    private static final Method[] actionMethods = new Method[16];

    static {
        // Slot n holds the ZHGroup method that the shadow marks @Action(n); for example slot 4 is
        // setId(long), matching @Action(4) and proxy.onAction(4, ...) below.
        actionMethods[1] = GodsEyeUtil.findMethod(ZHGroup.class, "isGroupApplyOpen");
        actionMethods[2] = GodsEyeUtil.findMethod(ZHGroup.class, "setState", int.class);
        actionMethods[3] = GodsEyeUtil.findMethod(ZHGroup.class, "setName", String.class);
        actionMethods[4] = GodsEyeUtil.findMethod(ZHGroup.class, "setId", long.class);
        actionMethods[5] = GodsEyeUtil.findMethod(ZHGroup.class, "setAvatarId", String.class);
        actionMethods[6] = GodsEyeUtil.findMethod(ZHGroup.class, "setMaxMemberCount", int.class);
        actionMethods[7] = GodsEyeUtil.findMethod(ZHGroup.class, "setOwnerId", long.class);
        actionMethods[8] = GodsEyeUtil.findMethod(ZHGroup.class, "setDND", boolean.class);
        actionMethods[9] = GodsEyeUtil.findMethod(ZHGroup.class, "setGroupApplyType", int.class);
        actionMethods[10] = GodsEyeUtil.findMethod(ZHGroup.class, "setMemberCount", int.class);
        actionMethods[11] = GodsEyeUtil.findMethod(ZHGroup.class, "setVersion", long.class);
        actionMethods[12] = GodsEyeUtil.findMethod(ZHGroup.class, "setAliasName", String.class);
        actionMethods[13] = GodsEyeUtil.findMethod(ZHGroup.class, "setGroupType", int.class);
        actionMethods[14] = GodsEyeUtil.findMethod(ZHGroup.class, "setIntroduction", String.class);
        actionMethods[15] = GodsEyeUtil.findMethod(ZHGroup.class, "setAnnouncement", String.class);
    }

    @Override
    public Class<?> observableType() {
        return ZHGroup.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // The soul must be a ZHGroup or the cast throws ClassCastException; a null soul passes the
        // cast and gives a shadow whose state lives in its own inherited fields.
        return new _InnerShadow((ZHGroup) soul, proxy);
    }

    @Override
    public Object getId(Object soul) {
        // The long id is boxed to a Long here, and a null soul throws NullPointerException; hasId
        // returning true tells the caller that this method applies.
        return ((ZHGroup) soul).getId();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    // Delegates to the wrapped instance when present and reports setter calls to the proxy.
    private static class _InnerShadow extends ZHGroup implements _Shadow {

        /**
         * Null means the shadow holds the state itself; because the field is final, that choice is
         * fixed for the shadow's whole life.
         */
        private final ZHGroup soul;
        private final _Proxy proxy;

        _InnerShadow(ZHGroup soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return ZHGroup.class;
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
        public String getName() {
            // The same soul-or-super check repeats in every getter below: while a soul is set,
            // reads come from it and the shadow's own inherited fields are never read.
            if (soul != null) {
                return soul.getName();
            }

            return super.getName();
        }

        @Override
        public int getMaxMemberCount() {
            if (soul != null) {
                return soul.getMaxMemberCount();
            }

            return super.getMaxMemberCount();
        }

        @Override
        public long getId() {
            if (soul != null) {
                return soul.getId();
            }

            return super.getId();
        }

        @Override
        public String getAliasName() {
            if (soul != null) {
                return soul.getAliasName();
            }

            return super.getAliasName();
        }

        @Override
        public long getOwnerId() {
            if (soul != null) {
                return soul.getOwnerId();
            }

            return super.getOwnerId();
        }

        @Override
        public int getMemberCount() {
            if (soul != null) {
                return soul.getMemberCount();
            }

            return super.getMemberCount();
        }

        @Override
        public long getVersion() {
            if (soul != null) {
                return soul.getVersion();
            }

            return super.getVersion();
        }

        @Override
        public String getIntroduction() {
            if (soul != null) {
                return soul.getIntroduction();
            }

            return super.getIntroduction();
        }

        @Override
        public String getAvatarId() {
            if (soul != null) {
                return soul.getAvatarId();
            }

            return super.getAvatarId();
        }

        @Override
        public int getGroupType() {
            if (soul != null) {
                return soul.getGroupType();
            }

            return super.getGroupType();
        }

        @Override
        public void readFromParcel(Parcel source) {
            // Parcel data is read into the soul when one is set, so the shadow's own fields stay
            // untouched and later getters see the freshly read values through the soul.
            if (soul != null) {
                soul.readFromParcel(source);
            } else {
                super.readFromParcel(source);
            }
        }

        @Override
        public boolean isDND() {
            if (soul != null) {
                return soul.isDND();
            }

            return super.isDND();
        }

        @Override
        public int describeContents() {
            if (soul != null) {
                return soul.describeContents();
            }

            return super.describeContents();
        }

        @Override
        public int getState() {
            if (soul != null) {
                return soul.getState();
            }

            return super.getState();
        }

        @Override
        public MsgActorType getType() {
            if (soul != null) {
                return soul.getType();
            }

            return super.getType();
        }

        @Override
        public String getAnnouncement() {
            if (soul != null) {
                return soul.getAnnouncement();
            }

            return super.getAnnouncement();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // With a soul set, the parcel carries the wrapped group's fields, not the shadow's,
            // matching what the getters return.
            if (soul != null) {
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }

        @Override
        @Action(1)
        public boolean isGroupApplyOpen() {
            // Although it only reads a value, this call is reported as action 1, with null
            // arguments because it takes none; the report comes before the read, so the proxy sees
            // the call even if the soul then throws.
            proxy.onAction(1, null);

            if (soul != null) {
                return soul.isGroupApplyOpen();
            }

            return super.isGroupApplyOpen();
        }


        @Override
        @Action(2)
        public void setState(int state) {
            // The int is boxed into a one-element array, so setState(5) reports {Integer 5};
            // because the report runs before the update, a getState call made during onAction on a
            // group at state 2 still returns 2.
            proxy.onAction(2, new Object[]{state});

            if (soul != null) {
                soul.setState(state);
            } else {
                super.setState(state);
            }
        }


        @Override
        @Action(3)
        public void setName(String name) {
            // A null name is passed on as-is, both inside the reported array and to the setter.
            proxy.onAction(3, new Object[]{name});

            if (soul != null) {
                soul.setName(name);
            } else {
                super.setName(name);
            }
        }


        @Override
        @Action(4)
        public void setId(long id) {
            // The long is boxed to a Long; this changes the value that the outer getId reads for
            // this group afterwards.
            proxy.onAction(4, new Object[]{id});

            if (soul != null) {
                soul.setId(id);
            } else {
                super.setId(id);
            }
        }


        @Override
        @Action(5)
        public void setAvatarId(String avatarId) {
            proxy.onAction(5, new Object[]{avatarId});

            if (soul != null) {
                soul.setAvatarId(avatarId);
            } else {
                super.setAvatarId(avatarId);
            }
        }


        @Override
        @Action(6)
        public void setMaxMemberCount(int maxMemberCount) {
            proxy.onAction(6, new Object[]{maxMemberCount});

            if (soul != null) {
                soul.setMaxMemberCount(maxMemberCount);
            } else {
                super.setMaxMemberCount(maxMemberCount);
            }
        }


        @Override
        @Action(7)
        public void setOwnerId(long ownerId) {
            proxy.onAction(7, new Object[]{ownerId});

            if (soul != null) {
                soul.setOwnerId(ownerId);
            } else {
                super.setOwnerId(ownerId);
            }
        }


        @Override
        @Action(8)
        public void setDND(boolean DND) {
            // The boolean is boxed to a Boolean before reporting; the parameter name matches the
            // setter's own spelling.
            proxy.onAction(8, new Object[]{DND});

            if (soul != null) {
                soul.setDND(DND);
            } else {
                super.setDND(DND);
            }
        }


        @Override
        @Action(9)
        public void setGroupApplyType(int groupApplyType) {
            proxy.onAction(9, new Object[]{groupApplyType});

            if (soul != null) {
                soul.setGroupApplyType(groupApplyType);
            } else {
                super.setGroupApplyType(groupApplyType);
            }
        }


        @Override
        @Action(10)
        public void setMemberCount(int memberCount) {
            proxy.onAction(10, new Object[]{memberCount});

            if (soul != null) {
                soul.setMemberCount(memberCount);
            } else {
                super.setMemberCount(memberCount);
            }
        }


        @Override
        @Action(11)
        public void setVersion(long version) {
            // As with every setter here, the report comes before delegation, so if onAction
            // throws, the version is not updated on the soul or the shadow.
            proxy.onAction(11, new Object[]{version});

            if (soul != null) {
                soul.setVersion(version);
            } else {
                super.setVersion(version);
            }
        }


        @Override
        @Action(12)
        public void setAliasName(String aliasName) {
            proxy.onAction(12, new Object[]{aliasName});

            if (soul != null) {
                soul.setAliasName(aliasName);
            } else {
                super.setAliasName(aliasName);
            }
        }


        @Override
        @Action(13)
        public void setGroupType(int groupType) {
            proxy.onAction(13, new Object[]{groupType});

            if (soul != null) {
                soul.setGroupType(groupType);
            } else {
                super.setGroupType(groupType);
            }
        }


        @Override
        @Action(14)
        public void setIntroduction(String introduction) {
            proxy.onAction(14, new Object[]{introduction});

            if (soul != null) {
                soul.setIntroduction(introduction);
            } else {
                super.setIntroduction(introduction);
            }
        }


        @Override
        @Action(15)
        public void setAnnouncement(String announcement) {
            // Id 15 is the last slot of the 16-entry actionMethods array; adding action 16 means
            // enlarging that array as well as adding the annotation and the onAction call.
            proxy.onAction(15, new Object[]{announcement});

            // When no soul is set, the value is stored in the shadow's inherited fields, where
            // getAnnouncement will read it back through super.
            if (soul != null) {
                soul.setAnnouncement(announcement);
            } else {
                super.setAnnouncement(announcement);
            }
        }

    }
}
