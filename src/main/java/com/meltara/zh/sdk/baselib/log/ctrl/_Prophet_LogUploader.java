/*
 * Routes AppStateEvent objects to LogUploader.onAppState. The single actor declares action id 0
 * with the Main watch mode, and its act method calls onAppState only for action 0. getActors hands
 * this actor to whatever consumes _Prophet implementations. @Keep stops code shrinking from
 * removing the class.
 */
package com.meltara.zh.sdk.baselib.log.ctrl;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.event.AppStateEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_LogUploader implements _Prophet {
  @Actor(
          handlers = {@ActionHandle(actionId = 0,handleName = "onAppState",mode= WatchMode.Main,paramTypes = {AppStateEvent.class})},
          type = AppStateEvent.class
  )
  private static final _Actor<LogUploader,AppStateEvent> actor0 = new _Actor<LogUploader,AppStateEvent> (){
    public int[] observedActions() {
      // The pair is the action id followed by the mode value, matching the actionId and mode in
      // the @Actor annotation above.
      return new int[] {0,WatchMode.Main.value()};
    }

    public void act(LogUploader instance,AppStateEvent $event, int action, Object[] parameters) {
      // Any action id other than 0 is ignored.
      switch (action) {
        case 0: {
          instance.onAppState($event);
        }
        break;
        default:
          break;
      }
    }

    public Class<?> observeType() {
      return AppStateEvent.class;
    }
  };

  public _Actor[] getActors() {
    return new _Actor[] {actor0};
  }
}
