/*
 * Adapts ZHSession to the observation layer. newShadow wraps a real session, the soul, in a
 * ZHSession subclass. That subclass reports each annotated mutating or parceling call to a _Proxy
 * before passing the call on, while reads go straight to the soul with no report. Each @Action
 * number on an override is also the slot in actionMethods that holds the matching reflected
 * ZHSession method, filled once in the static initializer, so the two must stay in step. getId
 * keys an observed session by its target id.
 */
package com.meltara.zh.sdk.im.logic.black.service.api.model;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ZHSession implements _Angel {
    // Indexed by action id; slot 0 is unused.
    private static final Method[] actionMethods;
    /**
     * Subclassing ZHSession lets the shadow stand wherever a ZHSession is expected. When soul is
     * null, every call falls back to the shadow's own inherited ZHSession state, so such a shadow
     * acts as a plain session that still reports its actions.
     */
    private static class _InnerShadow extends ZHSession implements _Shadow {
        /**
         * Target of every delegated call; it may be null, which selects the super fallbacks below.
         */
        private final ZHSession soul;
        /**
         * Receives onAction for each annotated call. It is dereferenced without a check, so it
         * must be non-null or every action method throws NullPointerException.
         */
        private final _Proxy proxy;

        _InnerShadow(ZHSession soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return ZHSession.class;
        }

        @Override
        public Object getSoul() {
            return this.soul;
        }

        @Override
        public _Proxy getProxy() {
            return this.proxy;
        }

        @Override
        public long getTargetId() {
            if (soul != null) return soul.getTargetId();
            else return super.getTargetId();
        }
        @Override
        public String getName() {
            if (soul != null) return soul.getName();
            else return super.getName();
        }
        @Override
        public String getDraftMsgId() {
            if (soul != null) return soul.getDraftMsgId();
            else return super.getDraftMsgId();
        }
        @Override
        public long getDraftMsgTime() {
            if (soul != null) return soul.getDraftMsgTime();
            else return super.getDraftMsgTime();
        }
        @Override
        public MsgActorType getTargetType() {
            if (soul != null) return soul.getTargetType();
            else return super.getTargetType();
        }
        @Override
        public String getDraftMsgSummary() {
            if (soul != null) return soul.getDraftMsgSummary();
            else return super.getDraftMsgSummary();
        }
        @Override
        public int getUnreadCount() {
            if (soul != null) return soul.getUnreadCount();
            else return super.getUnreadCount();
        }
        @Override
        public String getTag() {
            if (soul != null) return soul.getTag();
            else return super.getTag();
        }
        @Override
        public MsgStatus getLastMsgStatus() {
            if (soul != null) return soul.getLastMsgStatus();
            else return super.getLastMsgStatus();
        }
        @Override
        public String getLastMsgSummary() {
            if (soul != null) return soul.getLastMsgSummary();
            else return super.getLastMsgSummary();
        }
        @Override
        public int getLastMsgPayloadType() {
            if (soul != null) return soul.getLastMsgPayloadType();
            else return super.getLastMsgPayloadType();
        }
        @Override
        public long getLastMsgTime() {
            if (soul != null) return soul.getLastMsgTime();
            else return super.getLastMsgTime();
        }
        @Override
        public String getLastMsgId() {
            if (soul != null) return soul.getLastMsgId();
            else return super.getLastMsgId();
        }
        @Override
        public int getDraftMsgPayloadType() {
            if (soul != null) return soul.getDraftMsgPayloadType();
            else return super.getDraftMsgPayloadType();
        }

        @Override
        @Action(1)
        public int describeContents() {
            // Action 1 takes no arguments, so the proxy gets null rather than an empty array.
            this.proxy.onAction(1, null);
            if (soul != null) return soul.describeContents();
            else return super.describeContents();
        }
        @Override
        @Action(2)
        public void writeToParcel(Parcel parcel, int flags) {
            // The report comes before the delegated write, so the proxy sees the call even if the
            // parcel write then throws. flags arrives boxed as an Integer.
            this.proxy.onAction(2, new Object[]{parcel,flags});
            if (soul != null) soul.writeToParcel(parcel,flags);
            else super.writeToParcel(parcel,flags);
        }
        @Override
        @Action(3)
        public void setTag(String tag) {
            // Setters all follow one pattern: report the id and arguments, then apply the value to
            // the soul or, without one, to the inherited state. If onAction throws, the update is
            // skipped.
            this.proxy.onAction(3, new Object[]{tag});
            if (soul != null) soul.setTag(tag);
            else super.setTag(tag);
        }
        @Override
        @Action(4)
        public void setName(String name) {
            this.proxy.onAction(4, new Object[]{name});
            if (soul != null) soul.setName(name);
            else super.setName(name);
        }
        @Override
        @Action(5)
        public void setTargetId(long targetId) {
            // The primitive argument is boxed to Long in the array, so proxy code must unbox it
            // with that type.
            this.proxy.onAction(5, new Object[]{targetId});
            if (soul != null) soul.setTargetId(targetId);
            else super.setTargetId(targetId);
        }
        @Override
        @Action(6)
        public void setTargetType(MsgActorType targetType) {
            this.proxy.onAction(6, new Object[]{targetType});
            if (soul != null) soul.setTargetType(targetType);
            else super.setTargetType(targetType);
        }
        @Override
        @Action(7)
        public void setUnreadCount(int unreadCount) {
            // Because reporting precedes the update, the proxy sees the old state during onAction.
            // For example, setUnreadCount(3) on a session with 5 unread calls onAction(7, [3])
            // while getUnreadCount() still returns 5.
            this.proxy.onAction(7, new Object[]{unreadCount});
            if (soul != null) soul.setUnreadCount(unreadCount);
            else super.setUnreadCount(unreadCount);
        }
        @Override
        @Action(8)
        public void setLastMsgId(String lastMsgId) {
            this.proxy.onAction(8, new Object[]{lastMsgId});
            if (soul != null) soul.setLastMsgId(lastMsgId);
            else super.setLastMsgId(lastMsgId);
        }
        @Override
        @Action(9)
        public void setLastMsgStatus(MsgStatus lastMsgStatus) {
            this.proxy.onAction(9, new Object[]{lastMsgStatus});
            if (soul != null) soul.setLastMsgStatus(lastMsgStatus);
            else super.setLastMsgStatus(lastMsgStatus);
        }
        @Override
        @Action(10)
        public void setLastMsgPayloadType(int lastMsgPayloadType) {
            this.proxy.onAction(10, new Object[]{lastMsgPayloadType});
            if (soul != null) soul.setLastMsgPayloadType(lastMsgPayloadType);
            else super.setLastMsgPayloadType(lastMsgPayloadType);
        }
        @Override
        @Action(11)
        public void setLastMsgSummary(String lastMsgSummary) {
            this.proxy.onAction(11, new Object[]{lastMsgSummary});
            if (soul != null) soul.setLastMsgSummary(lastMsgSummary);
            else super.setLastMsgSummary(lastMsgSummary);
        }
        @Override
        @Action(12)
        public void setLastMsgTime(long lastMsgTime) {
            this.proxy.onAction(12, new Object[]{lastMsgTime});
            if (soul != null) soul.setLastMsgTime(lastMsgTime);
            else super.setLastMsgTime(lastMsgTime);
        }
        @Override
        @Action(13)
        public void setDraftMsgId(String draftMsgId) {
            this.proxy.onAction(13, new Object[]{draftMsgId});
            if (soul != null) soul.setDraftMsgId(draftMsgId);
            else super.setDraftMsgId(draftMsgId);
        }
        @Override
        @Action(14)
        public void setDraftMsgPayloadType(int draftMsgPayloadType) {
            this.proxy.onAction(14, new Object[]{draftMsgPayloadType});
            if (soul != null) soul.setDraftMsgPayloadType(draftMsgPayloadType);
            else super.setDraftMsgPayloadType(draftMsgPayloadType);
        }
        @Override
        @Action(15)
        public void setDraftMsgSummary(String draftMsgSummary) {
            this.proxy.onAction(15, new Object[]{draftMsgSummary});
            if (soul != null) soul.setDraftMsgSummary(draftMsgSummary);
            else super.setDraftMsgSummary(draftMsgSummary);
        }
        @Override
        @Action(16)
        public void setDraftMsgTime(long draftMsgTime) {
            this.proxy.onAction(16, new Object[]{draftMsgTime});
            if (soul != null) soul.setDraftMsgTime(draftMsgTime);
            else super.setDraftMsgTime(draftMsgTime);
        }
    }

    /**
     * Matches the shadow's observableType; both name ZHSession as the watched type.
     */
    @Override
    public Class<?> observableType() {
        return ZHSession.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy proxy) {
        // The cast throws ClassCastException for any soul that is not a ZHSession. A null soul
        // passes the cast and yields a shadow backed by its own inherited fields.
        return new _InnerShadow((ZHSession) soul, proxy);
    }

    @Override
    public Object getId(Object observable) {
        // Boxes the target id to a Long; for example, a session with target id 42 yields Long 42.
        // Two sessions that share a target id therefore get the same id, and a null observable
        // throws NullPointerException.
        return ((ZHSession) observable).getTargetId();
    }

    @Override
    public boolean hasId() {
        // Always true for sessions, pairing with getId above.
        return true;
    }

    static {
        // Sized 17 so that index 16, the highest @Action id, fits.
        actionMethods = new Method[17];
        // Each lookup passes the exact parameter types of the matching override, such as int.class
        // rather than Integer.class for setUnreadCount. A signature change in ZHSession must
        // therefore be mirrored here, in the index, and in the shadow's @Action number.
        actionMethods[1] = GodsEyeUtil.findMethod(ZHSession.class, "describeContents");
        actionMethods[2] = GodsEyeUtil.findMethod(ZHSession.class, "writeToParcel", Parcel.class,int.class);
        actionMethods[3] = GodsEyeUtil.findMethod(ZHSession.class, "setTag", String.class);
        actionMethods[4] = GodsEyeUtil.findMethod(ZHSession.class, "setName", String.class);
        actionMethods[5] = GodsEyeUtil.findMethod(ZHSession.class, "setTargetId", long.class);
        actionMethods[6] = GodsEyeUtil.findMethod(ZHSession.class, "setTargetType", MsgActorType.class);
        actionMethods[7] = GodsEyeUtil.findMethod(ZHSession.class, "setUnreadCount", int.class);
        actionMethods[8] = GodsEyeUtil.findMethod(ZHSession.class, "setLastMsgId", String.class);
        actionMethods[9] = GodsEyeUtil.findMethod(ZHSession.class, "setLastMsgStatus", MsgStatus.class);
        actionMethods[10] = GodsEyeUtil.findMethod(ZHSession.class, "setLastMsgPayloadType", int.class);
        actionMethods[11] = GodsEyeUtil.findMethod(ZHSession.class, "setLastMsgSummary", String.class);
        actionMethods[12] = GodsEyeUtil.findMethod(ZHSession.class, "setLastMsgTime", long.class);
        actionMethods[13] = GodsEyeUtil.findMethod(ZHSession.class, "setDraftMsgId", String.class);
        actionMethods[14] = GodsEyeUtil.findMethod(ZHSession.class, "setDraftMsgPayloadType", int.class);
        actionMethods[15] = GodsEyeUtil.findMethod(ZHSession.class, "setDraftMsgSummary", String.class);
        // A new action needs a new override with the next @Action id, an entry here at that index,
        // and a larger array.
        actionMethods[16] = GodsEyeUtil.findMethod(ZHSession.class, "setDraftMsgTime", long.class);
    }
}
