package org.meltara.zhaohu.godseye;

/**
 * 一次监控，把监控的类型与 Id 交给某个观察者
 */
public interface IWatching {

    /**
     * 把监控交给 receiver，之前的观察者会被取消
     * @param receiver 带有 _Prophet 的观察者，null 表示取消监控
     * @return 当前监控本身
     */
    IWatching assignTo(Object receiver);

}
