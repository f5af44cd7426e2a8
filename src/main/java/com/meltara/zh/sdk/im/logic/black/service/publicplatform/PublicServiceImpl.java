/*
 * Implements the subscription-account service on top of a local provider table and remote
 * PublicWorker calls. Local reads and writes go through InnerProvider and ImSelection on
 * PublicTable. createPublic and createContentValues translate between rows and ZHPublic objects,
 * and both use the same inverted fold encoding. Remote operations first resolve the logged-in user
 * through SystemService; when nobody is logged in they fail through the callback with a per-method
 * code. Server pushes arrive through onInfo and onPublicUnFollow, which reconcile the table and
 * publish a ZHPublic or a PublicChangeEventList through GodsEye. The constructor goes through
 * ZHAspect, and the instance registers itself as the IPublicHandler when the aspect runs the
 * closure.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.compact.ProviderSelection;
import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.log.ZhLog.ErrBuilder;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.api.publicplatform.RefreshResult;
import com.meltara.zh.sdk.im.api.publicplatform.constant.PublicChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.database.table.PublicTable;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublicMenu;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IPublicHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEventList;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.PublicDetail;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteStatement;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.meltara.zhaohu.godseye.GodsEye;

/**
 * desc : 订阅号服务实现
 */
@ZHService
public class PublicServiceImpl implements PublicService, IPublicHandler {
    //==============================================service 初始化==============================================//

    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    /**
     * Builds the static join-point descriptor for constructor execution. The static block runs
     * this at class load, so ajc$tjp_0 is set before any constructor reads it.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("PublicServiceImpl.java", PublicServiceImpl.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1",
                        "com.meltara.zh.sdk.im.logic.black.service.publicplatform.PublicServiceImpl", "", "", ""), 52);
    }

    public PublicServiceImpl() {
        // 构造过程交由 ZHAspect 环绕处理，实际初始化逻辑在 init$_aroundBody0 中
        try {
            // A fresh join point is made for each instance. The state array holds this and that
            // point in the order PublicServiceImpl$AjcClosure1.run unpacks them: index 0 is the
            // service and index 1 is the join point.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            ZHAspect aspect = ZHAspect.aspectOf();
            Object[] state = {this, point};
            aspect.aroundInitService(new PublicServiceImpl$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // aroundInitService may throw any Throwable, and rethrow$ passes it on unchanged,
            // checked ones included, without wrapping it or declaring it on the constructor.
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs when the aspect proceeds through the closure, and registers this instance with
     * ServiceRouter as the IPublicHandler implementation.
     */
    static final void init$_aroundBody0(PublicServiceImpl impl, JoinPoint point) {
        ServiceRouter.registerHandler(IPublicHandler.class, impl);
    }

    //==============================================服务端通知订阅号===============================================//

