/*
 * Routes eight observed types to handler methods on SessionServiceImpl. Each static _Actor reports
 * the type it observes through observeType. Its act forwards the observed object to one handler
 * only when the action id is 0, and ignores any other id and the action arguments. observedActions
 * gives the action id followed by WatchMode.Main's value, matching the mode in the @Actor
 * annotation above it, and getActors collects all eight actors for the framework.
 */
package com.meltara.zh.sdk.im.logic.black.service.session;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.event.MsgReceiveEvent;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.event.PublicChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;

import org.meltara.zhaohu.godseye.WatchMode;
import org.meltara.zhaohu.godseye._Actor;
import org.meltara.zhaohu.godseye._Prophet;
import org.meltara.zhaohu.godseye.annotation.ActionHandle;
import org.meltara.zhaohu.godseye.annotation.Actor;

@Keep
public final class _Prophet_SessionServiceImpl implements _Prophet {

    /**
     * ZHPublic updates go to onPublicInfoUpdate. The handleName in the annotation names the same
     * method the act body calls, so renaming one means renaming the other.
     */
    @Actor(type = ZHPublic.class, handlers = {@ActionHandle(actionId = 0, handleName = "onPublicInfoUpdate", paramTypes = {ZHPublic.class}, mode = WatchMode.Main)}) 
    private static final _Actor<SessionServiceImpl, ZHPublic> actor0 = new _Actor<SessionServiceImpl, ZHPublic>() 
    { 
        @Override
        public Class<?> observeType() {
            return ZHPublic.class;
        }
            
        // keen is the SessionServiceImpl that receives the call and obj is the observed ZHPublic;
        // actionArgs is not read because the handler takes only the object.
        @Override
        public void act(SessionServiceImpl keen, ZHPublic obj, int actionId, Object[] actionArgs) {
            if(actionId == 0){
                keen.onPublicInfoUpdate(obj);
            }
        }

        // A new two-element array is built on each call: index 0 holds action id 0 and index 1 the
        // Main mode value, the same pair the annotation declares.
        @Override
        public int[] observedActions() {
            return new int[]{ 0, WatchMode.Main.value()};
        }
            
    }; 

