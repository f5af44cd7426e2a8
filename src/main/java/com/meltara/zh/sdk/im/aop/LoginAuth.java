package com.meltara.zh.sdk.im.aop;

import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 登录授权,校验当前中台是否已经初始化/登录/用户信息配置等接口可调用性状态
 * 该注解作用于方法，由LoginAuthAspect进行切面处理
 * 不满足条件时，返回Result的方法返回失败结果，否则通过最后一个参数ResultCallback回调失败
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LoginAuth{
    /**
     * 需要登录用户信息:true 不需要登录用户信息:false
     * <p>
     * 为true时校验是否存在登录用户，不存在则不调用被代理方法
     * </p>
     * @return
     */
    boolean needUser() default false;
    /**
     * 登录状态处于其中之一则可调用，为空则不校验
     */
    LoginStatus[] statusEq() default {};
    /**
     * 登录状态等于其中之一则不可调用，为空则不校验
     */
    LoginStatus[] statusNe() default {};
    /**
     * 需要初始化成功
     * <p>
     *  为true且尚未初始化时，等待IM初始化完成后再进行校验和调用
     * </p>
     * @return
     */
    boolean needInit() default false;
}
