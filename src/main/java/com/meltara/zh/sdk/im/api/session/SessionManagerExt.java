/*
 * Extra session streams that deliver batches of read-receipt and read-sync events, each naming a
 * target id and a version.
 */
package com.meltara.zh.sdk.im.api.session;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;
import com.meltara.zh.sdk.im.api.session.model.IReadSyncEvent;

import java.util.List;

public interface SessionManagerExt {

    Observation<List<IReadReceiptEvent>> observeSesReadReceipt();

    Observation<List<IReadSyncEvent>> observeSesReadSync();
}
