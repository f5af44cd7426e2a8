/*
 * Passes serialized records between processes of the same app using broadcasts. getSharer keeps
 * one instance per share key, and that key is used as the broadcast action. publish sends a
 * record's bytes together with the sending process name. Each instance's receiver ignores
 * broadcasts from its own process and passes every other one to the registered DataReceivers.
 */
package com.meltara.zh.sdk.baselib.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.utils.processes.ProcessUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSharer {

    private static final String EXTRA_PROCESS_NAME = "ZH_PS_NAME";
    private static final String EXTRA_DATA = "ZH_DATA";

    public interface DataReceiver {
        void onData(Record.RecordReader reader);
    }

    public static DataSharer getSharer(Context context, String shareKey) {

        if (context == null || TextUtils.isEmpty(shareKey)) {
            throw new IllegalArgumentException("context and shareKey can not be null");
        }

        // Instances are cached in a static map, so a later call with the same key returns the
        // first instance, which keeps the first caller's context.
        DataSharer sharer = receiverMap.get(shareKey);
        if (sharer == null) {
            sharer = new DataSharer(context, shareKey);
            receiverMap.put(shareKey, sharer);
        }

        return sharer;
    }

    private static Map<String, DataSharer> receiverMap = new HashMap<>();
    private List<DataReceiver> receiverList = new ArrayList<>();
    private Context mContext;
    private String mAction;
    private String curPsName;

    private DataSharer(Context context, String action) {
        mContext = context;
        mAction = action;
        // The process name is what separates this process's own broadcasts from those of other
        // processes.
        curPsName = ProcessUtil.getProcessName(context);

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String psName = intent.getStringExtra(EXTRA_PROCESS_NAME);

                // 过滤掉发送者自己
                if (TextUtils.isEmpty(psName) || psName.equals(curPsName)) {
                    return;
                }

                byte[] data = intent.getByteArrayExtra(EXTRA_DATA);
                if (data != null) {
                    // Iterates over a copy so receivers can register or remove themselves inside
                    // onData. Each receiver gets a fresh reader, because a reader carries its own
                    // cursor and index.
                    for (DataReceiver receiver : new ArrayList<>(receiverList)) {
                        receiver.onData(Record.getReader(data));
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and later accept a flag that stops other apps' broadcasts from reaching
            // this receiver.
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below Android 13 there is no not-exported flag: only senders that hold this app's
            // signature permission, which the manifest declares, reach the receiver.
            context.registerReceiver(broadcastReceiver, intentFilter, context.getPackageName() + ".permission.ZH_DATA_SHARE", null);
        }
    }

    public void publish(Record.RecordWriter writer) {
        if (writer != null) {
            Intent intent = new Intent();
            intent.setAction(this.mAction);
            // Setting the package restricts delivery to receivers in this app.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra(EXTRA_PROCESS_NAME, this.curPsName);
            // toBytes closes any open putData block before the bytes are taken.
            intent.putExtra(EXTRA_DATA, writer.toBytes());
            mContext.sendBroadcast(intent);
        }
    }

    public void registerReceiver(DataReceiver receiver) {
        if (receiver != null) {
            receiverList.add(receiver);
        }
    }

    public void removeReceiver(DataReceiver receiver) {
        if (receiver != null) {
            receiverList.remove(receiver);
        }
    }
}
