/*
 * Pairs the actor that processes an action with the thread mode it runs on; neither field changes
 * after construction.
 */
package org.meltara.zhaohu.godseye;

/**
 * 一个行为的分发信息：由哪个 Actor 处理，在哪种线程上执行
 */
class HandleInfo {

    final _Actor actor;

    final WatchMode mode;

    HandleInfo(_Actor actor, WatchMode mode) {
        this.actor = actor;
        this.mode = mode;
    }

}
