/*
 * Implements the message calls of MsgManagerExt by routing each one through an aspect before the
 * real work runs. Each public method builds a JoinPoint from a static part made at class load. It
 * packs the receiver, arguments and join point into an Object[] state, wraps that in a matching
 * AroundClosure, and passes it with the method's own annotation to LoginAuthAspect.aroundInvoke or
 * ReqMergeAspect.aroundRequest. The annotation is cached after one reflective lookup. If the
 * aspect proceeds, the closure calls the static ...Body method, which validates input, calls
 * ChatMsgService via ZHClientWhite and maps failures to this layer's codes. Throwables reach
 * callers unwrapped through rethrow.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.LoginAuthAspect;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.aop.ReqMergeAspect;
import com.meltara.zh.sdk.im.api.message.MsgManagerExt;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.utils.MsgLogUtil;

import java.lang.annotation.Annotation;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * All cached fields are static, so every instance shares one set of join-point static parts and
 * annotations.
 */
public class MsgManagerExtImpl implements MsgManagerExt {
    // Cached annotations of the advised methods, looked up lazily by reflection
    private static Annotation annoSaveToLocal;
    private static Annotation annoSendMsgOnly;
    private static Annotation annoSendMsgOnlyWithVerify;
    private static Annotation annoSendMessageSyn;
    private static Annotation annoFetchMsgHistory;
    /**
     * Static join-point descriptions, one per advised method, filled once by initJoinPoints and
     * reused to create each call's JoinPoint.
     */
    private static JoinPoint.StaticPart tjpSaveToLocal;
    private static JoinPoint.StaticPart tjpSendMsgOnly;
    private static JoinPoint.StaticPart tjpSendMsgOnlyWithVerify;
    private static JoinPoint.StaticPart tjpSendMessageSyn;
    private static JoinPoint.StaticPart tjpFetchMsgHistory;

