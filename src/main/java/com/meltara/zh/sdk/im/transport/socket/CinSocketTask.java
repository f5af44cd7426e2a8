/*
 * Pairs a received response with its transaction, which may be null, for a handler thread.
 */
package com.meltara.zh.sdk.im.transport.socket;

import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;

public class CinSocketTask {
	CinResponse Response;
	CinTransaction Trans;
	public CinSocketTask(CinResponse response, CinTransaction trans) {
		Response = response;
		Trans = trans;
	}
}
