/*
 * Appends log entries to per-day, per-level files in the log directory and reads them back.
 * write(log, type) builds a file name from the current date string and the level's first letter,
 * then the private write appends to that file under a FileChannel lock, retrying the open and lock
 * up to 5 times. getLogFileList picks level files out of the directory listing by name, and
 * readLog returns a file's non-blank lines decoded as UTF-8.
 */
package com.meltara.zh.sdk.baselib.log.store;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.log.LogType;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志管理器
 *
 */
public class FileLog {

    private static final String TAG = "LogKit";

    public static final String LOG_FILE_NAME_CONNECTOR = "_";

    /**
     * Each entry is written after a newline, so a new file starts with an empty line that readLog
     * skips.
     */
    private static final byte[] LINE_SWITCH = "\n".getBytes();
    /**
     * 一天最大的日志大小20Kb
     */
    private static final long FILE_MAX_SIZE = 20 * 1024 ;

    private static final String LOG_EXT = ".log";

    /**
     * 日志文件时间格式
     */
    public static final String LOG_DATE_FORMAT = "yyyyMMdd";

    /**
     * 写入一条日志
     * @param log
     * @param type
     */
    public static void write(String log, LogType type) {
        String fileName = getLogFileName(type);
        write(log, fileName);
    }

    /**
     * 根据日志等级获取日志文件列表
     * @param logType
     * @return
     */
    public static List<File> getLogFileList(LogType logType){
        List<File> fileList = new ArrayList<>();
        if (!TextUtils.isEmpty(ContextUtil.DirectoryBuilder.DIR_DATA_LOG)){
            File[] sdCardFile = new File(ContextUtil.DirectoryBuilder.DIR_DATA_LOG).listFiles();
            if(sdCardFile != null && sdCardFile.length > 0){
                for(File itemFile : sdCardFile){
                    String fileName = itemFile.getName();
                    // The match is a substring test anywhere in the name, so files of every date
                    // are returned, and levels whose names share a first letter share files.
                    if(!TextUtils.isEmpty(fileName) && fileName.contains(LOG_FILE_NAME_CONNECTOR + logType.toString().substring(0,1))){
                        fileList.add(itemFile);
                    }
                }
            }
        }

        return fileList;
    }

    /**
     * 获取指定等级的日志文件名
     * @param type
     * @return
     */
    private static String getLogFileName(LogType type) {
        StringBuilder logFileName = new StringBuilder();
        // The name is the LogSetting.getCurrentDate() string, then "_", then the first character
        // of the type's name, then ".log".
        logFileName.append(LogSetting.getCurrentDate())
                .append(LOG_FILE_NAME_CONNECTOR)
                .append(type.toString(), 0 , 1)
                .append(LOG_EXT);
        return logFileName.toString();
    }

    /**
     * 写日志, 最多重试5次
     * @param log
     * @param fileName
     * @return
     */
    private static boolean write(String log, String fileName) {
        boolean result = false;
        RandomAccessFile mm = null;
        FileLock fl = null;
        FileChannel fc = null;
        String filePath = ContextUtil.DirectoryBuilder.DIR_DATA_LOG;
        File sd = new File(filePath);
        if (!sd.exists() && !sd.isDirectory()) {
            //创建文件夹
            sd.mkdirs();
        }

        File file = new File(filePath, fileName);
        long fileSize = 0;
        if (file.exists())
            fileSize = file.length();

        //日志总文件大小
        if (fileSize > FILE_MAX_SIZE) {
            return result;
        }

        try {
            // A FileNotFoundException creates the file if it is missing and then waits 10 ms. A
            // lock failure closes the file and waits. After 5 attempts with no lock, fl stays null
            // and the method returns false.
            for (int retryNum = 0; retryNum < 5; retryNum++)
            {
                try
                {
                    mm = new RandomAccessFile(file, "rws");//实例化RandomAccessFile
                }
                catch (FileNotFoundException e) {
                    if (!file.exists())
                    {
                        try
                        {
                            file.createNewFile();
                        }
                        catch (IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                    Thread.sleep(10);
                    continue;
                }
                fc = mm.getChannel();
                try {
                    // lock() blocks until the exclusive lock is granted, so appends from several
                    // processes are written one at a time.
                    fl = fc.lock();
                    break;
                } catch (Exception ess) {
                    ess.printStackTrace();
                    mm.close();
                    Thread.sleep(10);
                }
            }

            if(fl == null)
            {
                return result;
            }

            try {
                // A "rws" RandomAccessFile opens at position 0, so without this seek the entry
                // would overwrite the start of the file.
                mm.seek(file.length());
                mm.write(LINE_SWITCH);
                // getBytes() uses the platform default charset, which is UTF-8 on Android and
                // matches the decoding in readLog.
                mm.write(log.getBytes());//写文件
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        catch (Exception ess) {
            ess.printStackTrace();
        }
        finally {
            // Resources are released in reverse order of acquisition: the lock, then the channel,
            // then the file.
            if(fl != null) {
                try {
                    fl.release();
                } catch (Exception ess) {
                    ess.printStackTrace();
                }
            }

            if(fc != null) {
                try {
                    fc.close();
                } catch (Exception ess) {
                    ess.printStackTrace();
                }
            }

            if(mm != null) {
                try {
                    mm.close();
                } catch (Exception ess) {
                    ess.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 读一个日志文件
     * @param file
     * @return
     */
    public static List<String> readLog(File file){
        List<String> logContentList = new ArrayList<>();
        // A missing file yields an empty list rather than null.
        if (!file.exists()){
            return logContentList;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
            String tempString = null;
            while ((tempString = reader.readLine()) != null){
                // Blank lines are dropped, including the leading one produced by LINE_SWITCH.
                if (!TextUtils.isEmpty(tempString)){
                    logContentList.add(tempString);
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return logContentList;
    }
}
