/*
 * Opens the shared "common.db" through ImComHelper, choosing the passphrase at open time. create
 * first takes the result of getKYKey. It falls back to getTrKey when that result is null or empty,
 * so a failure in the first derivation does not by itself stop the database from opening.
 */
package com.meltara.zh.sdk.im.logic.black.database;

import android.content.Context;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;
import com.meltara.zh.sdk.baselib.utils.encrypt.KyUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ImComProvider extends ZhBaseInnerProvider {
    /**
     * Fixed 16-byte inputs to the two key derivations; static final, so they are shared by every
     * instance.
     */
    private static final byte[] KY_RESULT = new byte[16];
    private static final byte[] TRADITION_RESULT = new byte[16];

    public ImComProvider(Context context) {
        super(context, "common.db");
    }

    @Override
    public SQLiteDatabase create(Context context, String dbName) {
        SQLiteOpenHelper helper = new ImComHelper(context, dbName);
        String kyByKey = getKYKey();
        // TextUtils.isEmpty treats null and "" alike. An exception inside getKYKey, which leaves
        // its result null, therefore also selects the fallback key.
        if (!TextUtils.isEmpty(kyByKey)) {
            return helper.getWritableDatabase(kyByKey);
        } else {
            String tranditionKey = getTrKey();
            return helper.getWritableDatabase(tranditionKey);
        }
    }


    /**
     * Derives the passphrase with KyUtils.CMBSM4DecryptWithECB and decodes the bytes as UTF-8. Any
     * exception is printed and null is returned.
     */
    private String getKYKey() {
        byte[] masterKey;
        String ret = null;

        try {

            masterKey = KyUtils.CMBSM4DecryptWithECB("REPLACE_WITH_KEY".getBytes(), KY_RESULT);

            ret = new String(masterKey, "utf-8");


        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /**
     * Derives the fallback passphrase with CinHelper.aesDecryptDoFinal, passing the fixed buffer
     * first and the string bytes second, the reverse of the order in getKYKey. On exception it
     * prints the trace and returns null.
     */
    private String getTrKey() {
        byte[] masterKey;
        String ret = null;

        try {

            masterKey = CinHelper.aesDecryptDoFinal(TRADITION_RESULT, "REPLACE_WITH_KEY".getBytes());

            ret = new String(masterKey, "utf-8");


        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
