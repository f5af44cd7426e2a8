/*
 * Declares an empty class with no fields or methods.
 */
package com.meltara.zh.sdk.baselib.log.store;

public class LogEvent {
}
