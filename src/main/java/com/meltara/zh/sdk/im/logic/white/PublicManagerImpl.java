/*
 * Implements the public-account manager. Each method checks its arguments, answers from
 * PublicCache or a local query where it can, and otherwise calls PublicService through
 * ZHClientWhite, passing the result on to the caller's ResultCallback. Most methods record the
 * outcome with BusinessLog under BusinessEvent.PUBLIC, each under its own subtype code. Methods
 * that reject bad input do so with a 2040xx code before any service call. Fetch methods prefer
 * stored data, while refresh methods always go to the service. The two observe methods wrap
 * GodsEye watchers in BaseObservation subclasses that forward change events to subscribers.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.api.message.MsgManagerExt;
import com.meltara.zh.sdk.im.api.publicplatform.PublicChangeResult;
import com.meltara.zh.sdk.im.api.publicplatform.PublicManager;
import com.meltara.zh.sdk.im.api.publicplatform.RefreshResult;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublicMenu;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublicMenu;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEventList;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * Holds no fields, so all shared state is reached through PublicCache and the PublicService looked
 * up on each call.
 */
@ZHManager
public class PublicManagerImpl implements PublicManager {

    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void searchPublic(String content, int indexStart, int pageSize, ResultCallback<List<IPublic>> callback) {
        // One BusinessLog per call is captured by the anonymous callbacks below, so the same
        // builder writes the single success or failure entry later.
        BusinessLog log = new BusinessLog();
        // A missing callback is only logged and the method returns, since there is nowhere to
        // report the failure; nothing is thrown.
        if (callback == null) {
            log.eventId(BusinessEvent.PUBLIC).subType("09").result("0")
                    .err("callback为空").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_SEARCH_PUBLIC).content("callback为空"));
            return;
        }
        // Content must be non-empty and at most 50 characters, so a 51-character query fails here
        // with 204024 before any request. indexStart and pageSize are not checked and reach the
        // service unchanged.
        if (TextUtils.isEmpty(content) || content.length() > 50) {
            log.eventId(BusinessEvent.PUBLIC).subType("09").result("0")
                    .err("搜索订阅号参数异常").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_SEARCH_PUBLIC)
                    .content("参数异常 indexStart=" + indexStart + " countPerPag=" + pageSize + " content=" + content));
            callback.onFailed(204024, "搜索订阅号参数异常");
            return;
        }
        // Validation has passed, so the search goes to the service and the results arrive
        // asynchronously in the callback below.
        ZHClientWhite.service(PublicService.class).searchPublic(content, indexStart, pageSize, new ResultCallback<List<ZHPublic>>() {
            @Override
            public void onSuccess(List<ZHPublic> result) {
                // A successful search always yields a list, empty when the service returns null or
                // nothing, so callers never see null here.
                List<IPublic> iPublicList = new ArrayList<>();
                if (result != null && result.size() > 0) {
                    for (ZHPublic zhPublic : result) {
                        // Each hit is stored in PublicCache as it is copied, so a later
                        // fetchPublicInfo for the same id can be answered without another request.
                        PublicCache.inst().putPublicToCache(zhPublic);
                        iPublicList.add(zhPublic);
                    }
                }
                // The success entry records the requested page size, not the number of hits.
                log.eventId(BusinessEvent.PUBLIC).subType("09").result("1")
                        .params("" + pageSize).write();
                callback.onSuccess(iPublicList);
            }

            @Override
            public void onFailed(int code, String msg) {
                log.eventId(BusinessEvent.PUBLIC).subType("09").result("0")
                        .err("code:" + code + " msg:" + msg).write();
                callback.onFailed(code, msg);
            }
        });
    }

    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshTotalPublicList(int pageNum, ResultCallback<RefreshResult> callback) {
        // Negative page numbers are clamped rather than rejected, so -3 becomes 0. The callback
        // may be null, in which case the result is dropped.
        if (pageNum < 0) {
            pageNum = 0;
        }
        // The RefreshResult is passed through untouched, and nothing here caches it.
        ZHClientWhite.service(PublicService.class).refreshTotalPublicList(pageNum, new ResultCallback<RefreshResult>() {
            @Override
            public void onSuccess(RefreshResult refreshResult) {
                if (callback != null) {
                    callback.onSuccess(refreshResult);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Pages through the followed list with a cursor id instead of an offset. It uses the followed
     * list in PublicCache when that list has entries. Otherwise it refreshes from the server
     * first, then reads the whole stored list and pages it the same way.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchFollowedPublicList(long lastPublicId, int pageSize, ResultCallback<List<IPublic>> callback) {
        BusinessLog log = new BusinessLog();
        if (callback == null) {
            log.eventId(BusinessEvent.PUBLIC).subType("01")
                    .result("0").err("callback为空").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                    .content("callback为空"));
            return;
        }
        // A lastPublicId of 0 means start at the first entry, while negative ids are rejected with
        // 204001.
        if (lastPublicId < 0) {
            log.eventId(BusinessEvent.PUBLIC).subType("01")
                    .result("0").err("上一页最后一个订阅号ID不能为负数，lastPublicId:" + lastPublicId).write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                    .content("上一页最后一个订阅号ID不能为负数，lastPublicId:" + lastPublicId));
            callback.onFailed(204001, "上一页最后一个订阅号ID不能为负数");
            return;
        }
        // Only values above 100 or exactly 0 fail. A negative pageSize passes and later means no
        // limit, so everything after the cursor is returned.
        if (pageSize > 100 || pageSize == 0) {
            log.eventId(BusinessEvent.PUBLIC).subType("01")
                    .result("0").err("分页大小错误，pageSize:" + pageSize).write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                    .content("分页大小错误，pageSize:" + pageSize));
            callback.onFailed(204001, "获取关注的订阅号列表每页不能超过100个或者为0");
            return;
        }

        // A null or empty cached list is treated as not yet loaded, so the server refresh below
        // runs instead of reporting an empty result.
        List<ZHPublic> followedList = PublicCache.inst().getFocusPublicList();
        if (followedList == null || followedList.size() == 0) {
            ZHClientWhite.service(PublicService.class).refreshFollowedPublicList(new ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    // Once the refresh succeeds, the full stored list is read synchronously
                    // through queryFollowedPublicList(0, -1), and the refresh count is ignored.
                    List<ZHPublic> result = ZHClientWhite.service(PublicService.class).queryFollowedPublicList(0, -1).result();
                    if (result != null && result.size() > 0) {
                        // A null page means the cursor id was not in the list, which is reported
                        // as 204010. An empty page means the cursor was the last entry.
                        List<IPublic> iPublicList = getOnePageFromCache(result, lastPublicId, pageSize);
                        if (iPublicList == null) {
                            log.eventId(BusinessEvent.PUBLIC).subType("01")
                                    .result("0").err("订阅号ID不存在").write();
                            callback.onFailed(204010, "订阅号ID不存在");
                        } else {
                            log.eventId(BusinessEvent.PUBLIC).subType("01")
                                    .result("1").write();
                            callback.onSuccess(iPublicList);
                        }
                    } else {
                        log.eventId(BusinessEvent.PUBLIC).subType("01")
                                .result("1").write();
                        // When nothing is stored even after refreshing, success is reported with
                        // null rather than an empty list, unlike the search path.
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    log.eventId(BusinessEvent.PUBLIC).subType("01")
                            .result("0").err("code:" + code + " msg:" + msg).write();
                    callback.onFailed(code, msg);
                }
            });
            return;
        } else {
            // The cache path applies the same paging and the same 204010 rule, but runs
            // synchronously on the caller's thread.
            List<IPublic> iPublicList = getOnePageFromCache(followedList, lastPublicId, pageSize);
            if (iPublicList == null) {
                log.eventId(BusinessEvent.PUBLIC).subType("01")
                        .result("0").err("订阅号ID不存在").write();
                callback.onFailed(204010, "订阅号ID不存在");
            } else {
                log.eventId(BusinessEvent.PUBLIC).subType("01")
                        .result("1").write();
                callback.onSuccess(iPublicList);
            }
            return;
        }
    }

    /**
     * Returns up to pageSize entries that follow the entry whose id equals startId, not including
     * that entry. With ids [5, 8, 9, 12] and pageSize 2, startId 8 gives [9, 12] and startId 12
     * gives an empty list. startId 7 gives null because no id matches, and startId 0 gives [5, 8].
     */
    private List<IPublic> getOnePageFromCache(List<ZHPublic> cachedList, long startId, int pageSize) {
        List<IPublic> iPublicList = new ArrayList<>();
        boolean startFlag = false;
        // Any non-positive cursor starts collecting at the first element.
        if (startId <= 0) {
            startFlag = true;
        }

        for (ZHPublic zhPublic : cachedList) {
            if (!startFlag) {
                if (zhPublic.getId() == startId) {
                    startFlag = true;
                }
            } else {
                iPublicList.add(zhPublic);
                // A pageSize of 0 or less disables the limit, so the rest of the list is returned.
                if (pageSize > 0 && iPublicList.size() >= pageSize) {
                    break;
                }
            }
        }
        // startFlag is still false only when a positive startId never matched. Returning null lets
        // callers tell an unknown cursor apart from having no more entries.
        if (!startFlag) {
            return null;
        }
        return iPublicList;
    }

    /**
     * Always asks the service and reports how many followed accounts it returned; the callback is
     * optional.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshFollowedPublicList(ResultCallback<Integer> callback) {
        BusinessLog log = new BusinessLog();
        ZHClientWhite.service(PublicService.class).refreshFollowedPublicList(new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // A null count from the service is reported as 0, so callers always receive a
                // number.
                int size = 0;
                if (result != null) {
                    size = result;
                }
                log.eventId(BusinessEvent.PUBLIC).subType("02")
                        .result("1").params("" + size).write();
                if (callback != null) {
                    callback.onSuccess(size);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                log.eventId(BusinessEvent.PUBLIC).subType("02")
                        .result("0").err("code:" + code + " msg:" + msg).write();
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Checks the cache first: a detail already in PublicCache is returned at once, and otherwise
     * it is requested through the service's refreshPublicInfo.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchPublicInfo(long publicId, ResultCallback<IPublic> callback) {
        BusinessLog log = new BusinessLog();
        if (callback == null) {
            log.eventId(BusinessEvent.PUBLIC).subType("03")
                    .target(publicId + "").result("0").err("callback为空").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_PUBLIC_INFO)
                    .content("callback为空"));
            return;
        }
        // Zero and negative ids are both rejected with 204011.
        if (publicId <= 0) {
            log.eventId(BusinessEvent.PUBLIC).subType("03")
                    .target(publicId + "").result("0").err("订阅号ID不能为空").write();
            callback.onFailed(204011, "订阅号ID不能为空");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_PUBLIC_INFO)
                    .content("订阅号ID不能为空"));
            return;
        }
        ZHPublic publicDetail = PublicCache.inst().getPublicDetail(publicId);
        if (publicDetail != null) {
            // On a cache hit the callback runs synchronously on the caller's thread, before the
            // log entry is written.
            callback.onSuccess(publicDetail);
            log.eventId(BusinessEvent.PUBLIC).subType("03")
                    .target(publicId + "").params(publicDetail.getName()).result("1").write();
        } else {
            // On a cache miss the service is asked for the detail, and the fetched object is
            // handed straight to the callback.
            ZHClientWhite.service(PublicService.class).refreshPublicInfo(publicId, new ResultCallback<ZHPublic>() {
                @Override
                public void onSuccess(ZHPublic result) {
                    log.eventId(BusinessEvent.PUBLIC).subType("03")
                            .target(publicId + "").params(result.getName()).result("1").write();
                    callback.onSuccess(result);
                }

                @Override
                public void onFailed(int code, String msg) {
                    log.eventId(BusinessEvent.PUBLIC).subType("03")
                            .target(publicId + "").result("0").err("code:" + code + " msg:" + msg).write();
                    callback.onFailed(code, msg);
                }
            });
        }
    }

    /**
     * Bypasses the cache and always asks the service. With a null callback nothing is logged on
     * any path, because each log write sits inside the callback check.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshPublicInfo(long publicId, ResultCallback<IPublic> callback) {
        BusinessLog log = new BusinessLog();
        if (publicId <= 0) {
            if (callback != null) {
                log.eventId(BusinessEvent.PUBLIC).subType("04")
                        .target(publicId + "").params("").result("0").err("订阅号ID不能为空").write();
                callback.onFailed(204012, "订阅号ID不能为空");
            }
            return;
        }
        ZHClientWhite.service(PublicService.class).refreshPublicInfo(publicId, new ResultCallback<ZHPublic>() {
            @Override
            public void onSuccess(ZHPublic result) {
                if (callback != null) {
                    log.eventId(BusinessEvent.PUBLIC).subType("04")
                            .target(publicId + "").params(result.getName()).result("1").write();
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    log.eventId(BusinessEvent.PUBLIC).subType("04")
                            .target(publicId + "").result("0").err("code:" + code + " msg:" + msg).write();
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Looks for menus on the locally stored account first, and requests them from the server only
     * when that account or its menu list is absent.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchPublicMenu(long publicId, final ResultCallback<List<IPublicMenu>> callback) {
        BusinessLog log = new BusinessLog();
        if (callback == null) {
            log.eventId(BusinessEvent.PUBLIC).subType("11")
                    .target(publicId + "").params("").result("0").err("callback为空").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_PUBLIC_MENU)
                    .content("callback为空"));
            return;
        }
        if (publicId <= 0) {
            log.eventId(BusinessEvent.PUBLIC).subType("11")
                    .target(publicId + "").params("").result("0").err("订阅号ID不能为空").write();
            callback.onFailed(204018, "订阅号ID不能为空");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_PUBLIC_MENU)
                    .content("订阅号ID不能为空"));
            return;
        }
        // queryPublicInfo is synchronous. A failed result, or a stored account whose menu list is
        // null, leads to the network request below. An empty but non-null list counts as a hit and
        // is returned as it is.
        ZHResult<ZHPublic> cacheResult = ZHClientWhite.service(PublicService.class).queryPublicInfo(publicId);
        List<ZHPublicMenu> iPublicMenus = null;
        if (cacheResult.isSuc()) {
            iPublicMenus = cacheResult.result().getZhMenuList();
        }
        if (iPublicMenus != null) {
            log.eventId(BusinessEvent.PUBLIC).subType("11")
                    .target(publicId + "").params("" + iPublicMenus.size()).result("1").write();
            // The raw List cast lets a List<ZHPublicMenu> be passed to a callback typed
            // List<IPublicMenu>, which generic typing would otherwise refuse. It is an unchecked
            // conversion.
            callback.onSuccess((List) iPublicMenus);
        } else {
            ZHClientWhite.service(PublicService.class).refreshPublicMenuList(publicId, new ResultCallback<List<ZHPublicMenu>>() {
                @Override
                public void onSuccess(List<ZHPublicMenu> result) {
                    // The logged size is 0 when the server returns null, and that null list is
                    // still passed on to the callback.
                    int size = 0;
                    if (result != null) {
                        size = result.size();
                    }
                    log.eventId(BusinessEvent.PUBLIC).subType("11")
                            .target(publicId + "").params("" + size).result("1").write();
                    callback.onSuccess((List) result);
                }

                @Override
                public void onFailed(int code, String msg) {
                    log.eventId(BusinessEvent.PUBLIC).subType("11")
                            .target(publicId + "").result("0").err("code:" + code + " msg:" + msg).write();
                    callback.onFailed(code, msg);
                }
            });
        }
    }

    /**
     * Always fetches menus from the service and skips the local copy. An invalid id fails with
     * 204019, but only when a callback is given.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @ReqMerge(isAsync = true)
    public void refreshPublicMenu(long publicId, final ResultCallback<List<IPublicMenu>> callback) {
        BusinessLog log = new BusinessLog();
        if (publicId <= 0) {
            if (callback != null) {
                log.eventId(BusinessEvent.PUBLIC).subType("12")
                        .target(publicId + "").params("").result("0").err("订阅号ID不能为空").write();
                callback.onFailed(204019, "订阅号ID不能为空");
            }
            return;
        }
        ZHClientWhite.service(PublicService.class).refreshPublicMenuList(publicId, new ResultCallback<List<ZHPublicMenu>>() {
            @Override
            public void onSuccess(List<ZHPublicMenu> result) {
                int size = 0;
                if (result != null) {
                    size = result.size();
                }
                log.eventId(BusinessEvent.PUBLIC).subType("12")
                        .target(publicId + "").params("" + size).result("1").write();
                if (callback != null) {
                    callback.onSuccess((List) result);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                log.eventId(BusinessEvent.PUBLIC).subType("12")
                        .target(publicId + "").result("0").err("code:" + code + " msg:" + msg).write();
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Follows when follow is true and unfollows when false. The log entry for a bad id records
     * which of the two was asked.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void follow(long publicId, final boolean follow, final ResultCallback<Void> callback) {
        BusinessLog log = new BusinessLog();
        if (publicId <= 0) {
            if (callback != null) {
                log.eventId(BusinessEvent.PUBLIC).subType("05")
                        .target(publicId + "").params(follow ? "关注" : "取消")
                        .result("0").err("订阅号ID不能为空").write();
                callback.onFailed(204013, "订阅号ID不能为空");
            }
            return;
        }
        ZHClientWhite.service(PublicService.class).follow(publicId, follow, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                log.eventId(BusinessEvent.PUBLIC).subType("05")
                        .target(publicId + "").result("1").write();
                if (callback != null) {
                    // After a successful follow, the latest message of that account is requested
                    // with fetchMsgHistory(publicId, 0, 1, null), which has no callback of its
                    // own. This runs only when the caller supplied a callback and MsgManagerExt is
                    // available.
                    if (follow) {
                        MsgManagerExt publicMessageManager = ZHOpenSDK.getManager(MsgManagerExt.class);
                        if (publicMessageManager != null) {
                            publicMessageManager.fetchMsgHistory(publicId, 0, 1, null);
                        }
                    }
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                log.eventId(BusinessEvent.PUBLIC).subType("05")
                        .target(publicId + "").result("0").err("code:" + code + " msg:" + msg).write();
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Follows the same pattern as follow but writes no business log. Turning reception on triggers
     * the same one-message history fetch, again only when a callback is present.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void setReceiveMsg(long publicId, final boolean receive, ResultCallback<Void> callback) {
        if (publicId <= 0) {
            if (callback != null) {
                callback.onFailed(204014, "订阅号ID不能为空");
            }
            return;
        }
        ZHClientWhite.service(PublicService.class).setReceiveMsg(publicId, receive, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    if (receive) {
                        MsgManagerExt publicMessageManager = ZHOpenSDK.getManager(MsgManagerExt.class);
                        if (publicMessageManager != null) {
                            publicMessageManager.fetchMsgHistory(publicId, 0, 1, null);
                        }
                    }
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Switches do-not-disturb for one account through the service and fails fast with 204015 on a
     * non-positive id.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void setDND(long publicId, final boolean dnd, final ResultCallback<Void> callback) {
        BusinessLog log = new BusinessLog();
        if (publicId <= 0) {
            if (callback != null) {
                log.eventId(BusinessEvent.PUBLIC).subType("06")
                        .target(publicId + "").params(dnd ? "是" : "否")
                        .result("0").err("订阅号ID不能为空").write();
                callback.onFailed(204015, "订阅号ID不能为空");
            }
            return;
        }
        ZHClientWhite.service(PublicService.class).setDND(publicId, dnd, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                log.eventId(BusinessEvent.PUBLIC).subType("06")
                        .target(publicId + "").result("1").write();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                log.eventId(BusinessEvent.PUBLIC).subType("06")
                        .target(publicId + "").result("0").err("code:" + code + " msg:" + msg).write();
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Sends a menu selection as a message. Only a null menu is rejected here, and publicId is
     * passed through unchecked.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void sendMenuMsg(long publicId, IPublicMenu menu, final ResultCallback<Void> callback) {
        BusinessLog log = new BusinessLog();
        if (menu == null) {
            if (callback != null) {
                log.eventId(BusinessEvent.PUBLIC).subType("10")
                        .target("").params("").result("0")
                        .err("发送订阅号菜单消息，菜单为null").write();
                callback.onFailed(204017, "发送订阅号菜单消息，菜单为null");
            }
            return;
        }
        // The service takes the concrete ZHPublicMenu type, so any other IPublicMenu
        // implementation would throw ClassCastException at this cast.
        ZHClientWhite.service(PublicService.class).sendMenuMsg(publicId, (ZHPublicMenu) menu, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                log.eventId(BusinessEvent.PUBLIC).subType("10")
                        .target(publicId + "").result("1").write();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // The failure entry targets the menu id, while the success entry targets the
                // account id.
                log.eventId(BusinessEvent.PUBLIC).subType("10")
                        .target(menu.menuId() + "").result("0").err("code:" + code + " msg:" + msg).write();
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    /**
     * Each call creates a new watcher on the global GodsEye for PublicChangeEventList events and
     * wraps it, so every returned Observation has its own subscription.
     */
    @Override
    public Observation<List<PublicChangeResult>> observeFollowedPublicListChange() {
        return new PublicListChangeObv(GodsEye.global().watch(GodsEye.focusOn(PublicChangeEventList.class))
                .assignTo(null));
    }

    /**
     * Forwards each PublicChangeEventList it receives to its subscribers as the plain list of
     * PublicChangeResult. The "*" action token accepts every action kind.
     */
    @Observer(value = "PublicListChangeObv")
    static class PublicListChangeObv extends BaseObservation<List<PublicChangeResult>> {

        PublicListChangeObv(IWatching watcher) {
            super(watcher);
        }

        @ActionToken(action = {"*"})
        void onPublicListChange(PublicChangeEventList changeResultList) {
            // Logs only the count, then passes the same list object on unchanged.
            ZLog.D("PublicChangeEventList:" + changeResultList.getList().size());
            notify(changeResultList.getList());
        }
    }

    /**
     * A non-positive id watches updates to every ZHPublic. A positive id watches a single account,
     * using a ZHPublic built from that id as the focus object instead of the class.
     */
    @Override
    public Observation<IPublic> observePublicInfoUpdate(long publicId) {
        if (publicId <= 0) {
            return new PublicInfoUpdateObv(GodsEye.global().watch(GodsEye.focusOn(ZHPublic.class)).assignTo(null));
        } else {
            ZHPublic zhPublic = new ZHPublic(publicId);
            return new PublicInfoUpdateObv(GodsEye.global().watch(GodsEye.focusOn(zhPublic)).assignTo(null));
        }
    }

    /**
     * Relays each ZHPublic update it receives, for any action, to its subscribers as an IPublic.
     */
    @Observer(value = "PublicInfoUpdateObv")
    static class PublicInfoUpdateObv extends BaseObservation<IPublic> {

        PublicInfoUpdateObv(IWatching watcher) {
            super(watcher);
        }

        @ActionToken(action = {"*"})
        void onPublicInfoUpdate(ZHPublic publicInfo) {
            ZLog.D("PublicInfoUpdate:" + publicInfo.getName());
            notify(publicInfo);
        }
    }
}
