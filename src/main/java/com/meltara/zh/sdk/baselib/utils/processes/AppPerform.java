/*
 * Collects a one-shot performance snapshot of the current process and renders it as a
 * pipe-separated string. One instance is created by initialize and fetched with inst. startCheck
 * resets every metric and resolves the process name once, caching it. It then fills the fields
 * from /proc files under the process id, the Java runtime heap and ActivityManager, and formats
 * them with toString. The CPU figure comes from two samples of system and process jiffies taken
 * about 360 ms apart, so each check blocks its calling thread for that long.
 */
package com.meltara.zh.sdk.baselib.utils.processes;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AppPerform {

    /**
     * Divisors that turn byte counts into megabytes (UNIT_M) and kilobyte counts into megabytes
     * (UNIT_K).
     */
    private static final float UNIT_M = 1024.0F * 1024.0F;
    private static final float UNIT_K = 1024.0F;
    /**
     * Set only by initialize, so inst returns null until initialize has been called; each later
     * initialize call replaces the previous instance.
     */
    private static AppPerform instance = null;
    private String cpu;
    /**
     * All in megabytes; availMem is system-wide, while pss, maxMem and usedMem describe this
     * process.
     */
    private float usedMem, maxMem, pss, availMem;
    private int fd, maxFd, threads;
    /**
     * Kept across checks: startCheck reads cmdline only while this is empty, and clear does not
     * reset it.
     */
    private String pName;
    private int pid;
    private Context mContext;

    private AppPerform(Context context) {
        this.mContext = context;
        // Captured once at construction; every /proc path and the PSS query are built from this
        // id.
        pid = android.os.Process.myPid();
    }

    public static void initialize(Context activity) {
        instance = new AppPerform(activity);
    }

    public static AppPerform inst() {
        return instance;
    }


    /**
     * 开始检测
     */

    public String startCheck() {
        try {
            // Resetting first means a probe that fails shows its zero or empty default rather than
            // the value from the previous check.
            clear();
            if (TextUtils.isEmpty(pName)){
                getProcessName();
            }
            getFdNum();
            getFileContent();
            getMenInfo();
            getAvailMemory(mContext);
            getCurProcessCpuRate();

            return this.toString();

        } catch (Exception e) {
            // Any exception escaping the probes, such as a NumberFormatException while parsing a
            // /proc line, ends the check with null instead of a partial string.
            e.printStackTrace();
        }
        return null;
    }

    private void clear() {
        cpu = "";
        usedMem = 0.0f;
        maxMem = 0.0f;
        pss = 0.0f;
        availMem = 0.0f;
        threads = 0;
        fd = 0;
        maxFd = 0;
    }

    @Override
    public String toString() {
        return "进程ID：" + pid + "|"
                +"进程名：" + pName + "|"
                + "CPU占用率：" + cpu + "|"
                + "可用内存：" + availMem + "|"
                + "已用内存：" + pss + "|"
                + "上限堆内存：" + maxMem + "|"
                + "已用堆内存：" + usedMem + "|"
                + "最大资源数：" + maxFd + "|"
                + "已开资源数：" + fd + "|"
                + "已开线程数：" + threads;
    }


    ////获取进程名
    private void getProcessName(){
        BufferedReader reader = null;
        FileReader fileReader = null;
        try {
            // cmdline holds the arguments separated by NUL characters with no newline, so readLine
            // returns them as one string; trim then strips the trailing NUL because it removes
            // leading and trailing characters at or below U+0020.
            File path = new File("/proc/" + pid + "/cmdline");
            fileReader = new FileReader(path);
            reader = new BufferedReader(fileReader);
            pName = reader.readLine();
            ////去掉末尾的不可见字符
            if (pName != null) {
                pName = pName.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    ////获取文件数量
    private void getFdNum() {
        // Each entry in the fd directory is one open descriptor; if the listing fails, fd keeps
        // the zero set by clear.
        File[] files = new File("/proc/" + pid + "/fd").listFiles();
        if (files != null){
            fd = files.length;
        }

    }



    private void getFileContent() {
        // Example: a limits line 'Max open files  1024  4096  files' split on spaces yields 1024,
        // the soft limit, as its first all-digit token; a status line 'Threads:\t25' split on the
        // colon yields '\t25', which is trimmed to 25.
        maxFd = getFileContent("/proc/" + pid + "/limits", "Max open files", " ");
        threads = getFileContent("/proc/" + pid + "/status", "Threads", ":");
    }


    /**
     * Holds the seven jiffy counters from the aggregate cpu line of /proc/stat; getTotalTime sums
     * them as the total CPU time of the whole system.
     */
    private class Status {
        public long usertime;
        public long nicetime;
        public long systemtime;
        public long idletime;
        public long iowaittime;
        public long irqtime;
        public long softirqtime;

        public long getTotalTime() {
            return (usertime + nicetime + systemtime + idletime + iowaittime + irqtime + softirqtime);
        }
    }

    // 堆内存情况， /M
    public float getMenInfo() {
        // Public, so it can be called outside startCheck and still updates the fields; maxMem is
        // the heap ceiling, and usedMem is the allocated heap minus its free part, both converted
        // from bytes to megabytes.
        maxMem = (float) (Runtime.getRuntime().maxMemory() / UNIT_M);
        usedMem = (float) ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / UNIT_M);
        return usedMem;
    }


    // 可用内存，  /M
    private void getAvailMemory(Context cxt) {
        try {
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memory);
            // availMem is reported in bytes, so dividing by UNIT_M gives megabytes.
            availMem = (float) ((memory.availMem) / UNIT_M);
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{pid});
            // getTotalPss is in kilobytes, so dividing by UNIT_K gives megabytes; the array has
            // one entry because one pid was requested.
            pss = (float) ((memoryInfo[0].getTotalPss()) / UNIT_K);


        } catch (Throwable e) {
            // A failure here leaves whichever field was not yet set at its cleared value.
            e.printStackTrace();
        }
    }

    private void getCurProcessCpuRate() {
        long cpuTime1 = getTotalCpuTime();
        float processTime1 = getAppCpuTime();

        try {
            // The pause gives both counters time to advance between the two samples; an interrupt
            // only shortens it.
            Thread.sleep(360);
        } catch (Exception e) {
            e.printStackTrace();
        }


        long cpuTime2 = getTotalCpuTime();
        float processTime2 = getAppCpuTime();

        // When the total did not advance, cpu stays the empty string set by clear.
        if (cpuTime2 - cpuTime1 > 0){
            // Example: if the process used 9 jiffies while all CPUs together advanced 360, the
            // rate is 9 * 100 / 360 = 2.5, stored as the string '2.5'.
            float i = (processTime2 - processTime1) * 100 / (cpuTime2 - cpuTime1);
            cpu = String.valueOf(i);
        }

    }

    private long getTotalCpuTime() {
        // 获取系统总CPU使用时间
        String[] cpuInfos = null;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            if (!TextUtils.isEmpty(load)) {
                // The first line reads 'cpu' followed by two spaces, so splitting on single spaces
                // leaves an empty element at index 1 and the counters start at index 2.
                cpuInfos = load.split(" ");
                if (cpuInfos != null && cpuInfos.length > 0) {
                    Status status = new Status();
                    status.usertime = Long.parseLong(cpuInfos[2]);
                    status.nicetime = Long.parseLong(cpuInfos[3]);
                    status.systemtime = Long.parseLong(cpuInfos[4]);
                    status.idletime = Long.parseLong(cpuInfos[5]);
                    status.iowaittime = Long.parseLong(cpuInfos[6]);
                    status.irqtime = Long.parseLong(cpuInfos[7]);
                    status.softirqtime = Long.parseLong(cpuInfos[8]);
                    return status.getTotalTime();

                }


            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Returned when the file cannot be read or its first line is empty.
        return -1;
    }

    private long getAppCpuTime() {
        // 获取应用占用的CPU时间
        RandomAccessFile reader = null;
        String[] cpuInfos = null;
        try {
            reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
            String load = reader.readLine();
            if (!TextUtils.isEmpty(load)) {
                cpuInfos = load.split(" ");
                if (cpuInfos != null && cpuInfos.length > 0) {
                    // In /proc/<pid>/stat, indices 13 to 16 are utime, stime, cutime and cstime,
                    // so the sum is the process's CPU time, including waited-for children, in
                    // jiffies.
                    long appCpuTime = Long.parseLong(cpuInfos[13])
                            + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                            + Long.parseLong(cpuInfos[16]);
                    return appCpuTime;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    // 在文件中查找包含key的行，按分隔符拆分后返回其中第一个数字，未找到返回0
    private int getFileContent(String filePath, String key, String start) {
        if (!TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            RandomAccessFile reader = null;
            try {
                reader = new RandomAccessFile(f, "r");
                String load;
                while ((load = reader.readLine()) != null) {
                    // Lines are scanned in order; a line that contains key but has no all-digit
                    // token, such as one reading unlimited, lets the scan go on to later lines.
                    if (load.contains(key)) {
                        String[] values = load.split(start);
                        for (String v : values) {
                            if (!TextUtils.isEmpty(v)) {
                                String value = v.trim();
                                if (value.matches("^\\d*$")) {
                                    return Integer.valueOf(value);
                                }
                            }
                        }
                    }
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }


        // Returned for an empty path, an unreadable file or no numeric match.
        return 0;
    }


}
