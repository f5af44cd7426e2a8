/*
 * Keeps a process-wide map from user id to IUser. A background query of all users fills it in
 * bulk, and single ZHUser events patch it. The one instance subscribes through GodsEye to
 * successful-connect login events and to ZHUser objects: a login event clears the load-once flag
 * and reloads, and each ZHUser is stored directly. Every map access holds the instance lock, but
 * the bulk load releases it while its query runs.
 */
package com.meltara.zh.sdk.im.logic.white.cache;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.magi.task.impl.ZhTaskMaker;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

import java.util.HashMap;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * 用户信息缓存服务
 */
@Observer("UserCache")
public class UserCache {
  /**
   * Becomes true only after a successful bulk query; while it is true, initAllUserInfo returns
   * without clearing or reloading. refreshCache resets it so that a new login reloads the map.
   */
  private boolean hasRefresh = false;
  private HashMap<Long, IUser> mUserIdHash;                    //缓存已有map

  private UserCache(){
    mUserIdHash = new HashMap<>();
    GodsEye.global()
        .watch(GodsEye.focusOn(new LoginEvent(LoginStatus.CONNECT_SUCCESS)))
        .assignTo(this);
    GodsEye.global()
        .watch(GodsEye.focusOn(ZHUser.class))
        .assignTo(this);

    // A bulk load starts here only when getLoginUser succeeds; otherwise the first load waits for
    // a login event.
    if (ZHOpenSDK.getManager(SystemManager.class).getLoginUser().isSuc()){
      initAllUserInfo();
    }
  }

  private static volatile UserCache instance;
  /**
   * Double-checked locking: the volatile field lets threads that skip the synchronized block see
   * the fully built instance.
   */
  public static UserCache inst(){
    if (instance == null)
      synchronized (UserCache.class){
        if (instance == null)
          instance = new UserCache();
      }
    return instance;
  }

  @ActionToken(action = "*")
  void onLogged(LoginEvent event){
    refreshCache();
  }

  @ActionToken(action = "*")
  void onUserInfo(ZHUser info){
    putCache(info);
  }

  private synchronized void refreshCache(){
    ZLog.D("---------refreshCache - ALL");
    hasRefresh = false;
    initAllUserInfo();
  }

  private synchronized void putCache(IUser user){
    //更新本地map
    mUserIdHash.put(user.getId(), user);
  }

  /**
   * Returns null for an unknown id, and also after a bulk load has cleared the map and before it
   * refills it.
   */
  public synchronized IUser getUserById(long id){
    return mUserIdHash.get(id);
  }

  private void initAllUserInfo(){
    // The load runs as a background task and takes the cache lock only around map access, not
    // during the query, so putCache and refreshCache do not wait for the query.
    ZhTaskMaker.getInstance().submitDisposable(new ZhTaskMaker.Task<Void>() {
      @Override public Void work() {
        synchronized (UserCache.this){
          // Once one load has succeeded since the last login, later calls return here without reloading.
          if (hasRefresh){
            return null;
          }
          mUserIdHash.clear();
        }
        ZHResult<List<ZHUser>> rs = ZHClientWhite.service(UserService.class).queryAllUser();
        synchronized (UserCache.this){
          if (rs.isSuc()){
            for (ZHUser u: rs.result()){
              // Skips null entries and ids of zero or below. An id already present, such as one
              // put by a ZHUser event during the query or an earlier duplicate in the list, keeps
              // its existing entry.
              if (u != null && u.getId() > 0){
                IUser user = mUserIdHash.get(u.getId());
                if (user == null)
                  mUserIdHash.put(u.getId(), u);
              }
            }
            // A failed query leaves the map empty and the flag false, so the next call tries
            // again.
            hasRefresh = true;
          }
          ZLog.D("finished " + mUserIdHash.size());
          return null;
        }
      }
      @Override public void onError(Exception e) { }
    }).execute();
  }

}
