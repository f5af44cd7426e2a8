/*
 * Builds provider queries over settings rows, taking the provider for the URI's authority from
 * DbManager. module and key add conditions on those columns through addEquals and return this
 * builder, so calls chain as in module(name).and().key(k).
 */
package com.meltara.zh.sdk.im.logic.black.database.setting;

import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.compact.ProviderSelection;
import com.meltara.zh.sdk.im.logic.black.database.DbManager;

public class ImSetSelection extends ProviderSelection<ImSetSelection> {

    public ImSetSelection(Uri uri) {
        super(uri, DbManager.getInstance().getProver(uri
                .getAuthority()));
    }

    public ImSetSelection module(String... values) {
        return addEquals("module", values);
    }

    public ImSetSelection key(String... values) {
        return addEquals("key", values);
    }
}
