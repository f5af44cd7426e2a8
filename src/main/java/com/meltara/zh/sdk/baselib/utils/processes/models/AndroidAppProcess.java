/*
 * Immutable record of one running process, holding its name and whether AndroidProcesses judged it
 * to be in the foreground.
 */
package com.meltara.zh.sdk.baselib.utils.processes.models;

/**
 * 一个正在运行的进程：进程名及是否在前台
 */
public class AndroidAppProcess {
    public final String name;
    public final boolean foreground;

    public AndroidAppProcess(String name, boolean foreground) {
        this.name = name;
        this.foreground = foreground;
    }
}
