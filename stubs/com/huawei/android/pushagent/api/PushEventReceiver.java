/*
 * Stand-in for the Huawei push agent event receiver (com.huawei.android.pushagent.api
 * .PushEventReceiver): the push agent receiver with nothing added, so its callbacks and Event type
 * come from com.huawei.android.pushagent.PushReceiver.
 */
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public class PushEventReceiver extends PushReceiver {
}
