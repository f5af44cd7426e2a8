/*
 * Fills the fields shared by the stored message types from a database row, on top of what
 * MessageBox.MsgCompat reads; the compat classes here call this first and then attach their own
 * payload. It also offers a helper that maps stored file-download codes to AttachmentStatus
 * values.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.service.message.MessageBox;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;

public class BaseMsgCompat extends MessageBox.MsgCompat {
    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);

        msg.setSequence(cursor.getLong(columnIndex("msg_sequence")));
        msg.setLocalSequence(cursor.getLong(columnIndex("msg_local_sequence")));
        msg.setTime(cursor.getLong(columnIndex("msg_datatime")));
        // Only a stored value of 1 means received; 0 or any other value is treated as sent.
        msg.setDirection(
                (1 == cursor.getInt(columnIndex("msg_direction"))) ? MsgDirection.RECEIVE : MsgDirection.SEND
        );
        long senderUserId = cursor.getLong(columnIndex("msg_senderUserId"));
        long from = cursor.getLong(columnIndex("msg_from"));
        long to = cursor.getLong(columnIndex("msg_to"));
        // A non-positive sender column falls back to msg_from: senderUserId 0 with from 42 gives
        // sender 42.
        if (senderUserId <= 0) {
            msg.setSenderId(from);
        } else {
            msg.setSenderId(senderUserId);
        }

        // received public/group messages are keyed by the receiving chat, others by the sender
        if (msg.getDirection() == MsgDirection.RECEIVE) {
            if (ZHUtils.isPublicId(to) || ZHUtils.isGroupId(to)) {
                msg.setTargetId(to);
            } else {
                msg.setTargetId(from);
            }
        } else {
            msg.setTargetId(to);
        }

        // A nonzero delete flag wins over msg_status, so a deleted row reads as DELETE whatever
        // status it stored.
        int delete = cursor.getInt(columnIndex("msg_delete"));
        if (delete != 0) {
            msg.setStatus(MsgStatus.DELETE);
        } else {
            switch (cursor.getInt(columnIndex("msg_status"))) {
                case 1:
                    msg.setStatus(MsgStatus.SUCCESS);
                    break;
                case 3:
                    msg.setStatus(MsgStatus.FAILED);
                    break;
                case 5:
                    msg.setStatus(MsgStatus.SENDING);
                    break;
                case 6:
                    msg.setStatus(MsgStatus.REVOKED);
                    break;

                // Codes other than 1, 3, 5 and 6 land here: received messages become READ or
                // UNREAD from msg_read, sent ones NEW.
                default: {
                    if (msg.getDirection() == MsgDirection.RECEIVE) {
                        msg.setStatus(cursor.getInt(columnIndex("msg_read")) != 0 ? MsgStatus.READ : MsgStatus.UNREAD);
                    } else {
                        msg.setStatus(MsgStatus.NEW);
                    }
                }
                    break;
            }
        }

        return msg;
    }

    /**
     * Stored file-download codes that compatFileStatus translates.
     */
    final static byte FILE_STATUS_UNKNOWN = 0;
    final static byte FILE_STATUS_DOWNLOAD_FAILED = 1;
    final static byte FILE_STATUS_DOWNLOADING = 2;
    final static byte FILE_STATUS_DOWNLOAD_OK = 3;
    final static byte FILE_STATUS_SERVER_NOT_EXIST = 4;
    /**
     * Maps a stored code to an attachment status: 1 and 4 both give FAILED, 2 TRANSFERRING, 3
     * TRANSFERRED, and 0 or any unlisted code NEW.
     */
    static AttachmentStatus compatFileStatus(int source) {
        switch (source) {
            case FILE_STATUS_DOWNLOAD_FAILED:
            case FILE_STATUS_SERVER_NOT_EXIST:
                return AttachmentStatus.FAILED;
            case FILE_STATUS_DOWNLOADING:
                return AttachmentStatus.TRANSFERRING;
            case FILE_STATUS_DOWNLOAD_OK:
                return AttachmentStatus.TRANSFERRED;
        }

        return AttachmentStatus.NEW;
    }
}
