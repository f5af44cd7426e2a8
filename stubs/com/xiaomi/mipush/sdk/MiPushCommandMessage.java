/*
 * Stand-in for the Xiaomi MiPush command result (com.xiaomi.mipush.sdk.MiPushCommandMessage): the
 * command name, its arguments and the result code (0 is success).
 */
package com.xiaomi.mipush.sdk;

import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage {

    private String command;
    private final List<String> commandArguments = new ArrayList<>();
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
