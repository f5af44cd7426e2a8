package com.meltara.zh.sdk.baselib.utils.lang;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 从 Uri 解析出表名及查询条件
 *
 * The path segments after the authority name the table: content://auth/table. Two segments name
 * either a row, when the second is a number (content://auth/table/42, as returned by insert), or
 * two tables to join (content://auth/group_mapping/rcs_contact). Query parameters are not part of
 * the path and are ignored here.
 */
public class SqlArguments {

    /**
     * The first table named by the uri.
     */
    public final String table;
    public final String where;
    public final String[] args;
    /**
     * Every table named by the uri; two entries mean a join.
     */
    public final List<String> tableList = new ArrayList<>(2);

    /**
     * For a row uri the row id is matched as a parameter and ANDed with the given where clause;
     * its argument comes first. Otherwise where and args are kept as given.
     */
    public SqlArguments(Uri uri, String where, String[] args) {
        List<String> segments = uri.getPathSegments();
        this.table = segments.get(0);
        tableList.add(table);
        if (segments.size() > 1 && TextUtils.isDigitsOnly(segments.get(1))) {
            String idWhere = "rowid=?";
            if (TextUtils.isEmpty(where)) {
                this.where = idWhere;
            } else {
                this.where = idWhere + " AND (" + where + ")";
            }
            int argCount = args == null ? 0 : args.length;
            this.args = new String[argCount + 1];
            this.args[0] = segments.get(1);
            if (argCount > 0) {
                System.arraycopy(args, 0, this.args, 1, argCount);
            }
        } else {
            if (segments.size() > 1) {
                tableList.add(segments.get(1));
            }
            this.where = where;
            this.args = args;
        }
    }

    /**
     * Only the table is taken; where and args stay null.
     */
    public SqlArguments(Uri uri) {
        List<String> segments = uri.getPathSegments();
        this.table = segments.get(0);
        tableList.add(table);
        if (segments.size() > 1 && !TextUtils.isDigitsOnly(segments.get(1))) {
            tableList.add(segments.get(1));
        }
        this.where = null;
        this.args = null;
    }
}
