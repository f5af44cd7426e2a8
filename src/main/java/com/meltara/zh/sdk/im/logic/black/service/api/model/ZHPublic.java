/*
 * Holds one public platform account's profile and per-user settings, filled from a CIN message by
 * parseFromMsg and passed between components as a Parcelable. parseFromMsg maps each known header
 * byte onto a field, then takes the description from a message nested in the body. Headers that
 * are absent leave the field initializer defaults in place. writeToParcel and readFromParcel must
 * keep the same field order, and readFromParcel is the only path here that turns the stored menu
 * blob into the ZHPublicMenu list returned by getZhMenuList. equals compares the id, the text
 * fields and the settings flags, while hashCode uses only the id and the text fields.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.publicplatform.PublicMsgTimeLimitDef;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.annotation.Darkness;
import org.meltara.zhaohu.godseye.annotation.Identity;
import org.meltara.zhaohu.godseye.annotation.Observable;

/**
 * 公众平台实体类
 * 
 */

@Observable
public class ZHPublic implements IPublic {

    /**
     * Header type bytes recognised by parseFromMsg; each maps one header onto one field, and
     * parseFromMsg ignores any other type.
     */
    private static final byte HEADER_PUBLIC_ID = 0x01;
    private static final byte HEADER_PUBLIC_NAME = 0x02;
    private static final byte HEADER_ISRECEIVEMSG = 0x05;
    private static final byte HEADER_ISATTENTIVE = 0x06;
    private static final byte HEADER_INTRO = 0x08;
    private static final byte HEADER_ISRECEIVEMSG_CONTROL = 0x09;
    private static final byte HEADER_MSGUNTROBLE_CONTROL = 0x0A;
    private static final byte HEADER_MSGUNTROBLE= 0x0B;
    private static final byte HEADER_ISATTENTIVE_CONTROL = 0x0C;
    private static final byte HEADER_MSGUNTROBILE_SECRET = 0x0D;
    private static final byte HEADER_HISTORY_SHOW = 0x0E;
    private static final byte HEADER_PUBLIC_FOLD = 0x13;
    private static final byte HEADER_MSGCANFORWARD = 0x11;
    private static final byte HEADER_PORTRAIT_URL = 0x1B;
    private static final byte HEADER_PORTRAIT_ID = 0x03;
    private static final byte HEADER_TOP_CONTROL = 0x15;
    private static final byte HEADER_ISWISEWELCOME_CONTROL = 0x1A;


   
    private long id;
    private String name;
    private String introduction;
    private String description;
    private String avatarId;
    /**
     * The initial values below remain whenever an incoming message lacks the matching header,
     * because parseFromMsg assigns only the fields whose header is present.
     */
    private boolean isDND = false;
    private boolean isFollow;
    private boolean isReceiveMsg = true;
    private boolean isDNDEnable = true;
    private boolean isFollowEnable = true;
    private boolean isTop = false;
    private boolean isReceiveMsgEnable = true;
    private boolean isSecret;
    private boolean isShowHistory;
    private boolean isWelcome;
    private boolean isForwardControl = true;
    private boolean isFold = true;
    private int    msgTimeLimit;
    /**
     * Raw serialized menu message. It is kept as bytes and only decoded into mZhMenuList by
     * parseMenuBlob during readFromParcel.
     */
    private byte[] menuBlob = null;
    
    private String avatarUrl = "";

    /**
     * Decoded menus. This stays null until readFromParcel decodes a non-empty menuBlob without
     * error; setMenuBlob alone does not fill it.
     */
    private List<ZHPublicMenu> mZhMenuList = null;
    
    public List<ZHPublicMenu> getZhMenuList() {
        return mZhMenuList;
    }

    /**
     * parseFromMsg never sets this; only the setter and the parcel round trip touch it.
     */
    private double messageVersion;

	public double getMessageVersion() {
		return messageVersion;
	}

	public void setMessageVersion(double messageVersion) {
		this.messageVersion = messageVersion;
	}

	@Darkness
	@Identity
	@Override
	public long getId() {
		return id;
	}

	@Darkness
	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	@Darkness
	@Override
	public String getName() {
		return name;
	}

	@Darkness
	@Override
	public MsgActorType getType() {
		// Returns the same constant for every instance, whatever fields were parsed.
		return MsgActorType.PUBLIC_PLATFORM;
	}
	
    public ZHPublic() {
    }

