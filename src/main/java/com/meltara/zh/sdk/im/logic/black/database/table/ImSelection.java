/*
 * Builds a ProviderSelection for a content URI, backed by whatever DbManager.getProver returns for
 * that URI's authority.
 */
package com.meltara.zh.sdk.im.logic.black.database.table;

import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.compact.ProviderSelection;
import com.meltara.zh.sdk.im.logic.black.database.DbManager;

public class ImSelection extends ProviderSelection<ImSelection> {


    public ImSelection(Uri uri) {
        super(uri, DbManager.getInstance().getProver(uri.getAuthority()));
    }
}
