package com.meltara.zh.sdk.im.api.ext_yst;

/**
 * 自测接口：每个方法调用一个服务，结果只写入日志
 */
public interface TestManager {

    /**
     * 跨进程传输 10M 数据
     */
    void testDataSize();

    void testLog();

    /**
     * 设置模拟的 CMP 地址
     *
     * @param mockCmp CMP 地址
     */
    void setMockCmp(String mockCmp);

    void testJsonModel();

    /**
     * 发送测试请求，仅测试环境有效
     *
     * @param bs 请求数据
     */
    void sendMsg(byte[] bs);

    void getODCCardManager();

    void getODCCardWorker();

    void testQueryZHUserById();

    void testInsertZHUserById();

    void testUpdateZHUserById();
}
