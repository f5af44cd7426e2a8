/*
 * Parcelable public-account menu node with an ID, name, URL and type; menuList holds child menus,
 * so menus can nest.
 */
package com.meltara.zh.sdk.im.api.publicplatform.model;

import android.os.Parcelable;

import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicMenuType;

import java.util.ArrayList;

public interface IPublicMenu extends Parcelable {

    int menuId();

    String name();

    String url();

    PublicMenuType getType();

    ArrayList<IPublicMenu> menuList();
}
