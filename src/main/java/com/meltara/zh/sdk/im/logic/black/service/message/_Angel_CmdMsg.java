package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.Parcel;

import androidx.annotation.Keep;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

/******************************
 * <p>
 * Source: Find usages about CmdMsg
 *
 * @see CmdMsg
 *****************************/
@Keep
public final class _Angel_CmdMsg implements _Angel {

    private static final Method[] actionMethods = new Method[10];

    static {
        // Names and parameter types must match CmdMsg exactly for each lookup to find its method.
        actionMethods[1] = GodsEyeUtil.findMethod(CmdMsg.class, "getStrContent");
        actionMethods[2] = GodsEyeUtil.findMethod(CmdMsg.class, "setStrContent", String.class);
        actionMethods[3] = GodsEyeUtil.findMethod(CmdMsg.class, "setTargetId", long.class);
        actionMethods[4] = GodsEyeUtil.findMethod(CmdMsg.class, "getStrMessageId");
        actionMethods[5] = GodsEyeUtil.findMethod(CmdMsg.class, "setStrMessageId", String.class);
        actionMethods[6] = GodsEyeUtil.findMethod(CmdMsg.class, "getmLocalSequence");
        actionMethods[7] = GodsEyeUtil.findMethod(CmdMsg.class, "setmLocalSequence", long.class);
        actionMethods[8] = GodsEyeUtil.findMethod(CmdMsg.class, "getmServerSendTime");
        actionMethods[9] = GodsEyeUtil.findMethod(CmdMsg.class, "setmServerSendTime", long.class);
    }

    @Override
    public _Shadow newShadow(Object target, _Proxy proxy) {
        // The shadow wraps the given CmdMsg. Observed calls on it reach the proxy before they
        // reach the target.
        return new _InnerShadow((CmdMsg) target, proxy);
    }

    @Override
    public Class<?> observableType() {
        return CmdMsg.class;
    }

    @Override
    public Object getId(Object target) {
        // Instances are identified by targetId, so two messages with the same targetId yield the
        // same id.
        return ((CmdMsg) target).getTargetId();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    private static class _InnerShadow extends CmdMsg implements _Shadow {

        private final CmdMsg soul;
        private final _Proxy proxy;

        _InnerShadow(CmdMsg target, _Proxy proxy) {
            this.soul = target;
            this.proxy = proxy;
        }

        @Override
        public Class<?> observableType() {
            return CmdMsg.class;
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
        public long getTargetId() {
            if (soul != null) {
                return soul.getTargetId();
            }
            return super.getTargetId();
        }

        @Override
        public void readFromParcel(Parcel source) {
            if (soul != null) {
                soul.readFromParcel(source);
            } else {
                super.readFromParcel(source);
            }
        }

        @Override
        public int describeContents() {
            if (soul != null) {
                return soul.describeContents();
            }
            return super.describeContents();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (soul != null) {
                soul.writeToParcel(dest, flags);
            } else {
                super.writeToParcel(dest, flags);
            }
        }

        @Override
        @Action(1)
        public String getStrContent() {
            // Reporting comes first, so the proxy sees the call even if the delegated method
            // throws.
            proxy.onAction(1, null);

            if (soul != null) {
                return soul.getStrContent();
            }
            return super.getStrContent();
        }

        @Override
        @Action(2)
        public void setStrContent(String str) {
            proxy.onAction(2, new Object[]{str});

            if (soul != null) {
                soul.setStrContent(str);
            } else {
                super.setStrContent(str);
            }
        }

        @Override
        @Action(3)
        public void setTargetId(long targetId) {
            // The primitive argument is boxed into the Object array handed to the proxy.
            proxy.onAction(3, new Object[]{targetId});

            if (soul != null) {
                soul.setTargetId(targetId);
            } else {
                super.setTargetId(targetId);
            }
        }

        @Override
        @Action(4)
        public String getStrMessageId() {
            proxy.onAction(4, null);

            if (soul != null) {
                return soul.getStrMessageId();
            }
            return super.getStrMessageId();
        }

        @Override
        @Action(5)
        public void setStrMessageId(String strMessageId) {
            proxy.onAction(5, new Object[]{strMessageId});

            if (soul != null) {
                soul.setStrMessageId(strMessageId);
            } else {
                super.setStrMessageId(strMessageId);
            }
        }

        @Override
        @Action(6)
        public long getmLocalSequence() {
            proxy.onAction(6, null);

            if (soul != null) {
                return soul.getmLocalSequence();
            }
            return super.getmLocalSequence();
        }

        @Override
        @Action(7)
        public void setmLocalSequence(long mLocalSequence) {
            proxy.onAction(7, new Object[]{mLocalSequence});

            if (soul != null) {
                soul.setmLocalSequence(mLocalSequence);
            } else {
                super.setmLocalSequence(mLocalSequence);
            }
        }

        @Override
        @Action(8)
        public long getmServerSendTime() {
            proxy.onAction(8, null);

            if (soul != null) {
                return soul.getmServerSendTime();
            }
            return super.getmServerSendTime();
        }

        @Override
        @Action(9)
        public void setmServerSendTime(long mServerSendTime) {
            proxy.onAction(9, new Object[]{mServerSendTime});

            if (soul != null) {
                soul.setmServerSendTime(mServerSendTime);
            } else {
                super.setmServerSendTime(mServerSendTime);
            }
        }
    }
}
