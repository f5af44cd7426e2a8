/*
 * Lets a framework wrap FriendApplyEvent objects through the _Angel interface. newShadow pairs a
 * given event, the "soul", with a _Proxy in an _InnerShadow. That shadow subclasses
 * FriendApplyEvent and forwards every overridden call to the soul, falling back to its own
 * inherited fields only when the soul is null. getId exposes the event's target id as its
 * identity, and hasId returns true to say such an id exists.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.im.api.friend.model.IFriendApply;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

@Keep
public final class _Angel_FriendApplyEvent implements _Angel {

    private static final Method[] actionMethods = new Method[1];

    /**
     * Extending FriendApplyEvent lets the shadow be used wherever an event is expected. Its own
     * fields come from the implicit no-argument constructor (null type, null record, target id 0)
     * and are used only when soul is null.
     */
    private static class _InnerShadow extends FriendApplyEvent implements _Shadow {

        private final FriendApplyEvent soul;
        private final _Proxy proxy;

        _InnerShadow(FriendApplyEvent soul, _Proxy proxy) {
            this.soul = soul;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return FriendApplyEvent.class;
        }

        @Override
        public Object getSoul() {
            return soul;
        }

        @Override
        public _Proxy getProxy() {
            return proxy;
        }


        /**
         * Reads go to the soul so the shadow always reports the wrapped event's current target id
         * rather than its own default of 0.
         */
        @Override
        public long getTargetId() {
            //noinspection ConstantConditions
            return soul != null ?
                    soul.getTargetId() : super.getTargetId();
        }

        /**
         * Writes also go to the soul, so a value set through the shadow is visible through the
         * wrapped event and through getId.
         */
        @Override
        public void setTargetId(long targetId) {
            //noinspection ConstantConditions
            if (soul != null) {
                soul.setTargetId(targetId);
            } else {
                super.setTargetId(targetId);
            }
        }

        /**
         * With a soul, parcel data fills the wrapped event, not the shadow's own inherited fields.
         */
        @Override
        public void readFromParcel(Parcel source) {
            //noinspection ConstantConditions
            if (soul != null) {
                soul.readFromParcel(source);
            } else {
                super.readFromParcel(source);
            }
        }

        @Override
        public IFriendApplyEvent.EventType type() {
            //noinspection ConstantConditions
            return soul != null ?
                    soul.type() : super.type();
        }

        @Override
        public int describeContents() {
            //noinspection ConstantConditions
            return soul != null ?
                    soul.describeContents() : super.describeContents();
        }

        /**
         * Parceling a shadow writes the soul's data, so the receiving side rebuilds a plain event
         * with the same fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            //noinspection ConstantConditions
            if (soul != null) {
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }

        @Override
        public IFriendApply info() {
            //noinspection ConstantConditions
            return soul != null ?
                    soul.info() : super.info();
        }
    }


    @Override
    public Class<?> observableType() {
        return FriendApplyEvent.class;
    }

    @Override
    public _Shadow newShadow(Object soul, _Proxy shadowCreator) {
        // A soul of another type throws ClassCastException here. A null soul passes the cast and
        // yields a shadow that uses its inherited fields.
        return new _InnerShadow((FriendApplyEvent) soul, shadowCreator);
    }

    @Override
    public Object getId(Object observable) {
        // Returns the target id boxed as a Long; for example, an event built from a record whose
        // targetId() is 42 yields 42. A non-FriendApplyEvent argument throws ClassCastException.
        return ((FriendApplyEvent) observable).getTargetId();
    }

    @Override
    public boolean hasId() {
        return true;
    }

}
