/*
 * Keeps the pending transactions of one socket in a keyed list and times them out from its own
 * thread. run wakes every _step ms, or when put notifies it, and times out each expired entry with
 * timeOut(true). After close it times out all remaining entries with timeOut(false). It also hands
 * out the sequence headers that CinTransaction stamps on requests.
 */
package com.meltara.zh.sdk.im.transport.cintransaction;

import com.meltara.zh.sdk.baselib.cinmessage.CinHashMap;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinLinkedNode;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.transport.socket.CinSocket;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 通信过程里系列状态管理
 */
public class CinTransactionManager extends Thread {
	private CinHashMap<String, CinTransaction> _manager;
	private boolean _running;
	private Object _lock;
	private int _step;
	private CinSocket _socket;
	private AtomicLong _cseq;

	public CinTransactionManager(CinSocket socket) {
		setName("CinTransactionManager");
		_manager = new CinHashMap<String, CinTransaction>();
		_running = true;
		_lock = new Object();
		_step = 1000;
		_socket = socket;
		_cseq = new AtomicLong();
	}

	public CinHeader getCseqHeader() {
		// For a single caller the values stay in 0..Integer.MAX_VALUE: after Integer.MAX_VALUE is
		// handed out the counter holds 2147483648, so the next call resets it and returns 0.
		if (_cseq.longValue() > Integer.MAX_VALUE) {
			_cseq.set(0);
		}

		return new CinHeader((byte) 4, _cseq.getAndIncrement());
	}

	public void run() {
		CinTransaction transaction;
		while (_running) {
			try {
				synchronized (_lock) {
					_lock.wait(_step);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Each pass restarts at the head of the list. A transaction is removed before timeOut,
			// so a late receiveResponse sees _updateTime 0 and is ignored.
			_manager.linkedListMoveToHead();
			while ((transaction = _manager.linkedListGet()) != null) {
				if (transaction.isExpired()) {
					remove(transaction.getKey());
					transaction.timeOut(true);
				}
			}
		}

		// timeout all.
		_manager.linkedListMoveToHead();
		while ((transaction = _manager.linkedListGet()) != null) {
			remove(transaction.getKey());
			transaction.timeOut(false);
		}
	}

	public synchronized void remove(String key) {
		CinLinkedNode<CinTransaction> n = _manager.remove(key);
		if (n != null && n.object() != null) {
			n.object().setTransactionDateTime(0);
		}

		// An empty list sets the wait to 0, which Object.wait treats as no timeout, so the thread
		// sleeps until put or close notifies it.
		if (_manager.length() == 0) {
			_step = 0;
		}
	}

	public synchronized void put(String key, CinTransaction transaction) {
		if (key != null) {
			_manager.add(key, transaction);
			_step = 1000;
			synchronized (_lock) {
				_lock.notify();
			}
		}
	}

	public synchronized CinTransaction get(String key) {
		return _manager.get(key);
	}

	public void close() {
		if (_running) {
			_running = false;
			synchronized (_lock) {
				_lock.notify();
			}
		}
	}

	public CinSocket getSocket() {
		return _socket;
	}

	public CinTransaction create(CinRequest request,
			CinTransactionEvent event) {
		CinTransaction t = new CinTransaction(this, request, event);
		// Without an event the transaction is not registered here, so the expiry scan does not see
		// it.
		if (event != null) {
			put(request.getKey(), t);
		}
		return t;
	}

	public void timeoutAll() {
		CinTransaction transaction;
		this._manager.linkedListMoveToHead();
		while ((transaction = this._manager.linkedListGet()) != null) {
			remove(transaction.getKey());
			transaction.timeOut(false);
		}
	}
}