    /**
     * ZHUser updates go to onUserInfoUpdate, with the same action id 0 and Main mode as the other
     * actors.
     */
    @Actor(type = ZHUser.class, handlers = {@ActionHandle(actionId = 0, handleName = "onUserInfoUpdate", paramTypes = {ZHUser.class}, mode = WatchMode.Main)}) 
    private static final _Actor<SessionServiceImpl, ZHUser> actor1 = new _Actor<SessionServiceImpl, ZHUser>() 
    { 
        @Override
        public Class<?> observeType() {
            return ZHUser.class;
        }
            
        @Override
        public void act(SessionServiceImpl keen, ZHUser obj, int actionId, Object[] actionArgs) {
            // Any action id other than 0 leaves the user handler uncalled.
            if(actionId == 0){
                keen.onUserInfoUpdate(obj);
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{ 0, WatchMode.Main.value()};
        }
            
    }; 

    /**
     * Received-message events are sent to onMsgReceive; the parameter type MsgReceiveEvent must
     * match both the generic argument and observeType.
     */
    @Actor(type = MsgReceiveEvent.class, handlers = {@ActionHandle(actionId = 0, handleName = "onMsgReceive", paramTypes = {MsgReceiveEvent.class}, mode = WatchMode.Main)}) 
    private static final _Actor<SessionServiceImpl, MsgReceiveEvent> actor2 = new _Actor<SessionServiceImpl, MsgReceiveEvent>() 
    { 
        @Override
        public Class<?> observeType() {
            return MsgReceiveEvent.class;
        }
            
        @Override
        public void act(SessionServiceImpl keen, MsgReceiveEvent obj, int actionId, Object[] actionArgs) {
            if(actionId == 0){
                keen.onMsgReceive(obj);
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{ 0, WatchMode.Main.value()};
        }
            
    }; 

    /**
     * Changes to a single ZHMessage reach onMsgUpdate, on a route separate from the
     * MsgReceiveEvent one above.
     */
    @Actor(type = ZHMessage.class, handlers = {@ActionHandle(actionId = 0, handleName = "onMsgUpdate", paramTypes = {ZHMessage.class}, mode = WatchMode.Main)}) 
    private static final _Actor<SessionServiceImpl, ZHMessage> actor3 = new _Actor<SessionServiceImpl, ZHMessage>() 
    { 
        @Override
        public Class<?> observeType() {
            return ZHMessage.class;
        }
            
        @Override
        public void act(SessionServiceImpl keen, ZHMessage obj, int actionId, Object[] actionArgs) {
            if(actionId == 0){
                keen.onMsgUpdate(obj);
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{ 0, WatchMode.Main.value()};
        }
            
    }; 

    /**
     * LoginEvent objects are handed to onLogined in the Main mode.
     */
    @Actor(type = LoginEvent.class, handlers = {@ActionHandle(actionId = 0, handleName = "onLogined", paramTypes = {LoginEvent.class}, mode = WatchMode.Main)}) 
    private static final _Actor<SessionServiceImpl, LoginEvent> actor4 = new _Actor<SessionServiceImpl, LoginEvent>() 
    { 
        @Override
        public Class<?> observeType() {
            return LoginEvent.class;
        }
            
        @Override
        public void act(SessionServiceImpl keen, LoginEvent obj, int actionId, Object[] actionArgs) {
            if(actionId == 0){
                keen.onLogined(obj);
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{ 0, WatchMode.Main.value()};
        }
            
    }; 

    /**
     * A whole PublicChangeEventList reaches onPublicListChange in one call, rather than in one
     * call per change it holds.
     */
    @Actor(type = PublicChangeEventList.class, handlers = {@ActionHandle(actionId = 0, handleName = "onPublicListChange", paramTypes = {PublicChangeEventList.class}, mode = WatchMode.Main)}) 
    private static final _Actor<SessionServiceImpl, PublicChangeEventList> actor5 = new _Actor<SessionServiceImpl, PublicChangeEventList>() 
    { 
        @Override
        public Class<?> observeType() {
            return PublicChangeEventList.class;
        }
            
        @Override
        public void act(SessionServiceImpl keen, PublicChangeEventList obj, int actionId, Object[] actionArgs) {
            // obj is the list itself, so the handler sees every PublicChangeResult it collected.
            if(actionId == 0){
                keen.onPublicListChange(obj);
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{ 0, WatchMode.Main.value()};
        }
            
    }; 

    /**
     * GroupChangeEventList is routed like the public list, to onGroupListChange in one call.
     */
    @Actor(type = GroupChangeEventList.class, handlers = {@ActionHandle(actionId = 0, handleName = "onGroupListChange", paramTypes = {GroupChangeEventList.class}, mode = WatchMode.Main)}) 
    private static final _Actor<SessionServiceImpl, GroupChangeEventList> actor6 = new _Actor<SessionServiceImpl, GroupChangeEventList>() 
    { 
        @Override
        public Class<?> observeType() {
            return GroupChangeEventList.class;
        }
            
        // As in every actor, whether the handler is called depends only on actionId, not on the
        // observed object's contents.
        @Override
        public void act(SessionServiceImpl keen, GroupChangeEventList obj, int actionId, Object[] actionArgs) {
            if(actionId == 0){
                keen.onGroupListChange(obj);
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{ 0, WatchMode.Main.value()};
        }
            
    }; 

    /**
     * ZHGroup updates reach onGroupInfoUpdate; this actor comes first in the array that getActors
     * returns.
     */
    @Actor(type = ZHGroup.class, handlers = {@ActionHandle(actionId = 0, handleName = "onGroupInfoUpdate", paramTypes = {ZHGroup.class}, mode = WatchMode.Main)}) 
    private static final _Actor<SessionServiceImpl, ZHGroup> actor7 = new _Actor<SessionServiceImpl, ZHGroup>() 
    { 
        @Override
        public Class<?> observeType() {
            return ZHGroup.class;
        }
            
        @Override
        public void act(SessionServiceImpl keen, ZHGroup obj, int actionId, Object[] actionArgs) {
            if(actionId == 0){
                keen.onGroupInfoUpdate(obj);
            }
        }

        @Override
        public int[] observedActions() {
            return new int[]{ 0, WatchMode.Main.value()};
        }
            
    }; 

    /**
     * Builds a fresh array on each call holding all eight actors, from actor7 down to actor0. An
     * actor left out of this array is never handed to the framework by this class.
     */
    @Override
    public _Actor[] getActors() {
        return new _Actor[]{actor7, actor6, actor5, actor4, actor3, actor2, actor1, actor0};
    }
}
