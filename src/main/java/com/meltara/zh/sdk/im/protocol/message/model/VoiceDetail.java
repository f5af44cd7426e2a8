/*
 * Carries a voice message: file id, size, sample rate, duration and format type, plus two optional
 * download addresses. Each body of the incoming message is itself a nested CinMessage.
 * parseDetailBody sorts these bodies by method, taking the addresses from methods 54 and 55 and
 * the file fields from the headers of any other method. formatDetail writes the same layout back:
 * a method-2 body with headers 1 to 5, followed by the optional 54 and 55 bodies. Parsing runs
 * only after parseDetailWithCheck has applied the VOICE rule through CinAspect, using the join
 * point that parseDetail builds.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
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

public class VoiceDetail extends IMsgDetail {
    /**
     * Read once from parseDetail's own CinCheck annotation on the first parse, then reused.
     */
    private static Annotation checkAnnotation;
    /**
     * Set by initJoinPoint during class loading, so it is ready before any parse builds a join
     * point from it.
     */
    private static JoinPoint.StaticPart joinPointStaticPart;
    public String fileId;           // 文件编号
    public long fileSize;          // 文件大小
    public int rate;                // 语音采样率
    public long totalTime;     // 语音时长
    public String preSignUrl;       // 预签文件下载路由
    public String gatewayUrl;       // 网关文件下载路由
    /**
     * Read from header 3 when parsing, but formatDetail always writes 1 for that header, so a
     * changed value is never sent.
     */
    public int type;                // 语音格式类型，不用修改


    @Override
    public int getType() {
        return 1;
    }

    @Override
    @CinCheck(type = RuleType.VOICE)
    protected void parseDetail(Msg msgAccessor, CinMessage msg) throws CinException {
        try {
            // Args are msgAccessor then msg; the check later takes the last one, msg, as the
            // message to validate.
            JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this, msgAccessor, msg);
            CinAspect aspectOf = CinAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = checkAnnotation;
            if (annotation == null) {
                annotation = VoiceDetail.class.getDeclaredMethod("parseDetail", new Class[]{Msg.class, CinMessage.class}).getAnnotation(CinCheck.class);
                checkAnnotation = annotation;
            }
            // A checked CinException from the rule passes out through the catch below as is.
            parseDetailWithCheck(this, msgAccessor, msg, joinPoint, aspectOf, proceedingJoinPoint, (CinCheck) annotation);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static final void parseDetailBody(VoiceDetail voiceDetail, Msg msgAccessor, CinMessage msg, JoinPoint joinPoint) {
        // Bodies are read in order, so when two bodies set the same field, the later one wins.
        for (CinBody body : msg.getBodys()) {
            CinMessage msgAccessorBody = CinHelper.parseMsgFromBody(body);
            // Bodies that do not yield a nested message are skipped without error.
            if (msgAccessorBody == null) continue;
            switch (msgAccessorBody.getMethod()) {
                case 54:
                    voiceDetail.preSignUrl = msgAccessorBody.getBody().getString();
                    break;
                case 55:
                    voiceDetail.gatewayUrl = msgAccessorBody.getBody().getString();
                    break;
                default:
                    // Any method other than 54 and 55 is treated as the file-information body;
                    // header types other than 1 to 5 are ignored.
                    for (CinHeader header : msgAccessorBody.getHeaders()) {
                        switch (header.getType()) {
                            case 1:
                                voiceDetail.fileId = header.getString();
                                break;
                            case 3:
                                voiceDetail.type = (int) header.getInt64();
                                break;
                            case 4:
                                voiceDetail.rate = (int) header.getInt64();
                                break;
                            case 5:
                                // The value is cast to int before it is widened to long, so only
                                // the low 32 bits are kept: 5000000000 becomes 705032704. The same
                                // holds for fileSize below.
                                voiceDetail.totalTime = (int) header.getInt64();
                                break;
                            case 2:
                                voiceDetail.fileSize = (int) header.getInt64();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    private static final void parseDetailWithCheck(VoiceDetail voiceDetail, Msg msgAccessor, CinMessage msg,
            JoinPoint joinPoint, CinAspect aspect, ProceedingJoinPoint proceedingJoinPoint, CinCheck check) {
        try {
            try {
                try {
                    // With no annotation, the check is skipped but parsing still happens, because
                    // the inner catch only logs.
                    if (check == null) {
                        throw new IllegalArgumentException("\u6ce8\u89e3\u65e0\u6548");
                    }
                    Object[] args = proceedingJoinPoint.getArgs();
                    if (args.length <= 0 || !(args[args.length - 1] instanceof CinMessage)) {
                        throw new IllegalArgumentException("\u6ce8\u89e3\u4f7f\u7528\u9519\u8bef\uff0c\u6ca1\u6709\u627e\u5230CinMsgAccessor\u53c2\u6570");
                    }
                    CinMessage checkedMessage = (CinMessage) args[args.length - 1];
                    // When isCheck is false, the message is parsed with no rule check.
                    if (checkedMessage.isCheck) {
                        // 测试环境下先移除 -3 头再按注解规则校验
                        if (GlobalConf.isTest()) {
                            checkedMessage.removeHeaders((byte) -3);
                        }
                        CinAspect.ajc$inlineAccessMethod$com_meltara_zh_sdk_im_aop_CinAspect$com_meltara_zh_sdk_im_aop_CinAspect$aspectCheck(aspect,
                                checkedMessage, check.type());
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("CinCheck", e.getMessage());
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK)
                            .content("\u6821\u9a8c\u53c2\u6570\u5f02\u5e38\uff0c\u5bfc\u81f4\u6d88\u606f\u672a\u6821\u9a8c")
                            .stack(e));
                }
            } catch (CinException e) {
                Log.e("CinCheck", e.getMessage());
                // A rule violation ends the parse here: no field is filled, and the exception
                // reaches parseDetail's caller.
                throw e;
            } catch (Throwable e) {
                Log.e("CinCheck", e.getMessage());
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_CHECK)
                        .content("\u6821\u9a8c\u903b\u8f91\u5f02\u5e38\uff0c\u5bfc\u81f4\u6d88\u606f\u672a\u6b63\u5e38\u6821\u9a8c")
                        .stack(e));
                // Other failures are logged and no body is parsed, so every field keeps its
                // earlier value.
                return;
            }
            // Reached when the check passed, was skipped, or failed with an
            // IllegalArgumentException.
            parseDetailBody(voiceDetail, msgAccessor, msg, proceedingJoinPoint);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    protected CinRequest formatDetail(Msg msgAccessor, CinRequest req) {
        // sub body
        CinMessage body = new CinMessage((byte) 2);
        // Headers 1 to 5 match the types that parseDetailBody reads; the method-2 nested message
        // is handled by its default branch.
        body.addHeader(new CinHeader((byte) 1, fileId));
        body.addHeader(new CinHeader((byte) 2, fileSize));
        body.addHeader(new CinHeader((byte) 3, 1L)); // 格式固定为1
        body.addHeader(new CinHeader((byte) 4, rate));
        body.addHeader(new CinHeader((byte) 5, totalTime));
        // The file-information body always comes first; the address bodies follow only when they
        // are set.
        req.addBody(new CinBody(body.toBytes()));
        // A null or empty address is left out, so parsing the resulting request leaves that field
        // null.
        if (!TextUtils.isEmpty(preSignUrl)) {
            // presign
            CinMessage preSign = new CinMessage((byte) 54);
            preSign.addBody(new CinBody(preSignUrl));
            // This body is added as the serialized nested message bytes, not wrapped in a CinBody
            // as the first body is.
            req.addBody(preSign.toBytes());
        }
        if (!TextUtils.isEmpty(gatewayUrl)) {
            // gateway
            CinMessage gatewayMsg = new CinMessage((byte) 55);
            gatewayMsg.addBody(new CinBody(gatewayUrl));
            req.addBody(gatewayMsg.toBytes());
        }
        return req;
    }

    static {
        initJoinPoint();
    }

    private static void initJoinPoint() {
        Factory factory = new Factory("VoiceDetail.java", VoiceDetail.class);

        // The "4" is the protected bit of java.lang.reflect.Modifier, which matches parseDetail's
        // declared access.
        joinPointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("4", "parseDetail", "com.meltara.zh.sdk.im.protocol.message.model.VoiceDetail", "com.meltara.zh.sdk.im.protocol.message.Msg:com.meltara.zh.sdk.baselib.cinmessage.CinMessage", "msg:accessor", "com.meltara.zh.sdk.im.protocol.message.CinException", "void"), 38);
    }

    // 不经包装地抛出任意异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type where this is called, so checked exceptions need no
        // throws clause; the cast does nothing at run time.
        throw (T) thrown;
    }
}
