package com.meltara.zh.sdk.baselib.api;

/**
 * Receiver of events of type T, registered through Observation.setObserver.
 */
public interface EventObserver<T> {

	/**
	 * 事件通知
	 *
	 * @param obj 描述该事件的对象
	 */
	void onEvent(T obj);
}
