/*
 * Holds a plain-text message detail: parsing copies the first body of an incoming CinMessage into
 * content, and formatting appends content to an outgoing request as one body. parseDetail wraps
 * its arguments in an AspectJ join point and passes it, the shared CinAspect and the cached
 * CinCheck annotation to parseDetailWithCheck. That method applies the TEXT rule and then calls
 * parseDetailBody. A CinException from the rule stops parsing and reaches the caller, an
 * IllegalArgumentException only skips the rule, and any other failure is logged and skips parsing.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.util.Log;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.aop.CinAspect;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TextDetail extends IMsgDetail {
    /**
     * Filled from reflection on the first parse and reused afterwards, so getDeclaredMethod runs
     * only while this is still null.
     */
    private static Annotation checkAnnotation;
    /**
     * Static part for every join point built in parseDetail; the static initializer sets it at
     * class load, before any instance can parse.
     */
    private static JoinPoint.StaticPart joinPointStaticPart;
    public String content;

    @Override
    public int getType() {
        // Fixed code; each detail class in this package shown here returns a different one.
        return 127;
    }

    @Override
    @CinCheck(type = RuleType.TEXT)
    protected void parseDetail(Msg msg, CinMessage message) throws CinException {
        try {
            // The join point's args are msg then message, in that order; parseDetailWithCheck
            // later takes the last of them as the message to validate.
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, msg, message);
            CinAspect aspectOf = CinAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = checkAnnotation;
            if (annotation == null) {
                annotation = TextDetail.class.getDeclaredMethod("parseDetail", new Class[]{Msg.class, CinMessage.class}).getAnnotation(CinCheck.class);
                checkAnnotation = annotation;
            }
            // Any throwable from here, including a checked CinException raised by the rule, leaves
            // through the catch below unchanged.
            parseDetailWithCheck(this, msg, message, joinPoint, aspectOf, proceedingJoinPoint, (CinCheck) annotation);
        } catch (Throwable undeclared) {
            // rethrow never returns; the throw keyword only tells the compiler that this path ends
            // here.
            throw rethrow(undeclared);
        }
    }

    private static final void parseDetailBody(TextDetail textDetail, Msg msg, CinMessage message, JoinPoint joinPoint) {
        // Reads only body 0 and ignores any later bodies, which matches formatDetail writing
        // content as a single body.
        textDetail.content = message.getBody(0).getString();
    }

    private static final void parseDetailWithCheck(TextDetail textDetail, Msg msg, CinMessage message,
            JoinPoint joinPoint, CinAspect aspect, ProceedingJoinPoint proceedingJoinPoint, CinCheck check) {
        try {
            try {
                try {
                    // With no annotation, the exception goes to the inner catch, which only logs
                    // it, so the message is still parsed but never checked.
                    if (check == null) {
                        throw new IllegalArgumentException("\u6ce8\u89e3\u65e0\u6548");
                    }
                    Object[] args = proceedingJoinPoint.getArgs();
                    if (args.length <= 0 || !(args[args.length - 1] instanceof CinMessage)) {
                        throw new IllegalArgumentException("\u6ce8\u89e3\u4f7f\u7528\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230CinMsgAccessor\u53c2\u6570");
                    }
                    CinMessage checkedMessage = (CinMessage) args[args.length - 1];
                    // When isCheck is false, the rule is skipped and parsing goes straight on.
                    if (checkedMessage.isCheck) {
                        // 测试环境下先移除 -3 头再按注解规则校验
                        if (GlobalConf.isTest()) {
                            checkedMessage.removeHeaders((byte) -3);
                        }
                        CinAspect.ajc$inlineAccessMethod$com_meltara_zh_sdk_im_aop_CinAspect$com_meltara_zh_sdk_im_aop_CinAspect$aspectCheck(aspect,
                                checkedMessage, check.type());
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException thrown by the rule check itself is also caught
                    // here, so parsing still proceeds.
                    Log.e("CinCheck", e.getMessage());
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK)
                            .content("\u6821\u9a8c\u53c2\u6570\u5f02\u5e38\uff0c\u5bfc\u81f4\u6d88\u606f\u672a\u6821\u9a8c")
                            .stack(e));
                }
            } catch (CinException e) {
                Log.e("CinCheck", e.getMessage());
                // A rule violation ends the parse here: content is not filled, and the exception
                // reaches the caller of parseDetail.
                throw e;
            } catch (Throwable e) {
                Log.e("CinCheck", e.getMessage());
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK)
                        .content("\u6821\u9a8c\u903b\u8f91\u5f02\u5e38\uff0c\u5bfc\u81f4\u6d88\u606f\u672a\u6b63\u5e38\u6821\u9a8c")
                        .stack(e));
                // Any other failure is logged and parseDetailBody is skipped, so content keeps
                // whatever value it already had.
                return;
            }
            parseDetailBody(textDetail, msg, message, proceedingJoinPoint);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    protected CinRequest formatDetail(Msg msgAccessor, CinRequest req) {
        req.addBody(new CinBody(content));
        return req;
    }

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("TextDetail.java", TextDetail.class);

        // The "4" is the protected bit of java.lang.reflect.Modifier, and the colon-separated
        // lists give parseDetail's two parameter types and names.
        joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("4", "parseDetail", "com.meltara.zh.sdk.im.protocol.message.model.TextDetail", "com.meltara.zh.sdk.im.protocol.message.Msg:com.meltara.zh.sdk.baselib.cinmessage.CinMessage", "msg:accessor", "com.meltara.zh.sdk.im.protocol.message.CinException", "void"), 30);
    }

    // 不经包装地抛出任意异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as an unchecked type, so a checked exception needs no
        // throws clause; the cast does no work at run time.
        throw (T) thrown;
    }
}