    @Override
    public void onInfo(IEntityDetail result) {
        // The detail must be a PublicDetail; any other IEntityDetail type fails here with a
        // ClassCastException before anything else runs.
        PublicDetail self = (PublicDetail) result;
        // The avatar update is fired first and on every call, whether or not the account is stored
        // locally and whether or not anything else changed.
        ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(self.id, self.avatarId, self.avatarUrl);

        // The outcome of this local lookup picks the branch. A stored record is compared and
        // updated, code 204011 (no such row) may lead to an insert, and any other failure falls
        // back to a server refresh.
        ZHResult<ZHPublic> resultDBPublic = queryPublicInfo(self.id);

        if (resultDBPublic.isSuc()) {
            ZHPublic zhPublicDB = resultDBPublic.result();//从数据库中拿到的订阅号对象
            boolean isUpdate = false;
            // Only the name is compared. An empty pushed name never overwrites the stored one, and
            // the pushed avatar id is not written to the row on this path.
            if (!TextUtils.isEmpty(self.name) && !self.name.equals(zhPublicDB.getName())) {
                isUpdate = true;
                zhPublicDB.setName(self.name);
            }

            // 数据库有存储服务端有发过来有变更时才发广播
            if (isUpdate) {
                // The update result gates the broadcast: a failed write publishes nothing, and an
                // unchanged name leaves both the row and the listeners untouched.
                ZHResult zhResult = updateZHPublic(zhPublicDB);
                if (zhResult.isSuc()) {
                    GodsEye.global().publish(GodsEye.possessOn(zhPublicDB));
                    return;
                }
            }

        } else {
            if (resultDBPublic.code() == 204011) {

                // 服务端没有返回订阅号名称和头像，那么要去拉取服务端订阅号信息
                if (!TextUtils.isEmpty(self.name) || !TextUtils.isEmpty(self.avatarId)) {
                    // 构建订阅号对象，发布广播
                    ZHPublic zhPublic = new ZHPublic(self.id);
                    zhPublic.setName(self.name);
                    zhPublic.setAvatarId(self.avatarId);

                    // The new row is built only from the id, name and avatar id set here, with
                    // every other field as new ZHPublic(id) leaves it. Listeners get a FOLLOW
                    // event only if the insert succeeds.
                    ZHResult<Void> result1 = insertZHPublic(zhPublic);
                    if (result1.isSuc()) {
                        PublicChangeEventList eventList = new PublicChangeEventList();
                        eventList.add(new PublicChangeEvent(zhPublic, PublicChangeType.FOLLOW));
                        GodsEye.global().publish(GodsEye.possessOn(eventList));
                    }
                } else {
                    // 服务端没有下发名称和头像，去服务端拉取订阅号信息
                    refreshPublicInfo(self.id, ResultCallback.EMPTY_CALLBACK);
                }
            } else {
                // The lookup failed for a reason other than a missing row, for example 204005 on a
                // cursor or database error. The account is then fetched from the server with a
                // callback that ignores the outcome.
                refreshPublicInfo(self.id, ResultCallback.EMPTY_CALLBACK);
            }
        }
    }

