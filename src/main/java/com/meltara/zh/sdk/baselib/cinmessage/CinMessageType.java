/*
 * The two message kinds, chosen from the method byte's high bit.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

public enum CinMessageType {
    CinRequest,
    CinResponse
}
