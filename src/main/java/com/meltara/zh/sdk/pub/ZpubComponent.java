/*
 * Sets up the pub SDK component. onCreate builds an AspectJ join point and hands a closure to
 * ZHAspect's around advice, so the real setup in onCreateAroundBody runs only when that advice
 * proceeds. The setup stores the context and config, initializes AppPerform and UserConfigDAO,
 * registers ConfigManager and SettingManager implementations with the shared Router, and then
 * reports success. onStop removes the ConfigManager registration. getContext and getZHConfig
 * return null until the setup has run.
 */
package com.meltara.zh.sdk.pub;

import android.content.Context;

import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.db.compact.UserConfigDAO;
import com.meltara.zh.sdk.baselib.utils.processes.AppPerform;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHComponent;
import com.meltara.zh.sdk.frame.component.IComponent;
import com.meltara.zh.sdk.frame.router.Router;
import com.meltara.zh.sdk.pub.api.ConfigManager;
import com.meltara.zh.sdk.pub.api.SettingManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@ZHComponent
public class ZpubComponent implements IComponent, PubHandler {
    /**
     * Built once in the static initializer and shared by every onCreate join point.
     */
    private static JoinPoint.StaticPart onCreateStaticPart;
    private ZHConfig zhConfig;
    private Context context;
    private Router router;

    static {
        initStaticParts();
    }

    public ZpubComponent() {
        router = Router.inst();
    }

    /**
     * The signature strings give onCreate's parameter types and names, so they must stay in step
     * with onCreate's real parameter list.
     */
    private static void initStaticParts() {
        Factory factory = new Factory("ZpubComponent.java", ZpubComponent.class);
        onCreateStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreate", "com.meltara.zh.sdk.pub.ZpubComponent",
                        "android.content.Context:com.meltara.zh.sdk.frame.ZHConfig:com.meltara.zh.sdk.baselib.api.ZHInitListener",
                        "appContext:config:listener", "", "void"), 30);
    }

    /**
     * Static, with the component passed in explicitly, so OnCreateClosure can call it. context is
     * assigned first because AppPerform and UserConfigDAO are initialized from component.context.
     * The managers are registered before onSuccess, so they already exist by the time the listener
     * hears of success.
     */
    static final void onCreateAroundBody(ZpubComponent component, Context appContext, ZHConfig config,
            ZHInitListener listener, JoinPoint point) {
        component.context = appContext;
        component.zhConfig = config;
        AppPerform.initialize(component.context);
        UserConfigDAO.init(component.context);
        // register api
        component.router.registerManager(ConfigManager.class, new ConfigManagerImpl(appContext));
        component.router.registerManager(SettingManager.class, new SettingManagerImpl());
        // A null listener is allowed; success then goes unreported.
        if (null != listener) {
            listener.onSuccess();
        }
    }

    @Override
    public void onCreate(Context appContext, ZHConfig config, ZHInitListener listener) {
        try {
            // The join point records this as both the executing object and the target, together
            // with the three arguments.
            JoinPoint point = Factory.makeJP(onCreateStaticPart, this, this, new Object[]{appContext, config, listener});
            // the actual work runs inside ZHAspect's around advice
            ZHAspect aspect = ZHAspect.aspectOf();
            Object[] args = {this, appContext, config, listener, point};
            // The order of the args array must match the casts in OnCreateClosure.run, index by
            // index.
            aspect.aroundCreateComp(new OnCreateClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // Lets any throwable from the advice, checked or not, leave a method that declares
            // none, without being wrapped.
            throw rethrow(throwable);
        }
    }

    @Override
    public void onStop(ZHInitListener listener) {
        router.unregisterManager(ConfigManager.class);
        if (null != listener) {
            listener.onSuccess();
        }
    }

    public Context getContext() {
        return context;
    }

    public ZHConfig getZHConfig() {
        return zhConfig;
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown unchanged while the
     * compiler treats it as unchecked. The RuntimeException return type only lets callers write
     * throw rethrow(...); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
