/*
 * Dispatcher that keeps every watching in one queue, ignores the id, and returns the whole queue
 * for any lookup.
 */
package org.meltara.zhaohu.godseye;

/**
 * 对指定类型的的Action进行注册
 */
class IdIgnoredDispatcher
        extends TravelQueue<WatchingInfo>
        implements ActionDispatcher {

	public FastRemoveQueue.Remover addWatching(Object id, WatchingInfo watching){
		return append(watching);
	}

	public Iterable<WatchingInfo> getWatching(Object id){
		return this;
	}

}
