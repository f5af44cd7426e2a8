/*
 * Copies logcat output of the current process into one file per day. inst() returns a lazily
 * created singleton that records the process id; start makes sure the target folder exists, stores
 * it in a static path and submits a background task through ZhTaskMaker. That task runs the logcat
 * command, keeps lines containing the process id, prefixes each with the time it was written and
 * appends it to a file named after the day the task started. When the output ends or an error
 * occurs, it destroys the process and closes its streams.
 */
package com.meltara.zh.sdk.frame.statistics;

import com.meltara.zh.sdk.baselib.magi.task.impl.ZhTaskMaker;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;
import com.meltara.zh.sdk.frame.utils.ZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatFileManager {
    /**
     * Set by setFolderPath and always ending in a slash; each submitted task copies it when
     * created.
     */
    private static String PATH_LOGCAT;

    /**
     * Formats for the file name and the per-line timestamp; both use the default locale and time
     * zone.
     */
    private SimpleDateFormat simpleDateFormat1 =new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat simpleDateFormat2 =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Captured once when the singleton is built, so it is the id of the process that first called
     * inst().
     */
    private int mPId;

    private LogcatFileManager() {
        mPId=android.os.Process.myPid();
    }

    /**
     * Holder class: the JVM builds the instance on first access from inst(), with class
     * initialization making it thread-safe.
     */
    private static class SingletonClassInstance {
        private static final LogcatFileManager instance = new LogcatFileManager();
    }

    public static LogcatFileManager inst() {
        return SingletonClassInstance.instance;
    }

    public void startLogcatManager(){
        start(ContextUtil.DirectoryBuilder.DIR_DATA_LOG);
    }

    /**
     * Set the path of the log file saving folder, create if the folder does not exist.
     *
     * @param dirPath Path to log file saving folder
     */
    private void setFolderPath(String dirPath) {
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // The mkdirs result is ignored; the isDirectory check below catches both a failed
            // creation and an existing plain file.
            dirFile.mkdirs();
        }
        if (!dirFile.isDirectory()) {
            // Lands in start's catch, so no task is submitted.
            throw new IllegalArgumentException("The logcat folder path is not a directory: " + dirPath);
        }
        // For example logs becomes logs/, while logs/ stays unchanged.
        PATH_LOGCAT = dirPath.endsWith("/") ? dirPath : dirPath + "/";
        ZLog.D(PATH_LOGCAT);
    }

    /* 抓取error和warn级别的logcat日志，只保留本进程的行，按天追加写入日志文件 */
    public void start(String dirPath) {
        try {
            setFolderPath(dirPath);
            ZhTaskMaker.getInstance().submitCommon(new ZhTaskMaker.Task(){
                Process logcatProcess;
                java.io.BufferedReader mReader = null;
                boolean mRunning = true;
                String mPID = String.valueOf(mPId);
                String cmd = "logcat *:e *:w | grep \"(" + mPID + ")\"";
                // Copied at creation so a later start with another folder does not redirect this
                // task.
                String mDir = PATH_LOGCAT;
                FileOutputStream out = null;

                @Override
                public Object work() {
                    try {
                        try {
                            // The file name is fixed when the task starts, so lines written after
                            // midnight still go to that day's file; append mode keeps earlier
                            // content from the same day.
                            out = new FileOutputStream(new File(mDir,simpleDateFormat1.format(new Date())+".log"), true);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            // If the file cannot be opened, logcat is never started.
                            return null;
                        }

                        logcatProcess = Runtime.getRuntime().exec(cmd);
                        mReader = new java.io.BufferedReader(new InputStreamReader(logcatProcess.getInputStream()), 1024);
                        String line = null;
                        // Reads until logcat's output stream ends or readLine throws; both paths
                        // reach the finally block.
                        while (mRunning && (line = mReader.readLine()) != null) {

                            if (!mRunning) {
                                break;
                            }

                            if (line.length() == 0) {
                                continue;
                            }

                            if (null==out) {
                                continue;
                            }
                            // Only lines containing the process id text are written.
                            if(line.contains(mPID)) {
                                // Each line gets a yyyy-MM-dd HH:mm:ss prefix and two spaces, and
                                // is encoded with the platform default charset.
                                out.write((simpleDateFormat2.format(new Date()) + "  " + line + "\n").getBytes());
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Destroying the process first ends its output before the reader and file
                        // are closed.
                        if (logcatProcess != null) {
                            logcatProcess.destroy();
                            logcatProcess = null;
                        }
                        if (mReader != null) {
                            try {
                                mReader.close();
                                mReader = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            out = null;
                        }
                    }

                    return null;
                }

                @Override
                public void onError(Exception e) {
                }
            }).execute();
        }catch (Throwable e){
            // Folder or submission failures are only printed.
            e.printStackTrace();
        }
    }
}