    public ZHPublic(long id) {
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    @Darkness
    public String getAvatarId() {
        return avatarId;
    }

    public void setDND(boolean dND) {
        isDND = dND;
    }

    public void setReceiveMsg(boolean receiveMsg) {
        isReceiveMsg = receiveMsg;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public void setDNDShow(boolean dNDShow) {
        isDNDEnable = dNDShow;
    }

    public void setReceiveMsgShow(boolean receiveMsgShow) {
        isReceiveMsgEnable = receiveMsgShow;
    }

    public void setFollowShow(boolean followShow) {
        isFollowEnable = followShow;
    }

    public void setSystemTop(boolean top) {
        isTop = top;
    }

    public void setSecret(boolean secret) {
        isSecret = secret;
    }

    public void setWelcome(boolean welcome) {
        isWelcome = welcome;
    }

    public void setShowHistory(boolean showHistory) {
        isShowHistory = showHistory;
    }

    public void setMenuBlob(byte[] menuBlob) {
        this.menuBlob = menuBlob;
    }

    /**
     * Stored as a raw int; getMsgTimeLimit maps it through PublicMsgTimeLimitDef.typeOfValue on
     * every call.
     */
    public void setMsgTimeLimit(int msgTimeLimit) {
        this.msgTimeLimit = msgTimeLimit;
    }

    @Darkness
    public byte[] getMenuBlob() {
        return this.menuBlob;
    }

    public void setForwardControl(boolean forwardControl) {
        this.isForwardControl = forwardControl;
    }

    public void setFold(boolean isFold) {
        this.isFold = isFold;
    }

    @Override
    @Darkness
    public String getIntroduction() {
        return introduction;
    }

    @Override
    @Darkness
    public String getDescription() {
        return description;
    }

    @Override
    @Darkness
    public boolean isReceiveMsg() {
        return isReceiveMsg;
    }

    @Override
    @Darkness
    public boolean isFollowed() {
        return isFollow;
    }

    @Override
    @Darkness
    public boolean isDND() {
        return isDND;
    }

    @Override
    @Darkness
    public boolean isDNDShown() {
        return isDNDEnable;
    }

    @Override
    @Darkness
    public boolean isReceiveMsgShown() {
        return isReceiveMsgEnable;
    }

    @Override
    @Darkness
    public boolean isFollowShown() {
        return isFollowEnable;
    }

    @Override
    public boolean isSystemTop() {
        return isTop;
    }

    @Override
	@Darkness
    public boolean isForwardControl() {
        return isForwardControl;
    }

    @Override
    @Darkness
    public boolean isFold() {
        return isFold;
    }

    @Override
    @Darkness
    public boolean isWelcome() {
        return isWelcome;
    }

    @Override
    @Darkness
    public boolean isShowHistory() {
        return isShowHistory;
    }

    @Override
    @Darkness
    public PublicMsgTimeLimitDef getMsgTimeLimit() {
        return PublicMsgTimeLimitDef.typeOfValue(msgTimeLimit);
    }

    @Override
    @Darkness
    public boolean isSecret() {
        return isSecret;
    }

    /**
     * Headers are copied into an array and walked in order, so when a type repeats, the later
     * header overwrites the earlier value.
     */
    public void parseFromMsg(CinMessage msg) {
        CinHeader[] headers = msg.getHeaders().toArray(new CinHeader[0]);
        for (CinHeader header : headers) {
            switch (header.getType()) {
                case HEADER_PUBLIC_ID:
                    this.id = header.getInt64();
                    break;
                case HEADER_PUBLIC_NAME:
                    this.name = header.getString();
                    break;
                case HEADER_ISRECEIVEMSG:
                    // Inverted flag: a value of 0 means messages are received, and any other value
                    // turns receiving off.
                    this.isReceiveMsg = (header.getInt64() == 0);
                    break;
                case HEADER_ISATTENTIVE:
                    // Most flags in this switch are true only for exactly 1, so a value such as 2
                    // reads as false.
                    this.isFollow = (header.getInt64() == 1);
                    break;
                case HEADER_INTRO:
                    this.introduction = header.getString();
                    break;
                case HEADER_ISRECEIVEMSG_CONTROL:
                    this.isReceiveMsgEnable = (header.getInt64() == 1);
                    break;
                case HEADER_MSGUNTROBLE_CONTROL:
                    // Unlike the neighbouring flags, any non-zero value enables this switch. For
                    // example, 2 gives true here but would give false under the == 1 tests.
                    this.isDNDEnable = (header.getInt64() != 0);
                    break;
                case HEADER_MSGUNTROBLE:
                    this.isDND = (header.getInt64() == 1);
                    break;
                case HEADER_ISATTENTIVE_CONTROL:
                    this.isFollowEnable = (header.getInt64() == 1);
                    break;
                case HEADER_MSGUNTROBILE_SECRET:
                    this.isSecret = (header.getInt64() == 1);
                    break;
                case HEADER_HISTORY_SHOW:
                    this.isShowHistory = (header.getInt64() == 1);
                    break;
                case HEADER_PUBLIC_FOLD:
                    // Inverted like the receive flag: 0 means folded. The parcel methods store the
                    // same inverted byte and write 0 for true.
                    this.isFold = (header.getInt64() == 0);
                    ZLog.D("fold get public fold is " + this.isFold);
                    break;
                case HEADER_MSGCANFORWARD:
                    this.isForwardControl = (header.getInt64() == 1);
                    break;
                case HEADER_PORTRAIT_URL:
                	this.avatarUrl = header.getString();
                	break;
                case HEADER_PORTRAIT_ID:
                	this.avatarId = header.getString();
                	break;
                case HEADER_TOP_CONTROL:
                	this.isTop = (header.getInt64() == 1);
                	break;
                case HEADER_ISWISEWELCOME_CONTROL:
                	this.isWelcome = (header.getInt64() == 1);
                	break;
                default:
                    break;
            }
        }

        // The description is filled only once. A second call on an object that already has a
        // description, even an empty one, keeps that description, and a missing body also leaves
        // it untouched.
        if (this.description == null && msg.getBody() != null) {
            if (null == msg.getBody().getValue()) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_DATA_SUBTYPE_CIN).content("解析消息体时消息体为空或者消息体值为空"));
                // Logs the error and stops without a description; the header fields set above
                // remain.
                return;
            }
            // The body carries a nested CIN message, and that message's string body becomes the
            // description.
            CinMessage body = CinHelper.parseMsgFromBody(msg.getBody());
            this.description = body.getStringBody("");
        }
    }

    @Override
    @Darkness
    public int describeContents() {
        return 0;
    }

    @Override
    @Darkness
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.introduction);
        dest.writeString(this.avatarId);
        dest.writeByte((byte) (isDND ? 1 : 0));
        dest.writeByte((byte) (isFollow ? 1 : 0));
        dest.writeByte((byte) (isReceiveMsg ? 1 : 0));
        dest.writeByte((byte) (isDNDEnable ? 1 : 0));
        dest.writeByte((byte) (isFollowEnable ? 1 : 0));
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isReceiveMsgEnable ? 1 : 0));
        dest.writeByte((byte) (isSecret ? 1 : 0));
        dest.writeByte((byte) (isShowHistory ? 1 : 0));
        dest.writeByte((byte) (isWelcome ? 1 : 0));
        dest.writeByte((byte) (isForwardControl ? 1 : 0));
        // Stored inverted to match readFromParcel's != 1 test: true writes 0, and 0 != 1 reads
        // back as true.
        dest.writeByte((byte) (isFold ? 0 : 1));
        dest.writeDouble(messageVersion);
        dest.writeInt(msgTimeLimit);
        dest.writeString(this.avatarUrl);
        // -1 marks a null blob so the reader can tell it from an empty one. The length comes first
        // because readFromParcel must allocate an array of exactly that size before readByteArray
        // fills it.
        dest.writeInt(menuBlob == null ? -1 : menuBlob.length);
        if (menuBlob != null) {
        	dest.writeByteArray(menuBlob);
        }
    }

    public static final Parcelable.Creator<ZHPublic> CREATOR = new Parcelable.Creator<ZHPublic>() {
        @Override
        public ZHPublic createFromParcel(Parcel in) {
            // Starts from a default instance; readFromParcel then overwrites every parceled field.
            ZHPublic e = new ZHPublic();
            e.readFromParcel(in);
            return e;
        }

        @Override
        public ZHPublic[] newArray(int size) {
            return new ZHPublic[size];
        }
    };

    /**
     * Reads the fields in writeToParcel's exact order, then rebuilds the menu list from the blob,
     * since the menu objects themselves are not parceled.
     */
    @Darkness
    public void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.introduction = in.readString();
        this.avatarId = in.readString();
        this.isDND = in.readByte() != 0;
        this.isFollow = in.readByte() != 0;
        this.isReceiveMsg = in.readByte() != 0;
        this.isDNDEnable = in.readByte() != 0;
        this.isFollowEnable = in.readByte() != 0;
        this.isTop = in.readByte() != 0;
        this.isReceiveMsgEnable = in.readByte() != 0;
        this.isSecret = in.readByte() != 0;
        this.isShowHistory = in.readByte() != 0;
        this.isWelcome = in.readByte() != 0;
        this.isForwardControl = in.readByte() != 0;
        this.isFold = in.readByte() != 1;
        this.messageVersion = in.readDouble();
        this.msgTimeLimit = in.readInt();
        this.avatarUrl = in.readString();
        ZLog.D("is fold =" + this.isFold);
        int menuBlobLength = in.readInt();
        // A length of 0 still allocates and reads an empty array. parseMenuBlob returns null for
        // it, so the menu list keeps its previous value.
        if (menuBlobLength >= 0) {
        	this.menuBlob = new byte[menuBlobLength];
            in.readByteArray(menuBlob);
            // A null result, from an empty blob or a parse failure, leaves mZhMenuList unchanged
            // rather than clearing it.
            ArrayList<ZHPublicMenu> menuList = parseMenuBlob();
            if (menuList != null) {
            	this.mZhMenuList = menuList;
            }
        }
    }

    /**
     * Decodes menuBlob as one CIN message whose bodies each hold a nested message for one
     * top-level menu, and ZHPublicMenu.parseFromMsg builds that menu with its submenus. Returns
     * null for a null or empty blob, or when any exception occurs, so one malformed entry discards
     * the whole list.
     */
    private ArrayList<ZHPublicMenu> parseMenuBlob() {
        if (null == this.menuBlob || this.menuBlob.length == 0) {
            return null;
        }

        try {
            ArrayList<ZHPublicMenu> menuList = new ArrayList<ZHPublicMenu>();
            CinMessage menuMsg = CinMessageReader.parse(this.menuBlob);
            List<CinBody> bodys = menuMsg.getBodys();
            for (CinBody body : bodys) {
                // Empty bodies are logged and skipped, so the list can hold fewer menus than the
                // blob has bodies.
                if (null == body || null == body.getValue()) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_DATA_SUBTYPE_CIN).content("解析消息体时消息体为空或者消息体值为空"));
                    continue;
                }
                CinMessage msg = CinHelper.parseMsgFromBody(body);
                ZHPublicMenu menu = new ZHPublicMenu();
                menu.parseFromMsg(msg);
                menuList.add(menu);
            }
            // Assigned only after every body is processed, so a failure partway through never
            // leaves a partial list on the object.
            mZhMenuList = menuList;
            return menuList;
        } catch (Exception e) {
            ZLog.D("error parseReceived menu bolb");
        }
        return null;
    }

    /**
     * Compares the id, the three text fields and the boolean settings. Avatar id and url, menu
     * data, message version and time limit play no part, so objects that differ only in those are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        // instanceof also accepts subclasses of ZHPublic.
        if (!(o instanceof ZHPublic)) {
            return false;
        }

        ZHPublic ohter = (ZHPublic) o;

        if (this.id != ohter.getId()) {
            return false;
        }

        if (!equalSafe(this.name, ohter.getName())) {
            return false;
        }

        if (!equalSafe(this.description, ohter.getDescription())) {
            return false;
        }

        if (!equalSafe(this.introduction, ohter.getIntroduction())) {
            return false;
        }

        if (this.isFollow != ohter.isFollowed()) {
            return false;
        }

        if (this.isDND != ohter.isDND()) {
            return false;
        }

        if (this.isReceiveMsg != ohter.isReceiveMsg()) {
            return false;
        }

        if (this.isFollowEnable != ohter.isFollowShown()) {
            return false;
        }

        if (this.isTop != ohter.isSystemTop()) {
            return false;
        }

        if (this.isDNDEnable != ohter.isDNDShown()) {
            return false;
        }

        if (this.isReceiveMsgEnable != ohter.isReceiveMsgShown()) {
            return false;
        }

        if (this.isSecret != ohter.isSecret()) {
            return false;
        }

        // Reads the other object's private fields directly, which Java allows within the same
        // class.
        if (this.isForwardControl != ohter.isForwardControl) {
            return false;
        }

        if (this.isFold != ohter.isFold) {
            return false;
        }

        if (this.isWelcome != ohter.isWelcome()) {
            return false;
        }

        if (this.isShowHistory != ohter.isShowHistory()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, so equal objects always get equal hashes.
        // Example: id 5 with all three strings null gives 5, then 155, then 4805, and finally
        // 148955.
        int result = Long.valueOf(getId()).hashCode();
        result = 31 * result + (getName() == null ? 0 : getName().hashCode());
        result = 31 * result + (getDescription() == null ? 0 : getDescription().hashCode());
        result = 31 * result + (getIntroduction() == null ? 0 : getIntroduction().hashCode());
        return result;
    }

    /**
     * Null-aware string comparison: two nulls count as equal, a single null as unequal, and
     * otherwise String.equals decides.
     */
    private boolean equalSafe(String a, String b) {
        if (a == b) {
            return true;
        }

        if (a == null || b == null) {
            return false;
        }

        return a.equals(b);
    }
}
