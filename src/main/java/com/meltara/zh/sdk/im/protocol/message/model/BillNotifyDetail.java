/*
 * Carries a bill message made of a JSON body and a click URL. The URL travels as header 37 and,
 * when non-empty, again inside a nested method-3 message appended as a later body. Parsing reads
 * the header first and uses the nested copy only when the header is empty. Formatting writes both
 * forms, so either parsing path finds the URL.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

/**
 * 账单消息
 *
 */
public class BillNotifyDetail extends IMsgDetail {

	public String billJson; //账单json
	public String notifyUrl; //消息点击 url, item id: 37

	@CinCheck(type = RuleType.BILL_NOTIFY)
	@Override
	protected void parseDetail(Msg msg, CinMessage accessor) {
		// Defaults to an empty string, so the fallback below runs whenever the header is absent.
		notifyUrl = accessor.getStringHeader((byte) 37, "");
		if (accessor.getBodys() == null) {
			return;
		}

		for (int i = 0; i < accessor.getBodys().size(); i++) {
			CinBody cinBody = accessor.getBody(i);
			// The first body is always taken as the bill JSON; a null body there gives an empty
			// string.
			if (i == 0) {
				billJson = cinBody == null ? "" : cinBody.getString();
			} else {
				CinMessage cinMsg = CinHelper.parseMsgFromBody(cinBody);
				if (cinMsg != null && cinMsg.getMethod() == 3) {
					// Once a non-empty URL is set, later nested bodies leave it unchanged.
					if (TextUtils.isEmpty(notifyUrl)) {
						notifyUrl = cinMsg.getStringBody("");
					}
				}
			}
		}
	}

	@Override
	protected CinRequest formatDetail(Msg msg, CinRequest request) {
		// The header is added even when notifyUrl is null or empty; only the nested copy is
		// conditional.
		request.addHeader(new CinHeader((byte) 37, notifyUrl));
		request.addBody(new CinBody(billJson));
		if (!TextUtils.isEmpty(notifyUrl)) {
			CinMessage accessor = new CinMessage((byte) 3);
			accessor.addBody(new CinBody(notifyUrl));
			request.addBody(accessor.toBytes());
		}
		return request;
	}

	@Override
	public int getType() {
		return 57;
	}

}
