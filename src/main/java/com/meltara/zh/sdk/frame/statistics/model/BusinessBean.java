/*
 * Holds business statistics data; Notify records a notification's source, and its setter returns
 * the same instance so calls can be chained.
 */
package com.meltara.zh.sdk.frame.statistics.model;

/**
 * 业务统计数据
 */
public class BusinessBean {

    /**
     * 通知提醒的统计数据
     */
    public static class Notify {
        // 通知来源
        private String source;

        public Notify setSource(String source) {
            this.source = source;
            return this;
        }
    }
}
