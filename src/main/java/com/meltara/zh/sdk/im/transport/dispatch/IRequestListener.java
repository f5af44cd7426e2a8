/*
 * Handles one incoming request transaction; a false return makes CinRequestReceiveHandler send a
 * fallback response code.
 */
package com.meltara.zh.sdk.im.transport.dispatch;

import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;

public interface IRequestListener {

    boolean onRequestReceived(CinTransaction trans) throws CinException;
}
