/*
 * Enum of attachment transfer states from NEW to FAILED, each keeping a byte code 0 to 4 returned
 * by value().
 */
package com.meltara.zh.sdk.im.api.message.constant;

/**
 * 附件状态
 */
public enum AttachmentStatus {
    NEW(0),
    TRANSFERRING(1),
    PAUSED(2),
    TRANSFERRED(3),
    FAILED(4);

    private final byte value;

    private AttachmentStatus(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    /**
     * Codes 1 to 4 select their state; anything else, e.g. 0, 5 or -1, stays NEW, so unknown input
     * never yields null.
     */
    public static AttachmentStatus typeOfValue(int value) {
        AttachmentStatus type = NEW;
        switch (value) {
            case 1:
                type = TRANSFERRING;
                break;
            case 2:
                type = PAUSED;
                break;
            case 3:
                type = TRANSFERRED;
                break;
            case 4:
                type = FAILED;
                break;
        }
        return type;
    }
}
