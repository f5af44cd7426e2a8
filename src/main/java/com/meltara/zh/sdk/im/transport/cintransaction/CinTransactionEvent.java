package com.meltara.zh.sdk.im.transport.cintransaction;

/**
 * Each transaction delivers at most one of these callbacks, then drops its event reference.
 */
public interface CinTransactionEvent {

	/**
	 * @param isInTransactionList
	 *            true : timeout after request.sendRequest(). <br>
	 *            false: timeout were expired out of the transactionList after
	 *            CinClient.disconnect.
	 */
	void onTimeout(CinTransaction transaction, boolean isInTransactionList);

	void onResponseReceived(CinTransaction transaction);

	/**
	 * CinTransaction passes "4" when no socket is connected and "5" for its other send failures.
	 */
	void onSendFailed(CinTransaction transaction, String OnSendErrHost);
}