    static {
        // Runs at class load, so the static parts exist before any instance method builds a
        // JoinPoint from them.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // The factory records the file name and the declaring class. Each makeSJP below pairs the
        // "method-execution" kind with a signature given as strings: modifiers, name, declaring
        // type, colon-separated parameter types and names, exceptions and return type.
        Factory factory = new Factory("MsgManagerExtImpl.java", MsgManagerExtImpl.class);
        tjpSaveToLocal = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "saveToLocal", "com.meltara.zh.sdk.im.logic.white.MsgManagerExtImpl",
                "com.meltara.zh.sdk.im.api.message.model.IMessage", "message", "", "com.meltara.zh.sdk.baselib.api.Result"), 37);
        tjpSendMsgOnly = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "sendMsgOnly", "com.meltara.zh.sdk.im.logic.white.MsgManagerExtImpl",
                "com.meltara.zh.sdk.im.api.message.model.IMessage:com.meltara.zh.sdk.baselib.api.ResultCallback",
                "msg:callback", "", "void"), 57);
        tjpSendMsgOnlyWithVerify = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "sendMsgOnlyWithVerify", "com.meltara.zh.sdk.im.logic.white.MsgManagerExtImpl",
                "com.meltara.zh.sdk.im.api.message.model.IMessage:com.meltara.zh.sdk.baselib.api.ResultCallback",
                "msg:callback", "", "void"), 111);
        tjpSendMessageSyn = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "sendMessageSyn", "com.meltara.zh.sdk.im.logic.white.MsgManagerExtImpl",
                "java.util.List:com.meltara.zh.sdk.baselib.api.ResultCallback", "messages:callback", "", "void"), 166);
        // The signature lists primitive long, long and int, matching the boxed values that
        // fetchMsgHistory later passes to makeJP.
        tjpFetchMsgHistory = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "fetchMsgHistory", "com.meltara.zh.sdk.im.logic.white.MsgManagerExtImpl",
                "long:long:int:com.meltara.zh.sdk.baselib.api.ResultCallback", "peerId:earlyTime:count:callback", "",
                "void"), 207);
    }

    /**
     * Rejects a null message, an empty id, or a sender or target id of zero or less with code
     * 201010; otherwise it inserts or replaces the message through ChatMsgService. The message
     * must be a ZHMessage, or the cast throws ClassCastException.
     */
    static final Result<Void> saveToLocalBody(MsgManagerExtImpl That, IMessage message, JoinPoint jp) {
        if (message == null ||
                TextUtils.isEmpty(message.getId()) ||
                message.getSenderId() <= 0 ||
                message.getTargetId() <= 0) {
            // Two log branches are needed because the fields can only be read when message is
            // non-null.
            if (message != null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT).content("保存参数错误 messageId:" + message.getId()
                        + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_INSERT).content("保存消息失败 message is null"));
            }
            // For example, a message with senderId 0 logs its fields and returns 201010 without
            // touching storage.
            return new ZHResult<>(201010, "保存消息参数错误");
        }
        Result<?> ret = ZHClientWhite.service(ChatMsgService.class).insertOrReplaceMessage((ZHMessage) message);
        // Any service failure becomes 201011; the service's own code and text are not passed on.
        if (!ret.isSuc()) {
            return new ZHResult<>(201011, "保存消息失败");
        }
        // Success carries a null value because the result type is Void.
        return new ZHResult<>(null);
    }

    /**
     * The body runs only if LoginAuthAspect proceeds the closure. What is returned when it does
     * not proceed is decided by the aspect.
     */
    @LoginAuth(needUser = true)
    @Override
    public Result<Void> saveToLocal(IMessage message) {
        try {
            // A fresh join point is built for each call, with this as both the executing object
            // and the target, plus the argument.
            JoinPoint jp = Factory.makeJP(tjpSaveToLocal, this, this, message);
            LoginAuthAspect aspect = LoginAuthAspect.aspectOf();
            // SaveToLocalClosure reads this order (this, message, jp) back by index, so changing
            // only one side breaks its casts.
            Object[] state = {this, message, jp};
            // The returned ProceedingJoinPoint runs this closure on proceed; all five wrappers
            // pass the same flag value.
            ProceedingJoinPoint pjp = new SaveToLocalClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = annoSaveToLocal;
            // The first call resolves the annotation by reflection on the declared method and
            // stores it, so later calls skip reflection.
            if (annotation == null) {
                annotation = MsgManagerExtImpl.class.getDeclaredMethod("saveToLocal", IMessage.class)
                        .getAnnotation(LoginAuth.class);
                annoSaveToLocal = annotation;
            }
            // The unchecked cast takes whatever the aspect returns; when the aspect proceeds, that
            // is the body's Result.
            return (Result<Void>) aspect.aroundInvoke(pjp, (LoginAuth) annotation);
        } catch (Throwable e) {
            // Catching Throwable lets checked exceptions from reflection or the advice reach the
            // caller unchanged. rethrow never returns, so the throw only satisfies Java's return
            // rules.
            throw rethrow(e);
        }
    }

    /**
     * Validates like saveToLocalBody but also needs a non-null payload, then hands the message to
     * ChatMsgService.sendMsgOnly. Every outcome reaches the caller only through callback, which
     * may be null.
     */
    static final void sendMsgOnlyBody(MsgManagerExtImpl That, IMessage message, ResultCallback<Void> callback,
            JoinPoint jp) {
        if (message == null ||
                TextUtils.isEmpty(message.getId()) ||
                message.getSenderId() <= 0 ||
                message.getTargetId() <= 0 ||
                message.getPayload() == null) {
            if (message != null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送消息参数错误 messageId:" + message.getId()
                        + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送消息参数错误 message is null"));
            }
            if (callback != null) {
                callback.onFailed(201101, "发送消息参数错误");
            }
            return;
        } else if (message.getPayload().getType() == 280) {
            if (callback != null) {
                callback.onFailed(201101, "外部通知消息不能发送");
            }
            return;
        }

        // The anonymous callback captures message and callback so it can log and forward once the
        // service answers.
        ZHClientWhite.service(ChatMsgService.class).sendMsgOnly((ZHMessage) message, new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {
                // Maps the service code to a log digit: 201108 gives 3, 201109 gives 1, 201110
                // gives 2, and anything else gives 4. For example, code 201109 logs the result
                // "0|1".
                String code_fail;
                if (code == 201108) {
                    code_fail = "3";
                } else if (code == 201109) {
                    code_fail = "1";
                } else if (code == 201110) {
                    code_fail = "2";
                } else {
                    code_fail = "4";
                }
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("03")
                        .target(message.getId()).param(MsgLogUtil.getMessageParams(message)).result("0|" + code_fail));
                // The caller gets 201103 for every service code; the original code survives only
                // as the digit in the business log.
                if (callback != null) {
                    callback.onFailed(201103, "发送消息请求失败");
                }
            }

            @Override
            public void onSuccess(Void result) {
                // Success is logged as result "1" under the same subtype "03" used for failures.
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("03")
                        .target(message.getId()).param(MsgLogUtil.getMessageParams(message)).result("1"));
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Carries LoginAuth with statusEq CONNECT_SUCCESS, and the aspect receives this annotation as
     * its argument. The wiring otherwise matches saveToLocal.
     */
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void sendMsgOnly(IMessage message, final ResultCallback<Void> callback) {
        try {
            JoinPoint jp = Factory.makeJP(tjpSendMsgOnly, this, this, message, callback);
            LoginAuthAspect aspect = LoginAuthAspect.aspectOf();
            // SendMsgOnlyClosure reads this order (this, message, callback, jp) by index.
            Object[] state = {this, message, callback, jp};
            ProceedingJoinPoint pjp = new SendMsgOnlyClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = annoSendMsgOnly;
            if (annotation == null) {
                // getDeclaredMethod needs the exact erased parameter types; a mismatch throws
                // NoSuchMethodException, which is rethrown to the caller.
                annotation = MsgManagerExtImpl.class
                        .getDeclaredMethod("sendMsgOnly", IMessage.class, ResultCallback.class)
                        .getAnnotation(LoginAuth.class);
                annoSendMsgOnly = annotation;
            }
            // The aspect's return value is dropped because the method is void and results go
            // through callback.
            aspect.aroundInvoke(pjp, (LoginAuth) annotation);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Has the same checks, codes and logging as sendMsgOnlyBody. The only difference is that the
     * verify flag is set before the same sendMsgOnly service call.
     */
    static final void sendMsgOnlyWithVerifyBody(MsgManagerExtImpl That, IMessage message,
            ResultCallback<Void> callback, JoinPoint jp) {
        if (message == null ||
                TextUtils.isEmpty(message.getId()) ||
                message.getSenderId() <= 0 ||
                message.getTargetId() <= 0 ||
                message.getPayload() == null) {
            if (message != null) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送消息参数错误 messageId:" + message.getId()
                        + " senderId:" + message.getSenderId() + " targetId" + message.getTargetId()));
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_SEND_MSG).content("发送消息参数错误 message is null"));
            }
            if (callback != null) {
                callback.onFailed(201101, "发送消息参数错误");
            }
            return;
        } else if (message.getPayload().getType() == 280) {
            if (callback != null) {
                callback.onFailed(201101, "外部通知消息不能发送");
            }
            return;
        }

        ZHMessage zhMessage = (ZHMessage) message;
        // This changes the caller's own message object, since the cast keeps the same reference,
        // so the flag stays set after the call.
        zhMessage.setVerify(true);

        ZHClientWhite.service(ChatMsgService.class).sendMsgOnly(zhMessage, new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {
                String code_fail;
                // Uses the same code-to-digit mapping as sendMsgOnlyBody; keep both copies in step
                // if the mapping changes.
                if (code == 201108) {
                    code_fail = "3";
                } else if (code == 201109) {
                    code_fail = "1";
                } else if (code == 201110) {
                    code_fail = "2";
                } else {
                    code_fail = "4";
                }
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("03")
                        .target(message.getId()).param(MsgLogUtil.getMessageParams(message)).result("0|" + code_fail));
                if (callback != null) {
                    callback.onFailed(201103, "发送消息请求失败");
                }
            }

            @Override
            public void onSuccess(Void result) {
                ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.MESSAGE).subType("03")
                        .target(message.getId()).param(MsgLogUtil.getMessageParams(message)).result("1"));
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Same wiring as sendMsgOnly, with its own cached annotation and static part.
     */
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void sendMsgOnlyWithVerify(IMessage message, final ResultCallback<Void> callback) {
        try {
            JoinPoint jp = Factory.makeJP(tjpSendMsgOnlyWithVerify, this, this, message, callback);
            LoginAuthAspect aspect = LoginAuthAspect.aspectOf();
            // SendMsgOnlyWithVerifyClosure reads this order by index.
            Object[] state = {this, message, callback, jp};
            ProceedingJoinPoint pjp = new SendMsgOnlyWithVerifyClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = annoSendMsgOnlyWithVerify;
            if (annotation == null) {
                annotation = MsgManagerExtImpl.class
                        .getDeclaredMethod("sendMsgOnlyWithVerify", IMessage.class, ResultCallback.class)
                        .getAnnotation(LoginAuth.class);
                annoSendMsgOnlyWithVerify = annotation;
            }
            aspect.aroundInvoke(pjp, (LoginAuth) annotation);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Checks the whole list before sending anything. A null or empty list, or any invalid element,
     * fails with 201036, and an element with payload type 280 fails with 201101. Only a fully
     * valid list is sent, in one syncSendMsgEntities call.
     */
    static final void sendMessageSynBody(MsgManagerExtImpl That, List<IMessage> messages,
            ResultCallback<Void> callback, JoinPoint jp) {
        if (messages == null || messages.isEmpty()) {
            if (callback != null) {
                callback.onFailed(201036, "批量发送消息参数错误");
            }
            return;
        }
        // The loop stops at the first bad element. For example, if the second element has targetId
        // 0 and the third has type 280, the call reports 201036.
        for (IMessage message : messages) {
            if (message == null ||
                    TextUtils.isEmpty(message.getId()) ||
                    message.getSenderId() <= 0 ||
                    message.getTargetId() <= 0 ||
                    message.getPayload() == null) {
                if (callback != null) {
                    callback.onFailed(201036, "批量发送消息参数错误");
                }
                return;
            } else if (message.getPayload().getType() == 280) {
                if (callback != null) {
                    callback.onFailed(201101, "外部通知消息不能发送");
                }
                return;
            }
        }

        ZHClientWhite.service(ChatMsgService.class).syncSendMsgEntities((List) messages, new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {
                // Any batch failure becomes 201037; unlike the single sends, no business log is
                // written.
                if (callback != null) {
                    callback.onFailed(201037, "同步批量发送消息失败");
                }
            }

            @Override
            public void onSuccess(Void result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Uses needUser like saveToLocal, and results arrive only through callback.
     */
    @LoginAuth(needUser = true)
    @Override
    public void sendMessageSyn(List<IMessage> messages, ResultCallback<Void> callback) {
        try {
            JoinPoint jp = Factory.makeJP(tjpSendMessageSyn, this, this, messages, callback);
            LoginAuthAspect aspect = LoginAuthAspect.aspectOf();
            // SendMessageSynClosure reads this order by index.
            Object[] state = {this, messages, callback, jp};
            ProceedingJoinPoint pjp = new SendMessageSynClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = annoSendMessageSyn;
            if (annotation == null) {
                annotation = MsgManagerExtImpl.class
                        .getDeclaredMethod("sendMessageSyn", List.class, ResultCallback.class)
                        .getAnnotation(LoginAuth.class);
                annoSendMessageSyn = annotation;
            }
            aspect.aroundInvoke(pjp, (LoginAuth) annotation);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Does no argument checks: peerId, earlyTime and count go straight to
     * ChatMsgService.fetchMsgHistory. A failure is reported as 201053, and the Long result is
     * forwarded unchanged on success.
     */
    static final void fetchMsgHistoryBody(MsgManagerExtImpl That, long peerId, long earlyTime, int count,
            ResultCallback<Long> callback, JoinPoint jp) {
        ZHClientWhite.service(ChatMsgService.class).fetchMsgHistory(peerId, earlyTime, count, new ResultCallback<Long>() {
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(201053, "同步历史消息失败");
                }
            }

            @Override
            public void onSuccess(Long result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Advised by ReqMergeAspect.aroundRequest instead of the login aspect, so whether and when the
     * body runs for a call is left to that aspect.
     */
    @ReqMerge
    @Override
    public void fetchMsgHistory(long peerId, long earlyTime, int count, ResultCallback<Long> callback) {
        try {
            // Primitives are boxed with Conversions because both the join point's argument array
            // and the closure state hold Objects; the closure unboxes them again.
            JoinPoint jp = Factory.makeJP(tjpFetchMsgHistory, this, this,
                    new Object[]{Conversions.longObject(peerId), Conversions.longObject(earlyTime),
                    Conversions.intObject(count), callback});
            ReqMergeAspect aspect = ReqMergeAspect.aspectOf();
            // Six slots in the order FetchMsgHistoryClosure reads them: this, peerId, earlyTime,
            // count, callback and jp.
            Object[] state = {this, Conversions.longObject(peerId), Conversions.longObject(earlyTime),
                    Conversions.intObject(count), callback, jp};
            ProceedingJoinPoint pjp = new FetchMsgHistoryClosure(state).linkClosureAndJoinPoint(69648);
            Annotation annotation = annoFetchMsgHistory;
            if (annotation == null) {
                // The lookup uses long.class and int.class rather than boxed types to match the
                // declared primitive parameters.
                annotation = MsgManagerExtImpl.class
                        .getDeclaredMethod("fetchMsgHistory", long.class, long.class, int.class, ResultCallback.class)
                        .getAnnotation(ReqMerge.class);
                annoFetchMsgHistory = annotation;
            }
            aspect.aroundRequest(pjp, (ReqMerge) annotation);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