    @Override
    public void searchPublic(String content, final int indexStart, final int countPerPage, final ResultCallback<List<ZHPublic>> callback) {
        // Rejects a null or empty query and any query longer than 50 characters. The callback gets
        // 204022 before the error is logged, and nothing is sent to the server.
        if (TextUtils.isEmpty(content) || content.length() > 50) {
            callback.onFailed(204022, "搜索订阅号参数异常");
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_SEARCH_PUBLIC)
                    .content("参数异常 indexStart=" + indexStart + " countPerPag=" + countPerPage + " content=" + content));
            return;
        }

        // Searching needs the logged-in user's id. Without a login the request fails with 204021
        // and PublicWorker is never called.
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            PublicWorker.searchPublic(zhUserZHResult.result().getId(), zhUserZHResult.result().getId(), content, indexStart, countPerPage, callback);
        } else {
            callback.onFailed(204021, "用户未登录");
        }
    }

    //==============================================SDK公共接口实现===============================================//

    @Override
    public ZHResult<List<ZHPublic>> queryFollowedPublicList(long anchorPublicId, int pageSize) {
        //按名称排序分页查询已关注的订阅号列表。
        if (pageSize == 0 || pageSize > 100) {
            // Only 0 and values above 100 are rejected. Negative sizes pass this check, and -1 is
            // treated below as no limit.
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                    .content("分页大小能为0或者大于100"));
            return new ZHResult<>(204002, "分页大小能为0或者大于100");
        }

        // An anchor id of 0 or below means there is no previous page, so the first page is read
        // directly.
        if (anchorPublicId <= 0) {
            //直接取前pageSize条结果，当pageSize=-1时，取全部的记录
            return getFirstFocusPage(pageSize);
        } else {
            //先根据lastPublicId寻找到锚点，再取该锚点之后的第一个订阅号到pageSize为止
            ZHResult<ZHPublic> result = queryPublicInfo(anchorPublicId);
            // The anchor must still be stored locally, because its name decides where the next
            // page starts.
            if (!result.isSuc()) {
                ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                        .content("分页查询订阅号列表，找不到锚点, lastPublicId=" + anchorPublicId));
                return new ZHResult<>(204009, "找不到锚点");
            }

            List<ZHPublic> followPublics = new ArrayList<>();
            String anchorPublicName = result.result().getName();
            Cursor cursor = null;
            try {
                // Pages are ordered by name and names can repeat, so the rows sharing the anchor's
                // name are scanned first. For example, if the anchor is id 7 named B and the rows
                // named B come back as 5, 7, 9, then 5 and 7 are skipped and 9 is collected. With
                // pageSize 3 the second query then fetches 2 more rows whose names sort after B.
                cursor = InnerProvider.query(
                        PublicTable.CONTENT_URI,
                        null,
                        "public_name=?",
                        new String[]{anchorPublicName}, null);

                if (cursor != null) {
                    boolean isFountAnchor = false;
                    // Rows up to and including the anchor are skipped. The order among equal names
                    // is whatever this unsorted query returns.
                    while (cursor.moveToNext()) {
                        if (!isFountAnchor) {
                            long publicId = cursor.getLong(cursor.getColumnIndex("public_id"));
                            if (publicId == anchorPublicId) {
                                isFountAnchor = true;
                            }
                            continue;
                        }

                        followPublics.add(createPublic(cursor));

                        // Stops once the page is full. With a non-positive pageSize this never
                        // triggers, so every later same-name row is kept.
                        if (pageSize > 0 && followPublics.size() >= pageSize) {
                            break;
                        }
                    }

                    if (isFountAnchor) {
                        // More rows are needed, either because there is no limit or because the
                        // same-name rows did not fill the page.
                        if (pageSize <= 0 || followPublics.size() < pageSize) {
                            // The first cursor is closed here because the variable is about to be
                            // reassigned; the finally block then closes the second one.
                            cursor.close();

                            //同名的是否够了？
                            ImSelection selection2 = new ImSelection(PublicTable.CONTENT_URI)
                                    .addGreaterThan("public_name", anchorPublicName);
                            ProviderSelection selection3;

                            // With -1 every row whose name sorts after the anchor's is read.
                            // Otherwise the limit asks only for the rows still missing, which is
                            // pageSize minus those already collected.
                            if (-1 == pageSize) {
                                selection3 = selection2.orderBy("public_name");
                            } else {
                                selection3 = selection2.orderBy("public_name")
                                        .limit(pageSize - followPublics.size());
                            }

                            try {
                                cursor = selection3.query(null);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        followPublics.add(createPublic(cursor));
                                    }
                                    // An empty page, meaning the anchor was the last account, is
                                    // reported as 204010 rather than as an empty success.
                                    if (followPublics.size() == 0) {
                                        return new ZHResult<>(204010, "查询列表为空");
                                    }
                                    return new ZHResult<>(followPublics);
                                } else {
                                    ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                                            .content("数据库异常,游标为空"));
                                    return new ZHResult<>(204003, "数据库异常,游标为空");
                                }
                            } catch (Exception e) {
                                ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                                        .content("分页查询订阅号列表，数据库异常"));
                                return new ZHResult<>(204003, "数据库异常");
                            }
                        } else {
                            // The same-name rows alone filled the page, so no second query is
                            // needed.
                            return new ZHResult<>(followPublics);
                        }
                    } else {
                        // The anchor row exists but was not among the rows with its own name, so
                        // no start position could be found.
                        ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                                .content("分页查询订阅号列表，找不到锚点, lastPublicId=" + anchorPublicId));
                        return new ZHResult<>(204009, "找不到锚点");
                    }
                } else {
                    ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                            .content("分页查询订阅号列表，数据库异常,游标为空,lastPublicId=" + anchorPublicId));
                    return new ZHResult<>(204003, "数据库异常,游标为空");
                }
            } catch (Exception e) {
                ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                        .content("分页查询订阅号列表，数据库异常,lastPublicId=" + anchorPublicId).stack(e));
                return new ZHResult<>(204003, "数据库异常");
            } finally {
                // Closes whichever cursor is still held: the first one on early returns, or the
                // second one after the follow-up query.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 获取已关注订阅号列表的第一页
     *
     * @param pageSize 页大小
     * @return 订阅号列表
     */
    private ZHResult<List<ZHPublic>> getFirstFocusPage(int pageSize) {
        Cursor cursor = null;
        ImSelection selection = new ImSelection(PublicTable.CONTENT_URI);
        // Any negative size, not only -1, removes the limit. A positive size caps the number of
        // rows, and rows are always sorted by public_name.
        ProviderSelection selection1 = pageSize < 0 ? selection.orderBy("public_name") : selection.orderBy("public_name").limit(pageSize);

        try {
            cursor = selection1.query(null);
            if (cursor != null) {

                List<ZHPublic> followPublicList = new ArrayList<>();

                while (cursor.moveToNext()) {
                    followPublicList.add(createPublic(cursor));
                }

                // An empty table is reported as failure 204010, so callers never receive an empty
                // success list for the first page.
                return followPublicList.size() == 0 ? new ZHResult<>(204010, "数据库异常,游标为空") : new ZHResult<>(followPublicList);
            } else {
                ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                        .content("分页查询订阅号列表，数据库异常,游标为空"));
                return new ZHResult<>(204003, "数据库异常,游标为空");
            }
        } catch (Exception e) {
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                    .content("分页查询订阅号列表，数据库异常").stack(e));
            return new ZHResult<>(204003, "数据库异常");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据游标当前行构建订阅号对象
     *
     * @param cursor 订阅号的游标
     * @return 游标当前行对应的订阅号对象
     */
    private ZHPublic createPublic(Cursor cursor) {
        ZHPublic publicItem = new ZHPublic();
        // Columns are looked up by name on each row, so the cursor must carry every column read
        // here. Flag columns hold 1 for true.
        publicItem.setId(cursor.getLong(cursor.getColumnIndex("public_id")));
        publicItem.setName(cursor.getString(cursor.getColumnIndex("public_name")));
        publicItem.setAvatarId(cursor.getString(cursor.getColumnIndex("public_portrait_id")));
        publicItem.setDescription(cursor.getString(cursor.getColumnIndex("public_description")));
        publicItem.setReceiveMsg(cursor.getLong(cursor.getColumnIndex("public_isreveive_message")) == 1);
        publicItem.setFollow(cursor.getLong(cursor.getColumnIndex("public_is_attentive")) == 1);
        publicItem.setDND(cursor.getLong(cursor.getColumnIndex("public_is_untrouble")) == 1);
        publicItem.setSecret(cursor.getLong(cursor.getColumnIndex("public_is_secret")) == 1);
        publicItem.setShowHistory(cursor.getLong(cursor.getColumnIndex("public_show_history")) == 1);
        publicItem.setWelcome(cursor.getLong(cursor.getColumnIndex("public_is_welcome")) == 1);
        publicItem.setForwardControl(cursor.getLong(cursor.getColumnIndex("public_can_favORforward")) == 1);
        // Fold is stored inverted: a column value of 0 means folded, so 0 gives true and 1 gives
        // false. createContentValues writes the same encoding back, with a folded account stored
        // as 0.
        publicItem.setFold(cursor.getLong(cursor.getColumnIndex("public_can_fold")) == 0);
        publicItem.setIntroduction(cursor.getString(cursor.getColumnIndex("public_intro")));
        publicItem.setReceiveMsgShow(cursor.getLong(cursor.getColumnIndex("public_is_receivemsgcontrol")) == 1);
        publicItem.setDNDShow(cursor.getLong(cursor.getColumnIndex("public_is_msguntroublecontrol")) == 1);
        publicItem.setFollowShow(cursor.getLong(cursor.getColumnIndex("public_is_attentivecontrol")) == 1);
        publicItem.setSystemTop(cursor.getLong(cursor.getColumnIndex("public_sytem_top")) == 1);
        // The time limit is read as a raw int; createContentValues writes it back from
        // getMsgTimeLimit().value().
        publicItem.setMsgTimeLimit(cursor.getInt(cursor.getColumnIndex("public_msg_time_limit")));
        publicItem.setMenuBlob(cursor.getBlob(cursor.getColumnIndex("public_menu_content")));
        return publicItem;
    }

    @Override
    public void refreshFollowedPublicList(ResultCallback<Integer> callback) {
        // The remote methods here share one pattern. Each resolves the logged-in user and passes
        // its id and the callback to PublicWorker, or fails with a method-specific code such as
        // 204001 here.
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            PublicWorker.refreshFollowedPublicList(zhUserZHResult.result().getId(), callback);
        } else {
            callback.onFailed(204001, "用户未登录");
        }
    }

    @Override
    public void refreshTotalPublicList(int version, ResultCallback<RefreshResult> callback) {
        // The version is forwarded unchanged; without a login the callback gets 204024.
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            PublicWorker.refreshTotalPublicList(zhUserZHResult.result().getId(), version, callback);
        } else {
            callback.onFailed(204024, "用户未登录");
        }
    }

    @Override
    public void refreshCommendPublicList(ResultCallback<List<ZHPublic>> callback) {
        // A missing login is reported as 204023, the same code that refreshPublicMenuList uses.
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            PublicWorker.refreshCommendPublicList(zhUserZHResult.result().getId(), callback);
        } else {
            callback.onFailed(204023, "用户未登录");
        }
    }

    @Override
    public ZHResult<ZHPublic> queryPublicInfo(long publicId) {
        //查询指定ID的订阅号信息。
        Cursor cursor = null;
        ZHResult result;
        try {
            // Looks up one row by id; if several rows match, only the first is turned into a
            // ZHPublic.
            cursor = InnerProvider.query(PublicTable.CONTENT_URI,
                    null,
                    "public_id=?",
                    new String[]{String.valueOf(publicId)}, null);

            if (cursor != null) {
                ZHPublic publicItem = null;
                if (cursor.moveToNext()) {
                    publicItem = createPublic(cursor);
                }

                if (publicItem == null) {
                    // 204011 marks a missing row rather than an error. onInfo relies on this code
                    // to decide whether to insert.
                    result = new ZHResult<>(204011, "订阅号不存在数据库中");
                } else {
                    result = new ZHResult<>(publicItem);
                }

            } else {
                // A null cursor and a thrown exception both map to 204005, so callers cannot tell
                // the two apart by code.
                result = new ZHResult<>(204005, "数据库异常,游标为空");
                ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_PUBLIC_INFO)
                        .content("查询订阅号信息，数据库异常,游标为空"));
            }
            return result;
        } catch (Exception e) {
            result = new ZHResult<>(204005, "数据库异常");
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_PUBLIC_INFO)
                    .content("查询订阅号信息，数据库异常"));
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void refreshPublicInfo(long publicId, ResultCallback<ZHPublic> callback) {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            // Without a login the callback receives 204004. onInfo calls this method with
            // ResultCallback.EMPTY_CALLBACK, so that failure is dropped on that path.
            PublicWorker.refreshPublicInfo(zhUserZHResult.result().getId(), publicId, callback);
        } else {
            callback.onFailed(204004, "用户未登录");
        }
    }

    @Override
    public void refreshPublicMenuList(final long publicId, ResultCallback<List<ZHPublicMenu>> callback) {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            PublicWorker.refreshPublicMenuList(zhUserZHResult.result().getId(), publicId, callback);
        } else {
            callback.onFailed(204023, "用户未登录");
        }
    }

    @Override
    public void setReceiveMsg(long publicId, boolean isReceiveMsg, ResultCallback<Void> callback) {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            PublicWorker.setReceiveMsg(zhUserZHResult.result().getId(),
                    publicId,
                    isReceiveMsg,
                    callback);
        } else {
            // setReceiveMsg and sendMenuMsg both use 204007 for a missing login.
            callback.onFailed(204007, "用户未登录");
        }
    }

    @Override
    public void setDND(long publicId, boolean isDND, ResultCallback<Void> callback) {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            PublicWorker.setDND(zhUserZHResult.result().getId(), publicId, isDND, callback);
        } else {
            callback.onFailed(204006, "用户未登录");
        }
    }

    @Override
    public void follow(final long publicId, final boolean follow, final ResultCallback<Void> callback) {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            // The user id is captured as final so the nested callbacks can reuse it for the
            // follow-up refresh.
            final long usrId = zhUserZHResult.result().getId();
            PublicWorker.follow(usrId, publicId, follow,
                    new ResultCallback<Void>() {
                        @Override
                        public void onFailed(int errorCode, String errorDetail) {
                            callback.onFailed(errorCode, errorDetail);
                        }

                        @Override
                        public void onSuccess(Void result) {
                            // Unfollow completes as soon as PublicWorker reports success. Follow
                            // then refreshes the account's info, and the caller's success waits
                            // for that refresh. A refresh failure is reported as 204008, and the
                            // original code and detail are dropped.
                            if (!follow) {
                                callback.onSuccess(null);
                            } else {
                                PublicWorker.refreshPublicInfo(usrId, publicId, new ResultCallback<ZHPublic>() {
                                    @Override
                                    public void onFailed(int errorCode, String errorDetail) {
                                        callback.onFailed(204008, "获取订阅号信息失败");
                                    }

                                    @Override
                                    public void onSuccess(ZHPublic result) {
                                        callback.onSuccess(null);
                                    }
                                });
                            }
                        }
                    }
            );
        } else {
            // 204008 is used both here and for a failed refresh after following.
            callback.onFailed(204008, "用户未登录");
        }
    }

    @Override
    public ZHResult<Void> deletePublicById(long publicId) {
        try {
            // A delete that removes no rows, such as one for an unknown id, returns 204018. A
            // thrown exception is logged and returns 204017.
            long deleteNum = InnerProvider.delete(PublicTable.CONTENT_URI, "public_id=?", new String[]{String.valueOf(publicId)});
            if (deleteNum <= 0) {
                return new ZHResult<>(204018, "订阅号删除信息失败");
            } else {
                return new ZHResult<>(null);
            }
        } catch (Exception e) {
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_PUBLIC_DELETE)
                    .content(" 订阅号删除信息异常 publicId =" + publicId).stack(e));
            return new ZHResult<>(204017, "订阅号删除信息异常");
        }
    }

    @Override
    public ZHResult<Void> deletePublicList(final List<Long> publicIdList) {
        // A null or empty list fails with 204019 before any statement is built.
        if (publicIdList == null || publicIdList.isEmpty()) {
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_PUBLIC_DELETE)
                    .content("批量删除订阅号列表失败：参数为空"));
            return new ZHResult<>(204019, "批量删除订阅号列表失败：参数为空");
        }
        StringBuilder sb = new StringBuilder();
        // One parameterised DELETE is built once and run for each id inside fastInsert's onBind.
        // The table name is written as the literal PublicTable rather than taken from the URI.
        sb.append("DELETE FROM ").append("PublicTable")
                .append(" WHERE ").append("public_id").append(" = ? ");
        InnerProvider.fastInsert(PublicTable.CONTENT_URI, sb.toString(), new ZhBaseInnerProvider.IFastInsert() {
            @Override
            public void onBind(SQLiteStatement statement) {
                for (int i = 0; i < publicIdList.size(); i++) {
                    long publicId = publicIdList.get(i);
                    // An id of 0 is skipped. Every other id, duplicates included, runs the
                    // statement once.
                    if (publicId == 0) {
                        continue;
                    }
                    statement.bindLong(1, publicId);
                    statement.execute();
                    // Bindings are cleared after each execute, so the next id starts from an empty
                    // statement.
                    statement.clearBindings();
                }
            }
        });
        // Success is returned once fastInsert returns; the number of rows each id removed is not
        // collected.
        return new ZHResult<>(null);
    }

    //==============================================本类提供的快捷工具=============================================//

    private ContentValues createContentValues(ZHPublic publicItem) {
        // A null item gives empty ContentValues instead of throwing.
        ContentValues contentValues = new ContentValues();
        if (publicItem != null) {
            contentValues.put("public_id", publicItem.getId());
            contentValues.put("public_name", publicItem.getName());
            contentValues.put("public_portrait_id", publicItem.getAvatarId());
            contentValues.put("public_description", publicItem.getDescription());
            contentValues.put("public_isreveive_message", publicItem.isReceiveMsg() ? 1 : 0);
            contentValues.put("public_is_attentive", publicItem.isFollowed() ? 1 : 0);
            contentValues.put("public_is_secret", publicItem.isSecret() ? 1 : 0);
            contentValues.put("public_is_welcome", publicItem.isWelcome() ? 1 : 0);
            contentValues.put("public_show_history", publicItem.isShowHistory() ? 1 : 0);
            contentValues.put("public_menu_content", publicItem.getMenuBlob());
            contentValues.put("public_intro", publicItem.getIntroduction());
            contentValues.put("public_is_receivemsgcontrol", publicItem.isReceiveMsgShown() ? 1 : 0);
            contentValues.put("public_is_msguntroublecontrol", publicItem.isDNDShown() ? 1 : 0);
            contentValues.put("public_is_untrouble", publicItem.isDND() ? 1 : 0);
            contentValues.put("public_is_attentivecontrol", publicItem.isFollowShown() ? 1 : 0);
            contentValues.put("public_sytem_top", publicItem.isSystemTop() ? 1 : 0);
            contentValues.put("public_can_favORforward", publicItem.isForwardControl() ? 1 : 0);
            // Fold is written inverted, with a folded account stored as 0, matching how
            // createPublic reads it back.
            contentValues.put("public_can_fold", publicItem.isFold() ? 0 : 1);
            // getMsgTimeLimit() must be non-null here, since its value() is what gets stored.
            contentValues.put("public_msg_time_limit", publicItem.getMsgTimeLimit().value());
        }
        return contentValues;
    }

    @Override
    public ZHResult<Void> insertZHPublic(ZHPublic publicItem) {
        try {
            // A result of 0 or below is logged and mapped to 204014, and any thrown exception is
            // mapped to 204013.
            long insertNum = InnerProvider.insert(PublicTable.CONTENT_URI, createContentValues(publicItem));
            if (insertNum <= 0) {
                ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_PUBLIC_INSERT)
                        .content(" 订阅号插入数据库失败"));
                return new ZHResult<>(204014, "订阅号数据库插入失败");
            } else {
                return new ZHResult<>(null);
            }
        } catch (Exception e) {
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_PUBLIC_INSERT)
                    .content(" 订阅号插入数据库异常").stack(e));
            return new ZHResult<>(204013, "订阅号数据库插入异常");
        }
    }

    @Override
    public ZHResult<Void> updateZHPublic(ZHPublic publicItem) {
        try {
            // Rows are matched on the item's id, and every column from createContentValues is
            // overwritten. Matching no row gives 204016, and a thrown exception gives 204015.
            long updateNum = InnerProvider.update(PublicTable.CONTENT_URI, createContentValues(publicItem),
                    "public_id=?",
                    new String[]{String.valueOf(publicItem.getId())});
            if (updateNum <= 0) {
                ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_PUBLIC_UPDATE)
                        .content("订阅号数据库更新失败"));
                return new ZHResult<>(204016, "订阅号数据库更新失败");
            } else {
                return new ZHResult<>(null);
            }
        } catch (Exception e) {
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_PUBLIC_UPDATE)
                    .content("订阅号更新失败，订阅号id是" + publicItem.getId()).stack(e));
            return new ZHResult<>(204015, "订阅号数据库更新异常");
        }
    }

    @Override
    public void sendMenuMsg(final long publicId, ZHPublicMenu publicMenuItem, ResultCallback<Void> callback) {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (zhUserZHResult.isSuc()) {
            // Only the menu item's key is sent. publicMenuItem must be non-null, since its key is
            // read for the call.
            PublicWorker.sendMenuMsg(zhUserZHResult.result().getId(), publicId, publicMenuItem.getKey(), callback);
        } else {
            callback.onFailed(204007, "用户未登录");
        }
    }

    @Override
    public ZHResult<Integer> getFollowPublicCount() {
        int publicCount = 0;
        ImSelection selection = new ImSelection(PublicTable.CONTENT_URI);
        try {
            // The selection has no condition, so this counts every row in the table, whatever its
            // follow flag.
            publicCount = selection.count();
        } catch (Exception e) {
            ZhLog.error(ErrBuilder.create(ErrorCode.PUBLIC_SUBTYPE_FETCH_FOLLOWED_PUBLIC_LIST)
                    .content("查询订阅号个数异常").stack(e));
            return new ZHResult<>(204020, "获取本地订阅号数异常");
        }
        return new ZHResult<>(Integer.valueOf(publicCount));
    }

    @Override
    public ZHResult<Void> setMsgTimeLimit(long publicId, int key) {
        // Reads the stored record first. A missing or unreadable account becomes 204005, whatever
        // code the lookup returned.
        ZHResult zhResult = queryPublicInfo(publicId);
        if (zhResult.isSuc()) {
            ZHPublic zhPublic = (ZHPublic) zhResult.result();
            // When the stored limit already equals key, nothing is written or published and
            // success is returned.
            if (zhPublic.getMsgTimeLimit().value() != key) {
                zhPublic.setMsgTimeLimit(key);
                ZHResult ret = updateZHPublic(zhPublic);
                // The changed object is published before the update result is checked, so
                // listeners receive it even when the write fails. The failure code and description
                // are then passed back to the caller.
                GodsEye.global().publish(GodsEye.possessOn(zhPublic));
                if (ret.isSuc()) {
                    return new ZHResult<>(null);
                }
                return new ZHResult<>(ret.code(), ret.description());
            }
            return new ZHResult<>(null);
        } else {
            return new ZHResult<>(204005, "订阅号信息查询失败");
        }
    }

    @Override
    public void onPublicUnFollow(long unFollowPublicId) {
        // The record is read before the delete so that the UN_FOLLOW event can carry its stored
        // fields.
        ZHResult<ZHPublic> result = queryPublicInfo(unFollowPublicId);
        ZHPublic zhPublic = null;
        if (result.isSuc()) {
            zhPublic = result.result();
        }

        // The delete result isn't checked, and the event below is published either way.
        deletePublicById(unFollowPublicId);

        PublicChangeEventList publicChangeEventList = new PublicChangeEventList();
        PublicChangeEvent event;
        if (zhPublic == null) {
            //数据库里面就没有该订阅号了，那就随便构建一个回调对象，携带了订阅号id就可以了，这里就直接new了
            zhPublic = new ZHPublic(unFollowPublicId);
        }
        // Whether it was read from the table or newly built, the object is marked unfollowed
        // before it is wrapped in the event.
        zhPublic.setFollow(false);
        event = new PublicChangeEvent(zhPublic, PublicChangeType.UN_FOLLOW);
        publicChangeEventList.add(event);
        GodsEye.global().publish(GodsEye.possessOn(publicChangeEventList));
    }

    /**
     * Casting to the type parameter T lets a checked Throwable be thrown without a throws clause.
     * The method never returns normally, and its RuntimeException return type lets callers write
     * throw rethrow$(...).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
