package org.meltara.zhaohu.godseye;

/**
 * 某一类型的监控注册表，按 Id 找到需要分发的 WatchingInfo
 */
interface ActionDispatcher {

    /**
     * @return 用来取消注册的 Remover，remove 时传入同一个 id
     */
    FastRemoveQueue.Remover addWatching(Object id, WatchingInfo watching);

    /**
     * @return 可能为 null
     */
    Iterable<WatchingInfo> getWatching(Object id);

}
