package com.meltara.zh.sdk.baselib.magi.util;

/**
 * 单向链表节点
 *
 * A node links to the one pushed before it, so a chain of nodes works as a stack.
 */
public class LinkNode<T> {
    public T value;
    public LinkNode<T> next;
}
