/*
 * Follows the same single-actor pattern, with the nested UserManagerImpl.UserUpdateObv as host: a
 * ZHUser event with action id 0 is forwarded to its onUpdate, and any other action is ignored. The
 * actor keeps no state of its own, so the static instance is shared by all hosts, and getActors
 * returns it in a one-element array.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_UserUpdateObv implements _Prophet {

	@Actor(type = ZHUser.class, handlers =  @ActionHandle(paramTypes = ZHUser.class, actionId =  0, mode = WatchMode.Main, handleName = "onUpdate"))
	private static final _Actor<UserManagerImpl.UserUpdateObv, ZHUser> actor0 =  new _Actor<UserManagerImpl.UserUpdateObv, ZHUser>(){
		@Override public Class<?> observeType() {return ZHUser.class;}
		@Override
		public void act(UserManagerImpl.UserUpdateObv host, ZHUser event, int action, Object[] parms) {
			if(action == 0) {
				host.onUpdate(event);
			}
		}
		@Override
		public int[] observedActions() {
			return new int[]{0, WatchMode.Main.value()};
		}
	};

	@Override
	public _Actor[] getActors() {
		return new _Actor[]{actor0};
	}
}
