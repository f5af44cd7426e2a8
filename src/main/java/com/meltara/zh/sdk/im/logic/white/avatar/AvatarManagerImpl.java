/*
 * Hands out one AvatarKeeper per actor id and routes avatar updates pushed by AvatarService to the
 * matching keeper. Keepers are held through soft references in a concurrent map, so an unused
 * keeper can be collected and is rebuilt on the next getAvatar. Collected references are purged
 * from the map whenever getKeeper runs. Construction runs initBody inside AspectJ around advice;
 * initBody sets up the map, the queue and a main-thread handler and registers for SDK init. On
 * success the manager becomes AvatarService's update observer and unregisters; on error it only
 * logs and unregisters.
 */
package com.meltara.zh.sdk.im.logic.white.avatar;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.im.api.avatar.AvatarManager;
import com.meltara.zh.sdk.im.api.avatar.AvatarObj;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.avatar.ZHAvatarInfo;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@ZHManager()
public class AvatarManagerImpl implements AvatarManager, EventObserver<ZHAvatarInfo>, ZHInitListener {
    /**
     * The constructor-execution join point is built once in the static initializer, before any
     * instance exists.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private ReferenceQueue<AvatarKeeper> refQueue;
    private ConcurrentHashMap<Long, KeeperRef> keepers;
    private Handler handler;//切换到主线程，更改图片

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("AvatarManagerImpl.java", AvatarManagerImpl.class);
        ajc$tjp_0 = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.white.avatar.AvatarManagerImpl", "", "", ""),
                46);
    }

    /**
     * actorId is stored separately because once the referent is cleared and enqueued, get returns
     * null, and the id is still needed to remove the map entry.
     */
    private static class KeeperRef extends SoftReference<AvatarKeeper> {
        final long actorId;

        KeeperRef(AvatarKeeper target, ReferenceQueue<? super AvatarKeeper> q) {
            super(target, q);
            this.actorId = target.actorId;
        }
    }

    public AvatarManagerImpl() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            ZHAspect aspect = ZHAspect.aspectOf();
            Object[] state = {this, point};
            // the constructor body runs inside the aspect's around advice
            aspect.aroundInitManager(new AvatarManagerImpl$AjcClosure1(state).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    static final void initBody(AvatarManagerImpl impl, JoinPoint point) {
        impl.refQueue = new ReferenceQueue<>();
        impl.keepers = new ConcurrentHashMap<>();
        impl.handler = new Handler(Looper.getMainLooper());
        // Registered here with true and removed with false in both onSuccess and onError, so the
        // listener fires for one init outcome.
        ZHOpenSDK.regInitListener(impl, true);
    }

    @Override
    public void onSuccess() {
        ZHClientWhite.service(AvatarService.class).setAvatarUpdateObserver(this);
        ZHOpenSDK.regInitListener(this, false);
    }

    @Override
    public void onError(int code, String error) {
        Log.e("AvatarManager", "----------------- sdk init error:" + code + "-" + error);
        ZHOpenSDK.regInitListener(this, false);
    }

    private AvatarKeeper getKeeper(long actorId) {
        final String TAG = "AvatarManager";
        KeeperRef r = keepers.get(actorId);
        AvatarKeeper a;
        // The fast path reads without a lock. The lock is taken only when the entry is missing or
        // its keeper was collected, and the map is checked again inside it so two threads cannot
        // install two keepers for one id.
        if (r == null || (a = r.get()) == null) {
            boolean isNew = false;
            synchronized (keepers) {
                r = keepers.get(actorId);
                if (r == null || (a = r.get()) == null) {
                    isNew = true;
                    // The new keeper's constructor runs its AvatarService query while the lock on
                    // keepers is held.
                    keepers.put(actorId, r = new KeeperRef(a = new AvatarKeeper(actorId, handler), refQueue));
                }
            }
            if (isNew) {
                Log.i(TAG, "======================= new keeper:" + actorId);
            }
        }
        // Drains references whose keepers were collected. The two-argument remove deletes an entry
        // only if it still maps to that same reference, so a keeper rebuilt for the same id stays
        // in the map.
        while ((r = (KeeperRef) refQueue.poll()) != null) {
            Log.d(TAG, "------------------ released keeper:" + r.actorId);
            keepers.remove(r.actorId, r);
        }
        // a is a strong reference, so the returned keeper cannot be collected while the caller
        // holds it.
        return a;
    }

    @Override
    public AvatarObj getAvatar(long actorId) {
        return getKeeper(actorId);
    }

    @Override
    public void onEvent(ZHAvatarInfo zhAvatarInfo) {
        // Updates for actors with no live keeper are dropped; a keeper created later queries its
        // info afresh in its constructor.
        KeeperRef r = keepers.get(zhAvatarInfo.actorId());
        if (r != null) {
            AvatarKeeper keeper = r.get();
            if (keeper != null)
                keeper.updateInfo(zhAvatarInfo);
        }
    }

    // rethrows any throwable from the advice without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
