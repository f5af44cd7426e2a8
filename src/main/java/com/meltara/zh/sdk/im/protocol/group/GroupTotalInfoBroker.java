/*
 * Fetches a group's full info, sending the group id and the locally held version in header 21. The
 * version in the response chooses between the two onInitOk overloads. A version of zero or less
 * gets the short form with type, state, portrait, apply type and trace. Otherwise group fields
 * come from the response headers and member rows from its bodies, collected into five parallel
 * lists. A failure calls onInitFailed, flagging code -124.
 */
package com.meltara.zh.sdk.im.protocol.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeaderType;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化群(创建)、拉取全量群信息
 *
 *
 */
public abstract class GroupTotalInfoBroker extends ZHBroker {
    protected long groupId;
    /**
     * Sent as header 21; the response's version is read into a separate local in onResponseOk.
     */
    private long version;

    protected GroupTotalInfoBroker(long groupId, long version) {
        this.groupId = groupId;
        this.version = version;
    }

    @Override
    public CinRequest createRequest() {

        CinRequest msg = new CinRequest((byte) 16);
        msg.addHeader(new CinHeader((byte) 13, 4L));    // 获取群信息
        msg.addHeader(new CinHeader((byte) 2, groupId));
        msg.addHeader(new CinHeader((byte) 21, version));
        return msg;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        // Every header is read with a default, so a missing field becomes null, 0 or the stated
        // fallback instead of failing.
        String name = response.getStringHeader((byte) 23, null);
        int groupMemberSize = (int) response.getInt64Header((byte) 19, 0);
        long ownerId = response.getInt64Header((byte) 22, 0);
        long version = response.getInt64Header((byte) 21, 0);
        int state = (int) response.getInt64Header((byte) 10, 0);
        String announcement = response.getStringHeader((byte) 25, null);
        int maxMemberSize = (int) response.getInt64Header((byte) 18, 0);
        String ownerName = response.getStringHeader((byte) 7, null);
        String portrait = response.getStringHeader((byte) 70, null);
        int groupType = (int) response.getInt64Header((byte) 11, 0);
        //不传时默认值取2
        int groupApplyType = (int) response.getInt64Header(CinHeaderType.GroupApplyType, 2l);
        String trace = response.getStringHeader((byte) 0x25, "");

        // A missing version header reads as 0, so that response also takes this short init path.
        if (version <= 0) // 若没有group的任何数据
        {
            onInitOk(groupType, state, portrait, groupApplyType,trace);
            return;
        }

        // Each accepted body adds exactly one entry to each of the five lists, so index i refers
        // to the same member in all of them; skipped bodies add to none.
        List<Long> list = new ArrayList<>();
        List<String> openIds = new ArrayList<>();
        List<String> listName = new ArrayList<>();
        List<String> listAlias = new ArrayList<>();
        List<String> listNick = new ArrayList<>();

        // Bodys里面是群成员的数据
        for (CinBody body : response.getBodys()) {
            if (body == null || body.getValue() == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_TOTAL_INFO).content("解析群成员信息时body空"));
                continue;
            }

            // 将消息的Body(byte[]) 转换为 CinMessage
            CinMessage cinMsg = CinHelper.parseMsgFromBody(body);

            if (cinMsg == null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE).content("解析群成员信息时body转cinMsg为空"));
                continue;
            }

            // CinMessage的header里面是群成员信息
            list.add(cinMsg.getInt64Header((byte) 1, 0));

            // Keeps the text before the first '/', so "alice/x" becomes "alice". An empty name is
            // logged and still added as "" to keep the lists aligned.
            String name1 = cinMsg.getStringHeader((byte) 0x02, "");
            if (!TextUtils.isEmpty(name1)) {
                name1 = name1.split("/", -1)[0];
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_TOTAL_INFO).content("服务端返回username为空，userId:" + cinMsg.getInt64Header((byte) 1, 0)));
            }
            listName.add(name1);
            // Nickname defaults to "", while alias and open id default to null.
            listNick.add(cinMsg.getStringHeader((byte) 71, ""));

            listAlias.add(cinMsg.getStringHeader((byte) 3, null));
            openIds.add(cinMsg.getStringHeader(CinHeaderType.OpenId, null));
        }

        // The argument order matters: openIds fills groupMemberOpenIds, and listAlias
        // comes after listNick.
        onInitOk(name, groupMemberSize, ownerId, state, version, announcement,
                maxMemberSize, portrait, groupType, ownerName, list, openIds, listName, listNick,listAlias, groupApplyType, trace);
    }

    @Override
    public void onRespNotOk(byte code, CinResponse response) {
        String msg = response != null ? response.getErrMsg() : null;
        // True only for response code -124; a null response gives a null message and false.
        boolean needGetGroupInfo = response != null && response.isResponseCode((byte) -124);
        onInitFailed(msg, needGetGroupInfo);
    }

    protected abstract void onInitOk(String name, int groupMemberSize, long groupOwnerId, int state, long version, String groupAnnouncement,
                                     int maxMemberSize, String portrait, int groupType, String groupOwnerName,
                                     /* 下面 包含所有的群成员name和id，还有群内用户的画像和昵称 */
                                     List<Long> groupMemberIdlist, List<String> groupMemberOpenIds, List<String> groupMemberNameList,
                                     List<String> groupMemberNickList,List<String> listAlias, int groupApplyType, String trace)
            ;

    protected abstract void onInitOk(int groupType, int state, String portrait, int groupApplyType, String trace);

    protected abstract void onInitFailed(String errorMsg, boolean needGetGroupInfo);
}
