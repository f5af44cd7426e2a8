/*
 * Sets up process-wide globals from a ZHConfig: the channel, environment and login flag, the
 * storage root name, and the main and core process names and PIDs. getEnvType then returns the
 * stored environment, which SpecialPublicConfig switches on, so init has to run before those
 * getters.
 */
package com.meltara.zh.sdk.frame;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.meltara.zh.sdk.frame.utils.ZLog;

public class SystemConfig {

    private static final String TAG = "SystemConfig";

    /**
     * 环境的初始化
     */
    public static void init(Context context, ZHConfig config, boolean isMain) {
        ZLog.D(TAG + " init");

        GlobalConf.CHANNEL_ID = config.channel;
        GlobalConf.ENV = config.environment;
        GlobalConf.isLogged = config.isLogged;

        String packageName = context.getPackageName();
        // An empty or null storageRootPath falls back to the package name as the directory root.
        if (TextUtils.isEmpty(config.storageRootPath)) {
            ContextUtil.DirectoryBuilder.updateRootName(packageName);
        } else {
            ContextUtil.DirectoryBuilder.updateRootName(config.storageRootPath);
        }

        ZHConst.ProcessName.PROCESS_MAIN = packageName;
        // The core process name is the package name plus a suffix; for package a.b it becomes
        // a.b:CMCoreService.
        ZHConst.ProcessName.PROCESS_CORE = packageName + ":CMCoreService";

        // The caller says which process this is. Only the non-main path creates the directories
        // and records PID_CORE.
        if (isMain) {
            ZHConst.ProcessID.PID_MAIN = Process.myPid();
        } else {
            ContextUtil.DirectoryBuilder.createDir();
            ContextUtil.DirectoryBuilder.createDataDir();
            ZHConst.ProcessID.PID_CORE = Process.myPid();
        }
    }

    public static ZHEnvironment getEnvType() {
        return GlobalConf.ENV;
    }

}
