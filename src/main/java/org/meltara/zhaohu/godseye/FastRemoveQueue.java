package org.meltara.zhaohu.godseye;

/**
 * 可以快速删除已加入元素的队列
 */
public interface FastRemoveQueue<E> extends Iterable<E> {

    /**
     * 加入元素
     * @return 用来删除该元素的 Remover
     */
    Remover append(E e);

    /**
     * 删除一个已加入的元素
     */
    interface Remover {

        /**
         * @param id 元素注册时使用的 Id，不需要的实现可以忽略
         */
        void remove(Object id);
    }
}
