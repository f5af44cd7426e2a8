/*
 * Receives each action as an integer id with its argument array.
 */
package org.meltara.zhaohu.godseye;

/**
 * 监控对象代理
 */
public interface _Proxy {

    public void onAction(int actionId, Object[] data);

}
