/*
 * Routes four event types to handler methods on SystemManagerImpl: a ZHUser goes to onSelfInfo, a
 * LoginEvent to onLogged, an AppStateEvent to onAppState and a SystemNoticeEvent to onInit. Each
 * static actor reports the event class it watches through observeType. It lists the action id and
 * watch mode it accepts through observedActions. In act it forwards the event to the host only
 * when the action id is 0. The actors hold no per-host state, so this one set serves every
 * SystemManagerImpl, and getActors hands them all over together.
 */
package com.meltara.zh.sdk.im.logic.white;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.event.AppStateEvent;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.SystemNoticeEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_SystemManagerImpl implements _Prophet {

	/**
	 * The annotation records the same type, action id 0, Main mode and handler name that the
	 * anonymous class below hard-codes, so a change to one must be mirrored in the other.
	 */
	@Actor(type = ZHUser.class, handlers =  @ActionHandle(paramTypes = ZHUser.class, actionId =  0, mode = WatchMode.Main, handleName = "onSelfInfo"))
	private static final _Actor<SystemManagerImpl, ZHUser> actor0 =  new _Actor<SystemManagerImpl, ZHUser>(){
		@Override public Class<?> observeType() {return ZHUser.class;}
		@Override
		public void act(SystemManagerImpl host, ZHUser event, int action, Object[] parms) {
			// Any action other than 0 is dropped silently, and parms is unused because each
			// handler takes only the event.
			if(action == 0) {
				host.onSelfInfo(event);
			}
		}
		@Override
		public int[] observedActions() {
			// The array pairs action id 0 with the numeric value of WatchMode.Main, matching the
			// actionId and mode declared in the annotation above.
			return new int[]{0, WatchMode.Main.value()};
		}
	};

	@Actor(type = LoginEvent.class, handlers =  @ActionHandle(paramTypes = LoginEvent.class, actionId =  0, mode = WatchMode.Main, handleName = "onLogged"))
	private static final _Actor<SystemManagerImpl, LoginEvent> actor1 =  new _Actor<SystemManagerImpl, LoginEvent>(){
		@Override public Class<?> observeType() {return LoginEvent.class;}
		@Override
		public void act(SystemManagerImpl host, LoginEvent event, int action, Object[] parms) {
			if(action == 0) {
				host.onLogged(event);
			}
		}
		@Override
		public int[] observedActions() {
			return new int[]{0, WatchMode.Main.value()};
		}
	};

	@Actor(type = AppStateEvent.class, handlers =  @ActionHandle(paramTypes = AppStateEvent.class, actionId =  0, mode = WatchMode.Main, handleName = "onAppState"))
	private static final _Actor<SystemManagerImpl, AppStateEvent> actor2 =  new _Actor<SystemManagerImpl, AppStateEvent>(){
		@Override public Class<?> observeType() {return AppStateEvent.class;}
		@Override
		public void act(SystemManagerImpl host, AppStateEvent event, int action, Object[] parms) {
			if(action == 0) {
				host.onAppState(event);
			}
		}
		@Override
		public int[] observedActions() {
			return new int[]{0, WatchMode.Main.value()};
		}
	};

	@Actor(type = SystemNoticeEvent.class, handlers =  @ActionHandle(paramTypes = SystemNoticeEvent.class, actionId =  0, mode = WatchMode.Main, handleName = "onInit"))
	private static final _Actor<SystemManagerImpl, SystemNoticeEvent> actor3 =  new _Actor<SystemManagerImpl, SystemNoticeEvent>(){
		@Override public Class<?> observeType() {return SystemNoticeEvent.class;}
		@Override
		public void act(SystemManagerImpl host, SystemNoticeEvent event, int action, Object[] parms) {
			if(action == 0) {
				host.onInit(event);
			}
		}
		@Override
		public int[] observedActions() {
			return new int[]{0, WatchMode.Main.value()};
		}
	};

	@Override
	public _Actor[] getActors() {
		// Builds a new array on each call and lists the actors in the reverse of their declaration
		// order.
		return new _Actor[]{actor3, actor2, actor1, actor0};
	}
}
