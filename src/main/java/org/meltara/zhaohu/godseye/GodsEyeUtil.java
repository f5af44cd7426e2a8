/*
 * Resolves a reflective Method for generated code by name and exact parameter types, searching the
 * class chain first and public members last, and returning null when nothing matches.
 */
package org.meltara.zhaohu.godseye;

import java.lang.reflect.Method;

/**
 * 生成代码使用的工具方法
 */
public final class GodsEyeUtil {

    private GodsEyeUtil() {
    }

    /**
     * 查找方法，先在类及其父类中声明的方法里找，再找公有方法（包括接口中的）
     * @return 找不到时返回 null，不抛出异常，方便在静态初始化中使用
     */
    public static Method findMethod(Class<?> c, String name, Class<?>... params) {
        // getDeclaredMethod sees private and protected methods but not inherited ones, so the walk
        // climbs superclasses and the nearest declaration wins.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException e) {
                // 继续在父类中查找
            }
        }
        // The superclass walk never visits interfaces, so a method declared only in an interface
        // is found here.
        try {
            return c.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

}
