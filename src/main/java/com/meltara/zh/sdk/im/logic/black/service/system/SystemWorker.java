/*
 * Static entry points for system requests: each builds a request object and sends it through the
 * SystemService from ZHClientBlack. The two keep-alive methods do not send directly; they pack
 * their arguments into a join point and a closure and hand both, with their ReqMerge annotation,
 * to ReqMergeAspect.aroundRequest. Whether and when the matching _aroundBody method runs is left
 * to the aspect; when it does, it reads the network type and sends. The static block builds both
 * join point static parts before any method can run.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.aop.ReqMergeAspect;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.protocol.system.model.PCResponse;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 账户相关方法
 */
public class SystemWorker {
    /**
     * Filled lazily on the first call of each keep-alive method and reused afterwards, avoiding
     * repeated reflection.
     */
    private static Annotation keepAliveAnnotation;
    private static Annotation keepAliveTimeOutAnnotation;
    private static JoinPoint.StaticPart keepAliveStaticPart;
    private static JoinPoint.StaticPart keepAliveTimeOutStaticPart;

    static {
        initStaticParts();
    }

    /**
     * Each static part describes a method to the aspect: name, declaring class, parameter types
     * and names, and void return.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("SystemWorker.java", SystemWorker.class);
        keepAliveStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "keepAlive", "com.meltara.zh.sdk.im.logic.black.service.system.SystemWorker",
                "int:com.meltara.zh.sdk.baselib.api.ResultCallback", "appState:callback", "", "void"), 24);
        keepAliveTimeOutStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("9", "keepAliveTimeOut",
                "com.meltara.zh.sdk.im.logic.black.service.system.SystemWorker",
                "int:com.meltara.zh.sdk.baselib.api.ResultCallback", "appState:callback", "", "void"), 32);
    }

    // 请求经 ReqMergeAspect 合并后再执行
    @ReqMerge
    public static void keepAlive(int appState, ResultCallback<Integer> callback) {
        try {
            // this and target are null because the advised method is static.
            JoinPoint joinPoint = Factory.makeJP(keepAliveStaticPart, null, null, Conversions.intObject(appState), callback);
            ReqMergeAspect aspect = ReqMergeAspect.aspectOf();
            Object[] state = {Conversions.intObject(appState), callback, joinPoint};
            // Linking lets the aspect's proceed call run this closure, which forwards to
            // keepAlive_aroundBody0.
            ProceedingJoinPoint proceedingJoinPoint = new SystemWorker$AjcClosure1(state).linkClosureAndJoinPoint(65536);
            Annotation annotation = keepAliveAnnotation;
            if (annotation == null) {
                // The lookup needs the exact name and parameter types; if the signature changes,
                // NoSuchMethodException is thrown and rethrown through sneakyThrow.
                annotation = SystemWorker.class.getDeclaredMethod("keepAlive", int.class, ResultCallback.class)
                        .getAnnotation(ReqMerge.class);
                keepAliveAnnotation = annotation;
            }
            aspect.aroundRequest(proceedingJoinPoint, (ReqMerge) annotation);
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    static final void keepAlive_aroundBody0(int appState, ResultCallback callback, JoinPoint joinPoint) {
        // The network type is read when the aspect proceeds, not when keepAlive was called.
        int netType = NetworkUtils.getNetWorkTypeDeliver(ZHClientBlack.getAppContext());
        KeepAliveReq req = new KeepAliveReq(appState, netType, callback);
        ZHClientBlack.service(SystemService.class).sendRequest(req);
    }

    @ReqMerge
    public static void keepAliveTimeOut(int appState, ResultCallback<Integer> callback) {
        try {
            JoinPoint joinPoint = Factory.makeJP(keepAliveTimeOutStaticPart, null, null, Conversions.intObject(appState), callback);
            ReqMergeAspect aspect = ReqMergeAspect.aspectOf();
            Object[] state = {Conversions.intObject(appState), callback, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new SystemWorker$AjcClosure3(state).linkClosureAndJoinPoint(65536);
            Annotation annotation = keepAliveTimeOutAnnotation;
            if (annotation == null) {
                annotation = SystemWorker.class.getDeclaredMethod("keepAliveTimeOut", int.class, ResultCallback.class)
                        .getAnnotation(ReqMerge.class);
                keepAliveTimeOutAnnotation = annotation;
            }
            aspect.aroundRequest(proceedingJoinPoint, (ReqMerge) annotation);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static final void keepAliveTimeOut_aroundBody2(int appState, ResultCallback callback, JoinPoint joinPoint) {
        int netType = NetworkUtils.getNetWorkTypeDeliver(ZHClientBlack.getAppContext());
        KeepAliveReq req = new KeepAliveReq(appState, netType, callback);
        // Same as keepAlive's body except the request is sent with a 3000 ms timeout.
        ZHClientBlack.service(SystemService.class).sendRequestWithTimeOut(req, 3000L);
    }

    public static void logoff(ResultCallback<Void> callback) {
        LogoffReq req = new LogoffReq(callback);
        ZHClientBlack.service(SystemService.class).sendRequest(req);
    }

    public static void fetchAuthToken(int appId, long userId, ResultCallback<String> callback) {
        FetchAuthTokenReq req = new FetchAuthTokenReq(appId, userId, callback);
        ZHClientBlack.service(SystemService.class).sendRequest(req);
    }

    public static void scanAuth(long userId, String netType, String authCode, ResultCallback<Void> callback) {
        // The netType argument is passed to ScanAuthReq as its sessionToken parameter.
        ScanAuthReq req = new ScanAuthReq(userId, netType, authCode, callback);
        ZHClientBlack.service(SystemService.class).sendRequest(req);
    }

    public static void webIMAuth(long userId, String netType, ResultCallback<PCResponse> callback) {
        // The netType argument is passed to WebIMReq as its token parameter.
        WebIMReq req = new WebIMReq(userId, netType, callback);
        ZHClientBlack.service(SystemService.class).sendRequest(req);
    }

    // 不声明地重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and nothing
        // is ever returned.
        throw (T) thrown;
    }
}
