/*
 * Around advice for every method annotated with @LoginAuth: before letting the call proceed it
 * checks, in order, that initialization is done, that a login user exists when needUser is set,
 * and that the login status meets statusEq and statusNe. Methods returning a Result get a ZHResult
 * with code -1 on a failed check or an exception. All other methods must take a ResultCallback as
 * their last argument, and failures go to its onFailed with -1. With needInit set and
 * initialization pending, the callback path defers the whole check until a system event reports
 * IM_INIT_OK. The checks read state through ZHClientWhite when it exists and through
 * ZHClientBlack's SystemService otherwise.
 */
package com.meltara.zh.sdk.im.aop;

import android.util.Log;

import com.meltara.zh.sdk.baselib.api.EventObserver;
import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.system.SystemManager;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.SystemNotice;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.white.SystemManagerImpl;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;

import java.util.Arrays;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * @Description
 * 当使用@LoginAuth 注解时，将对该方法进行AOP代理
 * 1、该注解能够自动校验当前中台的初始化，返回给调用方具体错误信息
 * 2、用户信息校验
 * 3、登录状态校验
 * 4、同步(返回Result)和异步(ResultCallback回调)两种方式
 */
@Aspect
public class LoginAuthAspect{
    private static final String TAG = "LoginAuth";
    public static LoginAuthAspect instance;

    /**
     * Throws with the recorded cause if static construction failed.
     */
    public static LoginAuthAspect aspectOf() {
        if (null == instance) {
            throw new NoAspectBoundException("com.meltara.zh.sdk.im.aop.LoginAuthAspect", initFailureCause);
        }
        return instance;
    }

    /**
     * Declared before the static block and without an initializer, so a cause stored by that block
     * is not reset by a later field initializer.
     */
    private static Throwable initFailureCause;

