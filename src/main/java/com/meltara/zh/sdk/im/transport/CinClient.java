/*
 * Owns a single socket connection and decides where transactions are created: on the live socket's
 * manager when connected, or standalone otherwise. initialize must run first, since it marks the
 * process as running, sizes the shared handler thread pool and, through the private constructor,
 * initializes the message parser. Reconnecting replaces the socket after timing out whatever the
 * old socket's manager still holds.
 */
package com.meltara.zh.sdk.im.transport;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessageParser;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransactionEvent;
import com.meltara.zh.sdk.im.transport.socket.CinRequestReceiveHandler;
import com.meltara.zh.sdk.im.transport.socket.CinSocket;
import com.meltara.zh.sdk.im.transport.socket.CinSocketHandlerThreadPool;
import com.meltara.zh.sdk.im.transport.socket.ICinSocketCallback;

/**
 * transport框架的入口类
 */
public class CinClient {
	private static CinTracer _tracer;
	public static boolean isLogging = false;
	/**
	 * Passed to CinSocketHandlerThreadPool.initialize on each call of initialize.
	 */
	private static int _threadPoolSize = 5; // 线程池大小

	private CinSocket _socket;
	private static boolean mainProcessRunning;

	public static boolean isMainProcessRunning() {
		return mainProcessRunning;
	}

	/**
	 * In milliseconds; the public connect passes it to CinSocket.connect as the timeout.
	 */
	private static int CONNECT_TIMEOUT = 5 * 1000; // socket连接超时时间

	// -------------------------------------------------------
	// CinClient Module Management
	// -------------------------------------------------------
	public synchronized static CinClient initialize() {
		mainProcessRunning = true;
		CinSocketHandlerThreadPool.initialize(_threadPoolSize);
		return new CinClient();
	}

	// -------------------------------------------------------
	// CinClient API
	// -------------------------------------------------------
	private CinClient() {
		CinMessageParser.initialize();

	}

	private void connect(String ip, int port, int timeOut, ICinSocketCallback callback) {
		ZLog.D(this.hashCode() + " 2");
		// A call made while a socket is connecting or connected is ignored, along with its
		// callback. Otherwise the pending transactions of the old socket's manager get
		// timeOut(false) before the new socket is built.
		if (_socket != null && (_socket.isConnecting() || _socket.isConnected())) {
			return;
		}

		if (_socket != null && _socket.getManager() != null) {
			_socket.getManager().timeoutAll();
		}

		_socket = new CinSocket(callback);
		_socket.setRequestReceiver(new CinRequestReceiveHandler()); // 接受请求
		_socket.connect(ip, port, timeOut);
	}

	public synchronized void connect(String ip, int port, ICinSocketCallback callback) {
		connect(ip, port, CONNECT_TIMEOUT, callback);
	}

	public static CinTracer getTracer() {
		return _tracer;
	}

	public static void setTracer(CinTracer tracer) {
		CinClient._tracer = tracer;
	}

	public synchronized void disconnect() {
		if (_socket != null) {
			if (_socket.isConnected() || _socket.isConnecting()) {
				ZLog.D(this.hashCode() + " suc");
				_socket.closeManual();
			}
		}
		// Cleared even when the socket was already closed, so the next connect always builds a
		// fresh socket.
		_socket = null;
	}

	public synchronized CinTransaction createTransaction(CinRequest request,
			CinTransactionEvent event) {

		// Without a connected socket the transaction has no manager. It then gets no sequence
		// header, is not registered for expiry, and its sendRequest reports failure at once.
		if (_socket != null && _socket.isConnected()) {
			return _socket.getManager().create(request, event);
		}

		return CinTransaction.create(request, event);
	}
}
