/*
 * Converts a file-link message between its CIN wire form and four public fields: title, file type
 * code, size and URL. parseDetail reads header 10 of the outer message and sends it to one of two
 * decoders, and each decoder reads the nested message carried in body 0. formatDetail always
 * writes the layout that parseFromOutLink reads, so a locally built detail goes back through that
 * branch. getFileType and getFileStr map between extension strings and the codes 0 to 3, so "docx"
 * parses to 0 but is written back as "doc".
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

/**
 * 标题:FileLinkDetail.java 
 * 
 * 描述： 文件链接消息协议
 *
 */
public class FileLinkDetail extends IMsgDetail {
    public String title = null;
    public int fileType;
    public long size = 0;
    public String url = null;

    @CinCheck(type = RuleType.FILE_LINK_IMG_TXT)
    private void parseFromImgTxt(Msg msg, CinMessage cinMsgAccessor) throws CinException {
        // In this layout the file type comes as a number in header 3, not as an extension string.
        // When the nested message has no body, url becomes "" rather than staying null.
        CinMessage msgAccessor = CinHelper.parseMsgFromBody(cinMsgAccessor.getBody(0));
        for (CinHeader cinHeader : msgAccessor.getHeaders()) {
            switch (cinHeader.getType()) {
                case 1:
                    title = cinHeader.getString();
                    break;
                case 2:
                    size = cinHeader.getInt64();
                    break;
                case 3:
                    fileType = (int) cinHeader.getInt64();
                    break;
                default:
                    break;
            }

        }
        CinBody body = msgAccessor.getBody();
        url = body == null ? "" : body.getString();
    }

    @CinCheck(type = RuleType.FILE_LINK_OUT)
    private void parseFromOutLink(Msg msg, CinMessage cinMsgAccessor) throws CinException {
        CinMessage msgAccessor = CinHelper.parseMsgFromBody(cinMsgAccessor.getBody(0));
        // The nested bodies are scanned before the headers. That way a URL from a method-3
        // sub-message is already set when header 28 is checked. Only the first non-empty URL found
        // is kept.
        if (msgAccessor.getBodys() != null) {
            for (CinBody cinBody : msgAccessor.getBodys()) {
                CinMessage msgAccessorBody = CinHelper.parseMsgFromBody(cinBody);
                if (msgAccessorBody != null && msgAccessorBody.getMethod() == 3 && TextUtils.isEmpty(url)) {
                    url = msgAccessorBody.getStringBody("");
                }
            }

        }

        // On a fresh instance, url stays null when neither a method-3 body nor header 28 supplies
        // one.
        for (CinHeader cinHeader : msgAccessor.getHeaders()) {
            switch (cinHeader.getType()) {
                case 25:
                    title = cinHeader.getString();
                    break;
                case 28:
                    // 如果消息体中已经设置了url，则忽略该头体中的该字段
                    if (TextUtils.isEmpty(url)) {
                        url = cinHeader.getString();
                    }
                    break;
                case 26:
                    fileType = getFileType(cinHeader.getString());
                    break;
                case 27:
                    size = cinHeader.getInt64();
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * 根据文件扩展名获取类型
     *
     * @param fileStr
     * @return doc为0，pdf为1，xls为2，ppt为3，单个数字时直接返回该数字，-1代表未知
     */
    public static int getFileType(String fileStr) {
        // Single-digit input is tried before the extension names. For example, "7" returns 7,
        // "PDF" returns 1, and "12" or "txt" return -1.
        if (TextUtils.isEmpty(fileStr)) {
            return -1;
        }
        // 单个数字直接作为类型
        if (fileStr.length() == 1 && Character.isDigit(fileStr.charAt(0))) {
            return Integer.parseInt(fileStr);
        }
        // Any string that is not a single digit and not one of the listed extensions leaves the
        // default of -1.
        int fileType = -1;
        if (fileStr.equalsIgnoreCase("doc") || fileStr.equalsIgnoreCase("docx")) {
            fileType = 0;
        } else if (fileStr.equalsIgnoreCase("pdf")) {
            fileType = 1;
        } else if (fileStr.equalsIgnoreCase("xls") || fileStr.equalsIgnoreCase("xlsx")) {
            fileType = 2;
        } else if (fileStr.equalsIgnoreCase("ppt") || fileStr.equalsIgnoreCase("pptx")) {
            fileType = 3;
        }
        return fileType;
    }

 
    @Override
    protected void parseDetail(Msg msg, CinMessage cinMsgAccessor) throws CinException {
        // Because 127 is the default for a missing header 10, a message without that header is
        // decoded as an out-link.
        if (12L == cinMsgAccessor.getInt64Header((byte) 10, 127L)) {
            parseFromImgTxt(msg, cinMsgAccessor);
        } else {
            parseFromOutLink(msg, cinMsgAccessor);
        }
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {
        // Header 26 holds the type as a string made by getFileStr. A code outside 0 to 3, such as
        // 7, is written as "" and parses back to -1.
        CinMessage textBody = new CinMessage((byte) 2);
        textBody.addHeader(new CinHeader((byte) 24, 1L));
        textBody.addHeader(new CinHeader((byte) 25, title));
        textBody.addHeader(new CinHeader((byte) 26, getFileStr(fileType)));
        textBody.addHeader(new CinHeader((byte) 27, size));
        // The URL is written twice, as header 28 and as a nested method-3 body, which are the two
        // places parseFromOutLink looks. Both are left out when url is null or empty.
        if (!TextUtils.isEmpty(url)) {
            textBody.addHeader(new CinHeader((byte) 28, url));
            CinMessage urlBody = new CinMessage((byte) 3);
            urlBody.addBody(new CinBody(url));
            textBody.addBody(urlBody.toBytes());
        }

        request.addBody(new CinBody(textBody.toBytes()));
        return request;
    }

    /**
     * This is the inverse of getFileType for codes 0 to 3 only; any other code gives "".
     */
    private String getFileStr(int fileType) {
        if (fileType == 0) {
            return "doc";
        } else if (fileType == 1) {
            return "pdf";
        } else if (fileType == 2) {
            return "xls";
        } else if (fileType == 3) {
            return "ppt";
        } else {
            return "";
        }
    }

    @Override
    public int getType() {
        return 54;
    }
}
