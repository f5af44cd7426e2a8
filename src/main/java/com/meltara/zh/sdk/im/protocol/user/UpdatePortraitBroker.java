/*
 * Packs a user id, an identifier, a size and up to two URLs into a request, and routes the reply
 * to two abstract callbacks. Each URL that is present travels as its own body, which holds a whole
 * serialized inner message.
 */
package com.meltara.zh.sdk.im.protocol.user;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 更新头像和信息
 */
public abstract class UpdatePortraitBroker extends ZHBroker {

	protected long selfId;
	protected String portraitID;
	protected long portraitSize;
	protected String preSignUrl;
	protected String gatewayUrl;

	protected UpdatePortraitBroker(long selfId, String portraitID,
			long portraitSize, String preSignUrl, String gatewayUrl) {
		this.selfId = selfId;
		this.portraitID = portraitID;
		this.portraitSize = portraitSize;
		this.gatewayUrl = gatewayUrl;
		this.preSignUrl = preSignUrl;
	}

	@Override
	public CinRequest createRequest() {
		CinRequest request = new CinRequest((byte) 1);
		request.addHeader(new CinHeader((byte) 13, (byte) 21));

		request.addHeader(new CinHeader((byte) 1, selfId));
		// Header 21 takes the string identifier and header 22 takes the numeric size, next to
		// header 1 for the id.
		request.addHeader(new CinHeader((byte) 21,
				portraitID));
		request.addHeader(new CinHeader((byte) 22,
				portraitSize));

		// TextUtils.isEmpty is true for both null and "", so an absent URL adds no body at all.
		// When both URLs are present, preSignUrl becomes the first body and gatewayUrl the second.
		if (!TextUtils.isEmpty(preSignUrl)) {
			// The URL is wrapped in a message of type 54 (55 for gatewayUrl below), and the bytes
			// of that message become one body of the outer request.
			CinMessage msg = new CinMessage((byte) 54);
			msg.addBody(new CinBody(preSignUrl));
			request.addBody(new CinBody(msg.toBytes()));
		}

		if (!TextUtils.isEmpty(gatewayUrl)) {
			CinMessage msg = new CinMessage((byte) 55);
			msg.addBody(new CinBody(gatewayUrl));
			request.addBody(new CinBody(msg.toBytes()));
		}

		return request;
	}

	@Override
	public void onResponseOk(CinResponse response) {
		this.onUserUpdateOK();
	}

	@Override
	public void onRespNotOk(byte code, CinResponse response) {
		this.onUserUpdateFailed(response != null ? response.getErrMsg() : null);
	}

	public abstract void onUserUpdateOK();

	public abstract void onUserUpdateFailed(String text);
}
