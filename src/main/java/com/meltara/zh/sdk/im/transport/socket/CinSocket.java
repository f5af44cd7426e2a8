/*
 * Runs one TCP connection on its own thread using a non-blocking NIO channel and a selector.
 * connect() starts the thread. run() connects, then reads bytes, parses them into messages and
 * passes each one to the receive handler. Outgoing transactions go through CinSocketSendThread,
 * which calls the synchronized sendTo. close() tears down the channel, selector, transaction
 * manager and send thread, reports failure through the callback if it was not already used, and
 * publishes an AUTO heartbeat event unless the close came from source 1.
 */
package com.meltara.zh.sdk.im.transport.socket;

import android.util.Log;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageParser;
import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.service.system.event.BeatMode;
import com.meltara.zh.sdk.im.logic.black.service.system.event.HeartBeatEvent;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransactionManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import org.meltara.zhaohu.godseye.GodsEye;

public class CinSocket extends Thread {
    private static final String TAG = "CinSocket";
    private SocketChannel appChannel;
    private Selector selector;
    private InetSocketAddress host;
    private CinMessageParser parser;
    /**
     * Selector wait in milliseconds. connect() raises it to at least 4000, and it is set to 0 once
     * connected so select blocks with no time limit.
     */
    private int timeOut = 0;
    /**
     * 0 means closed or idle, 1 means connecting and 2 means connected. isConnecting and
     * isConnected read this value.
     */
    private int status = 0;
    /**
     * Used at most once: connectedSuc or connectFail calls it and then sets it to null.
     */
    private ICinSocketCallback callback;
    private CinSocketSendThread sendThread;// 发送线程
    private CinTransactionManager manager;// 事物管理
    private ICinSocketReceiveHandler receiveHandler;

    public CinSocket(ICinSocketCallback callback) {
        super();
        setName("CinSocketThread");
        parser = new CinMessageParser();
        this.callback = callback;

        // The send thread is only created here. It is started after the connection finishes, so
        // transactions queued earlier wait in its queue until then.
        sendThread = new CinSocketSendThread(this);
        manager = new CinTransactionManager(CinSocket.this);
        manager.start();
        receiveHandler = new CinSocketReceiveHandler(this);
        status = 0;
    }

    /**
     * The cast holds because the constructor always assigns a CinSocketReceiveHandler.
     */
    public void setRequestReceiver(CinRequestReceiveHandler receiveHandler) {
        ((CinSocketReceiveHandler)this.receiveHandler).setRequestReceiver(receiveHandler);
    }

    public CinTransactionManager getManager() {
        return manager;
    }

    /**
     * Does nothing while a connection is open or pending. Otherwise it starts this thread, and
     * Thread.start throws if it is called a second time on the same instance.
     */
    public synchronized void connect(String hostName, int port, int timeOut) {
        if (appChannel != null && (appChannel.isConnected() || appChannel.isConnectionPending())) {
            return;
        }
        status = 1;
        host = new InetSocketAddress(hostName, port);
        this.timeOut = timeOut;
        // For example, a timeout of 2000 is raised to 4000 and a timeout of 6000 is kept.
        if (this.timeOut < 4 * 1000) {
            this.timeOut = 4 * 1000;
        }
        start();
    }

