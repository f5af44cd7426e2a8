/*
 * Singly linked list of published actions, each an id with its arguments. A parcel holds the node
 * count followed by one (actionId, data) pair per node from this one onward, and readChain
 * rebuilds the nodes in that same order and relinks them.
 */
package org.meltara.zhaohu.godseye;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 行为链表的节点：行为编号及其参数，可以跨进程传递
 * 写入 Parcel 时会写入从当前节点开始的整条链
 */
public final class ActionNode implements Parcelable {

    int actionId;

    Object[] data;

    private ActionNode next;

    private ActionNode() {
    }

    public static ActionNode obtain() {
        return new ActionNode();
    }

    public ActionNode next() {
        return next;
    }

    /**
     * 把 node 接在当前节点之后，null 表示链表在此结束
     */
    public void append(ActionNode node) {
        next = node;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int count = 0;
        // The count goes first so the reader knows how many pairs follow.
        for (ActionNode n = this; n != null; n = n.next) {
            count++;
        }
        dest.writeInt(count);
        for (ActionNode n = this; n != null; n = n.next) {
            dest.writeInt(n.actionId);
            // Every element of data must be a type Parcel can write, otherwise writeArray throws
            // at runtime.
            dest.writeArray(n.data);
        }
    }

    static ActionNode readChain(Parcel in, ClassLoader loader) {
        int count = in.readInt();
        // With a count of zero head stays null, so createFromParcel returns null.
        ActionNode head = null, tail = null;
        for (int i = 0; i < count; i++) {
            ActionNode node = obtain();
            node.actionId = in.readInt();
            node.data = in.readArray(loader);
            if (tail == null) {
                head = node;
            } else {
                tail.append(node);
            }
            tail = node;
        }
        return head;
    }

    public static final Parcelable.ClassLoaderCreator<ActionNode> CREATOR = new Parcelable.ClassLoaderCreator<ActionNode>() {
        @Override
        public ActionNode createFromParcel(Parcel source, ClassLoader loader) {
            // Falls back to this class's loader so the classes of values in data can still be
            // resolved.
            return readChain(source, loader != null ? loader : ActionNode.class.getClassLoader());
        }

        @Override
        public ActionNode createFromParcel(Parcel source) {
            return readChain(source, ActionNode.class.getClassLoader());
        }

        @Override
        public ActionNode[] newArray(int size) {
            return new ActionNode[size];
        }
    };
}
