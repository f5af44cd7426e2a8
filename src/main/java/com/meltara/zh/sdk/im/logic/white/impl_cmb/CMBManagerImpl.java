/*
 * Serves CMB-specific calls. getLocalPublicInfo reads a public account from PublicCache, but only
 * after LoginAuthAspect's around advice lets the call proceed. setEnvironment switches the global
 * environment. The static initializer runs first and prepares the static part that each call needs
 * to build its join point.
 */
package com.meltara.zh.sdk.im.logic.white.impl_cmb;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.LoginAuthAspect;
import com.meltara.zh.sdk.im.api.ext_cmb.CMBManager;
import com.meltara.zh.sdk.im.api.publicplatform.model.IPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api_cmb.CmbService;
import com.meltara.zh.sdk.im.logic.white.PublicCache;
import com.meltara.zh.sdk.im.logic.white.ZHClientWhite;
import com.meltara.zh.sdk.pub.api.ConfigManager;

import java.lang.annotation.Annotation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CMBManagerImpl implements CMBManager {
    private static Annotation ajc$anno$0;
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("CMBManagerImpl.java", CMBManagerImpl.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getLocalPublicInfo",
                        "com.meltara.zh.sdk.im.logic.white.impl_cmb.CMBManagerImpl", "long", "targetId", "",
                        "com.meltara.zh.sdk.baselib.api.Result"), 27);
    }

    // Original method body, invoked through the LoginAuth around advice
    static final Result getLocalPublicInfo_aroundBody0(CMBManagerImpl impl, long targetId, JoinPoint point) {
        ZHPublic localPublicInfo = PublicCache.inst().getPublicDetail(targetId);
        // A cache miss returns an error result with code 204003 instead of null.
        return localPublicInfo != null ?
                new ZHResult<>((IPublic)localPublicInfo) : new ZHResult<>(204003, "查询本地订阅号信息失败");
    }

    @Override
    @LoginAuth(needUser = true)
    public Result<IPublic> getLocalPublicInfo(long targetId){
        try {
            // Each call gets a new join point that records this instance as the target and the
            // boxed id as the argument for the advice.
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, Conversions.longObject(targetId));
            LoginAuthAspect aspect = LoginAuthAspect.aspectOf();
            Object[] state = {this, Conversions.longObject(targetId), point};
            ProceedingJoinPoint proceedingPoint = new CMBManagerImpl$AjcClosure1(state).linkClosureAndJoinPoint(69648);
            // The LoginAuth annotation is read by reflection on first use and kept in a static
            // field, so later calls skip the lookup.
            Annotation annotation = ajc$anno$0;
            if (annotation == null) {
                annotation = CMBManagerImpl.class.getDeclaredMethod("getLocalPublicInfo", long.class)
                        .getAnnotation(LoginAuth.class);
                ajc$anno$0 = annotation;
            }
            // The aspect decides whether to run the body through the closure; its return value is
            // cast back to Result.
            return (Result) aspect.aroundInvoke(proceedingPoint, (LoginAuth) annotation);
        } catch (Throwable undeclared$) {
            // Whatever the advice throws, checked or unchecked, leaves this method unchanged
            // instead of being wrapped.
            throw rethrow$(undeclared$);
        }
    }
  @Override public Result<Void> setEnvironment(ZHEnvironment env) {
    GlobalConf.ENV = env;
    // The logging flag is on for every environment except PRD.
    GlobalConf.isLogged = env != ZHEnvironment.PRD;
    ZHClientWhite.service(CmbService.class).setEnvironment(env);
    ZHOpenSDK.getManager(ConfigManager.class).clearConfig();
    return new ZHResult<>(null);
  }

    // Rethrows checked throwables without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked, so at runtime the given throwable is thrown as it is.
        // Callers write throw rethrow$(...) only to satisfy flow analysis.
        throw (T) thrown;
    }
}
