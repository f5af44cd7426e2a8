/*
 * Connects ServiceInitEvent to UserManagerImpl.onServiceInit through a single static actor.
 * observeType names the event class, observedActions gives action id 0 with the Main watch mode,
 * and act calls the host only for action 0. getActors exposes that one actor in a new array on
 * each call.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.ServiceInitEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_UserManagerImpl implements _Prophet {

	@Actor(type = ServiceInitEvent.class, handlers =  @ActionHandle(paramTypes = ServiceInitEvent.class, actionId =  0, mode = WatchMode.Main, handleName = "onServiceInit"))
	private static final _Actor<UserManagerImpl, ServiceInitEvent> actor0 =  new _Actor<UserManagerImpl, ServiceInitEvent>(){
		@Override public Class<?> observeType() {return ServiceInitEvent.class;}
		@Override
		public void act(UserManagerImpl host, ServiceInitEvent event, int action, Object[] parms) {
			// Other action ids are ignored, and the extra parms array is never read.
			if(action == 0) {
				host.onServiceInit(event);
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
