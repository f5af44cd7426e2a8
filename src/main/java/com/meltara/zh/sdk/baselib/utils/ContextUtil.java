/*
 * Supplies a process-wide application Context and the app's storage paths. getAppContext tries a
 * cached value first, then the provider's static field, then two reflective framework lookups, and
 * caches the first non-null result it finds. DirectoryBuilder holds mutable static path strings.
 * updateRootName must run before any path getter, createDir or createDataDir, because the
 * non-final directory fields stay null until it assigns them. Most paths come in pairs: one under
 * the SD card root plus the root name, and one directly under the data root.
 */
package com.meltara.zh.sdk.baselib.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.db.ZhDefProvider;
import com.meltara.zh.sdk.baselib.utils.android.SdcardUtils;
import com.meltara.zh.sdk.baselib.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class ContextUtil {

    private static final String TAG = "ContextUtil";

    /**
     * Cached once found, either by getAppContext or by the first non-null setAppContext call;
     * nothing here clears it.
     */
    private static Context appContext;

    /**
     * Becomes false when a round of reflective lookups ends with no context, so later calls skip
     * both reflection attempts.
     */
    private static boolean canReflect = true;

    @SuppressLint("PrivateApi")
    public static Context getAppContext() {
        if (appContext == null) {
            // The provider field is read again on every call while no context is cached. A value
            // the provider sets later is therefore still picked up, even after reflection has been
            // disabled.
            appContext = ZhDefProvider.appContext;
            if (appContext == null && canReflect) {
                try {
                    Log.i(TAG, "To Reflect ActivityThread");
                    // ActivityThread.currentApplication is a hidden framework method. Any failure,
                    // such as a missing class or method, is caught here and leaves appContext
                    // null.
                    Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                    Method method = activityThreadClass.getMethod("currentApplication");
                    appContext = (Application) method.invoke(null, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (appContext == null) {
                    try {
                        Log.i(TAG, "To Reflect AppGlobals");
                        // Second reflective source, tried only when the first one returned
                        // nothing.
                        Class<?> appGlobals = Class.forName("android.app.AppGlobals");
                        Method getInitialApplication = appGlobals.getMethod("getInitialApplication");
                        appContext = (Application) getInitialApplication.invoke(null, (Object[]) null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Example: if both lookups fail, canReflect becomes false, and this call and every
                // later one return null unless the provider field gets set.
                canReflect = appContext != null;
            }
        }
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        // The first non-null value wins. Once a context is cached, whether from here or from
        // getAppContext, later calls are ignored, and null is never stored.
        if (ContextUtil.appContext == null && appContext != null) {
            ContextUtil.appContext = appContext;
        }
    }

    public static class DirectoryBuilder {

        // all dirs end with File.separator
        public static final String SDCARD_ROOT = SdcardUtils.getSDCardPathWithFileSeparators();
        public static final String DATA_ROOT = SdcardUtils.getDataPathWithFileSeparators();
        public static final String SYS_DATA_DIR_ROOT = "";

        public static String ROOT_NAME;

        /**
         * Per-app SD card root, built as SDCARD_ROOT + ROOT_NAME + separator; it stays null until
         * updateRootName runs.
         */
        public static String RCS_ROOT = null;

        public static String DIR_IMAGE;
        public static String DIR_EMOTICON;
        public static String DIR_EMOTICON_SINGLE;
        public static String DIR_EMOTICON_THUMB;
        public static String DIR_EMOTICON_DETAIL;
        public static String DIR_VOICE;
        public static String DIR_FILE;
        public static String DIR_THEME;
        public static String DIR_AVATAR;
        public static String DIR_AVATAR_THUMB;
        public static String DIR_AVATAR_THUMB_GROUP;
        public static String DIR_AVATAR_TEMP;
        public static String DIR_AVATAR_TEMP_BROWSER;
        public static final String AVATAR = "avatar";
        public static final String GROUP = "group";
        public static final String TEMP = "temp";
        public static final String THUMB = "thumb";
        public static String DIR_LOG;
        public static String DIR_CRASH;
        public static String DIR_STATIS;
        public static String DIR_STAT_BUSINESS;

        // 数据目录相关配置项，放于 /data 下
        public static String DIR_DATA_IMAGE;
        /**
         * Given a relative path by updateRootName, with no root prefix, and not created by
         * createDataDir.
         */
        public static String DATA_DIR_EMOTICON;
        public static String DATA_DIR_DATA_EMOTICON;
        public static String DATA_DIR_EMOTICON_GIF;
        public static String DATA_DIR_DATA_EMOTICON_GIF;
        public static String DIR_DATA_AVATAR;
        public static String DIR_DATA_AVATAR_THUMB;
        public static String DIR_DATA_AVATAR_THUMB_GROUP;
        public static String DIR_DATA_AVATAR_TEMP;
        public static String DIR_DATA_AVATAR_TEMP_BROWSER;
        public static String DIR_DATA_CRASH;
        public static String DIR_DATA_STATIS;
        public static String DIR_DATA_STAT_BUSINESS;
        public static String DIR_DATA_EMOTICON;
        public static String DIR_DATA_EMOTICON_SINGLE;
        public static String DIR_DATA_EMOTICON_THUMB;
        public static String DIR_DATA_EMOTICON_DETAIL;
        public static String DIR_DATA_VOICE;
        public static String DIR_DATA_FILE;
        public static String DIR_DATA_THEME;
        public static String DIR_DATA_LOG;

        // file format defines
        public static final String AVATAR_FILE_FORMAT = ".png";

        /**
         * Recomputes every derived path from the two fixed roots, so call it again after changing
         * the name. Example with the name "zh" and "/" as separator: RCS_ROOT becomes SDCARD_ROOT
         * + "zh/" and DIR_AVATAR_TEMP_BROWSER becomes RCS_ROOT + "avatar/temp/browser/".
         * DIR_DATA_AVATAR_TEMP_BROWSER becomes DATA_ROOT + "avatar/temp/browser/", which leaves
         * out the name.
         */
        public static void updateRootName(String rootName) {
            Log.i("DirectoryBuilder", rootName);
            ROOT_NAME = rootName;
            RCS_ROOT = SDCARD_ROOT + ROOT_NAME + File.separator;
            DIR_IMAGE = RCS_ROOT + "image" + File.separator;
            DIR_DATA_IMAGE = DATA_ROOT + "image" + File.separator;
            DIR_EMOTICON = RCS_ROOT + "emoticon" + File.separator;
            DIR_DATA_EMOTICON = DATA_ROOT + "emoticon" + File.separator;
            // Nested paths are built from their parent field, so each parent must be assigned
            // before its children, as this order does.
            DIR_EMOTICON_SINGLE = DIR_EMOTICON + "single" + File.separator;
            DIR_DATA_EMOTICON_SINGLE = DIR_DATA_EMOTICON + "single" + File.separator;
            DIR_EMOTICON_THUMB = DIR_EMOTICON + "thumb" + File.separator;
            DIR_DATA_EMOTICON_THUMB = DIR_DATA_EMOTICON + "thumb" + File.separator;
            DIR_EMOTICON_DETAIL = DIR_EMOTICON + "detail" + File.separator;
            DIR_DATA_EMOTICON_DETAIL = DIR_DATA_EMOTICON + "detail" + File.separator;
            DIR_VOICE = RCS_ROOT + "voice" + File.separator;
            DIR_DATA_VOICE = DATA_ROOT + "voice" + File.separator;
            DIR_FILE = RCS_ROOT + "file" + File.separator;
            DIR_DATA_FILE = DATA_ROOT + "file" + File.separator;
            DIR_THEME = RCS_ROOT + "theme" + File.separator;
            DIR_DATA_THEME = DATA_ROOT + "theme" + File.separator;

            // Relative path, unlike the others, because no root is put in front of it.
            DATA_DIR_EMOTICON = "emotion" + File.separator;
            DATA_DIR_EMOTICON_GIF = DATA_DIR_EMOTICON + "gif" + File.separator;

            DIR_AVATAR = RCS_ROOT + "avatar" + File.separator;
            DIR_DATA_AVATAR = DATA_ROOT + "avatar" + File.separator;
            DIR_AVATAR_THUMB = DIR_AVATAR + "thumb" + File.separator;
            DIR_DATA_AVATAR_THUMB = DIR_DATA_AVATAR + "thumb" + File.separator;
            DIR_AVATAR_THUMB_GROUP = DIR_AVATAR_THUMB + "group" + File.separator;
            DIR_DATA_AVATAR_THUMB_GROUP = DIR_DATA_AVATAR_THUMB + "group" + File.separator;
            DIR_AVATAR_TEMP = DIR_AVATAR + "temp" + File.separator;
            DIR_DATA_AVATAR_TEMP = DIR_DATA_AVATAR + "temp" + File.separator;
            DIR_AVATAR_TEMP_BROWSER = DIR_AVATAR_TEMP + "browser" + File.separator;
            DIR_DATA_AVATAR_TEMP_BROWSER = DIR_DATA_AVATAR_TEMP + "browser" + File.separator;

            DIR_LOG = RCS_ROOT + "log" + File.separator;
            DIR_DATA_LOG = DATA_ROOT + "log" + File.separator;

            DIR_STATIS = RCS_ROOT + "statis" + File.separator;
            DIR_DATA_STATIS = DATA_ROOT + "statis" + File.separator;

            DIR_CRASH = RCS_ROOT + "crash" + File.separator;
            DIR_DATA_CRASH = DATA_ROOT + "crash" + File.separator;

            DIR_STAT_BUSINESS = RCS_ROOT + "statbusiness" + File.separator;
            DIR_DATA_STAT_BUSINESS = DATA_ROOT + "statbusiness" + File.separator;

        }

        /**
         * Picks the group folder when the id lies in the ZHUtils group range and the plain thumb
         * folder otherwise; only SD card paths are returned. Example: id 900000000123 with the
         * name "team" gives DIR_AVATAR_THUMB_GROUP + "900000000123_team.png", and id 123456789
         * with an empty name gives DIR_AVATAR_THUMB + "123456789.png".
         */
        public static String getAvatarFullFileName(long sessionId, String sessionName, boolean isThumb) {
            String newCleanName = getAvatarFileNameWithExtention(sessionId, sessionName);
            if (ZHUtils.isGroupId(sessionId)) {
                return DIR_AVATAR_THUMB_GROUP + newCleanName;
            } else {
                return DIR_AVATAR_THUMB + newCleanName;
            }
        }

        public static String getAvatarFileNameWithExtention(long sessionId, String sessionName) {
            return getAvatarFileName(sessionId, sessionName) +
                    AVATAR_FILE_FORMAT;
        }

        public static String getAvatarFileName(long sessionId, String sessionName) {
            // A null or empty name yields the bare id; otherwise the result is the id, an
            // underscore, then the name as given.
            if (TextUtils.isEmpty(sessionName)) {
                return String.valueOf(sessionId);
            } else {
                return String.valueOf(sessionId) +
                        "_" +
                        sessionName;
            }
        }

        /**
         * Uses the SD card paths, so updateRootName must have run first. The results of the
         * subdirectory calls are ignored, so one failure does not stop the rest.
         */
        public static void createDir() {
            // 尝试创建 sd卡目录
            if (FileUtils.prepareDir(RCS_ROOT)) {
                // A .nomedia file tells the Android media scanner to skip this tree. It is made
                // only when the root was prepared and the file is missing, and a failure to create
                // it is only logged.
                File nomediaFile = new File(RCS_ROOT + ".nomedia");
                if (!nomediaFile.exists()) {
                    try {
                        nomediaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each parent is listed before its children, for example DIR_AVATAR before
            // DIR_AVATAR_THUMB and DIR_AVATAR_THUMB_GROUP. These calls run even if preparing
            // RCS_ROOT failed.
            FileUtils.prepareDir(DIR_IMAGE);
            FileUtils.prepareDir(DIR_VOICE);
            FileUtils.prepareDir(DIR_THEME);
            FileUtils.prepareDir(DIR_FILE);
            FileUtils.prepareDir(DIR_AVATAR);
            FileUtils.prepareDir(DIR_AVATAR_THUMB);
            FileUtils.prepareDir(DIR_AVATAR_THUMB_GROUP);
            FileUtils.prepareDir(DIR_AVATAR_TEMP);
            FileUtils.prepareDir(DIR_AVATAR_TEMP_BROWSER);
            FileUtils.prepareDir(DIR_EMOTICON);
            FileUtils.prepareDir(DIR_EMOTICON_DETAIL);
            FileUtils.prepareDir(DIR_EMOTICON_SINGLE);
            FileUtils.prepareDir(DIR_EMOTICON_THUMB);
            FileUtils.prepareDir(DIR_LOG);
            FileUtils.prepareDir(DIR_STATIS);
            FileUtils.prepareDir(DIR_CRASH);
            FileUtils.prepareDir(DIR_STAT_BUSINESS);
        }

        /**
         * Mirrors createDir for the data-root paths; DATA_DIR_EMOTICON and its gif path are not
         * created here.
         */
        public static void createDataDir() {
            // 尝试创建 /data 目录
            if (FileUtils.prepareDir(DATA_ROOT)) {
                // Follows the same .nomedia rule as createDir, applied to DATA_ROOT.
                File nomediaFile = new File(DATA_ROOT + ".nomedia");
                if (!nomediaFile.exists()) {
                    try {
                        nomediaFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            FileUtils.prepareDir(DIR_DATA_IMAGE);
            FileUtils.prepareDir(DIR_DATA_VOICE);
            FileUtils.prepareDir(DIR_DATA_THEME);
            FileUtils.prepareDir(DIR_DATA_FILE);
            FileUtils.prepareDir(DIR_DATA_AVATAR);
            FileUtils.prepareDir(DIR_DATA_AVATAR_THUMB);
            FileUtils.prepareDir(DIR_DATA_AVATAR_THUMB_GROUP);
            FileUtils.prepareDir(DIR_DATA_AVATAR_TEMP);
            FileUtils.prepareDir(DIR_DATA_AVATAR_TEMP_BROWSER);
            FileUtils.prepareDir(DIR_DATA_EMOTICON);
            FileUtils.prepareDir(DIR_DATA_EMOTICON_DETAIL);
            FileUtils.prepareDir(DIR_DATA_EMOTICON_SINGLE);
            FileUtils.prepareDir(DIR_DATA_EMOTICON_THUMB);
            FileUtils.prepareDir(DIR_DATA_LOG);
            FileUtils.prepareDir(DIR_DATA_STATIS);
            FileUtils.prepareDir(DIR_DATA_CRASH);
            FileUtils.prepareDir(DIR_DATA_STAT_BUSINESS);
        }

    }

}
