package com.meltara.zh.sdk.baselib.cinmessage;

import java.util.HashMap;

/**
 * A map that also keeps its entries in the order they were added, with one cursor to walk them.
 * Every method is synchronized, so one thread can walk with linkedListGet while others add and
 * remove; removing the entry under the cursor moves the cursor to the next one.
 */
public class CinHashMap<K, V> {
    private HashMap<K, CinLinkedNode<V>> _map;
    private CinLinkedList<V> _list;
    /**
     * The node linkedListGet returns next, or null at the end.
     */
    private CinLinkedNode<V> _cursor;

    public CinHashMap() {
        _map = new HashMap<K, CinLinkedNode<V>>();
        _list = new CinLinkedList<V>();
    }

    /**
     * A key already held is replaced, and its new value goes to the end of the order. A walk
     * that has not yet reached the end will also see the new entry.
     */
    public synchronized void add(K key, V value) {
        remove(key);
        _map.put(key, _list.addLast(value));
    }

    public synchronized V get(K key) {
        CinLinkedNode<V> node = _map.get(key);
        return node == null ? null : node.object();
    }

    /**
     * Returns the removed node, or null when the key is not held.
     */
    public synchronized CinLinkedNode<V> remove(K key) {
        CinLinkedNode<V> node = _map.remove(key);
        if (node != null) {
            if (_cursor == node) {
                _cursor = node.next;
            }
            _list.remove(node);
        }
        return node;
    }

    public synchronized int length() {
        return _map.size();
    }

    public synchronized void linkedListMoveToHead() {
        _cursor = _list.head();
    }

    /**
     * The value under the cursor, moving the cursor on; null once the walk is past the end.
     */
    public synchronized V linkedListGet() {
        CinLinkedNode<V> node = _cursor;
        if (node == null) {
            return null;
        }
        _cursor = node.next;
        return node.object();
    }
}
