package com.meltara.zh.sdk.im.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description 请求合并：相同参数的请求进行中时，后来的调用不再执行，其ResultCallback排队等待同一结果
 * 该注解作用于以ResultCallback为最后一个参数的方法，由ReqMergeAspect进行切面处理
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ReqMerge {
    /**
     * 对外接口(结果经回调异步返回给调用方)为true，内部请求为false
     * <p>
     * Both kinds are merged the same way; the flag is kept for the callers that set it.
     * </p>
     */
    boolean isAsync() default false;
}
