package org.meltara.zhaohu.godseye;

/**
 * 监控对象的封装代理，每次监控之前都会构造一个新实例
 * 监控对象的类没有实现监控接口，通过此类提供监控对象相关信息，方便整个监控环节进行加工
 *
 */
public interface _Shadow {

    //负责发送行为事件
    public static final int ACTION_FINAL=0;

	//负责监听者监听所有类型的行为事件 (-1)
    public static final int ACTION_EACH=-1;

    //内部使用
    public static final int ACTION_DARKNESS = -2;

    /**
     * 返回实际被监控的对象
     * @return 返回要监控的对象
     */
    public Object getSoul();

    /**
     * 返回代理对象
     * @return 代理对象一般都是唯一的
     */
    public _Proxy getProxy();

    /**
     * 监控对象类型，一般与 _Angel 的 observableType 方法返回相同
     */
    public Class<?> observableType();

}
