/*
 * Turns content-URI change notifications into typed callbacks to listeners. The first registered
 * listener causes a ContentObserver to be registered for the URI and its descendants on a
 * background thread shared by all instances. Each change is converted to data by the subclass's
 * queryChanged and delivered to every listener. Delivery happens on the looper of the thread that
 * registered the listener, or on the observer thread if that thread had none. Removing the last
 * listener unregisters the ContentObserver.
 */
package com.meltara.zh.sdk.baselib.db.base;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class ZhDbObserver<T> implements IDataObserver {
    protected ContentResolver contentResolver;
    protected Uri uri;
    /**
     * Maps each listener to a Handler on its registering thread's looper, or to null when that
     * thread had no looper.
     */
    private HashMap<IDataObserver.OnChangeListener, Handler> mListeners = new HashMap<>();
    /**
     * Set by the observer thread once registration is done and read by the registering thread
     * while it spins, hence volatile.
     */
    private volatile boolean mRegisteredContentObserver = false;
    private ZhDbObserver.UriChangeObserver mObserver;
    /**
     * Static, so one thread and one handler serve every instance.
     */
    private static HandlerThread mObserverThread;
    private static Handler mObserverHandler;

    public ZhDbObserver(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    @Override
    public synchronized void unregisterOnChangeListener(IDataObserver.OnChangeListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (mListeners) {
            mListeners.remove(listener);
        }

        // Once the last listener is gone, the ContentObserver is removed and cleared, so the next
        // register sets it up again.
        if (mListeners.size() == 0 && mObserver != null) {
            contentResolver.unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public synchronized void registerOnChangeListener(IDataObserver.OnChangeListener listener) {
        if (listener == null) {
            return;
        }

        Looper looper = Looper.myLooper();
        // A thread without a looper gets null, and its listener is then called on the observer
        // thread.
        Handler handler = (looper == null) ? null : new Handler(looper);
        synchronized (mListeners) {
            mListeners.put(listener, handler);
        }

        // Only the first listener triggers setup, and later ones share the ContentObserver already
        // registered.
        if (mListeners.keySet().size() == 1 && mObserver == null) {
            synchronized (ZhDbObserver.class) {
            if (mObserverThread == null) {
                // First use in the process: the new thread registers the ContentObserver from
                // onLooperPrepared, with a Handler on its own looper.
                mObserverThread = new HandlerThread("DbObserver") {
                    @Override
                    protected void onLooperPrepared() {
                        super.onLooperPrepared();
                        mObserver = new UriChangeObserver(new Handler(getLooper()));
                        contentResolver.registerContentObserver(uri, true, mObserver);
                        mRegisteredContentObserver = true;
                    }
                };
                mObserverThread.start();
                // HandlerThread.getLooper blocks until the thread's looper is ready.
                mObserverHandler = new Handler(mObserverThread.getLooper());
            } else {
                // The thread already runs, so the registration is posted to it and the
                // ContentObserver's callbacks arrive on that thread.
                mObserverHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mObserver = new UriChangeObserver(mObserverHandler);
                        contentResolver.registerContentObserver(uri, true, mObserver);
                        mRegisteredContentObserver = true;
                    }
                });
            }
            }
            // 等待观察线程完成注册
            while (!mRegisteredContentObserver) {
            }
            // The loop above spins until the observer thread has registered. The flag is reset so
            // the next setup waits again.
            mRegisteredContentObserver = false;
        }
    }

    class UriChangeObserver extends ContentObserver {
        public UriChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // No changed URI is known here, so the two-argument form falls back to the watched
            // URI.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                uri = ZhDbObserver.this.uri;
            }

            // Runs on the observer thread. A null result means there is nothing to report, and no
            // listener is called.
            final T data = queryChanged(uri);
            if (data == null) {
                return;
            }

            Set<Map.Entry<IDataObserver.OnChangeListener, Handler>> entries;
            synchronized (mListeners) {
                // The copy is taken under the lock, so listeners can register or unregister while
                // callbacks run.
                entries = new HashSet<>(mListeners.entrySet());
            }

            for (Map.Entry<IDataObserver.OnChangeListener, Handler> entry : entries) {
                final IDataObserver.OnChangeListener<T> listener = entry.getKey();
                Handler handler = entry.getValue();
                // Posts to the listener's own looper when it had one, otherwise calls it directly
                // on the observer thread.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChanged(data);
                        }
                    });
                } else {
                    listener.onChanged(data);
                }
            }
        }
    }

    /**
     * Called on the observer thread for each change. It returns the data to deliver, or null to
     * skip delivery.
     */
    protected abstract T queryChanged(Uri uri);
}
