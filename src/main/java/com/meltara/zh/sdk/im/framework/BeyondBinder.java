/*
 * Extends Binder so that one call can carry a request or reply larger than a single transaction
 * allows. On the calling side, BeyondProxy.transact2 attaches a pooled PorterBinder to every call.
 * For a big request it sends only that binder and the real code, and the receiver's onTransact
 * pulls the payload back in chunks through it. Oversized replies travel the other way: onTransact
 * pushes them in chunks into the caller's porter, and transact2 returns that Parcel in place of
 * the binder reply. ParcelWriter cuts a Parcel into chunks, and each receiving loop splices them
 * back into one Parcel.
 */
package com.meltara.zh.sdk.im.framework;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.LinkedList;

/**
 * 让Binder能承载更多数据的Binder
 * <p>
 * 爬虫协议：超过阈值时，创建一个PorterBinder，由PorterBinder对象去做事情，超过阈值的数据拆分为多份，多次执行，
 * 要求接收者返回结果（否则事务执行异常）
 */

abstract class BeyondBinder extends Binder {
    private static final int TRANSACTION_beyondTrans = IBinder.FIRST_CALL_TRANSACTION; // 比较大的Binder调用

    /**
     * Subclasses number their own codes from here, one above the chunked-call code, so onTransact
     * never mistakes one of theirs for TRANSACTION_beyondTrans.
     */
    protected static final int FIRST_CALL_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;

    private static final int MAX_PORTER_COUNT = 10;                             // 最多缓存10个PorterBinder
    /**
     * 100 * 1024 * 8 = 819200 bytes. Requests above 819176 bytes and replies above 819200 bytes
     * take the chunked path. Each chunk carries at most 819196 bytes of the source Parcel.
     */
    private static final int MAX_ONCE_TRANS_SIZE = 100 * 1024 * 8;              // 单次传输的最大数据
    /**
     * Shared by every proxy and guarded by synchronizing on the list itself.
     */
    private static final LinkedList<PorterBinder> porters = new LinkedList<>(); // 关于PorterBinder的对象池

    private static PorterBinder hirePorter() {
        // 雇佣一个可用的PorterBinder
        synchronized (porters) {
            // Reuses an idle porter when one exists; a new one is created outside the lock when
            // the pool is empty.
            PorterBinder porter = porters.poll();
            if (porter != null) {
                return porter;
            }
        }
        return new PorterBinder();
    }

    /**
     * 解雇一个PorterBinder，并放回对象池
     */
    private static void firePorter(PorterBinder porter) {
        // Drops the writer and recycles any reply that was pushed but not taken, so a reused
        // porter starts empty. When the pool already holds ten porters, this one is simply
        // dropped.
        porter.mWriter = null;

        if (porter.mReply != null) {
            porter.mReply.recycle();
            porter.mReply = null;
        }
        synchronized (porters) {
            if (porters.size() < MAX_PORTER_COUNT) {
                porters.addLast(porter);
            }
        }
    }

    protected static class BeyondProxy {
        protected IBinder mRemote;

        protected BeyondProxy(IBinder remote) {
            mRemote = remote;
        }

        /**
         * 超过阈值的Binder传输，代理转发
         *
         * @param flags 只在该参数为0时，才可以读取返回的Parcel数据
         */
        protected Parcel transact2(int code, Parcel data, Parcel reply, int flags)throws RemoteException {
            // Callers must use the returned Parcel. When the remote pushed an oversized reply, the
            // passed reply is recycled and the porter's Parcel replaces it. The caller keeps
            // ownership of data, which is not recycled here.
            PorterBinder porter = hirePorter();
            try {
                // On the large path the original data stays in this process wrapped by a
                // ParcelWriter, and only the porter binder and real code cross. For example, a
                // 1,000,000-byte payload is later pulled as one 819196-byte chunk and one
                // 180804-byte chunk.
                if (data.dataSize() > MAX_ONCE_TRANS_SIZE - 24) {
                    porter.mWriter = new ParcelWriter(data);
                    data = Parcel.obtain();
                    try {
                        data.writeStrongBinder(porter);//写入爬虫对象
                        data.writeInt(code);//写入执行函数
                        mRemote.transact(TRANSACTION_beyondTrans, data, reply, flags);
                    } finally {
                        data.recycle();
                    }
                } else {
                    // On the small path the porter binder is appended after the payload, so the
                    // receiver can find it once onTrans has read everything. The receiver needs it
                    // only if the reply turns out too big.
                    data.writeStrongBinder(porter);
                    mRemote.transact(code, data, reply, flags);
                }
                // Non-null only when the receiver used writeReply during this call; the assembled
                // Parcel is rewound so the caller reads it from the start.
                if (porter.mReply != null) {
                    reply.recycle();
                    reply = porter.mReply;
                    porter.mReply = null;
                    reply.setDataPosition(0);
                }
            } finally {
                firePorter(porter); // 解雇不及时，当心过劳而亡(不能再去读取reply的对象了)
            }
            return reply;
        }
    }

