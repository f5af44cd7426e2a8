/*
 * Table, joins, default ordering and selection that a storage resolves for a URI.
 */
package com.meltara.zh.sdk.baselib.db.base;

public class QueryParams {
    public String table;
    public String tablesWithJoins;
    public String orderBy;
    public String selection;
}
