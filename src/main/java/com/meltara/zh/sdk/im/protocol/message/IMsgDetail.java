/*
 * Base type for a message's content. Subclasses report a type, write their fields into an outgoing
 * CinRequest and read them back from an incoming CinMessage, with access to the parent Msg in both
 * directions. Shared helpers read the notify fields from headers and turn the body into a string,
 * undoing GZIP when header 37 asks for it.
 */
package com.meltara.zh.sdk.im.protocol.message;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.transport.util.GZip;

/**
 * 消息内容
 */
public abstract class IMsgDetail {
    public abstract int getType();

    protected abstract CinRequest formatDetail(Msg parent, CinRequest request);

    protected abstract void parseDetail(Msg parent, CinMessage message) throws CinException;

    public boolean isNotify = false;
    public String notifyUrl;
    public String notifyContent;

    protected void parseNotify(CinMessage message) {
        // Only the value 1 in header 35 sets isNotify; absence or any other value leaves it false.
        isNotify = message.getInt64Header((byte) 35, 0L) == 1L;
        notifyUrl = message.getStringHeader((byte) 37, "");
        notifyContent = message.getStringHeader((byte) 39, "");
    }

    protected String decompressMessage(CinMessage message) throws CinException {
        //1:get string part
        if (message.getBody() == null) return "";
        //2:check the decode way
        GZip.CompressStyle style = GZip.CompressStyle.DEFAULT;
        // Without header 37 the body is read as a plain string. A value other than the GZIP or
        // DEFAULT style is logged and aborts with a FORMAT_FAILED CinException.
        if (message.getHeader((byte) 37) != null) {
            long styleValue = message.getHeader((byte) 37).getInt64();
            if (styleValue == GZip.CompressStyle.GZIP.getValue())
                style = GZip.CompressStyle.GZIP;
            else if (styleValue != GZip.CompressStyle.DEFAULT.getValue()) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE).
                        content("用户自定义消息解压失败，解压类型错误，styleValue = " + styleValue));
                throw new CinException(CheckCode.FORMAT_FAILED, "消息解压失败，解压类型错误，styleValue=" + styleValue);
            }
        }
        //3:decode
        String result;
        if (style == GZip.CompressStyle.GZIP) {
            try {
                result = GZip.decompress(message.getBody().getValue(), "utf-8");
            } catch (Exception e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE).
                        content("消息解压缩失败").stack(e));
                // Any decompression error is logged with its stack and rethrown as FORMAT_FAILED,
                // so callers only have to handle CinException.
                throw new CinException(CheckCode.FORMAT_FAILED, "消息解压发生异常，" + e.getMessage());
            }
        } else
            result = message.getBody().getString();
        return result;
    }
}
