/*
 * Two zones, SH and SZ, each holding its code string; typeOfValue finds one by exact,
 * case-sensitive code or returns null.
 */
package com.meltara.zh.sdk.im.utils;

public enum Zone {
    SH("SH"), SZ("SZ");
    private String zone;

    private Zone(String zone) {
        this.zone = zone;
    }

    public String value(){
        return this.zone;
    }
    public static Zone typeOfValue(String value){
        for (Zone zone : Zone.values()) {
            if (zone.zone.equals(value)) {
                return zone;
            }
        }
        return null;
    }
}
