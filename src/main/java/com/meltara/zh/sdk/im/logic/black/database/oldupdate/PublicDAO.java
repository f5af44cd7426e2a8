/*
 * Loads the PublicTable row with a given public_id from a passed database. It returns a
 * PublicEntity whose untrouble flag is true only when public_is_untrouble equals 1, and every
 * other field keeps its default. No match or any exception gives null.
 */
package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class PublicDAO {

    public static PublicEntity getOneRawV12(SQLiteDatabase db, long publicId) {
        PublicEntity target = null;
        Cursor c = null;
        String sql = "select * from PublicTable where public_id = " + publicId;
        try {
            c = db.rawQuery(sql, null);
            if (c.moveToNext()) {
                target = new PublicEntity();
                target.setMsgUntroble(c.getLong(c.getColumnIndex("public_is_untrouble")) == 1);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return target;
    }
}
