/*
 * Checks the selection builders against real providers under Robolectric. The first test registers
 * ZhDefProvider under the package's ".zh.provider" authority and fills config rows for three
 * modules through ZhCustomConfig. It then checks the SQL text, argument array, order string and
 * limit parameter a ConfigSelection builds, and runs the selection through the ContentResolver.
 * The second test drives ImComProvider directly through ProviderSelection. It also inspects how
 * SqlArguments turns a row uri and a two-segment join uri into table, where and args.
 */
package com.meltara.zh.sdk.baselib.db.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.ZhDefProvider;
import com.meltara.zh.sdk.baselib.db.base.ZhBaseProvider;
import com.meltara.zh.sdk.baselib.db.compact.ProviderSelection;
import com.meltara.zh.sdk.baselib.utils.lang.SqlArguments;
import com.meltara.zh.sdk.im.logic.black.database.ImComProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.ImConfigTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ZhBaseSelection's where clause, arguments, order and limit, run on the tables that use them: the
 * config table behind ZhDefProvider, and im_config behind ImComProvider, where SqlArguments reads
 * the uri.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    /**
     * Reads one column from every remaining row as strings, then closes the cursor, so each cursor
     * passed in is used once.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> out = new ArrayList<>();
        while (cursor.moveToNext()) {
            out.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return out;
    }

    /**
     * Built as a raw type because none of the calls made here depend on its type parameter.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static ProviderSelection<?> on(Uri uri, ImComProvider provider) {
        return new ProviderSelection(uri, provider);
    }

    @Test
    public void configSelectionThroughTheDefaultProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = app.getPackageName() + ".zh.provider";
        // Registers the provider under this authority so resolver calls on DefConfigTable uris
        // reach it.
        Robolectric.buildContentProvider(ZhDefProvider.class).create(info);
        ContentResolver resolver = app.getContentResolver();

        ZhCustomConfig m1 = new ZhCustomConfig(app, "m1");
        String[] keys = {"a", "b", "c", "d"};
        for (int i = 0; i < keys.length; i++) {
            m1.put(keys[i], i + 1);
        }
        new ZhCustomConfig(app, "m2").put("a", 5);
        new ZhCustomConfig(app, "m3").put("a", 6);
        // The second put of m1 "a" has the same value; the count of 3 for key "a" later shows it
        // replaced the row instead of adding one.
        m1.put("a", 1);

        Uri uri = DefConfigTable.getContentUri(DefConfigTable.TABLE_NAME_OUT);
        // Conditions join with AND in call order, and two module values become IN (?,?).
        // limit(2).offset(1) travels in the uri's QUERY_LIMIT as "1,2", offset before count, while
        // 1 and 5 become string arguments.
        ConfigSelection selection = new ConfigSelection(uri).module("m1", "m2").and()
                .addGreaterThan(DefConfigTable.VALUE, 1).addLessThanOrEquals(DefConfigTable.VALUE, 5)
                .orderByKey(true).orderById().limit(2).offset(1);
        assertEquals("module IN (?,?) AND value>? AND value<=?", selection.sel());
        assertArrayEquals(new String[]{"m1", "m2", "1", "5"}, selection.args());
        assertEquals("key DESC,_id", selection.order());
        assertEquals("1,2", selection.uri().getQueryParameter(ZhBaseProvider.QUERY_LIMIT));
        // Matches d, c, b (m1) and a (m2); key DESC, then one skipped and two taken.
        assertEquals(Arrays.asList("c", "b"), column(selection.query(resolver), DefConfigTable.KEY));

        // A repeated put replaced its row; a null value means IS NULL; the module is one filter.
        assertEquals(3, new ConfigSelection(uri).key("a").count(resolver));
        assertEquals(0, new ConfigSelection(uri).module((String[]) null).count(resolver));
        // The rows whose module isn't m1 are the "a" rows of m2 and m3, giving 2.
        assertEquals(2, new ConfigSelection(uri).addNotEquals(DefConfigTable.MODULE, "m1").count(resolver));
        // remove returns the number of deleted rows, here 1. Afterwards getString for "b" falls
        // back to its default.
        assertEquals(1, m1.remove("b"));
        assertEquals(3, m1.getInt("c", 0));
        assertEquals("none", m1.getString("b", "none"));
        // With b gone, module m1 holds a, c and d in key order.
        assertEquals(Arrays.asList("a", "c", "d"),
                column(new ConfigSelection(uri).module("m1").orderByKey().query(resolver), DefConfigTable.KEY));
    }

    @Test
    public void providerSelectionReadsTheUriAsSqlArguments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is used without a resolver, so the test calls release itself at the end.
        ImComProvider provider = new ImComProvider(app);
        Uri table = ImConfigTable.getComContentUri();
        long[] ids = new long[3];
        for (int i = 0; i < ids.length; i++) {
            ContentValues values = new ContentValues();
            values.put("module", "set");
            values.put("key", "k" + i);
            values.put("value", String.valueOf(i));
            // insert returns the new row id, which is kept to build the row uri and the _id bound
            // below.
            ids[i] = on(table, provider).insert(values);
        }

        // Key k0 or k2 with _id below ids[2] leaves only k0, since k2's own id fails the bound.
        assertEquals(1, on(table, provider).addEquals("key", "k0", "k2").and().addLessThan("_id", ids[2]).count());

        // A row uri is matched by rowid first, then by the selection, with the id as first argument.
        Uri row = ContentUris.withAppendedId(table, ids[1]);
        SqlArguments rowArgs = new SqlArguments(row, "key=?", new String[]{"k1"});
        assertEquals("im_config", rowArgs.table);
        // The caller's clause is wrapped in parentheses after the rowid match, so it combines with
        // it as a whole, and the id string leads the args.
        assertEquals("rowid=? AND (key=?)", rowArgs.where);
        assertArrayEquals(new String[]{String.valueOf(ids[1]), "k1"}, rowArgs.args);
        ContentValues changed = new ContentValues();
        changed.put("value", "x");
        assertEquals(1, on(row, provider).addEquals("key", "k1").update(changed));
        // On k1's row uri, asking for key k2 matches nothing, so 0 rows change.
        assertEquals(0, on(row, provider).addEquals("key", "k2").update(changed));
        Cursor cursor = on(table, provider).addEquals("value", "x").query(null);
        assertEquals(Arrays.asList("k1"), column(cursor, "key"));

        // Two names after the authority are a join; the selection is kept as given.
        SqlArguments join = new SqlArguments(Uri.parse("content://a.b/group_mapping/rcs_contact?QUERY_LIMIT=3"),
                "group_id=?", new String[]{"7"});
        // The QUERY_LIMIT parameter does not appear in tableList or where.
        assertEquals(Arrays.asList("group_mapping", "rcs_contact"), join.tableList);
        assertEquals("group_id=?", join.where);
        assertArrayEquals(new String[]{"7"}, join.args);
        provider.release();
    }
}
