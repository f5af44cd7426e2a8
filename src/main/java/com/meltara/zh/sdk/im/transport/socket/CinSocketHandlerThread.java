/*
 * A worker thread that takes response tasks from an unbounded queue and delivers each response to
 * its transaction on this thread. It keeps looping while CinClient reports that the main process
 * is running.
 */
package com.meltara.zh.sdk.im.transport.socket;

import com.meltara.zh.sdk.baselib.log.ErrLevel;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.transport.CinClient;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.utils.MsgUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CinSocketHandlerThread extends Thread {
	private BlockingQueue<CinSocketTask> _queue = new LinkedBlockingQueue<CinSocketTask>();

    public CinSocketHandlerThread(){
        super("CinSocketHandlerThread");
    }

	public void addTask(CinSocketTask task) {
		try {
			// The queue has no fixed capacity, so put does not wait. A null task makes put throw,
			// and that is logged with a null transaction.
			_queue.put(task);
		} catch (InterruptedException e) {
			// Interrupt exception.
		} catch (Exception e) {
			CinTransaction trans = null;
			if (task != null) {
				trans = task.Trans;
			}
			ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_TCP)
					.content("Socket添加任务队列异常," + MsgUtil.getCinTransactionStr(trans))
					.stack(e).level(ErrLevel.ERROR));
		}
	}

	@Override
	public void run() {
		// The flag is only checked between tasks. A thread blocked in take stops only when it is
		// interrupted.
		while (CinClient.isMainProcessRunning()) {
			CinSocketTask task = null;
			try {
				task = _queue.take();
				// Tasks whose transaction is null, meaning no matching transaction was found, are
				// dropped without a log.
				if (task != null && task.Trans != null) {
					task.Trans.receiveResponse(task.Response);
				}
			} catch (InterruptedException e) {
				// Interrupt exception.
				break;
			} catch (Exception e) {
				e.printStackTrace();
				CinTransaction trans = null;
				if (task != null) {
					trans = task.Trans;
				}
				ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_TCP)
						.content("Socket取任务队列异常," + MsgUtil.getCinTransactionStr(trans))
						.stack(e));
			}
		}
		System.out.println("----------Task STOP!!------");
	}
}
