/*
 * Static helpers that query this app's processes and activities through ActivityManager and act on
 * the answers. Foreground and running checks read the running-process list and fall back to
 * AndroidProcesses when the system returns null; the foreground answer also requires a lit screen.
 * Main-process detection and process-name lookup read and fill process ids and names held in
 * ZHConst, so later calls can skip the system query. The remaining methods inspect the top of the
 * current task and relaunch an activity or move the app's tasks forward.
 */
package com.meltara.zh.sdk.baselib.utils.processes;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHConst;
import com.meltara.zh.sdk.baselib.utils.processes.models.AndroidAppProcess;
import com.meltara.zh.sdk.baselib.utils.processes.models.AndroidProcesses;

import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {
    /**
     * Reflective handle to PowerManager.isScreenOn, looked up on first use and then reused.
     */
    private static Method mReflectScreenState;

    /**
     * 判断进程是否在前台
     *
     * @param context context
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isProcessInFront(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentPackageName = null;
        try {
            // From Lollipop on, the first entry whose importance is foreground or zero is taken as
            // the current process, even if later entries are also foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                        .getRunningAppProcesses();
                if (appProcesses == null) {
                    // A null list switches to the AndroidProcesses scan, which still needs the
                    // screen on to count as in front.
                    return isProcessInFront(packageName) && isScreenOn(context);
                }
                for (ActivityManager.RunningAppProcessInfo processInfo : appProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || processInfo.importance == 0) {
                        currentPackageName = processInfo.processName;
                        break;
                    }
                }
            } else {
                // Before Lollipop, the package of the top activity in the most recent task is used
                // instead.
                List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
                if (runningTasks != null && runningTasks.size() > 0) {
                    currentPackageName = runningTasks.get(0).topActivity.getPackageName();
                }
            }
            // A matching name still gives false while the screen is off; any other name, or no
            // name, gives false.
            if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(packageName)) {
                return isScreenOn(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断屏幕是否是亮屏状态
     *
     * @param context context
     * @return boolean
     */
    private static boolean isScreenOn(Context context) {
        boolean interactive = false;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            if (mReflectScreenState == null) {
                mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
            }
            // Any failure in the lookup or the call is swallowed, so the result is false rather
            // than an exception.
            interactive = (Boolean) mReflectScreenState.invoke(pm);
        } catch (Exception e) {
        }
        return interactive;
    }

    /**
     * 判断进程是否运行状态
     *
     * @param context context
     * @param processName processName
     * @return boolean
     */
    public static boolean isRunning(Context context,String processName){
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                    .getRunningAppProcesses();
            // A null list falls back to the AndroidProcesses scan; process names are compared
            // exactly.
            if (appProcesses == null) {
                return isRunning(processName);
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : appProcesses) {
                if (processInfo.processName.equals(processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Failures are reported through ZhLog with an error code, and the method returns
            // false.
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_IO_SUBTYPE_AIDL).stack(e));
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        // Cached ids short-circuit the check: once PID_MAIN is positive the answer is true without
        // comparing it to the current pid, and if only PID_CORE is set the answer is false.
        if (ZHConst.ProcessID.PID_MAIN > 0) {
            return true;
        } else if (ZHConst.ProcessID.PID_CORE > 0) {
            return false;
        }
        String processName = getProcessName(context);
        // The main process is the one named exactly after the package; a null process name
        // compares as false.
        boolean isMain = context.getPackageName().equals(processName);
        if (isMain) {
            // Caching the pid lets later calls skip the process-list query.
            ZHConst.ProcessID.PID_MAIN = android.os.Process.myPid();
        }
        return isMain;
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        // A cached name is used only when the current pid equals its cached id and the name is
        // non-empty.
        if (ZHConst.ProcessID.PID_MAIN == pid) {
            if (!TextUtils.isEmpty(ZHConst.ProcessName.PROCESS_MAIN)) {
                return ZHConst.ProcessName.PROCESS_MAIN;
            }
        }
        if (ZHConst.ProcessID.PID_CORE == pid) {
            if (!TextUtils.isEmpty(ZHConst.ProcessName.PROCESS_CORE)) {
                return ZHConst.ProcessName.PROCESS_CORE;
            }
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = am
                    .getRunningAppProcesses();
            // A null list throws here and the catch turns that into a null result; null is also
            // returned when no entry has this pid.
            for (ActivityManager.RunningAppProcessInfo info : processList) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断进程是否在前台
     *
     * @param packageName packageName
     * @return boolean
     */
    private static boolean isProcessInFront(String packageName) {
        try {
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess process : processes) {
                String processName = process.name;
                if (processName != null && processName.equals(packageName)) {
                    // Returns the foreground flag of the first process whose name equals
                    // packageName, and false if none matches or the scan throws.
                    return process.foreground;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 判断进程是否运行状态
     *
     * @param packageName packageName
     * @return boolean
     */
    private static boolean isRunning(String packageName) {
        try {
            List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
            for (AndroidAppProcess process : processes) {
                String processName = process.name;
                if (processName != null && processName.equals(packageName)) {
                    // True on the first exact name match; a failed scan counts as not running.
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 设置当前Activity置顶
    public static int setActivityTop(Activity activity){
        // Example: app not on top returns 0 with no action; app on top with this activity already
        // showing returns 0; app on top with another activity showing relaunches this one and
        // returns 1.
        if (isProcessTop(activity)){
            if (isCurActivityTop(activity)){
                return 0;
            }
        } else {
            return 0;
        }

        Context context = activity.getApplicationContext();
        if (context != null){
            Intent intent = new Intent(context,activity.getClass());
            // NEW_TASK is required because the start comes from the application context rather
            // than an activity; CLEAR_TOP with SINGLE_TOP reuses an existing instance in the task
            // and removes the activities above it instead of creating a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return 1;
        }
        // Reached only when no application context is available.
        return 0;

    }

    //目标进程是否置顶
    private static boolean isProcessTop(Activity activity){

        ActivityManager mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        //获取栈顶Activity的包名
        String packageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        // Only the most recent task is read; the result is true when its top activity belongs to
        // this app's package.
        if(activity.getPackageName().equals(packageName)){
            return true;
        }
        return false;
    }


    /**
     *判断当前Activity是否处于栈顶
     *
     * @param activity activity
     * @return 当前Activity是否处于栈顶
     */
    public static boolean isCurActivityTop(Activity activity){
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        //获取当前显示的Activity类名
        String localClassName = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        // Compares fully qualified class names, so only the exact class of the top activity
        // counts.
        if(activity.getClass().getName().equals(localClassName)){
            return true;
        }
        return false;
    }

    /**
     * 判断当前Activity是否处于栈顶
     *
     * @param context context
     * @param cls cls
     * @return boolean
     */
    public static boolean isCurActivityTop(Context context, Class cls){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String localClassName = manager.getRunningTasks(1).get(0).topActivity.getClassName();
        // Same check as the Activity overload, but against any given class and through any
        // context.
        if(localClassName.equals(cls.getName())){
            return true;
        }
        return false;
    }


    public static void bringAppToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try{
            // Below API 21 nothing is done; from 21 on, each task belonging to this app is asked
            // to move to the front.
            if (Build.VERSION.SDK_INT >= 21){
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                for(ActivityManager.AppTask task : tasks){
                    task.moveToFront();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


}
