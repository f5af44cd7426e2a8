/*
 * Lets an observer watch a ZHMessage. A static table looks up, by reflection, the ZHMessage
 * methods that change or copy a message, and newShadow wraps a message (the soul) in a subclass
 * that stands in for it. Each overridden mutator first reports its action number and arguments to
 * the _Proxy through onAction. It then forwards the call to the soul, or to its own inherited
 * state when the soul is null. Getters, setVerify and the Parcel methods forward the same way but
 * report nothing, and getId exposes the message id as the watched object's identity.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;

import java.lang.reflect.Method;

import org.meltara.zhaohu.godseye.GodsEyeUtil;
import org.meltara.zhaohu.godseye._Angel;
import org.meltara.zhaohu.godseye._Proxy;
import org.meltara.zhaohu.godseye._Shadow;
import org.meltara.zhaohu.godseye.annotation.Action;

@Keep
public final class _Angel_ZHMessage implements _Angel {
    private static final Method[] actionMethods = new Method[15];

    static {
        // Each lookup is by method name plus these exact parameter types, so a changed signature
        // in ZHMessage has to be changed here as well.
        actionMethods[1] =
                GodsEyeUtil.findMethod(ZHMessage.class,"writeTo",Record.RecordWriter.class);
        actionMethods[2] =
                GodsEyeUtil.findMethod(ZHMessage.class,"readFrom",Record.RecordReader.class);
        actionMethods[3] = GodsEyeUtil.findMethod(ZHMessage.class,"setId",String.class);
        actionMethods[4] = GodsEyeUtil.findMethod(ZHMessage.class,"setStatus",MsgStatus.class);
        // Primitive setters are looked up with long.class, not Long.class, to match the primitive
        // parameter the setter declares.
        actionMethods[5] = GodsEyeUtil.findMethod(ZHMessage.class,"setSequence",long.class);
        actionMethods[6] = GodsEyeUtil.findMethod(ZHMessage.class,"setPayload",Payload.class);
        actionMethods[7] = GodsEyeUtil.findMethod(ZHMessage.class,"setTime",long.class);
        actionMethods[8] = GodsEyeUtil.findMethod(ZHMessage.class,"setSenderId",long.class);
        actionMethods[9] = GodsEyeUtil.findMethod(ZHMessage.class,"setTargetId",long.class);
        actionMethods[10] =
                GodsEyeUtil.findMethod(ZHMessage.class,"setDirection",MsgDirection.class);
        actionMethods[11] = GodsEyeUtil.findMethod(ZHMessage.class,"setAppNotify",boolean.class);
        actionMethods[12] = GodsEyeUtil.findMethod(ZHMessage.class,"setSystemNotify",boolean.class);
        actionMethods[13] =
                GodsEyeUtil.findMethod(ZHMessage.class,"setLocalSequence",long.class);
        // deepClone takes no arguments, so no parameter types follow the name.
        actionMethods[14] = GodsEyeUtil.findMethod(ZHMessage.class,"deepClone");
    }

    @Override
    public Object getId(Object object) {
        return ((ZHMessage)object).getId();
    }

    @Override
    public boolean hasId() {
        return true;
    }

    @Override
    public _Shadow newShadow(Object soul,_Proxy self) {
        return new _InnerShadow((ZHMessage)soul,self);
    }

    @Override
    public Class<?> observableType() {
        return ZHMessage.class;
    }

    /**
     * Extends ZHMessage so it can be handed out wherever a ZHMessage or IMessage is expected,
     * while each call still reaches the soul.
     */
    private static class _InnerShadow extends ZHMessage implements _Shadow {

        /**
         * Wrapped message that receives the forwarded calls; fixed at construction.
         */
        private final ZHMessage soul;
        private final _Proxy self;

        _InnerShadow(ZHMessage soul,_Proxy self) {
            this.soul = soul;
            this.self = self;
        }

        @Override
        public Object getSoul() {
            return soul;
        }

        @Override
        public Class<?> observableType() {
            return ZHMessage.class;
        }

        @Override
        public _Proxy getProxy() {
            return self;
        }

        @Override
        @Action(1)
        public void writeTo(Record.RecordWriter writer) {
            // The report comes before the forward, so the proxy sees the call while the message
            // still holds its old state. If onAction throws, the write is skipped.
            self.onAction(1,new Object[] { writer });
            if(soul != null) {
                soul.writeTo(writer);
            } else {
                super.writeTo(writer);
            }
        }

        @Override
        @Action(2)
        public boolean readFrom(Record.RecordReader reader) throws MalformedRecordException {
            self.onAction(2,new Object[] { reader });
            // Returns whatever the soul's, or the inherited, readFrom returns. A
            // MalformedRecordException from either reaches the caller after the action was already
            // reported.
            return soul != null ? soul.readFrom(reader) : super.readFrom(reader);
        }

        @Override
        @Action(3)
        public void setId(String id) {
            self.onAction(3,new Object[] { id });
            if(soul != null) {
                soul.setId(id);
            } else {
                super.setId(id);
            }
        }

        @Override
        @Action(4)
        public void setStatus(MsgStatus status) {
            self.onAction(4,new Object[] { status });
            if(soul != null) {
                soul.setStatus(status);
            } else {
                super.setStatus(status);
            }
        }

        @Override
        @Action(5)
        public void setSequence(long sequence) {
            // The long is autoboxed, so the proxy receives a Long; setSequence(42) reports the
            // array {Long 42}.
            self.onAction(5,new Object[] { sequence });
            if(soul != null) {
                soul.setSequence(sequence);
            } else {
                super.setSequence(sequence);
            }
        }

        @Override
        @Action(6)
        public void setPayload(Payload payload) {
            self.onAction(6,new Object[] { payload });
            if(soul != null) {
                soul.setPayload(payload);
            } else {
                super.setPayload(payload);
            }
        }

        @Override
        @Action(7)
        public void setTime(long time) {
            self.onAction(7,new Object[] { time });
            if(soul != null) {
                soul.setTime(time);
            } else {
                super.setTime(time);
            }
        }

        @Override
        @Action(8)
        public void setSenderId(long senderId) {
            self.onAction(8,new Object[] { senderId });
            if(soul != null) {
                soul.setSenderId(senderId);
            } else {
                super.setSenderId(senderId);
            }
        }

        @Override
        @Action(9)
        public void setTargetId(long targetId) {
            self.onAction(9,new Object[] { targetId });
            if(soul != null) {
                soul.setTargetId(targetId);
            } else {
                super.setTargetId(targetId);
            }
        }

        @Override
        @Action(10)
        public void setDirection(MsgDirection direction) {
            self.onAction(10,new Object[] { direction });
            if(soul != null) {
                soul.setDirection(direction);
            } else {
                super.setDirection(direction);
            }
        }

        @Override
        @Action(11)
        public void setAppNotify(boolean appNotify) {
            self.onAction(11,new Object[] { appNotify });
            if(soul != null) {
                soul.setAppNotify(appNotify);
            } else {
                super.setAppNotify(appNotify);
            }
        }

        @Override
        @Action(12)
        public void setSystemNotify(boolean systemNotify) {
            self.onAction(12,new Object[] { systemNotify });
            if(soul != null) {
                soul.setSystemNotify(systemNotify);
            } else {
                super.setSystemNotify(systemNotify);
            }
        }

        @Override
        @Action(13)
        public void setLocalSequence(long localSequence) {
            self.onAction(13,new Object[] { localSequence });
            if(soul != null) {
                soul.setLocalSequence(localSequence);
            } else {
                super.setLocalSequence(localSequence);
            }
        }

        @Override
        @Action(14)
        public IMessage deepClone() {
            // With no arguments, null is reported rather than an empty array, so proxy code that
            // reads the arguments must handle null.
            self.onAction(14,null);
            return soul != null ? soul.deepClone() : super.deepClone();
        }

        @Override
        public long getTargetId() {
            // Reads are not reported; they only forward, so with a soul present the shadow shows
            // the soul's current values.
            return soul != null ? soul.getTargetId() : super.getTargetId();
        }

        @Override
        public MsgDirection getDirection() {
            return soul != null ? soul.getDirection() : super.getDirection();
        }

        @Override
        public long getTime() {
            return soul != null ? soul.getTime() : super.getTime();
        }

        @Override
        public String getId() {
            return soul != null ? soul.getId() : super.getId();
        }

        @Override
        public MsgStatus getStatus() {
            return soul != null ? soul.getStatus() : super.getStatus();
        }

        @Override
        public long getLocalSequence() {
            return soul != null ? soul.getLocalSequence() : super.getLocalSequence();
        }

        @Override
        public boolean isVerify() {
            return soul != null ? soul.isVerify() : super.isVerify();
        }

        @Override
        public boolean isAppNotify() {
            return soul != null ? soul.isAppNotify() : super.isAppNotify();
        }

        @Override
        public void setVerify(boolean verify) {
            if(soul != null) {
                soul.setVerify(verify);
            } else {
                super.setVerify(verify);
            }
        }

        @Override
        public long getSenderId() {
            return soul != null ? soul.getSenderId() : super.getSenderId();
        }

        @Override
        public MsgActorType getTargetType() {
            return soul != null ? soul.getTargetType() : super.getTargetType();
        }

        @Override
        public void readFromParcel(Parcel source) {
            if(soul != null) {
                soul.readFromParcel(source);
            } else {
                super.readFromParcel(source);
            }
        }

        @Override
        public boolean isSystemNotify() {
            return soul != null ? soul.isSystemNotify() : super.isSystemNotify();
        }

        @Override
        public int describeContents() {
            return soul != null ? soul.describeContents() : super.describeContents();
        }

        @Override
        public IMsgPayload getPayload() {
            return soul != null ? soul.getPayload() : super.getPayload();
        }

        @Override
        public MsgActorType getSenderType() {
            return soul != null ? soul.getSenderType() : super.getSenderType();
        }

        @Override
        public long getSequence() {
            return soul != null ? soul.getSequence() : super.getSequence();
        }

        @Override
        public void writeToParcel(Parcel parcel,int flag) {
            if(soul != null) {
                soul.writeToParcel(parcel,flag);
            } else {
                super.writeToParcel(parcel,flag);
            }
        }
    }
}
