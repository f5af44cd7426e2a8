/*
 * Carries a text message that mentions users. Parsing walks every body of the incoming message: a
 * body that reads as a nested message with method 0x02 supplies the comma-separated id list, and
 * any other body becomes the text. Formatting writes the text body first, then wraps the id string
 * in a nested method-0x02 message as a second body. getAtUsers and setAtUsers convert between that
 * stored string and a list of longs, so the string is the one piece of state shared by all four
 * methods.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 带@的文本消息
 *
 */
public class AtTextDetail extends IMsgDetail {

    public String content;
    /**
     * Kept as the raw comma-joined string so formatDetail can write it back unchanged; null means
     * no mentions were parsed or set.
     */
    private String atUserIds = null; // 带@类型的文本，使用,分割userId

    @CinCheck(type = RuleType.AT_TEXT)
    @Override
    protected void parseDetail(Msg msg, CinMessage accessor) throws CinException {
        // If more than one body is plain text, the last one processed becomes content.
        for (CinBody body : accessor.getBodys()) {
            CinMessage childAccessor = CinMessageReader.parse(body.getValue());
            // A body that cannot be read as a nested message yields null here and falls through to
            // the text branch.
            if (childAccessor != null && childAccessor.getMethod() == 0x02) {
                CinHeader header = childAccessor.getBody();
                if (header != null) {
                    atUserIds = header.getString();
                }
            } else {
                content = body.getString();
            }
        }
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {
        request.addBody(new CinBody(content));
        CinMessage childAccessor = new CinMessage((byte) 0x02);
        // The nested message is written even when atUserIds is still null.
        childAccessor.addBody(new CinBody(atUserIds));
        request.addBody(new CinBody(childAccessor.toBytes()));
        return request;
    }

    @Override
    public int getType() {
        return 55;
    }

    /**
     * 获取被@到的userId
     */
    public List<Long> getAtUsers() {
        if (atUserIds == null) {
            return Collections.emptyList();
        }
        // For example, "12,34" gives [12, 34]. An entry that fails to parse, such as the empty one
        // in "12,,34", is logged and skipped, so the list can be shorter than the number of
        // entries.
        String[] userIds = atUserIds.split(",");
        List<Long> userIdList = new ArrayList<Long>();
        for (String id : userIds) {
            try {
                userIdList.add(Long.parseLong(id, 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userIdList;
    }

    /**
     * 设置被@的userId，如果包含0标识@全体
     */
    public void setAtUsers(List<Long> atUserIds) {
        if (atUserIds == null) {
            return;
        }
        // A 0 anywhere overrides the other ids: [5, 0, 7] is stored as "0".
        if (atUserIds.contains(0L)) {
            this.atUserIds = "0";
        } else {
            StringBuilder childBuilder = new StringBuilder();
            for (Long id : atUserIds) {
                if (id != null) {
                    childBuilder.append(id.toString());
                }
                // The comma is appended even for a null id, so [5, null, 7] becomes "5,,7", and
                // getAtUsers later skips the empty entry.
                childBuilder.append(',');
            }
            // Removes the trailing comma. An empty list leaves the builder empty and stores ""
            // rather than null.
            if (childBuilder.length() > 0) {
                childBuilder.deleteCharAt(childBuilder.length() - 1);
            }
            this.atUserIds = childBuilder.toString();
        }
    }

}
