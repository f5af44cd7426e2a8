/*
 * Registers the LoginEvent handler of OfflineMsgAssist with the GodsEye event library. One actor
 * observes LoginEvent and, for action id 0, calls onLoginFail on the observing instance.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.offlinemsg;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
final public class _Prophet_OfflineMsgAssist implements _Prophet {

	@Actor(
			type = LoginEvent.class,
			handlers = @ActionHandle(actionId = 0, handleName = "onLoginFail", paramTypes = LoginEvent.class, mode = WatchMode.Main)
	)
	final private static _Actor<OfflineMsgAssist, LoginEvent> actor0 = new _Actor<OfflineMsgAssist, LoginEvent>() {

		@Override
		public Class<?> observeType() {
			return LoginEvent.class;
		}

		@Override
		public void act(OfflineMsgAssist _prophetX, LoginEvent event, int actionId, Object[] _extras) {
			if (actionId == 0) {
				_prophetX.onLoginFail(event);
			}
		}

		@Override
		public int[] observedActions() {
			// Returns action id 0 followed by the value of WatchMode.Main, matching the annotation
			// above.
			return new int[]{0, WatchMode.Main.value()};
		}
	};

	@Override
	public _Actor[] getActors() {
		// The only actor, so LoginEvent is the only type routed to OfflineMsgAssist here.
		return new _Actor[]{actor0};
	}

}
