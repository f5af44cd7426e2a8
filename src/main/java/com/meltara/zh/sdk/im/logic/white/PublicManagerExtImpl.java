/*
 * Serves the public-account extension API by combining PublicCache with the PublicService and
 * ChatMsgService lookups made through ZHClientWhite. Recommended-account lists come from the cache
 * when it is non-empty, and otherwise from the server. Each successful server fetch is written
 * back into the cache before the caller is told. Setting a message time limit reads the old limit
 * from the cached detail, calls the service and reports the outcome; only on success does it
 * delete local messages older than the effective limit.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.lang.TimeUtils;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.message.MsgDeleteParam;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManagerExt;
import com.meltara.zh.sdk.im.api.publicplatform.PublicMsgTimeLimitDef;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PublicManagerExtImpl implements PublicManagerExt {
    @Override
    @LoginAuth(needUser = true)
    public void fetchCommendPublicList(ResultCallback<List<IPublic>> callback) {

        // With no callback, the error is logged and nothing is fetched, since no result could be
        // delivered.
        if (callback == null) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_COMMEND_PUBLIC_LIST).content("callback为空"));
            return;
        }

        List<ZHPublic> commendLst = PublicCache.inst().getCommendPublicList();
        if (commendLst != null && commendLst.size() != 0) {
            // The raw List cast reuses the same list as List<IPublic> without converting its
            // elements.
            List<IPublic> retLst = (List) commendLst;
            callback.onSuccess(retLst);
        } else {
            ZHClientWhite.service(PublicService.class).refreshCommendPublicList(new ResultCallback<List<ZHPublic>>() {
                @Override
                public void onFailed(int i, String s) {
                    // The service's own error code is dropped and replaced by 204026, but its
                    // message is kept.
                    callback.onFailed(204026, s);
                }

                @Override
                public void onSuccess(List<ZHPublic> zhPublics) {
                    PublicCache.inst().refreshCommendPublicList(zhPublics);
                    List<IPublic> retLst = (List) zhPublics;
                    callback.onSuccess(retLst);
                }
            });
        }
    }

    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshCommendPublicList(ResultCallback<List<IPublic>> callback){
        // Unlike the fetch method, this always goes to the server and ignores the cache, and the
        // callback may be null.
        ZHClientWhite.service(PublicService.class).refreshCommendPublicList(new ResultCallback<List<ZHPublic>>() {
            @Override
            public void onFailed(int i, String s) {
                if (callback != null) {
                    // Both the service code and the service message are replaced by fixed values.
                    callback.onFailed(204027, "从服务端获取推荐订阅号列表失败");
                }
            }

            @Override
            public void onSuccess(List<ZHPublic> zhPublics) {
                PublicCache.inst().refreshCommendPublicList(zhPublics);
                List<IPublic> retLst = (List) zhPublics;
                if (callback != null) {
                    callback.onSuccess(retLst);
                }
            }
        });
    }
    @Override
    @LoginAuth(needUser = true)
    public void setMsgTimeLimit(long publicId, PublicMsgTimeLimitDef limitDef, ResultCallback<Void> callback) {
        // The old limit is captured before the service call so the deletion below can compare old
        // and new; a missing cached detail counts as none.
        IPublic publicDetail = PublicCache.inst().getPublicDetail(publicId);
        PublicMsgTimeLimitDef oldMsgTimeLimit = PublicMsgTimeLimitDef.none;
        if (publicDetail != null) {
            oldMsgTimeLimit = publicDetail.getMsgTimeLimit();
        }
        // limitDef must be non-null because value() is read here, and the call runs synchronously.
        ZHResult<Void> result = ZHClientWhite.service(PublicService.class).setMsgTimeLimit(publicId, limitDef.value());
        // The callback hears success before the deletion runs, so the deletion's outcome is never
        // reported to it.
        if (result.isSuc()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            if (callback != null) {
                callback.onFailed(result.code(), result.description());
            }
            // After a failed update, no local messages are deleted.
            return;
        }
        // 删除时间段内的消息
        MsgDeleteParam msgDeleteParam = new MsgDeleteParam();
        msgDeleteParam.targetId = publicId;
        // Deletion is limited to messages in these five statuses.
        msgDeleteParam.status = new ArrayList<>();
        msgDeleteParam.status.add(MsgStatus.SUCCESS);
        msgDeleteParam.status.add(MsgStatus.SENDING);
        msgDeleteParam.status.add(MsgStatus.FAILED);
        msgDeleteParam.status.add(MsgStatus.REVOKED);
        msgDeleteParam.status.add(MsgStatus.READ);
        //取设置当中，时间范围最短（天数最小）的范围开始
        if (oldMsgTimeLimit != PublicMsgTimeLimitDef.none && limitDef != PublicMsgTimeLimitDef.none) {
            if (limitDef.value() > oldMsgTimeLimit.value()) {
                limitDef = oldMsgTimeLimit;
            }
        }else if(oldMsgTimeLimit != PublicMsgTimeLimitDef.none){
            limitDef = oldMsgTimeLimit;
        }

        // Reached only when both old and new limits are none, so nothing is deleted.
        if( limitDef == PublicMsgTimeLimitDef.none){
            return;
        }

        int msgTimeLimit = getMsgTimeLimit(limitDef);
        // toTime is the current time minus N days; for limit_60d, that is the moment 60 days ago.
        msgDeleteParam.toTime = TimeUtils.getTimeByDaysOffset(
                Calendar.getInstance(), -msgTimeLimit
        ).getTime();

        ZHClientWhite.service(ChatMsgService.class).deleteMsgByParam(msgDeleteParam);
    }

    private int getMsgTimeLimit(PublicMsgTimeLimitDef limitDef) {
        // Any constant other than the three listed maps to 0 days, which puts toTime at the
        // current time.
        int limit = 0;
        switch (limitDef) {
            case limit_30d:
                limit = 30;
                break;
            case limit_60d:
                limit = 60;
                break;
            case limit_90d:
                limit = 90;
                break;
            default:
                break;
        }
        return limit;
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<String> getHistoryUrl() {
        // The empty default means a missing config key produces error 204002.
        String url = ZhInnerConfig.getServerConfig(ZHClientWhite.getAppContext())
                .getString("PublicPlatformHistoryMessageUrl", "");
        if (TextUtils.isEmpty(url)) {
            return new ZHResult<String>(204002, "获取订阅号历史URL失败");
        }
        return new ZHResult<String>(url);
    }

    @Override
    public Result<Integer> getFollowedSize() {
        // A successful result is returned unchanged, and any failure code is replaced by 204101.
        ZHResult<Integer> zhResult = ZHClientWhite.service(PublicService.class).getFollowPublicCount();
        if (zhResult.isSuc()) {
            return zhResult;
        } else {
            return new ZHResult<>(204101, "查询已关注订阅号个数失败");
        }
    }
}
