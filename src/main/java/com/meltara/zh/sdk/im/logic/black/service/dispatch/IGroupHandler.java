/*
 * Group handler type that merges info parsing with group event callbacks and adds three batch
 * callbacks, each taking a list: quit group ids, apply records and notice records.
 */
package com.meltara.zh.sdk.im.logic.black.service.dispatch;

import com.meltara.zh.sdk.im.logic.black.service.message.model.ApplyInfo;
import com.meltara.zh.sdk.im.logic.black.service.message.model.NoticeInfo;
import com.meltara.zh.sdk.im.protocol.group.GroupEventReceiver;
import com.meltara.zh.sdk.im.protocol.message.InfoParser;

import java.util.List;

public interface IGroupHandler extends IHandler,
        InfoParser.InfoHandler,
        GroupEventReceiver.GroupEventListener
{
    void onGroupQuit(List<Long> groupIds);
    void onApplyInfo(List<ApplyInfo> applys);
    void onNoticeInfo(List<NoticeInfo> notices);
}
