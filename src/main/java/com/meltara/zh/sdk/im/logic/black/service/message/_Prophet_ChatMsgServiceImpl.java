/*
 * Binds two events to ChatMsgServiceImpl: an InnerNotifyEvent goes to onGroupNotify and a
 * FriendApplyEvent to onFriendApply. Each binding is a static _Actor that names the event type it
 * observes and lists the action number and watch mode it wants. When act is called with action 0,
 * the actor calls the handler. getActors hands both actors to the caller.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_ChatMsgServiceImpl implements _Prophet {
    /**
     * observedActions below repeats the action number and mode this annotation declares.
     */
    @Actor(type = InnerNotifyEvent.class,
            handlers = @ActionHandle(actionId = 0,handleName = "onGroupNotify",mode =
                    WatchMode.Main,
                    paramTypes = InnerNotifyEvent.class))
    private static final _Actor<ChatMsgServiceImpl,InnerNotifyEvent> actor0 =
            new _Actor<ChatMsgServiceImpl,InnerNotifyEvent>() {
                @Override
                public Class<?> observeType() {
                    return InnerNotifyEvent.class;
                }

                @Override
                public void act(ChatMsgServiceImpl ChatMsgServiceImpl,InnerNotifyEvent event,
                        int i,Object[] objects) {
                    // Any other action number is ignored, so no other action on the event reaches
                    // the service.
                    if(i == 0) {
                        ChatMsgServiceImpl.onGroupNotify(event);
                    }
                }

                @Override
                public int[] observedActions() {
                    // Pairs action number 0 with the value of WatchMode.Main, the same pair the
                    // annotation declares.
                    return new int[] { 0,WatchMode.Main.value() };
                }
            };
    @Actor(type = FriendApplyEvent.class,
            handlers = @ActionHandle(actionId = 0,handleName = "onFriendApply",mode = WatchMode.Main,
                    paramTypes = FriendApplyEvent.class))
    private static final _Actor<ChatMsgServiceImpl,FriendApplyEvent> actor1 =
            new _Actor<ChatMsgServiceImpl,FriendApplyEvent>() {
                @Override
                public Class<?> observeType() {
                    return FriendApplyEvent.class;
                }

                @Override
                public void act(ChatMsgServiceImpl ChatMsgServiceImpl,FriendApplyEvent event,
                        int i,Object[] objects) {
                    if(i == 0) {
                        // Handler runs with the event object only; the extra argument array is not
                        // passed on.
                        ChatMsgServiceImpl.onFriendApply(event);
                    }
                }

                @Override
                public int[] observedActions() {
                    return new int[] { 0,WatchMode.Main.value() };
                }
            };

    public _Prophet_ChatMsgServiceImpl() {
    }

    @Override
    public _Actor[] getActors() {
        // A new array on each call, with actor1 listed before actor0.
        return new _Actor[] { actor1,actor0 };
    }
}
