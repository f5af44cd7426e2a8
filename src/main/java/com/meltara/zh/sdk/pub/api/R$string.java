/*
 * Re-exports one string resource id from the embedded library's R class.
 */
package com.meltara.zh.sdk.pub.api;

public final class R$string {
    public static final int kyKey = org.meltara.embedlibrary.R.string.kyKey;
}
