/*
 * Holds the content URI for active user rows, under the common authority rather than the user one.
 */
package com.meltara.zh.sdk.im.logic.black.database.table;

import android.net.Uri;

public class UserAccountTable {

    public static final Uri CONTENT_URI = Uri.parse("content://" + "com.feinno.teatalkavsdk.guagua.common"
            + "/activeuser");

}
