/*
 * Connects GodsEye deliveries to UserCache. Each of the two actors names the message type it
 * observes and the action id and Main watch mode it listens for. It then forwards a matching
 * message to the UserCache handler of the same name. getActors hands both actors to the library.
 */
package com.meltara.zh.sdk.im.logic.white.cache;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@SuppressWarnings("unchecked")
@Keep
public final class _Prophet_UserCache implements _Prophet {

  @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onLogged", mode = WatchMode.Main, paramTypes = LoginEvent.class), type = LoginEvent.class)
  private static final _Actor<UserCache, LoginEvent> loggedActor = new _Actor<UserCache, LoginEvent>() {
    @Override
    public void act(UserCache host, LoginEvent message, int actionId, Object[] extras) {
      // Only action id 0, the id declared in the annotation above, reaches onLogged; any other id
      // is dropped.
      if (actionId == 0){
        // onLogged is package-private, so this call compiles only while both classes are in the
        // same package.
        host.onLogged(message);
      }
    }

    @Override public int[] observedActions(){
      // Action id 0 followed by the Main mode value, matching the handler annotation.
      return new int[]{
          0
          ,WatchMode.Main.value()
      };
    }

    @Override
    public Class<?> observeType() { return LoginEvent.class; }
  };

  @Actor(handlers = @ActionHandle(actionId = 0, handleName = "onUserInfo", mode = WatchMode.Main, paramTypes = ZHUser.class), type = ZHUser.class)
  private static final _Actor<UserCache, ZHUser> userInfoActor = new _Actor<UserCache, ZHUser>() {
    @Override
    public void act(UserCache host, ZHUser message, int actionId, Object[] extras) {
      if (actionId == 0){
        host.onUserInfo(message);
      }
    }

    @Override public int[] observedActions(){
      return new int[]{
          0
          ,WatchMode.Main.value()
      };
    }

    @Override
    public Class<?> observeType() { return ZHUser.class; }
  };

  @Override
  public _Actor[] getActors() {
    return new _Actor[]{
      loggedActor,
      userInfoActor,
    };
  }
}