    static {
        try {
            instance = new LoginAuthAspect();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * 匹配所有被@LoginAuth注解的方法执行
     */
    @Pointcut("execution(@com.meltara.zh.sdk.im.aop.LoginAuth * *..*(..))")
    public void invokeManager() {
    }

    /**
     * 此处对于不同的返回方式进行拆分处理，根据返回方式分别进行处理
     * @param joinPoint
     * @param param
     * @return
     */
    @Around("invokeManager() && @annotation(param)")
    public Object aroundInvoke(final ProceedingJoinPoint joinPoint, final LoginAuth param) {
        final MethodSignature methodSignature =(MethodSignature) joinPoint.getSignature();
        final Class<?> rType = methodSignature.getReturnType();
        if(param == null){
           throw new IllegalArgumentException("Method Annotation is null");
        }
        //callback一般作为最后一个参数
        final Object[] args = joinPoint.getArgs();
        //异步
        if(!Result.class.isAssignableFrom(rType)) {
            final ResultCallback<?> callback;
            // A null last argument is accepted, in which case failures are only logged. No
            // arguments, or a last argument of another type, throws before the try block, so that
            // exception reaches the caller.
            if (args.length > 0 && (args[args.length - 1] == null || args[args.length - 1] instanceof ResultCallback)) {
                callback = (ResultCallback<?>) joinPoint.getArgs()[joinPoint.getArgs().length - 1];
            } else {
                throw new IllegalArgumentException("Method last param must be ResultCallback");
            }
            Object result = null;
            try {
                //needInit=true时，若尚未初始化则等待IM初始化完成后再处理
                if(param.needInit()){
                   if(isInitOk()){
                       result = processCallback(param,joinPoint,callback);
                   }else{
                       // The observer stays registered until IM_INIT_OK arrives; other events are
                       // ignored, and if that event never comes the call is neither made nor
                       // failed.
                       Log.i(TAG, "check method:"+methodSignature.getName());
                       //IM未初始化成功 注册观察者
                       final Observation obv = ZHOpenSDK.getManager(SystemManager.class).observeSystemEvent();
                       obv.setObserver(new EventObserver<SystemNotice>() {
                           @Override
                           public void onEvent(SystemNotice event) {
                               if(event == SystemNotice.IM_INIT_OK){
                                   // Clearing the observer first makes the deferred call run once
                                   // even if the event is delivered again.
                                   obv.setObserver(null);
                                   try {
                                       // processCallback repeats every check, including
                                       // initialization. Any exception from it or from the method
                                       // is logged and turned into onFailed(-1, ...) here, since
                                       // aroundInvoke has already returned by then.
                                       processCallback(param,joinPoint,callback);
                                   } catch (Throwable e) {
                                       ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_INTERNAL_INTERFACE)
                                               .content("接口调用发生异常").stack(e));
                                       if(callback != null){
                                           callback.onFailed(-1, "接口调用发生异常:" + joinPoint.getSignature().getName() + "," + e.getMessage());
                                       }
                                   }
                               }
                           }
                       });
                   }
                }else{
                   result = processCallback(param,joinPoint,(ResultCallback<?>) joinPoint.getArgs()[joinPoint.getArgs().length - 1]);
                }
            } catch (Throwable e) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_INTERNAL_INTERFACE)
                        .content("接口调用发生异常").stack(e));
                if(callback != null){
                    callback.onFailed(-1,"接口调用发生异常:"+joinPoint.getSignature().getName()+","+e.getMessage());
                }
            }
            // Results arrive through the callback; what the method returned (e.g. a future) is
            // handed back only when it ran at once, null otherwise.
            return result;
        }
        final String methodName = joinPoint.getSignature().getName();
        try {
            // Unlike the callback path, the Result path never waits for initialization: needInit
            // is ignored and a pending init fails at once.
            if(!isInitOk()) {
                Log.i(TAG, "not init, check method:" + methodName);
                return new ZHResult<>(-1,"非法接口调用:" + methodName + ",招乎尚未初始化成功");
            }
            if(!isUserOk(param)){
                Log.i(TAG, "no LoginUser, check method:" + methodName);
                return new ZHResult<>(-1,"非法接口调用:" + methodName + ",不存在登录用户");
            }else if(!isStatusOk(param)){
                // The message lists each constant name followed by a space. For two statusEq
                // constants A and B it produces 登录状态必须处于：A B 其中之一；, and the statusNe part is
                // appended after it when both arrays are set.
                StringBuilder builder = new StringBuilder();
                if(param.statusEq().length > 0) {
                    builder.append("登录状态必须处于：");
                    for (LoginStatus status : param.statusEq()){
                        builder.append(status.name());
                        builder.append(" ");
                    }
                    builder.append("其中之一；");
                }
                if(param.statusNe().length > 0) {
                    builder.append("登录状态不能等于：");
                    for (LoginStatus status : param.statusNe()){
                        builder.append(status.name());
                        builder.append(" ");
                    }
                    builder.append("其中之一；");
                }
                Log.i(TAG, "loginStatus error, check method:" + methodName);
                return new ZHResult<>(-1,"非法接口调用:" + methodName + "," +builder);
            }
            long start = System.currentTimeMillis();
            Object result = joinPoint.proceed();
            Log.i(TAG, "aroundInvoke:"+methodName+",cost: "+ (System.currentTimeMillis()-start));
            return result;
        } catch (Throwable e) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_INTERNAL_INTERFACE)
                    .content("接口调用发生异常").stack(e));
            return new ZHResult<>(-1,"接口调用发生异常:"+methodName+","+e.getMessage());
        }
    }

    /**
     * 回调接口完成整体回调
     * @param param
     * @param joinPoint
     * @param callback
     * @throws Throwable
     */
    private Object processCallback(LoginAuth param, final ProceedingJoinPoint joinPoint, ResultCallback<?> callback) throws Throwable {
        // Runs the same three checks in the same order as the Result path and proceeds only when
        // all pass, returning the method's result. On a failed check it reports through a non-null
        // callback and returns null. Exceptions from proceed propagate to the caller of this
        // method.
        String methodName = joinPoint.getSignature().getName();
        if(!isInitOk()) {
            Log.i(TAG, "not init, check method:" + methodName);
            if(callback != null){
                callback.onFailed(-1,"非法接口调用:" + methodName + ",招乎尚未初始化成功");
            }
        }else if(!isUserOk(param)){
            Log.i(TAG, "no LoginUser, check method:" + methodName);
            if(callback != null){
                callback.onFailed(-1,"非法接口调用:" + methodName + ",不存在登录用户");
            }
        }else if(!isStatusOk(param)){
            StringBuilder builder = new StringBuilder();
            if(param.statusEq().length > 0) {
                builder.append("登录状态必须处于：");
                for (LoginStatus status : param.statusEq()){
                    builder.append(status.name());
                    builder.append(" ");
                }
                builder.append("其中之一；");
            }
            if(param.statusNe().length > 0) {
                builder.append("登录状态不能等于:");
                for (LoginStatus status : param.statusNe()){
                    builder.append(status.name());
                    builder.append(" ");
                }
                builder.append("其中之一；");
            }
            Log.i(TAG, "loginStatus error, check method:" + methodName);
            if(callback != null){
                callback.onFailed(-1,"非法接口调用:" + methodName + "," +builder);
            }
        }else{
            long start = System.currentTimeMillis();
            Object result = joinPoint.proceed();
            Log.i(TAG, "aroundInvoke(Callback):"+methodName+",cost: "+ (System.currentTimeMillis()-start));
            return result;
        }
        return null;
    }

    /**
     * 中台是否初始化完成
     * @return
     */
    private boolean isInitOk(){
        // A null ZHClientWhite counts as initialized, so the remaining checks then go through
        // ZHClientBlack.
        return ZHClientWhite.get() == null || ZHClientWhite.get().isInitOk();
    }

    /**
     * 登录状态校验
     * @param auth
     * @return
     */
    private boolean isStatusOk(LoginAuth auth) {
        //判断登录状态
        boolean loginStatusFlag = true;
        // With both arrays empty, no status lookup happens and the check passes.
        if(auth.statusEq().length > 0 || auth.statusNe().length > 0) {
            Result<LoginStatus> result;
            if(ZHClientWhite.get() == null) {
                result = ZHClientBlack.service(SystemService.class).getLoginStatus();
            }else {
                result = ((SystemManagerImpl) ZHOpenSDK.getManager(SystemManager.class)).getLoginStatus4Inner();
            }

            // A failed status lookup fails the check. Both conditions apply together: e.g.
            // statusEq {A, B} with statusNe {B} passes only for A.
            if(!result.isSuc()){
                loginStatusFlag = false;
            }else{
                if(auth.statusEq().length > 0 && !Arrays.asList(auth.statusEq()).contains(result.result())){
                    loginStatusFlag = false;
                }
                if(auth.statusNe().length > 0 && Arrays.asList(auth.statusNe()).contains(result.result())){
                    loginStatusFlag = false;
                }
            }
        }
        return loginStatusFlag;
    }

    /**
     * 登录用户校验
     * @param auth
     * @return
     */
    private boolean isUserOk(LoginAuth auth) {
        // The user lookup's success, not its content, decides the check; with needUser false the
        // lookup is skipped.
        if(auth.needUser()){
            boolean flag = ZHClientWhite.get() == null
                    ?ZHClientBlack.service(SystemService.class).getLoginZHUser().isSuc()
                    : ((SystemManagerImpl) ZHOpenSDK.getManager(SystemManager.class)).getLoginUser4Inner().isSuc();
            return flag;
        }else{
            return true;
        }
    }
}
