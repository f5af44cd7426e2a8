/*
 * Value object for one public account's profile strings and permission flags. Only the untrouble
 * flag has a setter, so an instance made with new keeps its declared defaults for everything else.
 * isReceiveMsg, isForwardControl and the other three control flags start true, the remaining
 * booleans start false, the strings start null and the id starts at 0. equals compares the id, the
 * four strings through the null-tolerant equalSafe, and every boolean except needEncryption.
 */
package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

public class PublicEntity {
    /**
     * 公号ID
     */
    private long publicId;
    /**
     * 公号别名
     */
    private String name;

    /**
     * 图像ID
     */
    private String portraitId;

    /**
     * 公号介绍
     */
    private String descrpiton;

    /**
     * 公号简介
     */
    private String intro;

    /**
     * 是否可接收消息
     */
    private boolean isReceiveMsg = true;

    /**
     * 是否关注
     */
    private boolean isAttentive;

    /**
     * 是否免打扰
     */
    private boolean isMsgUntroble = false;

    /**
     * 是否私密
     */
    private boolean isSecret;

    /**
     * 是否允许转发
     */
    private boolean isForwardControl = true;

    /**
     * 免打扰是否可操作
     */
    private boolean isMsgUntrobleControl = true;

    /**
     * 接收控制是否可操作
     */
    private boolean isReceiveMsgControl = true;

    /**
     * 关注是否可操作
     */
    private boolean isAttentiveControl = true;

    /**
     * Neither equals nor any accessor here reads this flag, so two entities that differ only in it
     * compare equal.
     */
    private boolean needEncryption = false;

    public String getIntro() {
        return intro;
    }

    public long getPublicId() {
        return publicId;
    }

    public String getName() {
        return name;
    }

    public String getPortraitId() {
        return portraitId;
    }

    public String getDescrpiton() {
        return descrpiton;
    }

    public boolean isReceiveMessage() {
        return isReceiveMsg;
    }

    public boolean isAttentive() {
        return isAttentive;
    }

    public boolean isSecret() {
        return isSecret;
    }

    public boolean isReceiveMsgControl() {
        return isReceiveMsgControl;
    }

    public boolean isMsgUntrobleControl() {
        return isMsgUntrobleControl;
    }

    public boolean isMsgUntroble() {
        return isMsgUntroble;
    }

    public void setMsgUntroble(boolean isMsgUntroble) {
        this.isMsgUntroble = isMsgUntroble;
    }

    public boolean isAttentiveControl() {
        return isAttentiveControl;
    }

    public boolean isForwardControl() {
        return isForwardControl;
    }

    /**
     * Checks run in field order and stop at the first difference. For example, equal ids but names
     * "a" and null fail at the name check.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof PublicEntity)) {
            return false;
        }
        PublicEntity entity = (PublicEntity) o;
        if (publicId != entity.getPublicId()) {
            return false;
        }
        if (!equalSafe(name, entity.getName())) {
            return false;
        }
        if (!equalSafe(portraitId, entity.getPortraitId())) {
            return false;
        }
        if (!equalSafe(descrpiton, entity.getDescrpiton())) {
            return false;
        }
        if (!equalSafe(intro, entity.getIntro())) {
            return false;
        }
        if (isAttentive != entity.isAttentive()) {
            return false;
        }
        if (isMsgUntroble != entity.isMsgUntroble()) {
            return false;
        }
        if (isReceiveMsg != entity.isReceiveMessage()) {
            return false;
        }
        if (isAttentiveControl != entity.isAttentiveControl()) {
            return false;
        }
        if (isMsgUntrobleControl != entity.isMsgUntrobleControl()) {
            return false;
        }
        if (isReceiveMsgControl != entity.isReceiveMsgControl()) {
            return false;
        }
        if (isSecret != entity.isSecret()) {
            return false;
        }
        if (isForwardControl != entity.isForwardControl()) {
            return false;
        }
        return true;
    }

    /**
     * The same reference, including both being null, gives true, and exactly one null gives false.
     * Otherwise String.equals decides, so two separate "a" strings match.
     */
    private boolean equalSafe(String str1, String str2) {
        if (str1 == str2) {
            return true;
        }
        if (str1 == null ||str2 == null) {
            return false;
        }
        return str1.equals(str2);
    }
}
