package com.meltara.zh.sdk.baselib.cinmessage;

/**
 * Doubly-linked list of CinLinkedNode, kept in the order the nodes were added. A node knows its
 * list, so it can be taken out in constant time. Not synchronized: CinHashMap guards it.
 */
public class CinLinkedList<K> {
    private CinLinkedNode<K> _head;
    private CinLinkedNode<K> _tail;
    private int _size;

    public CinLinkedNode<K> addLast(K object) {
        CinLinkedNode<K> node = new CinLinkedNode<K>(object);
        node.list = this;
        node.previous = _tail;
        node.next = null;
        if (_tail == null) {
            _head = node;
        } else {
            _tail.next = node;
        }
        _tail = node;
        _size++;
        return node;
    }

    /**
     * Does nothing for a node of another list or one already removed.
     */
    public void remove(CinLinkedNode<K> node) {
        if (node == null || node.list != this) {
            return;
        }
        if (node.previous == null) {
            _head = node.next;
        } else {
            node.previous.next = node.next;
        }
        if (node.next == null) {
            _tail = node.previous;
        } else {
            node.next.previous = node.previous;
        }
        node.list = null;
        _size--;
    }

    public CinLinkedNode<K> head() {
        return _head;
    }

    public int size() {
        return _size;
    }
}
