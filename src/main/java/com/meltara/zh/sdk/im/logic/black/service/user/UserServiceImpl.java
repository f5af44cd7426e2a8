/*
 * Keeps the local contact table in step with user data. Queries read rows through InnerProvider or
 * ImSelection and turn each cursor row into a ZHUser, while writes build ContentValues; all of
 * them return a ZHResult that carries a numeric code on failure. Calls to UserWorker (card
 * fetches, search, portrait and name changes, auto-reply) first look up the logged-in account, and
 * several of them swap the worker's failure code for a fixed one. The constructor hands
 * registration to ZHAspect, which registers the instance as the IUserHandler whose onInfo receives
 * UserDetail entries. refreshZHUserInfos runs only through LoginAuthAspect, using join point data
 * built once when the class loads.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.db.compact.ProviderSelection;
import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.lang.LocalStringUtils;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.LoginAuthAspect;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.model.ZHAccount;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.ContactTable;
import com.meltara.zh.sdk.im.logic.black.database.table.ImSelection;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.attachment.FileWorker;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IUserHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.data.SimpleUploadListener;
import com.meltara.zh.sdk.im.protocol.message.model.info.IEntityDetail;
import com.meltara.zh.sdk.im.protocol.message.model.info.UserDetail;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteStatement;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.meltara.zhaohu.godseye.GodsEye;

@ZHService
public class UserServiceImpl implements UserService, IUserHandler {

    public static final String TAG = "UserServiceImpl";

    private static Annotation loginAuthAnnotation;
    /**
     * Static join point descriptors built once in initJoinPoints. The constructor and
     * refreshZHUserInfos pass them to Factory.makeJP on every call.
     */
    private static JoinPoint.StaticPart initServicePoint;
    private static JoinPoint.StaticPart refreshInfosPoint;

    static {
        // Runs at class load, so both descriptors are set before the first constructor or
        // refreshZHUserInfos call reads them.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // The signature strings describe refreshZHUserInfos as taking List and ResultCallback
        // named ids and callback and returning void. This matches the getDeclaredMethod lookup in
        // refreshZHUserInfos.
        Factory factory = new Factory("UserServiceImpl.java", UserServiceImpl.class);
        initServicePoint = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.black.service.user.UserServiceImpl", "", "",
                        ""), 59);
        refreshInfosPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "refreshZHUserInfos",
                        "com.meltara.zh.sdk.im.logic.black.service.user.UserServiceImpl",
                        "java.util.List:com.meltara.zh.sdk.baselib.api.ResultCallback", "ids:callback", "", "void"), 283);
    }

    public UserServiceImpl() {
        try {
            // The constructor's only work is the aspect call. ZHAspect.aroundInitService gets an
            // InitServiceClosure and decides when initService runs through it.
            JoinPoint point = Factory.makeJP(initServicePoint, this, this);
            ZHAspect aspect = ZHAspect.aspectOf();
            // The order must match InitServiceClosure.run, which reads index 0 as the service and
            // index 1 as the join point.
            Object[] args = {this, point};
            // 经切面执行服务初始化
            aspect.aroundInitService(new InitServiceClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // rethrow never returns, so any Throwable from the aspect, checked or not, leaves the
            // constructor unwrapped. The outer throw only marks the end of the path for Java.
            throw rethrow(thrown);
        }
    }

    /**
     * Reached through InitServiceClosure.run. It registers this instance with ServiceRouter under
     * IUserHandler.
     */
    static final void initService(UserServiceImpl impl, JoinPoint point) {
        //注册消息处理器
        ServiceRouter.registerHandler(IUserHandler.class, impl);
    }


    @Override
    public void onInfo(IEntityDetail detail) {
        // detail must be a UserDetail, or this cast throws ClassCastException. The avatar update
        // above is fired whatever happens to the cached user below.
        UserDetail userDetail = (UserDetail) detail;

        //更新头像信息
        ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(userDetail.id,userDetail.avatarId, userDetail.avatarUrl);


        //拦截下消息，判断是否需要去刷新用户信息
        ZHResult<ZHUser> zhUserResult = queryZHUserById(userDetail.id);
        // The local lookup picks one of three branches: found, not found (205003 from
        // queryZHUserById), or any other failure such as the 205004 query exception.
        boolean needUpdateUser = false;
        if (zhUserResult.isSuc()) {
            // The cached user passes through GodsEye.possessOn before it is changed, and the same
            // object is later published.
            ZHUser user = (ZHUser) GodsEye.possessOn(zhUserResult.result());
            //刷新用户信息
            if (!TextUtils.isEmpty(userDetail.name) && !userDetail.name.equals(user.getName())) {
                // Only a non-empty pushed name that differs from the stored one leads to a write.
                // For example, stored "Li" with pushed "Lee" rewrites the row, while an empty
                // pushed name leaves "Li" in place.
                needUpdateUser = true;
                user.setName(userDetail.name);
            }
            if (needUpdateUser) {
                // Listeners are notified only after updateZHUser reports at least one changed row.
                if (updateZHUser(user).isSuc()) {
                    GodsEye.global().publish(user);
                }
            }
            // A positive pushed version that differs from the stored one fetches the full record
            // from the server. For example, stored 3 with pushed 4 fetches, and pushed 0 skips.
            // Any name change above has already been written by then. The empty callback means no
            // one waits for the result.
            if (userDetail.version > 0 && userDetail.version != user.getVersion()) {
                refreshZHUserInfo(String.valueOf(userDetail.id), 0, ResultCallback.EMPTY_CALLBACK);
            }

        } else if(zhUserResult.code() == 205003){//只对无用户信息
            // If the push has neither name nor avatar id, there is nothing to store, so the record
            // is fetched. Otherwise a minimal row with id, name and avatar id is inserted and
            // published without a server call.
            if (TextUtils.isEmpty(userDetail.avatarId) && TextUtils.isEmpty(userDetail.name)){
                refreshZHUserInfo(String.valueOf(userDetail.id), 0, ResultCallback.EMPTY_CALLBACK);
            } else {
                ZHUser user = new ZHUser(userDetail.id, userDetail.name, userDetail.avatarId);
                if (insertOrReplaceZHUser(user).isSuc()) {
                    GodsEye.global().publish(GodsEye.possessOn(user));
                }
            }
        } else{
            // Every other failure code, such as the 205004 query exception, falls back to a server
            // fetch.
            refreshZHUserInfo(String.valueOf(userDetail.id), 0, ResultCallback.EMPTY_CALLBACK);
        }
    }

    @Override
    public ZHResult<List<ZHUser>> queryAllUser() {
        // An empty table counts as failure -1, not as an empty list. A query exception is also -1,
        // with a different message.
        List<ZHUser> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // The null projection reads every column, which convertCursorToZHUser needs because it
            // requires each of its columns by name.
            cursor = InnerProvider.query(ContactTable.CONTENT_URI, null, null, null, null);
            convertCursorToList(list, cursor);
            if (list.size() > 0) {
                return new ZHResult<>(list);
            } else {
                return new ZHResult<>(-1, "本地不存在联系人信息");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFOES_BY_USERIDS).content("查询所有联系人信息异常").stack(e));
            return new ZHResult<>(-1, "查询本地所有联系人信息异常");
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<ZHUser> queryZHUserById(final long userId) {
        // Only the first matching row is read. 205003 means no row, and onInfo reacts to it by
        // inserting or fetching. 205004 covers any exception, including a missing column.
        ImSelection selection = new ImSelection(ContactTable.getContentUri())
                .addEquals("user_id", new Long[]{userId});
        Cursor cursor = null;
        ZHUser user = null;
        try {
            cursor = selection.query(null);
            if (cursor.moveToNext()) {
                user = convertCursorToZHUser(cursor);
            }

            if (null != user) {
                return new ZHResult<>(user);
            }else{
                return new ZHResult<>(205003, "不存在该用户");
            }
        } catch (final Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_USERID)
                    .content("查询所有联系人信息异常").stack(e));
            return new ZHResult<>(205004, "查询用户信息异常");
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<ZHUser> queryZHUserByOpenId(final String openId) {
        Cursor cursor = null;
        ZHUser user = null;
        // An open id is accepted only when it has exactly 32 characters. For example, a
        // 31-character id fails at once with 205026 and runs no query.
        if (TextUtils.isEmpty(openId) || (openId.length() != 32)) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_OPENID).content("通过openid查询联系人信息参数错误"));
            return new ZHResult<>(205026, "通过openid查询参数错误");
        }
        try {
            // Unlike the lookup by id, a miss here (205024) is also logged as an error.
            cursor = InnerProvider.query(ContactTable.CONTENT_URI, null, "open_id =?", new String[]{openId}, null);
            if (cursor.moveToNext()) {
                user = convertCursorToZHUser(cursor);
            }

            if (null != user) {
                return new ZHResult<>(user);
            }else{
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_OPENID).content("通过openid查询联系人用户不存在"));
                return new ZHResult<>(205024, "不存在该用户");
            }
        } catch (final Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFO_BY_OPENID)
                    .content("查询所有联系人信息异常").stack(e));
            return new ZHResult<>(205025, "查询用户信息异常");
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    @Override
    public void searchYSTUser(String keyword, int searchCount, ResultCallback<List<ZHUser>> callback) {
        // callback is called here without a null check, so it must not be null on any path.
        if (TextUtils.isEmpty(keyword)){
            callback.onFailed(205038, "刷新单个联系人信息参数错误参数错误");
            return;
        }
        // The search runs for the active account's user id. Without an active account it fails
        // with 205040 and UserWorker is never called.
        ZHResult<ZHAccount> zhAccountZHResult = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (!zhAccountZHResult.isSuc()){
            callback.onFailed(205040, "用户未登录");
            return;
        }
        long userId = zhAccountZHResult.result().getUserId();
        UserWorker.searchYSTUser(userId, keyword, searchCount, new ResultCallback<List<ZHUser>>() {
            @Override
            public void onSuccess(List<ZHUser> zhUsers) {
                callback.onSuccess(zhUsers);
            }

            @Override
            public void onFailed(int code, String errMsg) {
                // The worker's own code and message are dropped, and every worker failure reaches
                // the caller as 205039.
                callback.onFailed(205039, "获取联系人信息失败");
            }
        });
    }

    @Override
    public void refreshODCZHUserInfo(long userId, ResultCallback<ZHUser> callback) {
        // A non-positive id fails with 205024 before the account lookup. callback must be non-null
        // on every path.
        if (userId <= 0){
            callback.onFailed(205024, "刷新单个联系人信息参数错误参数错误");
            return;
        }
        ZHResult<ZHAccount> zhAccountZHResult = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (!zhAccountZHResult.isSuc()){
            callback.onFailed(205026, "用户未登录");
            return;
        }
        long login_user_id = zhAccountZHResult.result().getUserId();
        UserWorker.takeODCCard(login_user_id, userId, new ResultCallback<ZHUser>() {
            @Override
            public void onSuccess(ZHUser users) {
                callback.onSuccess(users);
            }

            @Override
            public void onFailed(int code, String errMsg) {
                // Every worker failure is reported as 205025, whatever code the worker gave.
                callback.onFailed(205025, "获取联系人信息失败");
            }
        });
    }

    @Override
    public void refreshZHUserInfo(String userId, long timeStamp, ResultCallback<ZHUser> callback) {
        // An empty id or "0" is rejected first. Unlike the sibling methods, every path here allows
        // a null callback.
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            if (callback != null){
                callback.onFailed(205024, "刷新单个联系人信息参数错误参数错误");
            }
            return;
        }
        //只接受9位、10位的用户ID或32位的openId
        if (userId.length() != 9 && userId.length() != 10
                && userId.length() != 32) {
            if (callback != null) {
                callback.onFailed(205024, "刷新单个联系人信息参数错误参数错误");
            }
            return;
        }
        ZHResult<ZHAccount> zhAccountZHResult = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (!zhAccountZHResult.isSuc()){
            if (callback != null) {
                callback.onFailed(205026, "用户未登录");
            }
            return;
        }
        long login_user_id = zhAccountZHResult.result().getUserId();
        final List<String> userIdsList = new ArrayList<>();
        // The single id is wrapped in a one-element list so the batch call takeManyCard can be
        // used. Only the first returned user is passed on.
        userIdsList.add(userId);
        UserWorker.takeManyCard(login_user_id,userIdsList, new ResultCallback<UserInfoReqResult>() {
            @Override
            public void onSuccess(UserInfoReqResult userListReqResult) {
                List<ZHUser> users = userListReqResult.getUsers();
                // If the server returns no users, the callback is failed with 205025.
                if (users != null && users.size() > 0) {
                    if (callback != null) {
                        callback.onSuccess(users.get(0));
                    }
                } else if (callback != null) {
                    callback.onFailed(205025, "获取联系人信息失败");
                }
            }

            @Override
            public void onFailed(int code, String errMsg) {
                // Worker failures are reported as 205025, the same code as an empty reply.
                if (callback != null) {
                    callback.onFailed(205025, "获取联系人信息失败");
                }
            }
        });
    }

    /**
     * Runs only through RefreshZHUserInfosClosure.run once LoginAuthAspect proceeds. The caller's
     * callback goes straight to takeManyCard, so worker results and codes arrive unchanged. The
     * callback must be non-null for the 205023 path.
     */
    static final void refreshZHUserInfosBody(UserServiceImpl impl, List<String> ids,
            ResultCallback<UserInfoReqResult> callback, JoinPoint point) {
        ZHResult<ZHAccount> zhAccountZHResult = ZHClientBlack.service(UserAccountService.class).getActiveUser();
        if (!zhAccountZHResult.isSuc()){
            callback.onFailed(205023, "用户未登录");
            return;
        }
        long login_user_id = zhAccountZHResult.result().getUserId();
        UserWorker.takeManyCard(login_user_id,ids, callback);
    }

    /**
     * The join point records ids and callback as arguments. The args array follows the order
     * RefreshZHUserInfosClosure.run unpacks: service, ids, callback, join point.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshZHUserInfos(final List<String> ids, final ResultCallback<UserInfoReqResult> callback) {
        try {
            JoinPoint point = Factory.makeJP(refreshInfosPoint, this, this, ids, callback);
            LoginAuthAspect aspect = LoginAuthAspect.aspectOf();
            Object[] args = {this, ids, callback, point};
            ProceedingJoinPoint proceedingPoint = new RefreshZHUserInfosClosure(args).linkClosureAndJoinPoint(69648);
            // The aspect receives this method's own @LoginAuth, which requires
            // LoginStatus.CONNECT_SUCCESS. Reflection runs only while the static cache is still
            // null.
            Annotation annotation = loginAuthAnnotation;
            if (annotation == null) {
                annotation = UserServiceImpl.class
                        .getDeclaredMethod("refreshZHUserInfos", List.class, ResultCallback.class)
                        .getAnnotation(LoginAuth.class);
                loginAuthAnnotation = annotation;
            }
            // 经登录状态切面校验后执行
            aspect.aroundInvoke(proceedingPoint, (LoginAuth) annotation);
        } catch (Throwable thrown) {
            // Checked exceptions from the aspect or from getDeclaredMethod, such as
            // NoSuchMethodException, leave unwrapped through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the values for the general user record. It has no remark, msgSet, version, relation
     * or realName keys, so writes that use it carry none of those columns. getGender() must not be
     * null, because its value is read directly.
     */
    private ContentValues createContentValues(ZHUser info) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.getId());
        values.put("rcs_name", info.getName());
        values.put("nick_name", info.getNickName());
        values.put("open_id", info.getOpenId());
        values.put("rcs_avatar", info.getAvatarId());
        values.put("department", info.getDepartment());
        values.put("email", info.getEmail());
        values.put("extsysid", info.getExtSysId());
        values.put("officetel", info.getOfficeTel());
        values.put("mobilenumber", info.getMobileNumber());
        values.put("gender", info.getGender().getValue());
        values.put("detail_url", info.getDetailUrl());

        return values;
    }

    /**
     * Builds the values for a friend row. relation is added only when set, and avatar id and
     * detail URL only when non-empty, so those keys are left out rather than stored empty.
     */
    private ContentValues createFriendValues(final ZHUser friend) {
        ContentValues values = new ContentValues();
        values.put("user_id", friend.getId());
        values.put("open_id", friend.getOpenId());
        values.put("rcs_name", friend.getName());
        values.put("nick_name", friend.getNickName());
        values.put("remark", friend.getRemark());
        values.put("msgSet", friend.getMsgSet());
        values.put("version", friend.getVersion());
        if (friend.getRelation() != null) {
            values.put("relation", friend.getRelation().value());
        }
        values.put("realName", friend.getRealName());
        if (!TextUtils.isEmpty(friend.getAvatarId())){
            values.put("rcs_avatar", friend.getAvatarId());
        }
        if (!TextUtils.isEmpty(friend.getDetailUrl())){
            values.put("detail_url", friend.getDetailUrl());
        }
        return values;
    }

    @Override
    public ZHResult<Void> updateZHUser(ZHUser user) {
        // Matches by user_id only. Zero changed rows, for example when no row has that id, gives
        // 205008, and any exception gives 205009.
        String whereClauses = "user_id =? ";
        String[] whereArgs = new String[]{String.valueOf(user.getId())};
        ContentValues values = createContentValues(user);
        try {
            int flag = InnerProvider.update(ContactTable.CONTENT_URI, values, whereClauses, whereArgs);
            if (flag > 0) {
                return new ZHResult<>(null);
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_UPDATE)
                        .content("更新联系人信息异常， userid = " + user.getId()+",name =" + user.getName() + ", avatarId =" + user.getAvatarId()));
                return new ZHResult<>(205008, "更新联系人信息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_UPDATE).content(
                    "更新联系人信息异常， userid = " + user.getId()+",name =" + user.getName() + ", avatarId =" + user.getAvatarId()).stack(e));
            return new ZHResult<>(205009, "更新联系人信息异常");
        }
    }


    @Override
    public ZHResult<Void> insertOrReplaceZHUser(ZHUser user) {

        // Writes the general value set. A non-positive result from InnerProvider gives 205010, and
        // an exception gives 205011.
        ContentValues values = createContentValues(user);
        try {
            if(InnerProvider.insertOrReplace(ContactTable.CONTENT_URI, values) > 0){
                    return new ZHResult<>(null);
            }else{
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_INSERT)
                        .content("插入联系人信息失败，" + "userId = " + user.getId()+",name =" + user.getName() + ", avatarId =" + user.getAvatarId()));
                return new ZHResult<>(205010, "插入联系人信息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_INSERT).content(
                    "插入联系人信息异常，" + "userId = " + user.getId()+",name =" + user.getName() + ", avatarId =" + user.getAvatarId())
                    .stack(e));
            return new ZHResult<>(205011, "插入联系人信息异常");
        }
    }

    @Override
    public ZHResult<Void> insertOrReplaceFriendInfo(final ZHUser user) {
        // Goes through an ImSelection on the contact URI with the friend value set. A non-positive
        // result gives 205121, and an exception gives 205122.
        ProviderSelection<ImSelection> selection = new ImSelection(ContactTable.getContentUri());

        ContentValues values = createFriendValues(user);
        try {
            if(selection.insertOrReplace(values) > 0){
                return new ZHResult<>(null);
            }else{
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_INSERT)
                        .content("插入好友信息失败，" + "userId = " + user.getId()+",name =" + user.getName()));
                return new ZHResult<>(205121, "插入好友信息失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_INSERT).content(
                    "插入好友信息异常，" + "userId = " + user.getId()+",name =" + user.getName())
                    .stack(e));
            return new ZHResult<>(205122, "插入好友信息异常");
        }
    }

    @Override
    public ZHResult<Void> updateRelation(long userId, UserRelation relation) {
        // Writes only the relation column of the row with this user_id. relation must not be null,
        // because value() is read before the try. Zero changed rows gives 205131.
        ImSelection selection = new ImSelection(ContactTable.getContentUri())
                .addEquals("user_id", new Long[]{userId});
        ContentValues values = new ContentValues();
        values.put("relation", relation.value());
        try {
            int flag = selection.update(values);
            if (flag <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("更新好友关系失败，userId=" + userId));
                return new ZHResult<>(205131, "更新好友关系失败");
            }
        }catch (Exception e){
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("更新好友关系异常，userId=" + userId).stack(e));
            return new ZHResult<>(205132, "更新好友关系异常");
        }
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> updateRemark(long userId, String remark) {
        // Follows the same pattern for remark. Zero changed rows gives 205141 and an exception
        // gives 205142.
        ImSelection selection = new ImSelection(ContactTable.getContentUri())
                .addEquals("user_id", new Long[]{userId});
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        try {
            int flag = selection.update(values);
            if (flag <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("更新好友备注失败，userId=" + userId));
                return new ZHResult<>(205141, "更新好友备注失败");
            }
        }catch (Exception e){
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("更新好友备注异常，userId=" + userId).stack(e));
            return new ZHResult<>(205142, "更新好友备注异常");
        }
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Void> updateMsgSet(long userId, int msgSet) {
        // Follows the same pattern for msgSet, with codes 205151 and 205152.
        ImSelection selection = new ImSelection(ContactTable.getContentUri())
                .addEquals("user_id", new Long[]{userId});
        ContentValues values = new ContentValues();
        values.put("msgSet", msgSet);
        try {
            int flag = selection.update(values);
            if (flag <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("更新好友消息设置失败，userId=" + userId));
                return new ZHResult<>(205151, "更新好友消息设置失败");
            }
        }catch (Exception e){
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("更新好友消息设置异常，userId=" + userId).stack(e));
            return new ZHResult<>(205152, "更新好友消息设置异常");
        }
        return new ZHResult<>(null);
    }

    @Override
    public ZHResult<Map<Long, ZHUser>> getUserMapByIds(List<Long> userIds) {
        // A null list fails with -1 before any query. Rows are keyed by user_id, and an empty map,
        // for example when none of the ids are stored, is failure 205012 rather than an empty
        // success.
        if (userIds == null) {
            return new ZHResult<>(-1, "userIds list is null");
        }
        Map<Long, ZHUser> userMap = new HashMap<>();

        ImSelection selection = new ImSelection(ContactTable.CONTENT_URI)
                .addEquals("user_id", userIds.toArray());
        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            convertCursorToMap(userMap, cursor);
            if (userMap.size() > 0) {
                return new ZHResult<>(userMap);
            } else {
                return new ZHResult<>(205012, "获取联系人失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFOES_BY_USERIDS).content("获取联系人Map发生异常，" + userIds).stack(e));
            return new ZHResult<>(205013, "获取联系人map异常");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public ZHResult<Map<String, ZHUser>> getUserMapByOpenIds(List<String> openIds){
        // Follows the same flow as getUserMapByIds, keyed by open_id, with codes 205030 for an
        // empty map and 205031 for an exception.
        if (openIds == null) {
            return new ZHResult<>(-1, "openIds list is null");
        }
        Map<String, ZHUser> userMap = new HashMap<>();

        ImSelection selection = new ImSelection(ContactTable.CONTENT_URI)
                .addEquals("open_id", openIds.toArray());
        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            convertCursorToOpenIdMap(userMap, cursor);
            if (userMap.size() > 0) {
                return new ZHResult<>(userMap);
            } else {
                return new ZHResult<>(205030, "获取联系人失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFOES_BY_OPENIDS).content("获取联系人Map发生异常，" + openIds).stack(e));
            return new ZHResult<>(205031, "获取联系人map异常");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public ZHResult<Void> insertZHUserList(final List<ZHUser> userList) {
        // The column order in this statement fixes the bind indexes below, from 1 for user_id to
        // 12 for detail_url.
        String  sql = "INSERT INTO rcs_contact (user_id, open_id, rcs_name, rcs_avatar, department, mobilenumber, "
                + "officetel, gender, extsysid, email, nick_name, detail_url) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        InnerProvider.fastInsert(ContactTable.CONTENT_URI, sql, new ZhBaseInnerProvider.IFastInsert() {

            @Override
            public void onBind(SQLiteStatement sqLiteStatement) {

                // Each user is bound, executed and cleared on the same compiled statement. Null
                // text becomes "" through nullToEmpty, so those columns store empty strings rather
                // than NULL. Gender is bound as its numeric value in text form.
                int size = userList.size();
                for (int i = 0; i < size; i++) {
                    sqLiteStatement.bindLong(1, userList.get(i).getId());
                    sqLiteStatement.bindString(2, LocalStringUtils.nullToEmpty(userList.get(i).getOpenId()));
                    sqLiteStatement.bindString(3, LocalStringUtils.nullToEmpty(userList.get(i).getName()));
                    sqLiteStatement.bindString(4, LocalStringUtils.nullToEmpty(userList.get(i).getAvatarId()));
                    sqLiteStatement.bindString(5, LocalStringUtils.nullToEmpty(userList.get(i).getDepartment()));
                    sqLiteStatement.bindString(6, LocalStringUtils.nullToEmpty(userList.get(i).getMobileNumber()));
                    sqLiteStatement.bindString(7, LocalStringUtils.nullToEmpty(userList.get(i).getOfficeTel()));
                    sqLiteStatement.bindString(8, String.valueOf(userList.get(i).getGender().getValue()));
                    sqLiteStatement.bindString(9, LocalStringUtils.nullToEmpty(userList.get(i).getExtSysId()));
                    sqLiteStatement.bindString(10, LocalStringUtils.nullToEmpty(userList.get(i).getEmail()));
                    sqLiteStatement.bindString(11, LocalStringUtils.nullToEmpty(userList.get(i).getNickName()));
                    sqLiteStatement.bindString(12, LocalStringUtils.nullToEmpty(userList.get(i).getDetailUrl()));
                    sqLiteStatement.execute();
                    sqLiteStatement.clearBindings();
                }
            }
        });

        // Success is returned as soon as fastInsert comes back.
        return new ZHResult<>(null);
    }

    /**
     * Reads only the current row, so the cursor must already be positioned on a row.
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, and the
     * callers' catch blocks turn that into their error results.
     */
    private ZHUser convertCursorToZHUser(Cursor cursor) {
        ZHUser user = new ZHUser();
        user.setId(cursor.getLong(cursor.getColumnIndexOrThrow("user_id")));
        user.setOpenId(cursor.getString(cursor.getColumnIndexOrThrow("open_id")));
        user.setName(cursor.getString(cursor.getColumnIndexOrThrow("rcs_name")));
        user.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nick_name")));
        user.setAvatarId(cursor.getString(cursor.getColumnIndexOrThrow("rcs_avatar")));
        user.setMobileNumber(cursor.getString(cursor.getColumnIndexOrThrow("mobilenumber")));
        user.setOfficeTel(cursor.getString(cursor.getColumnIndexOrThrow("officetel")));
        user.setGender(cursor.getInt(cursor.getColumnIndexOrThrow("gender")));
        user.setExtSysId(cursor.getString(cursor.getColumnIndexOrThrow("extsysid")));
        user.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
        user.setDepartment(cursor.getString(cursor.getColumnIndexOrThrow("department")));
        user.setDetailUrl(cursor.getString(cursor.getColumnIndexOrThrow("detail_url")));
        user.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
        user.setRealName(cursor.getString(cursor.getColumnIndexOrThrow("realName")));
        user.setMsgSet(cursor.getInt(cursor.getColumnIndexOrThrow("msgSet")));
        user.setRelation(UserRelation.typeOfVal(cursor.getInt(cursor.getColumnIndexOrThrow("relation"))));
        user.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));

        return user;
    }

    /**
     * Rows with a duplicate user_id collapse, and the last row read wins.
     */
    private void convertCursorToMap(Map<Long, ZHUser> userMap, Cursor cursor) {
        while (cursor.moveToNext()) {
            ZHUser user = convertCursorToZHUser(cursor);
            userMap.put(user.getId(), user);
        }
    }

    /**
     * Rows are keyed by open_id. Rows with a null open_id share the single null key that HashMap
     * allows, so only the last of them remains.
     */
    private void convertCursorToOpenIdMap(Map<String, ZHUser> userMap, Cursor cursor) {
        while (cursor.moveToNext()) {
            ZHUser user = convertCursorToZHUser(cursor);
            userMap.put(user.getOpenId(), user);
        }
    }

    /**
     * Keeps every row in cursor order, duplicates included.
     */
    private void convertCursorToList(List<ZHUser> list, Cursor cursor) {
        while (cursor.moveToNext()) {
            ZHUser user = convertCursorToZHUser(cursor);
            list.add(user);
        }
    }

    @Override
    public ZHResult<List<ZHUser>> getContactsByOpenIds(List<String> openIds) {
        List<ZHUser> list = new ArrayList<>();

        // Builds the IN list by hand. sqlEscapeString quotes each id and doubles embedded single
        // quotes, and a null id becomes NULL, so ["a'b", null] gives ('a''b',NULL). A NULL entry
        // never matches a row under SQL comparison. openIds must not be null, because this loop
        // runs outside the try.
        StringBuilder sb = new StringBuilder("(");
        boolean isFirst = true;
        for(String openId : openIds){
            if(!isFirst){
                sb.append(",");
            }
            sb.append(openId == null ? "NULL" : DatabaseUtils.sqlEscapeString(openId));
            isFirst = false;
        }
        // append(")") closes the list in place, and the builder is then turned into a string by
        // concatenation.
        String sql = "SELECT * FROM rcs_contact WHERE open_id IN " + sb.append(")");
        Cursor cursor = null;
        try {
            cursor = InnerProvider.rawQuery(ContactTable.CONTENT_URI, sql);
            convertCursorToList(list, cursor);
            if (list.size() > 0) {
                return new ZHResult<>(list);
            } else {
                return new ZHResult<>(205027, "获取联系人无结果");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFOES_BY_OPENIDS).content("获取联系人Map发生异常，" + openIds).stack(e));
            return new ZHResult<>(205029, "获取联系人map异常");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public ZHResult<Map<Long, ZHUser>> queryByUserIds(Collection<Long> userIds) {
        // Works like getUserMapByIds but accepts any Collection, such as a Set, with codes 205014
        // for an empty map and 205015 for an exception.
        if (userIds == null) {
            return new ZHResult<>(-1, "userIds set is null");
        }

        Map<Long, ZHUser> userMap = new HashMap<>();
        ImSelection selection = new ImSelection(ContactTable.CONTENT_URI)
                .addEquals("user_id", userIds.toArray());
        Cursor cursor = null;
        try {
            cursor = selection.query(null);
            while (cursor.moveToNext()) {
                ZHUser user = convertCursorToZHUser(cursor);
                userMap.put(user.getId(), user);
            }
            if (userMap.size() > 0) {
                return new ZHResult<>(userMap);
            } else {
                return new ZHResult<>(205014, "获取联系人失败");
            }
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.USER_SUBTYPE_FETCH_USER_INFOES_BY_USERIDS).content("获取联系人Map发生异常，" + userIds).stack(e));
            return new ZHResult<>(205015, "获取联系人map异常");
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public void updateSelfPortrait(String localPath, final ResultCallback<Void> callback) {
        // The file id is generated before the file check. A missing or zero-length file fails with
        // 208043, and nothing is uploaded.
        String fileId = MsgUtil.getFileId(ZHClientBlack.getAppContext(), "_PORTRAIT");
        final File file = new File(localPath);
        if (!file.exists() || file.length() <= 0) {
            if (callback != null) {
                callback.onFailed(208043, "上传失败,文件不存在");
            }
            return;
        }
        FileWorker.uploadFile(fileId, file.length(), localPath, new SimpleUploadListener() {

            @Override
            public void onUploadFailed(String fileId, long fileSize) {
                if (callback != null){
                    callback.onFailed(208042, "上传失败");
                }
            }

            @Override
            public void onUploadSuccess(
                    String fileId, long fileSize, String fileUrl, String fileKey) {
                // The login user is looked up only after the upload succeeds. If no one is logged
                // in by then, the result is 203666 even though the file was already uploaded.
                Result<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
                if (loginUser.isSuc()) {
                    // callback, which may be null, is passed unchanged to
                    // UserWorker.updateSelfPortrait along with the upload details.
                    final ResultCallback<Void> updateSelfPortraitResult = callback;
                    UserWorker.updateSelfPortrait(
                            loginUser.result().getId(),
                            fileId,
                            fileSize,
                            fileUrl,
                            fileKey,
                            updateSelfPortraitResult);
                } else {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                            .content("用户未登录"));
                    if (callback != null) {
                        callback.onFailed(203666, "用户未登录");
                    }
                }
            }
        });
    }

    @Override
    public void updateSelfName(String name, ResultCallback<Void> callback) {
        // name is not checked here. It goes to UserWorker as given, together with the logged-in
        // user's id.
        Result<ZHUser> loginUser = ZHClientBlack.service(SystemService.class).getLoginZHUser();
        if (loginUser.isSuc()){
            UserWorker.updateSelfName(loginUser.result().getId(), name, callback);
        } else{
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.BASIC_SUBTYPE_GET_LOGIN_USER)
                    .content("用户未登录"));
            if (callback != null){
                callback.onFailed(203666, "用户未登录");
            }
        }
    }

    @Override
    public void getAutoReplyStatus(long userId, final ResultCallback<Boolean> callback) {
        // A non-positive id fails with 205034 without a null check on callback, although the
        // worker paths below do check it.
        if (userId <=0){
            callback.onFailed(205034, "用户未登录");
            return;
        }
        UserWorker.getAutoReplyStatus(userId, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                if (null != callback){
                    // Only the value 1 means enabled, so 0, 2 or any other integer maps to false.
                    // A null Integer would throw on unboxing.
                    callback.onSuccess(data == 1);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (null != callback){
                    callback.onFailed(205036, "获取失败");
                }
            }
        });
    }

    @Override
    public void setAutoReplyStatus(long userId, boolean status, ResultCallback<Void> callback) {
        if (userId <=0){
            callback.onFailed(205035, "用户未登录");
            return;
        }
        // true is sent as 1 and false as 0, which matches how getAutoReplyStatus reads 1 as
        // enabled.
        int s = status ? 1 : 0;
        UserWorker.setAutoReplyStatus(userId, s, callback);
    }

    @Override
    public ZHResult<List<ZHUser>> queryFriendList(Byte[] relation, int offset, int count) {
        ImSelection selection = new ImSelection(ContactTable.getContentUri());
        // Given relation codes select exactly those values. A null or empty array selects rows
        // whose relation is greater than UserRelation.DEFAULT.
        if (relation != null && relation.length > 0) {
            selection.addEquals("relation", relation);
        } else {
            selection.addGreaterThan("relation", UserRelation.DEFAULT.value());
        }
        // count and offset page the result. For example, count 20 with offset 40 skips 40 rows and
        // returns up to the next 20.
        selection.limit(count).offset(offset);

        Cursor cursor = null;
        ArrayList<ZHUser> userList = null;
        try {
            cursor = selection.query(null);
            userList = new ArrayList<>();
            convertCursorToList(userList, cursor);
            // Unlike the other list queries, an empty page here is a success with an empty list.
            return new ZHResult<>(userList);
        } catch (Exception e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND).content("查询好友列表数据库异常").stack(e));
            return new ZHResult<>(205111, "查询好友列表数据库异常");
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Rethrows any Throwable without wrapping it. The cast to T is unchecked and erased, so
     * checked exceptions pass through methods that do not declare them. The RuntimeException
     * return type only lets callers write throw rethrow(...), and the method never returns
     * normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
