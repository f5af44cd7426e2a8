/*
 * Reads string values from the user and common setting stores and wraps them in ZHResult, turning
 * an empty or missing value into an error result. Construction goes through ZHAspect. A static
 * join-point descriptor is built once when the class loads. Each constructor call then wraps the
 * new instance and a fresh join point in an InitServiceClosure. The aspect's aroundInitService
 * decides when doInit runs.
 */
package com.meltara.zh.sdk.im.logic.black.service.setting;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.frame.aop.ZHAspect;
import com.meltara.zh.sdk.frame.aop.ZHService;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImUserSet;
import com.meltara.zh.sdk.im.logic.black.service.api.SettingService;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

@ZHService
public class SettingServiceImpl implements SettingService {
    /**
     * Set once by the static block before any constructor can run; the constructor needs it to
     * build each join point.
     */
    private static JoinPoint.StaticPart initStaticPart;

    static {
        preClinit();
    }

    private static void preClinit() {
        Factory factory = new Factory("SettingServiceImpl.java", SettingServiceImpl.class);
        initStaticPart = factory.makeSJP("constructor-execution",
                factory.makeConstructorSig("1", "com.meltara.zh.sdk.im.logic.black.service.setting.SettingServiceImpl", "",
                        "", ""), 19);
    }

    // 构造时交由ZHAspect处理服务初始化
    public SettingServiceImpl() {
        try {
            JoinPoint joinPoint = Factory.makeJP(initStaticPart, this, this);
            ZHAspect aspect = ZHAspect.aspectOf();
            // Order matters: the closure reads index 0 as the instance and index 1 as the join
            // point.
            Object[] args = {this, joinPoint};
            aspect.aroundInitService(new InitServiceClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Anything the aspect throws, checked or not, leaves the constructor as it is, without
            // wrapping.
            throw sneakyThrow(thrown);
        }
    }

    static final void doInit(SettingServiceImpl settingServiceImpl, JoinPoint joinPoint) {

    }

    @Override
    public ZHResult<String> getUserSet(ImUserSet.Module module, String key) {
        // A missing key reads as the empty default, so an absent setting and one stored as "" both
        // give code -1 with an empty string.
        String result = ImUserSet.get(module).getString(key, "");
        if (!TextUtils.isEmpty(result)) {
            return new ZHResult(result);
        } else {
            return new ZHResult<>(-1, result);
        }
    }

    @Override
    public ZHResult<String> getComSet(ImComSet.ComModule module, String key) {
        String result = ImComSet.get(module).getString(key, "");
        if (!TextUtils.isEmpty(result)) {
            return new ZHResult(result);
        } else {
            return new ZHResult<>(-1, result);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
