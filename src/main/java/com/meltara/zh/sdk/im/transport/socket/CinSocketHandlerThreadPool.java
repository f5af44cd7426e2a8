/*
 * Spreads response tasks over a static array of handler threads. Responses with the same Csequence
 * plus To sum always go to the same thread, which keeps their order. initialize must run before
 * addTask.
 */
package com.meltara.zh.sdk.im.transport.socket;

import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;

public class CinSocketHandlerThreadPool {
	private static CinSocketHandlerThread[] _threads;

	public static synchronized void initialize(int threadCount) {
		if (_threads != null) {
			stop();
		}
		_threads = new CinSocketHandlerThread[threadCount];
		for (int i = 0; i < threadCount; ++i) {
			_threads[i] = new CinSocketHandlerThread();
			_threads[i].start();
		}
	}

	static synchronized void addTask(CinResponse res, CinTransaction trans) {
		CinSocketTask task = new CinSocketTask(res, trans);
		long hashValue = 0;
		if (res.Csequence != null) {
			hashValue += res.Csequence.getInt64();
		}
		if (res.To != null) {
			hashValue += res.To.getInt64();
		}
		// For example, Csequence 7 plus To 10 gives 17, and with 4 threads 17 % 4 picks thread 1.
		int take = (int)(hashValue % _threads.length % 100000);
		_threads[take].addTask(task);
	}

	public static void stop() {
		for (CinSocketHandlerThread th: _threads) {
			th.interrupt();
		}
	}
}
