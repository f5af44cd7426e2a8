/*
 * Generic function from one input to one output; process may throw any Throwable.
 */
package com.meltara.zh.sdk.baselib.magi.task;

public interface IProcessFunc<IN,OUT> {
    OUT process(IN data) throws Throwable;
}
