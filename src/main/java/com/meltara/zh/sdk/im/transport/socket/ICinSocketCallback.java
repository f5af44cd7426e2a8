/*
 * CinSocket calls at most one of these methods for each socket.
 */
package com.meltara.zh.sdk.im.transport.socket;

public interface ICinSocketCallback {
	void connectSuc();
	void connectFailed();
}
