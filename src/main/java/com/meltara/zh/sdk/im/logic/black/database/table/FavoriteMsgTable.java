/*
 * Holds the content URI for favorite message rows, under the authority ending in user.
 */
package com.meltara.zh.sdk.im.logic.black.database.table;

import android.net.Uri;

public class FavoriteMsgTable {

    public static final Uri CONTENT_URI = Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/favorite_msg");

}
