/*
 * Exposes read-sync and read-receipt events as observations: each observe method builds a GodsEye
 * watch focused on the matching event-list class and wraps it in a small observer. That observer's
 * annotated handler unwraps the list and forwards it to notify.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.im.api.session.SessionManagerExt;
import com.meltara.zh.sdk.im.api.session.model.IReadReceiptEvent;
import com.meltara.zh.sdk.im.api.session.model.IReadSyncEvent;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadReceiptEventList;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncEventList;

import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

public class SessionManagerExtImpl implements SessionManagerExt {

    @Observer("ReadMsgSyncObv")
    static class ReadMsgSyncObv extends BaseObservation<List<IReadSyncEvent>> {
        ReadMsgSyncObv(IWatching watching) {
            super(watching);
        }

        /**
         * Action "*" means the handler is not tied to one named action, and it passes the list
         * rather than the wrapper to notify.
         */
        @ActionToken(action = "*")
        void onReadSessionObv(ReadSyncEventList readSyncEventList) {
            notify(readSyncEventList.getList());
        }
    }

    @Override // com.meltara.zh.sdk.im.api.session.SessionManagerExt
    public Observation<List<IReadSyncEvent>> observeSesReadSync() {
        // Each call builds a fresh watch and observation object, so no state is shared between
        // callers; assignTo is given null.
        return new ReadMsgSyncObv(GodsEye.global().watch(GodsEye.focusOn(ReadSyncEventList.class)).assignTo(null));
    }

    @Observer("ReadMsgReceiptObv")
    static class ReadMsgReceiptObv extends BaseObservation<List<IReadReceiptEvent>> {
        ReadMsgReceiptObv(IWatching watching) {
            super(watching);
        }

        /**
         * The handler is named for version updates but, like the read-sync one, it only unwraps
         * ReadReceiptEventList and notifies with its items.
         */
        @ActionToken(action = "*")
        void onSessionVersionUpdate(ReadReceiptEventList readReceiptEventList) {
            notify(readReceiptEventList.getList());
        }
    }

    @Override // com.meltara.zh.sdk.im.api.session.SessionManagerExt
    public Observation<List<IReadReceiptEvent>> observeSesReadReceipt() {
        // Mirrors observeSesReadSync, except that the watch focuses on ReadReceiptEventList.
        return new ReadMsgReceiptObv(GodsEye.global().watch(GodsEye.focusOn(ReadReceiptEventList.class)).assignTo(null));
    }
}