    @Override
    public void run() {
        long start = 0;
        boolean readFaile = false;
        int result = 0;
        try {
            Log.e(TAG, "CinSocket start " + hashCode());
            selector = Selector.open();
            appChannel = SocketChannel.open();
            appChannel.configureBlocking(false);
            appChannel.socket().setKeepAlive(false); //是否发送长连接心跳，这里用不到，因为有自己的心跳
            appChannel.socket().setTcpNoDelay(true);//是否用Nagle算法，去除小包聚合，减少延时
            appChannel.register(selector, SelectionKey.OP_CONNECT);
            appChannel.connect(host);
            ByteBuffer buffer = ByteBuffer.allocate(8192);
            start = System.currentTimeMillis();
            // The loop ends when select returns 0, which means the timeout passed with no ready
            // key while connecting. After the connection is made, select(0) waits until a key is
            // ready.
            while ((result = selector.select(timeOut)) > 0) {
                Set<SelectionKey> selectionKeys = selector.selectedKeys();
                Iterator<SelectionKey> iterator = selectionKeys.iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = iterator.next();
                    // The key is removed from the selected set so the next select does not report
                    // it again.
                    iterator.remove();
                    if(key.isConnectable()) {
                        if (appChannel.isConnectionPending()) {
                            Log.i(TAG, "CinSocket finish connect " + hashCode());
                            appChannel.finishConnect();
                            // Register read operation.
                            appChannel.register(selector, SelectionKey.OP_READ);
                            timeOut = 0;
                            status = 2;
                            sendThread.start();// 启动发送线程
                            connectedSuc();
                        }
                    } else if (key.isReadable()) {
                        SocketChannel channel = (SocketChannel) key.channel();
                        // A count of 0 or -1, where -1 means the peer closed the stream, counts as
                        // a read failure and ends both loops.
                        int count = channel.read(buffer);
                        if (count > 0) {
                            buffer.flip();
                            Log.i(TAG, "CinSocket receive " + hashCode() + " " + count);
                            // The parser reads the backing array from index 0 up to count. clear()
                            // afterwards resets the buffer so the next read starts at index 0
                            // again.
                            LinkedList<CinMessage> messages = parser.parse(buffer.array(), count);
                            if(messages != null) {
                                for(CinMessage msg : messages) {
                                    receiveHandler.received(msg);
                                }
                            }
                            buffer.clear();
                        } else {
                            Log.e(TAG, "CinSocket count= " + count);
                            readFaile = true;
                            break;
                        }
                    } else {
                        Log.e(TAG, "CinSocket other key " + hashCode());
                    }
                }
                if (readFaile) {
                    break;
                }
            }
            // Chooses the close source. A read failure gives 2. Still connecting after more than
            // timeOut gives 3, for example select returning 0 after 4000 ms with status 1.
            // Anything else gives 1, which skips the heartbeat event.
            if (readFaile) {
                close(2);
            } else {
                if (status == 1 && (System.currentTimeMillis() - start) > timeOut) {
                    close(3);
                } else {
                    close(1);
                }
            }
            Log.e(TAG, "CinSocket end " + hashCode() + " " + result);
        } catch (Exception e) {
            Log.e(TAG, "CinSocket exception " + hashCode(), e);
            if (e instanceof UnresolvedAddressException) {//域名解析异常
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_TCP)
                        .content("Socket异常（域名解析）").level(ErrLevel.WARN));
            } else if (e instanceof IOException) {
                // Connection-abort IOExceptions are closed without logging.
                if (!e.toString().toLowerCase().contains("software caused connection abort")) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_TCP)
                            .content("Socket异常（读写）")
                            .stack(e).level(ErrLevel.WARN));
                }
            } else {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_TCP)
                        .content("Socket异常（其他）")
                        .stack(e).level(ErrLevel.WARN));
            }
            // Any exception during connect, select or read closes with source 4.
            close(4);
        }
    }

    public synchronized void closeManual() {
        close(1);
    }

    /**
     * May run more than once for one socket, for example once from a write failure and again when
     * run() ends. After a successful connect the callback is already null, so connectFail only
     * reports failures that happen before the connection is made.
     */
    private synchronized void close(int source) {
        Log.e(TAG, "close source: " + source + ",status: " + status + " " + hashCode());
        try {
            if (appChannel.isOpen()) {
                appChannel.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (selector.isOpen()) {
                selector.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        status = 0;
        manager.close(); // 关闭事物管理线程
        sendThread.stopRunning();// 关闭发送线程
        // 执行回调函数
        connectFail();

        if(source != 1){
            // 非手动关闭时发布心跳事件
            GodsEye.global().publish(GodsEye.possessOn(new HeartBeatEvent(BeatMode.AUTO)));
        }
    }

    public void send(final CinTransaction trsc) {
        sendThread.send(trsc);
    }

    /**
     * A non-blocking write may send only part of the buffer, so the loop retries until nothing
     * remains. It returns false if the channel is not connected or a write throws. The lock keeps
     * messages from different callers from interleaving.
     */
    public synchronized boolean sendTo(CinMessage message) {
        ByteBuffer buffer = message.toByteBuffer();
        while (buffer.hasRemaining()) {
            if (!write(buffer)) {
                return false;
            }
        }
        return true;
    }

    private boolean write(ByteBuffer buffer) {
        Log.i(TAG, "write " + hashCode());
        try {
            if (appChannel != null && appChannel.isConnected()) {
                appChannel.write(buffer);
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A write exception closes the socket with source 4.
            close(4);
            return false;
        }
    }

    private void connectedSuc() {
        Log.e(TAG, "connectSuc " + hashCode());
        if (callback != null) {
            callback.connectSuc();
            callback = null;
        }
    }

    private void connectFail() {
        Log.e(TAG, "connectFail " + hashCode());
        if (callback != null) {
            callback.connectFailed();
            callback = null;
        }
    }

    public boolean isConnecting() {
        return status == 1;
    }

    public boolean isConnected() {
        return status == 2;
    }
}
