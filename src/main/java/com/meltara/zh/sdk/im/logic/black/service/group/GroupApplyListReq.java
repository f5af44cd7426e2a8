/*
 * Passes the pending group join applications fetched by a manager to the caller, or reports 203088
 * with the server error text.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupApply;
import com.meltara.zh.sdk.im.protocol.group.GroupApplyListBroker;

import java.util.List;

public class GroupApplyListReq extends GroupApplyListBroker {

    ResultCallback<List<ZHGroupApply>> callback;

    protected GroupApplyListReq(long groupId, long managerId, ResultCallback<List<ZHGroupApply>> callback) {
        super(groupId, managerId);
        this.callback = callback;
    }

    @Override
    protected void onFetchGroupApplyListFailed(String errorStr) {
        // The error text is appended with no separator.
        this.callback.onFailed(203088, "获取待审批列表失败" + errorStr);
    }

    @Override
    protected void onFetchGroupApplyListOk(List<ZHGroupApply> list) {
        // When the list is null, neither callback method is called.
        if (list != null) {
            this.callback.onSuccess(list);
        }
    }
}
