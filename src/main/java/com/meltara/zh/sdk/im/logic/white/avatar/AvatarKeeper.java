/*
 * Caches one actor's avatar info and fans changes out to observers. The constructor loads the
 * current info from AvatarService. refresh and update ask the service for newer data and pass this
 * object as the callback, while CompressedCallback merges overlapping requests into one. onSuccess
 * stores the new info, completes the waiting callbacks and then posts the info to every observer
 * on the supplied handler. Observations add observers to a lazily created queue; UpdateObservation
 * also counts toward needUpdateCount, which decides whether info pushed in through updateInfo
 * triggers a new service update.
 */
package com.meltara.zh.sdk.im.logic.white.avatar;

import android.os.Handler;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.avatar.AvatarInfo;
import com.meltara.zh.sdk.im.api.avatar.AvatarObj;
import com.meltara.zh.sdk.im.api.avatar.AvatarObservation;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.avatar.ZHAvatarInfo;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

import java.util.concurrent.atomic.AtomicInteger;

import org.meltara.zhaohu.godseye.FastRemoveQueue;
import org.meltara.zhaohu.godseye.TravelQueue;

class AvatarKeeper extends CompressedCallback<ZHAvatarInfo> implements AvatarObj {
    final long actorId;
    final Handler handler;
    volatile ZHAvatarInfo info = null;
    /**
     * Changed only by UpdateObservation.setObserver: one increment when an empty observation gets
     * an observer, one decrement when an attached observer is cleared.
     */
    private AtomicInteger needUpdateCount; // 更新观察数，大于0才会更新头像

    AvatarKeeper(long actor, Handler handler) {
        this.actorId = actor;
        this.handler = handler;
        // The initial info is taken from the service query at construction time and may be null,
        // which the accessors and the update calls below allow for.
        this.info = (ZHAvatarInfo) ZHClientWhite.service(AvatarService.class).queryInfo(actorId).result();
        needUpdateCount = new AtomicInteger(0);
    }

    @Override
    public long actorId() {
        return actorId;
    }

    @Override
    public AvatarInfo getInfo() {
        return info;
    }

    @Override
    public String localPath() {
        return info == null ? null : info.localPath();
    }

    @Override
    public void onFailed(int code, String message) {
        Log.e("", "---------------------- fetch avatar fail:" + message);
        super.onFailed(code, message);
    }

    void updateInfo(ZHAvatarInfo i) {
        this.info = i;
        // Pushed info leads to a follow-up update only while at least one UpdateObservation has an
        // observer attached; a plain Observation never causes it on this path.
        if (needUpdateCount.get() > 0) {
            update(null);
        }
    }

    private void update(ResultCallback<AvatarInfo> callback) {
        // startCall returns false while a request is already running, so the service is called at
        // most once until onSuccess or onFailed completes it; with a null callback nothing is
        // queued and the result only reaches info and the observers.
        if (startCall(callback)) {
            ZHClientWhite.service(AvatarService.class).updateInfo(
                    actorId,
                    info == null ? null : info.updateAvatarId(),
                    this);
        }
    }

    @Override
    public void onSuccess(final ZHAvatarInfo info) {
        // info is stored before the callbacks run, so getInfo and localPath already return the new
        // value inside them.
        this.info = info;
        super.onSuccess(info);
        // Observers are notified on the handler's thread after the result callbacks, and only once
        // some observation has created the queue.
        if (observers != null) {
            //更新图片
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventObserver<AvatarInfo> o : observers) {
                        o.onEvent(info);
                    }
                }
            });
        }
    }

    @Override
    public void refresh(ResultCallback<AvatarInfo> resultCallback) {
        if (startCall(resultCallback)) {
            ZHClientWhite.service(AvatarService.class)
                    .refreshInfo(actorId, info == null ? null : info.updateAvatarId(), this);
        }
    }

    private volatile TravelQueue<EventObserver<AvatarInfo>> observers;

    private TravelQueue<EventObserver<AvatarInfo>> observers() {
        if (observers == null) {
            synchronized (this) {
                if (observers == null)
                    observers = new TravelQueue<>();
            }
        }
        return observers;
    }

    @Override
    public AvatarObservation observe(boolean updateIfNeed) {
        // With updateIfNeed the observation also counts toward needUpdateCount, so later pushed
        // infos keep this avatar updating while it is observed.
        return updateIfNeed ? new UpdateObservation() : new Observation();
    }

    private class Observation implements AvatarObservation {

        FastRemoveQueue.Remover remover;

        @Override
        public void setObserver(EventObserver<AvatarInfo> observer) {
            setObserver(observer, false);
        }

        @Override
        public void setObserver(EventObserver<AvatarInfo> observer, boolean firstCurrent) {
            // Setting an observer first detaches the previous one, so each observation holds at
            // most one; passing null only detaches.
            if (remover != null) {
                remover.remove(null);
            }
            if (observer == null) {
                remover = null;
                return;
            }
            if (firstCurrent) {
                // firstCurrent delivers the cached info synchronously on the caller's thread, and
                // that value may be null.
                observer.onEvent(info);
            }
            remover = observers().append(observer);
            // A missing or stale cached info triggers a fetch, and its result reaches the new
            // observer through onSuccess.
            if (info == null || info.hasNew()) {
                update(null);
            }
        }

        @Override
        public AvatarObj avatar() {
            return AvatarKeeper.this;
        }
    }

    private class UpdateObservation extends Observation {

        @Override
        public void setObserver(EventObserver<AvatarInfo> observer, boolean firstCurrent) {
            if (remover != null) {
                remover.remove(null);
                remover = null;
            } else if (observer == null) {
                return;
            } else {
                // Counting happens only when an observer is attached to a previously empty
                // observation; replacing one observer with another leaves the count unchanged.
                needUpdateCount.incrementAndGet();
            }
            // Clearing an attached observer undoes its increment; clearing an already empty
            // observation returned above without touching the count.
            if (observer == null) {
                needUpdateCount.decrementAndGet();
                return;
            }
            if (firstCurrent) {
                observer.onEvent(info);
            }
            remover = observers().append(observer);
            if (info == null || info.hasNew()) {
                update(null);
            }
        }
    }
}
