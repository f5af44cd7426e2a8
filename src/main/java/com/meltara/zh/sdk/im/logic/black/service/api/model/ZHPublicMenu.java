/*
 * Models one public platform menu entry with optional submenus, built from a CIN message and
 * passed around as a Parcelable. parseFromMsg reads this entry's headers through buildEntity, then
 * turns each body of the message into a submenu that buildEntity alone fills, so parsing yields at
 * most two levels. The parcel constructor reads fields in the order writeToParcel writes them,
 * recursing through CREATOR for the submenu list.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicMenuType;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublicMenu;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 公众平台菜单类实现
 * 
 */

@Observable
public class ZHPublicMenu implements IPublicMenu {
	/**
	 * Header type bytes read by buildEntity; it ignores every other type.
	 */
	private static final byte HEADER_TYPE    = 0x01;
	private static final byte HEADER_TITLE   = 0x02;
	private static final byte HEADER_KEY     = 0x03;
	private static final byte HEADER_URL     = 0x04;
	private static final byte HEADER_MENUID  = 0x05;
	
	private String name;
	private PublicMenuType type;
	private String url;
	private ArrayList<ZHPublicMenu> menuList;
	private String key;
	private int menuId;
	
	
	/**
	 * @return the key
	 */
	@Identity
	public String getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	@Darkness
	public void setKey(String key) {
		this.key = key;
	}
	
	@Darkness
	@Override
	public String name() {
		return name;
	}

	@Darkness
	@Override
	public PublicMenuType getType() {
		return type;
	}
	
	@Darkness
	@Override
	public String url() {
		return url;
	}
	
	@Override
	public int menuId() {
		return menuId;
	}

	@Darkness
	@Override
	public ArrayList<IPublicMenu> menuList() {
		// An unchecked double cast exposes the same list instance under the interface type without
		// copying it; a null list stays null.
		return (ArrayList<IPublicMenu>)(ArrayList<?>)menuList;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(PublicMenuType type){
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMenuList(ArrayList<ZHPublicMenu> menuList){
		this.menuList = menuList;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// -1 stands for a null type so that the reader can restore null.
		dest.writeInt(type ==null ? -1 : (int) type.getValue());
		dest.writeString(url);
		// Each submenu is written through its own writeToParcel, and the constructor rebuilds the
		// list with createTypedArrayList and this CREATOR.
		dest.writeTypedList(menuList);
		dest.writeString(key);
		dest.writeInt(menuId);
	}
	
	public static final Parcelable.Creator<ZHPublicMenu> CREATOR = new
			Parcelable.Creator<ZHPublicMenu>() {
	    @Override
	    public ZHPublicMenu createFromParcel(Parcel in) {
	        return new ZHPublicMenu(in);
	    }

	    @Override
	    public ZHPublicMenu[] newArray(int size) {
	        return new ZHPublicMenu[size];
	    }
	};
	
	/**
	 * Must read in the same order that writeToParcel writes. Any change to one side needs the same
	 * change on the other.
	 */
	protected ZHPublicMenu(Parcel in) {
		name = in.readString();
		int i = in.readInt();
		type = i == -1 ? null : PublicMenuType.values()[i];
		url = in.readString();
		menuList = in.createTypedArrayList(CREATOR);
		key = in.readString();
		menuId = in.readInt();
	}
	
	public ZHPublicMenu() {
		super();
	}
	
	public void parseFromMsg(CinMessage msg) {
		buildEntity(msg);
		
		// Without a body, the entry keeps its previous menuList, which is null for a new object;
		// with a body, the list is replaced.
		if (null == msg || null == msg.getBody()) {
			return;
		}
		
		menuList = new ArrayList<ZHPublicMenu>();
		List<CinBody> bodys = msg.getBodys();
		for (CinBody body : bodys) {
			if (null == body || null == body.getValue())
            {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_DATA_SUBTYPE_CIN).content("解析消息体时消息体为空或者消息体值为空"));
                continue;
            }
			CinMessage bodyMsg = CinHelper.parseMsgFromBody(body);
			ZHPublicMenu menu = new ZHPublicMenu();
			// Submenus get headers only, never their own menuList, so nesting stops one level
			// below this entry.
			menu.buildEntity(bodyMsg);
			menuList.add(menu);
		}
	}
	
	/**
	 * Copies each known header into this object. A repeated type overwrites the earlier value, and
	 * absent headers leave fields unchanged.
	 */
	private void buildEntity(CinMessage aMsg) {
		CinHeader[] headers = aMsg.getHeaders().toArray(new CinHeader[0]);
		for (CinHeader header : headers) {
			switch (header.getType()) {
			case HEADER_TYPE:
				// The 64-bit header value is narrowed to int, keeping its low 32 bits, before the
				// lookup; menuId below is narrowed the same way.
				this.type = PublicMenuType.typeOfValue((int)header.getInt64());
				break;
			case HEADER_TITLE:
				this.name = header.getString();
				break;
			case HEADER_KEY:
				this.key = header.getString();
				break;
			case HEADER_URL:
				this.url = header.getString();
				break;
			case HEADER_MENUID:
				this.menuId = (int) header.getInt64();
				break;
			default:
				break;
			}
		}
	}

}
