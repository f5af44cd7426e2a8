/*
 * Companion for NetEvent that gives its type, an id and a shadow object. The shadow subclasses
 * NetEvent, wrapping a real NetEvent (the soul) and a _Proxy. Each read and parcel method
 * delegates to the soul when it is present, and otherwise falls back to the shadow's own inherited
 * field. setAvailable first reports action 1 with the new value to the proxy, then applies it.
 * Events of this type carry no id, so getId always returns UnionId.DUMMY_ID.
 */
package com.meltara.zh.sdk.frame.event;

import android.os.Parcel;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye.UnionId;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_NetEvent implements _Angel {
  private static final Method[] actionMethods = new Method[2];

  @Override
  public Class<?> observableType() {
    return NetEvent.class;
  }

  @Override
  public _Shadow newShadow(Object soul, _Proxy proxy) {
    return new _InnerShadow((NetEvent) soul, proxy);
  }

  @Override
  public Object getId(Object obj) {
    return UnionId.DUMMY_ID;
  }

  @Override
  public boolean hasId() {
    return false;
  }

  static {
    actionMethods[1] = GodsEyeUtil.findMethod(NetEvent.class, "setAvailable", boolean.class);
  }

  private static class _InnerShadow extends NetEvent implements _Shadow {
    private final NetEvent soul;

    private final _Proxy proxy;

    _InnerShadow(NetEvent soul, _Proxy proxy) {
      this.soul = soul;
      this.proxy = proxy;
    }

    @Override
    public Class<?> observableType() {
      return NetEvent.class;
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
    public boolean isAvailable() {
      if(soul != null) {
        return soul.isAvailable();
      }
      // With a null soul the shadow acts as a plain NetEvent using its own flag.
      return super.isAvailable();
    }

    @Override
    protected void readFromParcel(Parcel in) {
      if(soul != null) {
        soul.readFromParcel(in);
        return;
      }
      super.readFromParcel(in);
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

    @Action(1)
    @Override
    public void setAvailable(boolean available) {
      // The proxy hears of the call before the value changes, and proxy must be non-null here.
      proxy.onAction(1, new Object[]{available});
      if(soul != null) {
        soul.setAvailable(available);
        return;
      }
      super.setAvailable(available);
    }
  }
}
