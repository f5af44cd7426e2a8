package com.meltara.zh.sdk.frame;

public final class R {

    public static final class string {
        public static final int kyKey = org.meltara.embedlibrary.R.string.kyKey;
    }
}
