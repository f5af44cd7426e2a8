/*
 * Keeps the most recent elements in a fixed-size array used as a ring. add writes to the slot
 * after tail, wrapping to slot zero, and returns whatever it overwrote. The iterator starts just
 * past tail and reads one full lap, so it goes from oldest to newest.
 */
package com.meltara.zh.sdk.baselib.utils.android.refresh;

import java.util.Iterator;

/**
 * 固定长度的循环队列
 *
 */
public class FixedQueue<T> {
    private Object[] elements;
    private int tail;

    public FixedQueue(int size) {
        if (size <= 0) throw new IllegalArgumentException("queue size must > 0");
        this.elements = new Object[size];
        this.tail = -1;
    }

    public T add(T t) {
        ++this.tail;
        // With size 3 after adding a, b and c, adding d wraps tail to 0 and returns a, leaving [d,
        // b, c].
        if (this.tail >= this.elements.length) this.tail = 0;
        Object removed = this.elements[this.tail];
        this.elements[this.tail] = t;
        return (T) removed;
    }

    public T getLast() {
        return this.tail < 0 ? null : (T) this.elements[this.tail];
    }

    public Iterator<T> iterator() {
        return new Itr();
    }

    private class Itr implements Iterator<T> {
        private int head;
        private int tail;

        Itr() {
            this.head = FixedQueue.this.tail + 1;
            this.tail = head + elements.length;
        }

        @Override
        public boolean hasNext() {
            return head < tail;
        }

        @Override
        public T next() {
            int index;
            if (head >= elements.length) index = head++ - elements.length;
            else index = head++;
            return (T) elements[index];
        }
    }
}
