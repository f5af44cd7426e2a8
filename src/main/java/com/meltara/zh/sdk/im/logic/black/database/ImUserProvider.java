/*
 * Opens one encrypted database file per account through ImUserHelper. Account "1001", for example,
 * maps to "user_p_1001.db". The passphrase follows the same two-step choice as the common
 * database: the getKYKey result when it is non-empty, otherwise the getTrKey result. A failure in
 * either derivation is printed, logged under the "testli" tag, and turned into null.
 */
package com.meltara.zh.sdk.im.logic.black.database;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;
import com.meltara.zh.sdk.baselib.utils.encrypt.KyUtils;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ImUserProvider extends ZhBaseInnerProvider {
    /**
     * Fixed 16-byte inputs to the two key derivations, static and shared by every instance of this
     * provider.
     */
    private static final byte[] KY_RESULT = new byte[16];//ky
    private static final byte[] TRADITION_RESULT = new byte[16];//非ky

    public ImUserProvider(Context context, String accountId) {
        // The account id is concatenated into the file name as given, so each distinct id string
        // opens its own database file.
        super(context, "user_p_" + accountId + ".db");
    }

    @Override
    public SQLiteDatabase create(Context context, String dbName) {
        SQLiteOpenHelper helper = new ImUserHelper(context, dbName);
        String kyByKey = getKYKey();
        // Null and empty are both treated as a failed first derivation, which selects the fallback
        // key.
        if (!TextUtils.isEmpty(kyByKey)) {
            return helper.getWritableDatabase(kyByKey);
        } else {
            String tranditionKey = getTrKey();
            return helper.getWritableDatabase(tranditionKey);
        }
    }


    private String getKYKey() {
        byte[] masterKey;
        String ret = null;

        try {

            // KyUtils.CMBSM4DecryptWithECB takes the string bytes first and the fixed buffer
            // second; the result is decoded as UTF-8.
            masterKey = KyUtils.CMBSM4DecryptWithECB("REPLACE_WITH_KEY".getBytes(), KY_RESULT);

            ret = new String(masterKey, "utf-8");


        } catch (Exception e) {
            e.printStackTrace();
            // The message is logged and ret stays null, so create falls back to getTrKey.
            Log.d("testli", "ky imu:"+e.getMessage());
        }
        return ret;

    }

    private String getTrKey() {
        byte[] masterKey;
        String ret = null;

        try {

            // The argument order here is the reverse of the getKYKey call: the fixed buffer comes
            // first, then the string bytes.
            masterKey = CinHelper.aesDecryptDoFinal(TRADITION_RESULT, "REPLACE_WITH_KEY".getBytes());

            ret = new String(masterKey, "utf-8");


        } catch (Exception e) {
            e.printStackTrace();
            // On failure, ret stays null and that null is what create passes to
            // getWritableDatabase.
            Log.d("testli", "aes imu:"+e.getMessage());
        }
        return ret;
    }

}
