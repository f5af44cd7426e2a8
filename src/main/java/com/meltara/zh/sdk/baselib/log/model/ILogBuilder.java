/*
 * Declares one method through which an implementation reports its LogType.
 */
package com.meltara.zh.sdk.baselib.log.model;

import com.meltara.zh.sdk.baselib.log.LogType;

public interface ILogBuilder {

    /**
     * 获取日志等级
     * @return
     */
    LogType getType();

}
