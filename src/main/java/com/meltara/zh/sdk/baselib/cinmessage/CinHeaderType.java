/*
 * Defines the one-byte codes that name each header kind of a Cin message, as public static
 * constants with no behaviour. Ordinary codes run from 0x1 to 0x77, four special markers take zero
 * or small negative values, and codes from 0x80 up are cast into the signed byte range.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

public class CinHeaderType {

	public static final byte End = 0x0;
	/**
	 * Unknown, Test and Body take negative values, so none of them can equal an ordinary code
	 * between 0x1 and 0x77.
	 */
	public static final byte Unknown = -2;
	public static final byte Test = -3;
	public static final byte Body = -1;  //body包体
	
	public static final byte From = 0x1;  //fromuri 
	public static final byte To = 0x2;  //touri
	public static final byte CallId = 0x3; //logic outbound的callid
	public static final byte Csequence = 0x4;
	public static final byte MessageID = 0x5;  //CDR  //旧的messageid字段
	public static final byte DateTime = 0x6;  //Date
	public static final byte Token = 0x7;  //token固定头
    public static final byte Password = 0x8;  //密码
	public static final byte Credential = 0x9; //credential
	public static final byte Type = 0xA; //type
	public static final byte MobileNo = 0xB; //手机号
	public static final byte Expire = 0xC;  // expire

    public static final byte Event = 0xD;  //event :(INBOUND , OUTBOUND)
    
    public static final byte Route = 0xE;
    public static final byte RecordRoute = 0xF;
    
    public static final byte PushToken = 0x10;
    public static final byte DeviceToken = 0x14; //deviceToken
    public static final byte Version = 0x15;

    /**
     * Declaration order is free here; only the byte values matter, which is why 0x12 and 0x13 sit
     * after 0x15.
     */
    public static final byte Key = 0x12;
    public static final byte Status = 0x13; //   status
    
    public static final byte Index = 0x16; //  index
    public static final byte Name = 0x17; 

    public static final byte SubVersion = 0x18;
    public static final byte Email = 0x19; //	email

    public static final byte Language = 0x1a; 

    public static final byte MessageSubType = 0x24;  // 消息子类型
    public static final byte URL = 0x25; //  url
    public static final byte NoticePosition = 0x26; //  消息显示时间
    public static final byte LocalNotice = 0x27; // 是否使用系统通知
    public static final byte Encrypt = 0x1c;        // 加密

    public static final byte SenderUser_ID = 0x21;
    public static final byte Channel_ID = 0x20;

    public static final byte VOIP_PUSH = 0x2b;  //推送增加信令：VOIP
    
    public static final byte PushContent = 0x35;  //推送显示名称

    public static final byte PortraitId = 0x46;
    public static final byte PortraitSize = 0x47;
    
    public static final byte GroupApplyType = 0x49;  //群申请类型:群申请(0x0)，群申请邀请(0x1)，群申请推送(0x2),群申请被处理(0x3)
    
    public static final byte OpenId = 0x77;
    
    public static final byte SysCurrentTime = 0x40;
    
    public static final byte ShowNotification = 0x23;
    public static final byte NotifyStatus = 0x08;
    
    /**
     * The cast is required because Java bytes are signed and 0x81 exceeds 127, so the stored value
     * is 0x81 - 256 = -127; a byte read from data matches it directly, but an int 0x81 matches
     * only after masking the byte with 0xFF.
     */
    public static final byte MsgFrom = (byte)0x81;  //自定义字段，from用户
    public static final byte MsgPara = (byte)0x82;  //自定义字段，post参数
    public static final byte MsgHandle = (byte)0x83;  //自定义字段，handle属性
    public static final byte MsgType = (byte)0x85;  //自定义字段，消息类型
    /**
     * 0xfb is stored as -5 and 0xb2 as -78, so neither collides with the -1 to -3 markers.
     */
    public static final byte ServerData = (byte)0xfb;
    public static final byte Zone = (byte)0xb2; //自定义字段 营业部和路由到服务器
    
}
