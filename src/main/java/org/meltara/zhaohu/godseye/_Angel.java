package org.meltara.zhaohu.godseye;

/**
 * 代表神使，主要负责真实环境(即原有业务代码)与视魂核心的通讯，视魂不与原有环境通讯以避免干扰
 *
 */
public interface _Angel {

    /**
     * 返回神使协助的监控对象的 Id
     * @param soul 被监控对象
     * @return 对象Id，返回 null 会被认为是默认 Id
     */
    public Object getId(Object soul);

    /**
     * 判断被当前类负责的对象是否有id
     * @return 返回false表示不具有id，或者 getId 方法一定返回null
     * 相同的id不应该去观察不同类型的App，因为在记录Actions历史时
     * 会与某个Actor绑定。
     */
    public boolean hasId();

    /**
     * 新增一个监控
     * @param soul 被监控对象
     * @param proxy 代理对象
     * @return 新建监控对象实现类实例
     */
    public _Shadow newShadow(Object soul, _Proxy proxy);

    /**
     * 代表当前类负责的监控对象的类型
     * 必须是最底层的类型
     * @return 不能是 null
     */
    public Class<?> observableType();

}
