/*
 * Supplies candidate ACP server address lists from several sources: the comma-separated list in
 * server config, built-in default and backup addresses for each environment, the last successful
 * address stored per open id, and per-zone domain and IP entries. The zone-aware methods read the
 * current zone from ConfUtil.currentZone, so their answers change once ConfUtil.saveZone switches
 * it. A primary request yields the current zone's entry and a backup request yields the other
 * zone's. Most methods signal that nothing is available with an empty array, but getBackUp returns
 * null.
 */
package com.meltara.zh.sdk.im.utils;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.utils.fsm.PickerFactory;

public class AcpConf {

    /**
     * Holds a single-entry array, so while it is set, callers of getDefault and getBackUp receive
     * this same instance.
     */
    private static String[] MOCK_ACP;

    /**
     * Puts one server in place of the built-in default and backup addresses, in every environment,
     * as CmpConf.setMock does for CMP. Without it (or with null) they stay as written below.
     */
    public static void setMock(String acp) {
        MOCK_ACP = acp == null ? null : new String[]{acp};
    }

    // 获取最新的配置信息
    public static String[] getConfig() {
        // A missing acplist entry reads as an empty string, which processAddress turns into an
        // empty array.
        return ConfUtil.processAddress(
                ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("acplist", ""));
    }

    public static String[] getDefault() {
        if (MOCK_ACP != null) {
            return MOCK_ACP;
        }
        // Any environment not listed takes the default branch, which gives the same address as
        // PRD.
        switch (GlobalConf.ENV) {
            case DEV:
                return new String[]{"http://203.0.113.1:8086"};
            case ST:
                return new String[]{"http://203.0.113.2:8086"};
            case DMZ_ST:
                return new String[]{"http://203.0.113.3:8086"};
            case DMZ_UAT:
                return new String[]{"http://203.0.113.4:8086"};
            case UAT:
                return new String[]{"http://203.0.113.5:8086"};
            case GREY:
                return new String[]{"https://acp2.service.example"};
            case PRD:
                return new String[]{"https://acp.service.example"};
            default:
                return new String[]{"https://acp.service.example"};
        }
    }

    public static String[] getBackUp() {
        if (MOCK_ACP != null) {
            return MOCK_ACP;
        }
        // Test environments get null rather than an empty array, so callers must check for null
        // before reading a length.
        switch (GlobalConf.ENV) {
            case DEV:
            case ST:
            case DMZ_ST:
            case DMZ_UAT:
            case UAT:
                return null;
            case GREY:
                return new String[]{"https://203.0.113.7"};
            case PRD:
                return new String[]{"https://203.0.113.8"};
            default:
                return null;
        }
    }

    public static String[] getLastSuc() {
        // The key carries the current open id, so each user keeps its own last address;
        // ConfUtil.saveZone blanks it when the zone changes.
        String lastSucAddress = ImComSet.get(ImComSet.ComModule.System)
                .getString(String.format("LastAcpAddress_%s", ImConf.CUR_OPENID), "");
        String[] ret = new String[0];
        // A blank stored value yields a zero-length array, never an array holding an empty string.
        if (!TextUtils.isEmpty(lastSucAddress)) {
            ret = new String[]{lastSucAddress};
        }
        return ret;
    }

    // 获取配置机房域名,主机房，备机房
    public static String[] getConfigDomain(boolean isPrimary) {
        // The double_live_acp entry must hold exactly two comma-separated items, SH first and SZ
        // second; ConfUtil.getDomain picks one by zone and role, and any other count gives an
        // empty array.
        return ConfUtil.getDomain(
                ZhInnerConfig.getServerConfig(ZHClientBlack.getAppContext()).getString("double_live_acp", ""),
                isPrimary);
    }

    public static String[] getConfigIp(boolean isPrimary) {
        return ConfUtil.getIp(PickerFactory.Type.ACP, isPrimary);
    }

    /**
     * Only ST, GREY and PRD have built-in domains here. ST and GREY each answer a single
     * zone-and-role pair, and PRD swaps its two domains by zone, so zone SZ with isPrimary false
     * returns acp.service.example, the same value SH gets as primary.
     */
    public static String[] getLocalDomain(boolean isPrimary) {
        Zone zone = ConfUtil.currentZone();
        switch (GlobalConf.ENV) {
            case DEV:
            case DMZ_ST:
            case DMZ_UAT:
            case UAT:
                break;
            case ST:
                if (zone == Zone.SZ && isPrimary) {
                    return new String[]{"http://acp.test.example"};
                }
                break;
            case GREY:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"https://acp2.service.example"};
                }
                break;
            case PRD:
                if (zone == Zone.SH) {
                    if (isPrimary) {
                        return new String[]{"https://acp.service.example"};
                    } else {
                        return new String[]{"https://acpsz.service.example"};
                    }
                } else {
                    if (isPrimary) {
                        return new String[]{"https://acpsz.service.example"};
                    } else {
                        return new String[]{"https://acp.service.example"};
                    }
                }
        }
        return new String[0];
    }

    /**
     * In ST and PRD, zone SZ has no primary IP and takes the SH address as its backup. Every other
     * environment answers only for SH as primary, and all remaining cases fall through to an empty
     * array.
     */
    public static String[] getLocalIp(boolean isPrimary) {
        Zone zone = ConfUtil.currentZone();
        switch (GlobalConf.ENV) {
            case DEV:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"http://203.0.113.1:8086"};
                }
                break;
            case ST:
                if (zone == Zone.SH) {
                    if (isPrimary) {
                        return new String[]{"http://203.0.113.2:8086"};
                    }
                } else {
                    if (isPrimary) {
                        return new String[0];
                    } else {
                        return new String[]{"http://203.0.113.2:8086"};
                    }
                }
                break;
            case DMZ_ST:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"http://203.0.113.3:8086"};
                }
                break;
            case DMZ_UAT:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"http://203.0.113.4:8086"};
                }
                break;
            case UAT:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"http://203.0.113.5:8086"};
                }
                break;
            case GREY:
                if (zone == Zone.SH && isPrimary) {
                    return new String[]{"https://203.0.113.7"};
                }
                break;
            case PRD:
                if (zone == Zone.SH) {
                    if (isPrimary) {
                        return new String[]{"https://203.0.113.8"};
                    }
                } else {
                    if (isPrimary) {
                        return new String[0];
                    } else {
                        return new String[]{"https://203.0.113.8"};
                    }
                }
                break;
        }
        return new String[0];
    }

}
