/*
 * Applies the same shadow scheme to ZHPublicMenu. The angel keys menus by their string getKey and
 * builds shadows that notify a _Proxy on nine actions before forwarding to the real menu, or to
 * inherited state when there is none. Unlike the ZHPublic shadow, describeContents, writeToParcel
 * and getKey are reported actions here, while setKey, name, url, getType and menuList forward
 * silently.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicMenuType;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublicMenu;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ZHPublicMenu implements _Angel {
    private static final Method[] actionMethods = new Method[10];

    public _Angel_ZHPublicMenu() {
    }

    public Class<?> observableType() {
        return ZHPublicMenu.class;
    }

    public _Shadow newShadow(Object soul, _Proxy proxy) {
        return new _InnerShadow((ZHPublicMenu) soul, proxy);
    }

    /**
     * Identity is the String key, not a number. A target that is not a ZHPublicMenu fails the
     * cast.
     */
    public Object getId(Object target) {
        return ((ZHPublicMenu) target).getKey();
    }

    public boolean hasId() {
        return true;
    }

    static {
        // The lookups name ArrayList.class for setMenuList and PublicMenuType.class for setType,
        // matching the overrides' declared parameter types exactly.
        actionMethods[1] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "describeContents");
        actionMethods[2] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "writeToParcel", new Class[]{Parcel.class, Integer.TYPE});
        actionMethods[3] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "getKey");
        actionMethods[4] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "menuId");
        actionMethods[5] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "setName", new Class[]{String.class});
        actionMethods[6] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "setType", new Class[]{PublicMenuType.class});
        actionMethods[7] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "setUrl", new Class[]{String.class});
        actionMethods[8] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "setMenuList", new Class[]{ArrayList.class});
        actionMethods[9] = GodsEyeUtil.findMethod(ZHPublicMenu.class, "parseFromMsg", new Class[]{CinMessage.class});
    }

    /**
     * Extends ZHPublicMenu so that callers see the menu type. It holds the real menu and the
     * observer, with the same null-soul fallback to inherited state.
     */
    private static class _InnerShadow extends ZHPublicMenu implements _Shadow {
        private final ZHPublicMenu soul;
        private final _Proxy proxy;

        _InnerShadow(ZHPublicMenu soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        public Class<?> observableType() {
            return ZHPublicMenu.class;
        }

        public Object getSoul() {
            return this.soul;
        }

        public _Proxy getProxy() {
            return this.proxy;
        }

        @Action(1)
        public int describeContents() {
            this.proxy.onAction(1, (Object[]) null);
            return this.soul != null ? this.soul.describeContents() : super.describeContents();
        }

        /**
         * Both arguments are reported, with flags boxed as an Integer, so parceling a menu shadow
         * always notifies the proxy before any data is written.
         */
        @Action(2)
        public void writeToParcel(Parcel dest, int flags) {
            this.proxy.onAction(2, new Object[]{dest, flags});
            if (this.soul != null) {
                this.soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }

        }

        /**
         * The angel's getId calls getKey on its target. Resolving the identity of a shadow
         * therefore also fires action 3 on that shadow's proxy.
         */
        @Action(3)
        public String getKey() {
            this.proxy.onAction(3, (Object[]) null);
            return this.soul != null ? this.soul.getKey() : super.getKey();
        }

        @Action(4)
        public int menuId() {
            this.proxy.onAction(4, (Object[]) null);
            return this.soul != null ? this.soul.menuId() : super.menuId();
        }

        @Action(5)
        public void setName(String name) {
            this.proxy.onAction(5, new Object[]{name});
            if (this.soul != null) {
                this.soul.setName(name);
            } else {
                super.setName(name);
            }

        }

        @Action(6)
        public void setType(PublicMenuType type) {
            this.proxy.onAction(6, new Object[]{type});
            if (this.soul != null) {
                this.soul.setType(type);
            } else {
                super.setType(type);
            }

        }

        @Action(7)
        public void setUrl(String url) {
            this.proxy.onAction(7, new Object[]{url});
            if (this.soul != null) {
                this.soul.setUrl(url);
            } else {
                super.setUrl(url);
            }

        }

        /**
         * The list reference is passed unchanged to the proxy and to the soul.
         */
        @Action(8)
        public void setMenuList(ArrayList<ZHPublicMenu> menuList) {
            this.proxy.onAction(8, new Object[]{menuList});
            if (this.soul != null) {
                this.soul.setMenuList(menuList);
            } else {
                super.setMenuList(menuList);
            }

        }

        @Action(9)
        public void parseFromMsg(CinMessage msg) {
            this.proxy.onAction(9, new Object[]{msg});
            if (this.soul != null) {
                this.soul.parseFromMsg(msg);
            } else {
                super.parseFromMsg(msg);
            }

        }

        public ArrayList<IPublicMenu> menuList() {
            return this.soul != null ? this.soul.menuList() : super.menuList();
        }

        public PublicMenuType getType() {
            return this.soul != null ? this.soul.getType() : super.getType();
        }

        public String url() {
            return this.soul != null ? this.soul.url() : super.url();
        }

        public void setKey(String key) {
            if (this.soul != null) {
                this.soul.setKey(key);
            } else {
                super.setKey(key);
            }

        }

        public String name() {
            return this.soul != null ? this.soul.name() : super.name();
        }
    }
}
