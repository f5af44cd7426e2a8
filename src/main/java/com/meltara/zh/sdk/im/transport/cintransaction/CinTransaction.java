/*
 * Pairs one request with its response and its event listener, and lets the listener receive at
 * most one outcome: a response, a timeout or a send failure. Each outcome clears _event while
 * holding a lock on the request key. A manager, when present, stamps a sequence header, tracks
 * expiry through _updateTime and drops the transaction once it completes. A zero _updateTime marks
 * a transaction that has already been removed.
 */
package com.meltara.zh.sdk.im.transport.cintransaction;

import android.util.Log;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.transport.CinClient;
import com.meltara.zh.sdk.im.transport.CinTracer;
import com.meltara.zh.sdk.im.transport.socket.CinSocket;

import java.util.ArrayList;

/**
 * 交易处理
 */
public class CinTransaction {
	// -------------------------------------------------------
	// CinTransaction
	// -------------------------------------------------------
	private String _key;
	private CinRequest _request;
	private CinResponse _response;

	private ArrayList<CinBody> _bodyList;

	// -------------------------------------------------------
	// Transaction Expired Handling
	// -------------------------------------------------------
	// Expired handling for transaction.
	private long _updateTime;
	/**
	 * Expiry window in milliseconds; with the default, a transaction last touched at time t
	 * expires once the clock passes t + 60000.
	 */
	private long _timeoutExpire = 60 * 1000;

	// -------------------------------------------------------
	// CinTransaction Event
	// -------------------------------------------------------
	private CinTransactionEvent _event;

	// -------------------------------------------------------
	// CinTransaction Module Management
	// -------------------------------------------------------
	private CinTransactionManager _manager = null;

	CinTransaction(CinTransactionManager manager, CinRequest Request,
			CinTransactionEvent event) {
		_manager = manager;
		_request = Request;

		// A request that already has a sequence header keeps it, and without a manager no header
		// is added.
		if (_manager != null && _request.Csequence == null) {
			// Request will lose a cseq if its transaction is null
			_request.addHeader(_manager.getCseqHeader());
		}

		_updateTime = System.currentTimeMillis();
		_event = event;
		_key = Request.getKey();

		// CinClient.getTracer() must return a tracer before any transaction is built, because it
		// is called here without a null check.
		CinClient.getTracer().info(
				"CinStack",
				"CreateTransaction\r\n" + new StringBuilder(256)
						.append("Method: [").append(_request.getMethod())
						.append("]; key:[").append(_key).append("]"));
	}

	// -------------------------------------------------------
	// CinTransaction API
	// -------------------------------------------------------
	public void setTransactionDateTime(long l) {
		_updateTime = l;
	}

	public CinRequest request() {
		return _request;
	}

	public CinResponse response() {
		return _response;
	}

	public synchronized void sendRequest() {
		if (_request == null) {
			return;
		}
		Log.i("TESTXU", "send:" + (int) _request.getMethod() + "/" + _request.getEvent());
		CinClient.getTracer().info("CinStack",
				"Sending Request\r\n" + _request);
		if (_manager == null) {
			onSendFailed();
			return;
		}

		CinSocket socket = _manager.getSocket();
		// While CinClient.isLogging is true, only requests of method 7 go out, and any other
		// request fails through onSendFailed.
		if (!_request.isMethod((byte) 7) && CinClient.isLogging) {
			onSendFailed();
			return;
		}

		// A missing or unconnected socket reports failure code "4", while the other failure paths
		// report "5" through onSendFailed.
		if (null == socket || !socket.isConnected()) {
			synchronized (_key) {
				if (_event != null) {
					_event.onSendFailed(this, "4");
					_event = null;
				}
			}
		} else {
			socket.send(this);
		}
	}

	public void sendResponse(byte code) {
		sendResponse(new CinResponse(_request, code));
	}

	public void sendResponse(CinResponse response) {
		if (response != null) {
			_response = response;

			CinClient.getTracer().info("CinStack",
					"Sending Response\r\n" + _response);
			// The response is kept in _response even when there is no connected socket to send it.
			if (_manager != null && _manager.getSocket() != null
					&& _manager.getSocket().isConnected()) {
				_manager.getSocket().sendTo(_response);
			}
		}
	}

	// -------------------------------------------------------
	// CinTransaction Module Management
	// -------------------------------------------------------
	boolean isExpired() {
		return System.currentTimeMillis() - _updateTime > _timeoutExpire;
	}

	public String getKey() {
		return _key;
	}

	private void saveBodies(ArrayList<CinBody> bodyList) {
		if (_bodyList == null) {
			_bodyList = new ArrayList<CinBody>();
		}

		_bodyList.addAll(bodyList);
	}

	public void receiveResponse(CinResponse response) {
		// The manager's remove sets _updateTime to 0, so a reply that arrives after expiry or
		// after timeoutAll is dropped here.
		if (_updateTime == 0) {
			// the item has been expired and handled.
			return;
		}

		_response = response;

		CinTracer trace = CinClient.getTracer();
		final String tag = "CinStack";
		trace.info(tag, "ResponseReceived. TransactionKey:\r\n" + _key);
		trace.info(tag, "ResponseReceived. TransactionKey:\r\n" + _response);

		if (_manager != null) {
			_manager.remove(_key);
		}

		// A response with code -78 is not final: its bodies are buffered, the expiry clock
		// restarts and the transaction goes back into the manager, with no event call.
		if (response.isResponseCode((byte) -78)) {
			// save bodyList
			saveBodies(response.getBodys());
			update();

			if (_manager != null) {
				_manager.put(_key, this);
			}
		} else {
			// call event only when finished
			synchronized (_key) {
				if (_event != null) {
					// The final response gets the bodies buffered from earlier -78 responses added
					// to it before the listener sees it.
					if (_bodyList != null) {
						_response.addBodys(_bodyList);
					}

					_event.onResponseReceived(this);
					_event = null;
				}
			}
		}
	}

	public void timeOut(boolean isInTransactionList) {
		CinClient.getTracer().info(
				"CinStack",
				"TimeOut. TransactionKey:" + this._key + "\r\n"
						+ this._request);

		synchronized (this._key) {
			if (_event != null) {
				_event.onTimeout(this, isInTransactionList);
				_event = null;
			}
		}
	}

	public static CinTransaction create(CinRequest request,
			CinTransactionEvent event) {
		return new CinTransaction(null, request, event);
	}

	public void onSendFailed() {
		synchronized (_key) {
			if (_event != null) {
				_event.onSendFailed(this, "5");
				_event = null;
			}
		}

	}

	// -------------------------------------------------------
	// Transaction Expired Handling
	// -------------------------------------------------------
	void update() {
		_updateTime = System.currentTimeMillis();
	}

	// default timeout for any transaction 60 seconds.
	public CinTransaction setTimeoutExpire(long msValue) {
		// Values of 1000 ms or less are ignored (500, for example, keeps the current window), and
		// the instance is returned so calls can be chained.
		if (msValue > 1000) {
			_timeoutExpire = msValue;
		}
		return this;
	}
}
