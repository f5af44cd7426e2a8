/*
 * Keeps two persistent counters, awake_log and op_log, in the app files directory and joins them
 * into IDs of the form "<op>_<awake>". readAndIncrease locks a counter file with tryLock, reads
 * its first line, writes back the value plus one, and caches that value in lastSerialNo. The
 * cached value is returned whenever locking, parsing or opening fails. increaseAwakeNo bumps the
 * awake counter and deletes the op file so that op numbering restarts at 1, while reset deletes
 * both files, but only in the main process.
 */
package com.meltara.zh.sdk.baselib.log.store;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.log.ctrl.DefSupplier;
import com.meltara.zh.sdk.baselib.utils.processes.ProcessUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;

/**
 * @desc 读取本地一个序列号文件
 */

public class LogFileSetting {

    private static final int    DEFAULT_NO = 1;
    private static final String FILE_NAME_AWAKE_SERIAL = "awake_log";
    private static final String FILE_NAME_OPERATE_SERIAL = "op_log";
    private static final String SPLIT_SERIAL_NO = "_";
    private static final String TAG = "LogSetting";
    /**
     * This cache is shared by both counters, so a fallback value may come from the other file.
     */
    private static long lastSerialNo = 1;

    public LogFileSetting(){
    }

    /**
     * 生成日志事务ID
     * @return 事务ID
     */
    public static String generateSerialNo() {
        // Example: an op file holding "4" and an awake file holding "2" give "5_2". The op counter
        // is incremented, while the awake counter is only read.
        long operateSerialNo = readAndIncrease(FILE_NAME_OPERATE_SERIAL);
        String awakeSerialNo = readAwakeNo();
        return  operateSerialNo + SPLIT_SERIAL_NO + awakeSerialNo;
    }

    /**
     * 唤醒次数 +1 ，重置操作序列号
     */
    public static void increaseAwakeNo(){
        readAndIncrease(FILE_NAME_AWAKE_SERIAL);
        // Once op_log is deleted, the next readAndIncrease recreates it empty and writes "1", so
        // the next ID is "1_<awake>".
        delete(FILE_NAME_OPERATE_SERIAL);
    }

    /**
     * 在主进程中重置序列号
     */
    public static void reset(){
        // The null check runs after isMainProcess and only guards delete, which dereferences the
        // context.
        if (ProcessUtil.isMainProcess(DefSupplier.inst().getAppContext())){
            if (DefSupplier.inst().getAppContext() == null) {
                return;
            }
            delete(FILE_NAME_AWAKE_SERIAL);
            delete(FILE_NAME_OPERATE_SERIAL);
        }
    }

    /**
     * 删除指定的序列号文件
     */
    private static void delete(String fileName){
        // Requires a non-null app context.
        File fileDir = DefSupplier.inst().getAppContext().getFilesDir();
        File serialFile = new File(fileDir, fileName);
        if(serialFile.exists()) {
            serialFile.delete();
        }
    }

    /**
     * 读取唤醒序列号，文件内容为空时自增生成
     * @return  读取结果
     */
    private static String readAwakeNo(){
        if (DefSupplier.inst().getAppContext() == null) {
            return DEFAULT_NO + "";
        }

        File fileDir = DefSupplier.inst().getAppContext().getFilesDir();
        String awakeNo = getByteArrayByFile(new File(fileDir, FILE_NAME_AWAKE_SERIAL));

        if(!TextUtils.isEmpty(awakeNo)){
            awakeNo = awakeNo.trim();
        }

        // The counter is created only when the file is missing or blank, and in that case
        // readAndIncrease stores and returns 1.
        if(TextUtils.isEmpty(awakeNo)) {
            awakeNo = "" + readAndIncrease(FILE_NAME_AWAKE_SERIAL);
        }
        return awakeNo;
    }

    /**
     * 从序列号文件中读取一个序列，并自动往文件中增1
     * @return 从文件中读取新的序列号
     */
    private static long readAndIncrease(String fileName) {

        if (DefSupplier.inst().getAppContext() == null) {
            return DEFAULT_NO;
        }

        //新建或打开一个文件
        File fileDir = DefSupplier.inst().getAppContext().getFilesDir();
        File serialFile = new File(fileDir, fileName);
        RandomAccessFile mm = null;
        FileLock fl = null;
        FileChannel fc = null;

        try {
            mm = new RandomAccessFile(serialFile, "rws");
            try {
                fc = mm.getChannel();
                // tryLock returns null without blocking when another process holds the lock, so
                // those attempts run back to back. Only a thrown exception, such as an overlapping
                // lock in this JVM, waits 10 ms.
                for (int retryNum = 0; retryNum < 3; retryNum++) {
                    try {
                        fl = fc.tryLock();
                        if (fl != null){
                            break;
                        }
                    } catch (Exception e) {
                        Thread.sleep(10);
                    }
                }
                long ret = -1;
                if(fl == null) {
                    // If no lock was obtained, the cached value is returned and nothing is
                    // written.
                    ret = lastSerialNo;
                }
                else{
                    StringBuilder serialBuilder = new StringBuilder();
                    // The value is read through a separate stream, so mm stays at position 0 and
                    // the write below overwrites from the start.
                    String oldCode = getByteArrayByFile(serialFile);
                    String newCode = DEFAULT_NO+"";
                    if(!TextUtils.isEmpty(oldCode) && !TextUtils.isEmpty(oldCode.trim())){
                        // Non-numeric content throws NumberFormatException, which the empty catch
                        // absorbs, and the method then returns lastSerialNo.
                        newCode = (Long.parseLong(oldCode.trim()) + 1) + "";
                    }

                    if (TextUtils.isEmpty(oldCode)) {
                        serialBuilder.append(newCode);
                    } else {
                        // The file is never truncated, so a new value no longer than the old text
                        // is padded to the old length. Example: old "100" becomes "   " and then
                        // "101". A longer value is written as is, so "9" becomes "10".
                        if (newCode.length() > oldCode.length()) {
                            serialBuilder.append(newCode);
                        } else {
                            serialBuilder.append(oldCode.replaceAll("\\d", " "));
                            serialBuilder.replace(0, newCode.length(), newCode);
                        }
                    }
                    mm.write(serialBuilder.toString().getBytes(Charset.forName("UTF-8")));
                    lastSerialNo = Long.parseLong(newCode);
                    ret = lastSerialNo;
                }
                // The finally block still releases the lock and closes the channel and the file
                // after this return.
                return ret;
            }
            catch (Exception e) {
                // 出错时返回上一次的序列号
            }
            finally {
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

                try {
                    // mm cannot be null here because its constructor already succeeded.
                    mm.close();
                } catch (Exception ess) {
                    ess.printStackTrace();
                }
            }
            return lastSerialNo;
        } catch (Exception e) {
            // 文件无法打开时返回上一次的序列号
        }
        // This is reached when the RandomAccessFile cannot be opened.
        return lastSerialNo;
    }

    /**
     * 读取文件的第一行内容
     * @param file 要读取的文件
     * @return 第一行内容，读取失败时返回 null
     */
    public static String getByteArrayByFile(File file) {
        // Only the first line is read. A missing or empty file, or a read error, gives null.
        try(FileInputStream inputStream = new FileInputStream(file); InputStreamReader reader = new InputStreamReader(inputStream, Charset.forName("UTF-8")); BufferedReader bufferedReader = new BufferedReader(reader)) {
            return bufferedReader.readLine();
        } catch (Exception e) {
            // 读取失败时返回 null
        }
        return null;
    }
}
