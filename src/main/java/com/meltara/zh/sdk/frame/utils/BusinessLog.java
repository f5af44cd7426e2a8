/*
 * Builds one business tracking log entry through chained setters and emits it with write(). The
 * elapsed time runs from object creation (beginTime) to the write() call, so a new instance
 * belongs at the start of each measured operation. write() folds result, elapsed time and, for
 * result "0", the error text into one SEPARATOR-joined string. It then hands that string to
 * ZhLog.business together with event, params, target and subType.
 */
package com.meltara.zh.sdk.frame.utils;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;

/**
 * 打印业务埋点日志的工具类
 * 事件，解决埋点统一格式包装问题
 */
public class BusinessLog {
    /** 分隔符*/
    public static final String SEPARATOR = "|";

    /** 开始时间*/
    private long beginTime = System.currentTimeMillis();
    private BusinessEvent eventId;
    private String subType;
    private String target;
    private String params;
    private String result;
    private String err;

    public BusinessEvent getEventId() {
        return eventId;
    }

    /**
     * 设置业务日志事件枚举值
     * @param eventId
     * @return
     */
    public BusinessLog eventId(BusinessEvent eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getSubType() {
        return subType;
    }

    /**
     * 设置业务日志子类型，建议是页面、方法、或解释事件发生者
     * @param subType
     * @return
     */
    public BusinessLog subType(String subType) {
        this.subType = subType;
        return this;
    }

    public String getTarget() {
        return target;
    }

    /**
     * 访问目标，如环信、服务器
     * @param target
     * @return
     */
    public BusinessLog target(String target) {
        this.target = target;
        return this;
    }

    public String getParams() {
        return params;
    }

    /**
     * 业务日志入参，变长参数用SEPARATOR连接后打印
     * @param onceParams 请求参数
     * @return
     */
    public BusinessLog params(String... onceParams) {
        this.params = generateParams(onceParams);
        return this;
    }
    
    /**
     * Joins the values with SEPARATOR and turns null elements into empty strings; e.g. ("a", null,
     * "c") gives "a||c", while a null array or no values give "". The first element replaces the
     * builder rather than being appended, so no leading separator appears.
     */
    private static final String generateParams(String[] onceParams) {
    	if(onceParams == null) {
    		return "";
    	}
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for(String str : onceParams) {
    		if(str == null) {
    			str = "";
    		}
    		if(first) {
    			sb = new StringBuilder(str);
    		} else {
    			sb.append(SEPARATOR).append(str);
    		}
    		first = false;
    	}
    	return sb.toString();
    }

    public String getResult() {
        return result;
    }

    /**
     * 返回状态码
     * @param code 状态码
     * @return
     */
    public BusinessLog result(String code) {
        this.result = code;
        return this;
    }

    public String getErr() {
        return err;
    }

    /**
     * 异常信息，状态码为"0"时打印在状态码和耗时后面，用BusinessLog.SEPARATOR连接
     * @param text
     * @return
     */
    public BusinessLog err(String text) {
        this.err = text;
        return this;
    }

    /**
     * 结束埋点并打印埋点
     * 结果格式：状态码|耗时，状态码为"0"且有异常信息时再追加|异常信息
     */
    public void write() {
        // result must be set before this call, since it is compared with equals. For example,
        // result "0", 120 ms and err "timeout" give "0|120|timeout", while result "1" gives
        // "1|120" and err is left out.
        StringBuilder builder = new StringBuilder(); //组织日志
        builder.append(result)
                .append(SEPARATOR)
                .append(System.currentTimeMillis() - beginTime);
        if(result.equals("0") && !TextUtils.isEmpty(err)) {
            builder.append(SEPARATOR)
            .append(err);
        }
        ZhLog.business(ZhLog.BizBuilder.create(eventId).param(params).target(target).subType(subType).result(builder.toString()));
    }

}
