/*
 * Handles incoming requests whose event is 34 as downloaded data; other events are left untouched.
 * It joins all body values into one byte array and passes it to the IDataHandler registered with
 * ServiceRouter, together with the id from header 18 and a tag from header 22. In every path the
 * method returns false.
 */
package com.meltara.zh.sdk.im.protocol.message;

import android.util.Log;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IDataHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.dispatch.ReceiverType;
import com.meltara.zh.sdk.im.transport.dispatch.ZhReceiver;

import java.util.ArrayList;

/**
 * 文件数据接收器
 */
public class DataReceiver extends ZhReceiver {
    @Override
    public ReceiverType getType() {
        return ReceiverType.DATA;
    }

    @Override
    public boolean onRequestReceived(CinTransaction transaction) throws CinException {
        //1：查看event
        CinMessage message = transaction.request();
        if (message.getEvent() != 34)
            return false;//not meet
        Log.i("TESTXU", "onReceived: Method/Event:21/34");
        //2：处理下载
        String id = message.getStringHeader((byte) 18, "");
        ArrayList<CinBody> bodys = message.getBodys();
        int length = 0;
        if (bodys != null) {
            for (CinBody body : bodys) length += body.getValueLength();

        }
        // Bodies are copied in list order, skipping null or empty ones. Bodies of 3 and 5 bytes
        // give an 8-byte array with the second starting at offset 5. No bodies yields an empty
        // array, never null.
        byte[] value = length > 0 ? new byte[length] : new byte[0];
        int start = 0;
        if (length > 0) {
            for (CinBody part : bodys) {
                if (part == null || part.getValueLength() <= 0)
                    continue;
                System.arraycopy(part.getValue(), 0, value, start, part.getValueLength());
                start += part.getValueLength();
            }

        }
        // Header 22 defaults to 0 and is narrowed to int, keeping only its low 32 bits.
        int tag = (int) message.getInt64Header((byte) 22, 0L);
        ServiceRouter.getHandler(IDataHandler.class).onReceive(id, tag, value);
        return false;
    }

    public interface DataDownloadListener {
        void onReceive(String id, int tag, byte[] value);
    }
}
