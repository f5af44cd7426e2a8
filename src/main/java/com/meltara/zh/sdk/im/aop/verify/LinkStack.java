package com.meltara.zh.sdk.im.aop.verify;

/**
 * @Description 链式栈，用于模式串括号匹配
 */
public class LinkStack<T> {
    private Node<T> top;
    private int length;

    public LinkStack() {
    }

    public void push(T value) {
        top = new Node<>(value, top);
        length++;
    }

    /**
     * Removes and returns the top element, or null when the stack is empty.
     */
    public T pop() {
        if (top == null) {
            return null;
        }
        T value = top.value;
        top = top.next;
        length--;
        return value;
    }

    /**
     * Returns the top element without removing it, or null when the stack is empty.
     */
    public T peek() {
        return top == null ? null : top.value;
    }

    public int length() {
        return length;
    }

    public boolean empty() {
        return length == 0;
    }

    private static class Node<T> {
        final T value;
        final Node<T> next;

        Node(T value, Node<T> next) {
            this.value = value;
            this.next = next;
        }
    }
}
