/*
 * Queues outgoing transactions and writes each request through CinSocket.sendTo on this thread,
 * one at a time in queue order. A false result from sendTo is reported to the transaction through
 * onSendFailed.
 */
package com.meltara.zh.sdk.im.transport.socket;

import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;

import java.util.concurrent.LinkedBlockingQueue;

public class CinSocketSendThread extends Thread{
	LinkedBlockingQueue<CinTransaction> _queue = new LinkedBlockingQueue<CinTransaction>();
	CinSocket _socket = null;
	/**
	 * Cleared by stopRunning. The loop checks it after each take, and it also decides whether
	 * queue errors are logged.
	 */
	private boolean _running = true;

    public CinSocketSendThread(CinSocket socket) {
        super("CinSocketSendThread");
        _socket = socket;
	}

    public void send(CinTransaction trans) {
        try {
            _queue.put(trans);
        } catch (InterruptedException e) {
            //Interrupt exception.
        }catch (Exception e){
            if (_running == true) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_TCP)
                        .content("socket发送消息添加队列失败").stack(e));
            }
        }
    }

    public void stopRunning() {
        _running = false;
        // The interrupt wakes a blocked take. The InterruptedException is caught inside the loop,
        // which then sees _running is false and exits, leaving any queued transactions unsent.
        this.interrupt();
    }

    @Override
    public void run() {
        while (_running == true) {
            try {
                CinTransaction trans = _queue.take();
                boolean sendResult = _socket.sendTo(trans.request());
                if (sendResult == false) {
                    trans.onSendFailed();
                }
            } catch (InterruptedException e) {
                //Interrupt exception.
            } catch (Exception e) {
                //预期该队列取值不会抛异常
                if (_running == true) {
                    ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_TCP)
                            .content("socket发送消息取队列失败").stack(e));
                }
            }
        }
    }
}