    /**
     * Final, so every incoming call passes through chunk handling; subclasses handle the decoded
     * call in onTrans.
     */
    @Override
    protected final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        PorterBinder.Proxy proxy = null;
        if (code == TRANSACTION_beyondTrans) {
            // 获取传输过来的数据存入data，并将执行的函数存入code中
            proxy = new PorterBinder.Proxy(data.readStrongBinder());
            code = data.readInt();
            data.setDataPosition(0);
            data.setDataSize(0);
            proxy.readData(data, reply);
            reply.setDataPosition(0);
            reply.setDataSize(0);
        }
        // 根据函数解析数据，并将结果存入reply中
        if (onTrans(code, data, reply, flags)) {
            // reply本地存储中数据(没有经过另外的进程进行处理),如果存储值已经超过了传输的最大值，就通过proxy再进行一次发送
            if (reply.dataSize() > MAX_ONCE_TRANS_SIZE) {
                if (proxy == null) {
                    // On the small path the porter binder sits right after the payload, so this
                    // read lands on it only if onTrans consumed exactly the fields the proxy
                    // wrote. Without a porter, the reply is returned as it is.
                    IBinder porter = data.readStrongBinder();
                    if (porter == null) {
                        return true;
                    }
                    proxy = new PorterBinder.Proxy(porter);
                }
                // Pushes the whole reply to the caller's porter, then empties the binder reply;
                // transact2 swaps in the porter's copy.
                proxy.writeReply(reply);
                reply.setDataSize(0);
            }
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Handles one decoded call, with data positioned at the start of the payload, and returns true
     * if the code was recognised. Returning false falls through to Binder's default handling.
     */
    protected abstract boolean onTrans(int code, Parcel data, Parcel reply, int flags)throws RemoteException;

    /**
     * Lives in the calling process. It serves request chunks from mWriter and assembles pushed
     * reply chunks in mReply, serving one transact2 call at a time.
     */
    private static class PorterBinder extends Binder {
        private ParcelWriter mWriter = null;

        private Parcel mReply = null;

        private static final int TRANSACTION_readData = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_writeReply = IBinder.FIRST_CALL_TRANSACTION + 1;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException {
            switch (code) {
                case TRANSACTION_readData: {
                    // Each call hands out the next chunk, and the writer is dropped once writeNext
                    // reports the last one.
                    if (mWriter != null && mWriter.writeNext(reply)) {
                        mWriter = null;
                    }
                    return true;
                }
                case TRANSACTION_writeReply: {
                    // 处理onTrans方法执行的reply大于阈值的处理
                    int position = 0;
                    // Each pushed chunk is appended where the previous slice ended; position marks
                    // the start of the slice being restored.
                    if (mReply == null) {
                        mReply = Parcel.obtain();
                    } else {
                        position = mReply.dataPosition();
                    }
                    byte[] bytes = data.createByteArray();
                    // The array is written with its length prefix, and that prefix slot is then
                    // overwritten with the trailing int, which was the slice's original first int.
                    // This restores the slice byte for byte, and the position moves past it. A
                    // null array marks a tail of at most four bytes, which arrives as a single
                    // int.
                    if (bytes != null) {
                        mReply.writeByteArray(bytes, 0, bytes.length);
                        mReply.setDataPosition(position);
                        mReply.writeInt(data.readInt());
                        mReply.setDataPosition(position + 4 + bytes.length);
                    } else {
                        mReply.writeInt(data.readInt());
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            // 将data数据超过阈值的进行第二部处理，并将执行结果存入reply中(临时存储)
            void readData(Parcel out, Parcel reply)
                    throws RemoteException {
                // Pulls chunks from the remote porter until a short one arrives, splicing each
                // into out the same way as TRANSACTION_writeReply; data is an empty request.
                Parcel data = Parcel.obtain();
                try {
                    int position = 0;
                    while (true) {
                        //转发传输data中保存的代理对象以及函数，并将执行结果存入reply中
                        binder.transact(TRANSACTION_readData, data, reply, 0);
                        byte[] bytes = reply.createByteArray();
                        //分批处理reply中的信息
                        if (bytes == null) {
                            out.writeInt(reply.readInt());
                            break;
                        }
                        out.writeByteArray(bytes, 0, bytes.length);
                        out.setDataPosition(position);
                        out.writeInt(reply.readInt());

                        // A full chunk carries MAX_ONCE_TRANS_SIZE - 8 = 819192 bytes after its
                        // prefix, so anything shorter is the last. The next slice starts 4 +
                        // bytes.length bytes further on, and reply is cleared for the next chunk.
                        if (bytes.length < MAX_ONCE_TRANS_SIZE - 8) {
                            break;
                        }
                        position += (4 + bytes.length);
                        out.setDataPosition(position);
                        reply.setDataPosition(0);
                        reply.setDataSize(0);
                    }
                    out.setDataPosition(0);
                } finally {
                    data.recycle();
                }
            }

            void writeReply(Parcel reply)
                    throws RemoteException {
                // Runs in the callee: it cuts reply into chunks and sends each to the caller's
                // porter until writeNext reports the last one. The out Parcel only receives the
                // empty binder replies.
                reply.setDataPosition(0);
                Parcel data = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    // 对reply的数据进行循环处理，直到reply的数据处理完毕(执行后，Parcel中的数据会从固定位置开始存储)
                    ParcelWriter writer = new ParcelWriter(reply);
                    boolean finished;
                    do {
                        finished = writer.writeNext(data);
                        binder.transact(TRANSACTION_writeReply, data, out, 0);
                        data.setDataPosition(0);
                        data.setDataSize(0);
                    } while (!finished);
                } finally {
                    data.recycle();
                    out.recycle();
                }
            }
        }
    }

    //爬虫对象
    private static class ParcelWriter {
        /**
         * Bytes of mData not yet sent; position is the offset where the next slice begins.
         */
        private int left; // 剩下多少数据未处理
        private int position = 0;
        private Parcel mData;

        ParcelWriter(Parcel data) {
            // Rewinds the source so that slicing starts at offset 0, however the Parcel was
            // written.
            data.setDataPosition(0);
            mData = data;
            left = data.dataSize();
        }

        /**
         * 传输受阈值限制，需要将数据分拆成规定大小。
         * 随后进行拼装。
         * @param reply 将处理好的字节数组写入reply中
         * @return 是否已经遍历过一遍reply中的内容(如果是存在的字节数组，为false)
         */
        boolean writeNext(Parcel reply) {
            // mData is null after the last chunk, so any further call sends only an empty-array
            // marker.
            if (mData == null) {
                reply.writeByteArray(null, 0, 0);
                return true;
            }
            if (left <= 4) {//最后一次调用，考虑到存在mData只能读取4个字节，所以需要特殊情况处理下
                reply.writeByteArray(null, 0, 0);
                if (left > 0) {
                    reply.writeInt(mData.readInt());
                }
                mData = null;
                return true;
            }
            //根据Binder每次传输最大值传送阈值，对剩下的数据，取一部分传送。
            //传输数据大小不能超过阈值减4
            int size = left > MAX_ONCE_TRANS_SIZE - 4 ? MAX_ONCE_TRANS_SIZE - 4 : left;
            //获取mData中最后四个字节，存起来，并重置arm位置，重新修改为当前要处理的长度。
            //重新设置size的问题是为了确保之前的arm长度再次读出来是真的长度。
            int last = mData.readInt();
            mData.setDataPosition(position);
            mData.writeInt(size - 4);
            mData.setDataPosition(position);
            //用reply进行存储
            byte[] bytes = mData.createByteArray();
            reply.writeByteArray(bytes, 0, bytes.length);
            reply.writeInt(last);
            // The writer is spent once the count reaches zero; otherwise the next slice begins
            // size bytes further on.
            if ((left -= size) <= 0) {//如果处理完毕，刚开始mData的位置可能不对，从新从0开始
                mData = null;
                return true;
            } else {
                //如果还有数据可读刚下次位置仍然从存储的位置开始
                position += size;
                return false;
            }
        }
    }
}
