package org.meltara.zhaohu.godseye;

/**
 * 代表观察者
 */
public interface _Actor<RT, OT> {

    /**
     * 观察类型
     * 必须是当前 Actor 一定观察并且理论上不会变动了的类型
     * @return 一定不会为 null
     */
    public Class<?> observeType();

    /**
     * 观察的 Action，如果返回 null 表示根据 actions 方法动态变化
     */
    public int[] observedActions();

    /**
     * 行为的实现方法
     * @param receiver
     * @param soul
     * @param actionId
     * @param data
     */
    public void act(RT receiver, OT soul, int actionId, Object[] data);

}
