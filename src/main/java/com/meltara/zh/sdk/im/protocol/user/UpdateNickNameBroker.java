/*
 * Packs a user id and a name into a request and routes the reply to two abstract callbacks, so a
 * subclass only supplies what happens on success or failure.
 */
package com.meltara.zh.sdk.im.protocol.user;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 更新用户昵称
 */
public abstract class UpdateNickNameBroker extends ZHBroker {
	protected long id;
	protected String name;

	protected UpdateNickNameBroker(long id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	@Override
	public CinRequest createRequest() {
		// The request carries method byte 1 and header 13 with value 22, then the id under header
		// 1 and the name under header 23.
		CinRequest request = new CinRequest((byte) 1);
		request.addHeader(new CinHeader((byte) 13, (byte) 22));

		request.addHeader(new CinHeader((byte) 1, id));
		request.addHeader(new CinHeader((byte) 23, name));
		return request;
	}

	@Override
	public void onResponseOk(CinResponse response) {
		this.onUserNameUpdateOK();
	}

	@Override
	public void onRespNotOk(byte code, CinResponse response) {
		// A null response still reaches the failure callback, with null text instead of an error
		// message, and the code byte is not passed on.
		this.onUserNameUpdateFailed(response != null ? response.getErrMsg()
				: null);
	}

	public abstract void onUserNameUpdateOK();

	public abstract void onUserNameUpdateFailed(String text);
}
