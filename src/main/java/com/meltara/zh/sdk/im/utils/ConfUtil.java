/*
 * Shared helpers for the ACP and CMP address classes: they split comma-separated lists, read and
 * store the connection zone per open id, and map a primary or backup request onto the SH or SZ
 * entry for that zone. Changing the zone through saveZone also blanks both last-success addresses
 * and resets both pickers, so later lookups start from the new zone's lists.
 */
package com.meltara.zh.sdk.im.utils;

import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.utils.fsm.PickerFactory;

public class ConfUtil {

    /**
     * With address "a,b", zone SH returns {"a"} as primary and {"b"} as backup, and zone SZ the
     * reverse; one or three items give an empty array.
     */
    public static String[] getDomain(String address, boolean isPrimary) {
        String[] ret = processAddress(address);
        if (ret.length != 2) {
            return new String[0];
        }
        switch (currentZone()) {
            case SH:
                if (isPrimary) {
                    return new String[]{ret[0]};
                } else {
                    return new String[]{ret[1]};
                }
            case SZ:
                if (isPrimary) {
                    return new String[]{ret[1]};
                } else {
                    return new String[]{ret[0]};
                }
        }
        return new String[0];
    }


    /**
     * Unlike getDomain, this returns the whole configured list for the chosen zone, not a single
     * item.
     */
    public static String[] getIp(PickerFactory.Type type, boolean isPrimary) {
        switch (currentZone()) {
            case SH:
                if (isPrimary) {
                    return getShIp(type);
                } else {
                    return getSzIp(type);
                }
            case SZ:
                if (isPrimary) {
                    return getSzIp(type);
                } else {
                    return getShIp(type);
                }
        }
        return new String[0];
    }

    public static Zone currentZone() {
        String curZoneName = ImComSet.get(ImComSet.ComModule.System)
                .getString(String.format("ConnectZone_%s", ImConf.CUR_OPENID), "");
        // A blank or unrecognised stored name falls back to SH, so this never returns null.
        Zone zone = Zone.typeOfValue(curZoneName);
        return zone == null ? Zone.SH : zone;
    }

    public static void saveZone(String zoneName) {
        Log.i("Picker", "saveZone:" + zoneName);
        Zone newZone = Zone.typeOfValue(zoneName);
        Zone oldZone = currentZone();
        // Nothing happens for an unknown name or for the zone already in use. Otherwise the new
        // zone is written first, so the resets below and later lookups see it.
        if (newZone != null && oldZone != newZone) {
            ImComSet.get(ImComSet.ComModule.System)
                    .put(String.format("ConnectZone_%s", ImConf.CUR_OPENID), newZone.value());
            clearLastSuc();
            PickerFactory.get(PickerFactory.Type.ACP).reset();
            PickerFactory.get(PickerFactory.Type.CMP).reset();
        }
    }

    private static void clearLastSuc() {
        ImComSet.get(ImComSet.ComModule.System)
                .put(String.format("LastAcpAddress_%s", ImConf.CUR_OPENID), "");
        ImComSet.get(ImComSet.ComModule.System)
                .put(String.format("LastCmpAddress_%s", ImConf.CUR_OPENID), "");
    }

    private static String[] getShIp(PickerFactory.Type type) {
        if (type == PickerFactory.Type.ACP) {
            return processAddress(
                    ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("sh_acp_ip_list", ""));
        } else {
            return processAddress(
                    ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("sh_cmp_ip_list", ""));
        }
    }

    private static String[] getSzIp(PickerFactory.Type type) {
        if (type == PickerFactory.Type.ACP) {
            return processAddress(
                    ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("sz_acp_ip_list", ""));
        } else {
            return processAddress(
                    ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("sz_cmp_ip_list", ""));
        }
    }

    /**
     * String.split drops trailing empty items and does not trim, so "a,b," gives two entries while
     * " a,,b" gives three, including " a" and an empty one.
     */
    public static String[] processAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return new String[0];
        }
        return address.split(",");
    }

}
