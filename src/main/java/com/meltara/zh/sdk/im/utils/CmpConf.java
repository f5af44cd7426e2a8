/*
 * Supplies candidate CMP server addresses as host:port strings without a scheme. It draws on the
 * cmplist server-config entry, built-in defaults and backups for each environment, the last
 * successful address stored per open id, and per-zone domain and IP entries. Zone-aware methods
 * follow ConfUtil.currentZone, giving the current zone's entry for a primary request and the other
 * zone's for a backup. Empty arrays mean that nothing is available, except in getBackUp, which
 * returns null for most test environments.
 */
package com.meltara.zh.sdk.im.utils;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.utils.fsm.PickerFactory;

public class CmpConf {

    private static String[] MOCK_CMP;

    public static void setMock(String cmp) {
        // A null argument clears the mock; any other value becomes a one-element array, and every
        // later call that reads the mock shares that array.
        MOCK_CMP = cmp == null ? null : new String[]{cmp};
    }

    /**
     * The mock is only used in ST. Elsewhere, or if setMock was never called, this returns null.
     * Once set, it also stands in for the built-in default and backup addresses, in every
     * environment.
     */
    public static String[] getMock() {
        if (GlobalConf.ENV == ZHEnvironment.ST) {
            return MOCK_CMP;
        }
        return null;
    }

    // 获取最新的配置信息
    public static String[] getConfig() {
        // An absent cmplist entry reads as an empty string and so gives an empty array.
        return ConfUtil.processAddress(
                ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("cmplist", ""));
    }

    public static String[] getDefault() {
        if (MOCK_CMP != null) {
            return MOCK_CMP;
        }
        switch (GlobalConf.ENV) {
            case DEV:
                return new String[]{"203.0.113.1" + ":" + "9086"};
            case ST:
                return new String[]{"203.0.113.2" + ":" + "8085"};
            case DMZ_ST:
                return new String[]{"203.0.113.3" + ":" + "8085"};
            case DMZ_UAT:
                return new String[]{"203.0.113.4" + ":" + "16001"};
            case UAT:
                return new String[]{"203.0.113.6" + ":" + "18086"};
            case GREY:
                return new String[]{"cmp2.service.example" + ":" + "8001"};
            case PRD:
                return new String[]{"cmp.service.example" + ":" + "8001"};
            default:
                return new String[]{"cmp.service.example" + ":" + "8001"};
        }
    }

    public static String[] getBackUp() {
        if (MOCK_CMP != null) {
            return MOCK_CMP;
        }
        // ST is the only test environment with backups: the same host at ports 80 and 8085. PRD
        // lists two hosts, each at ports 80 and 8001, giving four entries. Callers must check for
        // null in the environments that return it.
        switch (GlobalConf.ENV) {
            case DEV:
            case DMZ_ST:
            case DMZ_UAT:
            case UAT:
                return null;
            case ST:
                return new String[]{"203.0.113.9" + ":" + "80", "203.0.113.9" + ":" + "8085"};
            case GREY:
                return new String[]{"203.0.113.10" + ":" + "8001"};
            case PRD:
                return new String[]{"203.0.113.11" + ":" + "80", "203.0.113.11" + ":" + "8001",
                        "203.0.113.12" + ":" + "80", "203.0.113.12" + ":" + "8001"};
            default:
                return null;
        }
    }

    public static String[] getLastSuc() {
        // The key is per user and is read from the System settings module. ConfUtil.saveZone
        // resets it to an empty string on a zone change, which this method reports as a
        // zero-length array.
        String lastSucAddress = ImComSet.get(ImComSet.ComModule.System)
                .getString(String.format("LastCmpAddress_%s", ImConf.CUR_OPENID), "");
        String[] ret = new String[0];
        if (!TextUtils.isEmpty(lastSucAddress)) {
            ret = new String[]{lastSucAddress};
        }
        return ret;
    }

    // 获取配置机房域名,主机房，备机房
    public static String[] getConfigDomain(boolean isPrimary) {
        // The double_live_cmp value must split into exactly two items, SH first then SZ, or the
        // result is empty.
        return ConfUtil.getDomain(
                ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("double_live_cmp", ""),
                isPrimary);
    }

    public static String[] getConfigIp(boolean isPrimary) {
        return ConfUtil.getIp(PickerFactory.Type.CMP, isPrimary);
    }

    /**
     * Unlike AcpConf, ST has no local domain here, and GREY answers only SH as primary. PRD picks
     * by zone, so SH as primary gets port 80 on the main domain while SZ as primary gets port
     * 30001 on the sz domain.
     */
    public static String[] getLocalDomain(boolean isPrimary) {
        Zone zone = ConfUtil.currentZone();
        switch (GlobalConf.ENV) {
            case DEV:
            case DMZ_ST:
            case DMZ_UAT:
            case UAT:
            case ST:
                break;
            case GREY:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"cmp" + "2" + ".service.example" + ":" + "8001"};
                }
                break;
            case PRD:
                if (zone == Zone.SH) {
                    if (isPrimary) {
                        return new String[]{"cmp.service.example" + ":" + "80"};
                    } else {
                        return new String[]{"cmp" + "sz" + ".service.example" + ":" + "30001"};
                    }
                } else {
                    if (isPrimary) {
                        return new String[]{"cmp" + "sz" + ".service.example" + ":" + "30001"};
                    } else {
                        return new String[]{"cmp.service.example" + ":" + "80"};
                    }
                }
        }
        return new String[0];
    }

    /**
     * Mirrors AcpConf.getLocalIp: in ST and PRD, SZ gets no primary and reuses the SH list as its
     * backup. So PRD with zone SZ and isPrimary false returns all four host:port entries;
     * elsewhere only SH as primary answers.
     */
    public static String[] getLocalIp(boolean isPrimary) {
        Zone zone = ConfUtil.currentZone();
        switch (GlobalConf.ENV) {
            case DEV:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"203.0.113.1" + ":" + "9086"};
                }
                break;
            case ST:
                if (zone == Zone.SH) {
                    if (isPrimary) {
                        return new String[]{"203.0.113.2" + ":" + "8085"};
                    }
                } else {
                    if (isPrimary) {
                        return new String[0];
                    } else {
                        return new String[]{"203.0.113.2" + ":" + "8085"};
                    }
                }
                break;
            case DMZ_ST:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"203.0.113.3" + ":" + "8085"};
                }
                break;
            case DMZ_UAT:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"203.0.113.4" + ":" + "16001"};
                }
                break;
            case UAT:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"203.0.113.6" + ":" + "18086"};
                }
                break;
            case GREY:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"203.0.113.10" + ":" + "8001"};
                }
                break;
            case PRD:
                if (zone == Zone.SH) {
                    if (isPrimary) {
                        return new String[]{"203.0.113.11" + ":" + "80", "203.0.113.11" + ":" + "8001",
                                "203.0.113.12" + ":" + "80", "203.0.113.12" + ":" + "8001"};
                    }
                } else {
                    if (isPrimary) {
                        return new String[0];
                    } else {
                        return new String[]{"203.0.113.11" + ":" + "80", "203.0.113.11" + ":" + "8001",
                                "203.0.113.12" + ":" + "80", "203.0.113.12" + ":" + "8001"};
                    }
                }
                break;
        }
        return new String[0];
    }

}
