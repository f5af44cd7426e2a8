/*
 * Companion for ServerTimeUpdateEvent that gives its type, an id and a read-only shadow. The id is
 * the event's time, boxed as a Long, so two events with the same time share an id. The shadow
 * wraps a real event and a _Proxy and delegates getTime and parcel methods to it when present. It
 * has no setter, so it reports no actions to the proxy.
 */
package com.meltara.zh.sdk.frame.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;

@Keep
public final class _Angel_ServerTimeUpdateEvent implements _Angel {
  private static final Method[] actionMethods = new Method[1];

  @Override
  public Class<?> observableType() {
    return ServerTimeUpdateEvent.class;
  }

  @Override
  public _Shadow newShadow(Object soul, _Proxy proxy) {
    return new _InnerShadow((ServerTimeUpdateEvent) soul, proxy);
  }

  @Override
  public Object getId(Object obj) {
    // Throws ClassCastException if obj is not a ServerTimeUpdateEvent.
    return ((ServerTimeUpdateEvent)obj).getTime();
  }

  @Override
  public boolean hasId() {
    return true;
  }

  private static class _InnerShadow extends ServerTimeUpdateEvent implements _Shadow {
    private final ServerTimeUpdateEvent soul;

    private final _Proxy proxy;

    _InnerShadow(ServerTimeUpdateEvent soul, _Proxy proxy) {
      this.soul = soul;
      this.proxy = proxy;
    }

    @Override
    public Class<?> observableType() {
      return ServerTimeUpdateEvent.class;
    }

    @Override
    public Object getSoul() {
      return soul;
    }

    @Override
    public _Proxy getProxy() {
      return proxy;
    }

    @Override
    public long getTime() {
      if(soul != null) {
        return soul.getTime();
      }
      // With a null soul this returns the shadow's own time, 0 from the no-argument constructor.
      return super.getTime();
    }

    @Override
    public int describeContents() {
      if(soul != null) {
        return soul.describeContents();
      }
      return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      if(soul != null) {
        soul.writeToParcel(dest, flags);
        return;
      }
      super.writeToParcel(dest, flags);
    }
  }
}
