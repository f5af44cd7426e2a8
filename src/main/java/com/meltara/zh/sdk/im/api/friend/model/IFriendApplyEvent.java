/*
 * Describes a parcelable friend-request event: a nested EventType with byte codes 0 to 2, and the
 * affected request, which info() leaves null for READ_ALL.
 */
package com.meltara.zh.sdk.im.api.friend.model;

import android.os.Parcelable;

/**
 * 好友申请事件
 */
public interface IFriendApplyEvent extends Parcelable {

    enum EventType {
        NEW(0),        //新的申请

        AGREE(1),      //申请已同意

        READ_ALL(2);   //全部申请已读，此时没有申请信息

        private final byte value;

        EventType(int value) {
            this.value = (byte) value;
        }

        public byte value() {
            return value;
        }

        /**
         * Unknown values map to NEW.
         */
        public static EventType typeOfVal(int value) {
            // Example: typeOfVal(2) gives READ_ALL, while 3 or -1 fall through to NEW, the same
            // result as 0.
            switch (value) {
                case 1:
                    return AGREE;
                case 2:
                    return READ_ALL;
                default:
                    return NEW;
            }
        }
    }

    EventType type();

    /**
     * @return 申请信息，READ_ALL 时为 null
     */
    IFriendApply info();
}
