package com.meltara.zh.sdk.baselib.utils.processes.models;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过 /proc 读取正在运行的进程，用于 ActivityManager 拿不到进程列表时
 */
public class AndroidProcesses {

    /**
     * Every process whose /proc entry can be read. The name is the command line up to the first
     * NUL, which for an app process is its process name. A process counts as foreground when its
     * oom_score_adj is 0, the score Android gives the app in front.
     */
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<>();
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File file : files) {
            if (!file.isDirectory() || !isPid(file.getName())) {
                continue;
            }
            String name = readFirstString(new File(file, "cmdline"));
            if (name == null || name.isEmpty()) {
                continue;
            }
            String oomScoreAdj = readFirstString(new File(file, "oom_score_adj"));
            boolean foreground = oomScoreAdj != null && "0".equals(oomScoreAdj.trim());
            processes.add(new AndroidAppProcess(name, foreground));
        }
        return processes;
    }

    private static boolean isPid(String name) {
        if (name.isEmpty()) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isDigit(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The file's text up to the first NUL or line end; null when it cannot be read.
     */
    private static String readFirstString(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[512];
            int len = in.read(buffer);
            if (len <= 0) {
                return "";
            }
            int end = 0;
            while (end < len && buffer[end] != 0 && buffer[end] != '\n') {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
