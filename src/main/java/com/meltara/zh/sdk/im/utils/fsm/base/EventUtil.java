/*
 * Builds transitions under the E_SUC and E_FAL keys that the pickers fire.
 */
package com.meltara.zh.sdk.im.utils.fsm.base;

public class EventUtil {

    public static Event newSucEvent(String state) {
        return new Event("E_SUC", state);
    }

    public static Event newFailEvent(String state) {
        return new Event("E_FAL", state);
    }

}
