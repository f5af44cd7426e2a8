/*
 * Lets a receiver report the ReceiverType it is registered under.
 */
package com.meltara.zh.sdk.im.transport.dispatch;

public interface IReceiver {
    ReceiverType getType();
}
