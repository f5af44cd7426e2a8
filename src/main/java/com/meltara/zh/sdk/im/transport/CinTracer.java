/*
 * Receives trace entries; CinClient holds one instance, set through setTracer.
 */
package com.meltara.zh.sdk.im.transport;

/**
 * transport框架的跟踪信息输出
 */
public abstract class CinTracer {

	public abstract void info(String tag, Object object);
}
