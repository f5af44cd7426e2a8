/*
 * Stand-in for the national-crypto SDK's com.meldenix.channel.SMCryptException (the vendor library
 * is not public). It carries an error code with the message, as KyUtils and SMCrypt use it.
 */
package com.meldenix.channel;

public class SMCryptException extends Exception {

    private final int code;

    public SMCryptException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    @Override
    public String toString() {
        return getClass().getName() + "(" + code + "): " + getMessage();
    }
}
