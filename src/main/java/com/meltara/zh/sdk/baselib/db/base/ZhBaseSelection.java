package com.meltara.zh.sdk.baselib.db.base;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询条件构造器
 *
 * Builds a where clause with "?" placeholders and its arguments, an order by clause, and a uri that
 * carries limit, group by and any extra parameters. Every method changes this instance and returns
 * it as T, so calls chain and a selection passed to a helper is changed in place.
 */
public class ZhBaseSelection<T extends ZhBaseSelection<?>> {

    private static final String AND = " AND ";

    private final Uri baseUri;

    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>(5);
    private final StringBuilder orderBy = new StringBuilder();
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * Set by and(). It is written only before the next condition, and only when one is already
     * there, so and() on an empty selection or twice in a row adds nothing.
     */
    private String connector;

    private Integer limit;
    private Integer offset;
    private String groupBy;

    public ZhBaseSelection(Uri uri) {
        this.baseUri = uri;
    }

    /**
     * The uri with the extra parameters, then QUERY_LIMIT and QUERY_GROUP_BY, which the providers
     * read back for the query clauses they have no argument for. With an offset the limit is
     * written as "offset,count".
     */
    public Uri uri() {
        if (params.isEmpty() && limit == null && offset == null && groupBy == null) {
            return baseUri;
        }
        Uri.Builder builder = baseUri.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (offset != null) {
            builder.appendQueryParameter(ZhBaseProvider.QUERY_LIMIT,
                    offset + "," + (limit == null ? String.valueOf(Long.MAX_VALUE) : String.valueOf(limit)));
        } else if (limit != null) {
            builder.appendQueryParameter(ZhBaseProvider.QUERY_LIMIT, String.valueOf(limit));
        }
        if (groupBy != null) {
            builder.appendQueryParameter(ZhBaseProvider.QUERY_GROUP_BY, groupBy);
        }
        return builder.build();
    }

    /**
     * 查询条件，无条件时为 null
     */
    public String sel() {
        return selection.length() == 0 ? null : selection.toString();
    }

    /**
     * 条件参数，与 sel() 中的 "?" 依次对应，无参数时为 null
     */
    public String[] args() {
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    /**
     * 排序语句，未设置时为 null
     */
    public String order() {
        return orderBy.length() == 0 ? null : orderBy.toString();
    }

    /**
     * Projection that counts the matching rows.
     */
    public String[] countAll() {
        return new String[]{"COUNT(*)"};
    }

    /**
     * Adds a uri query parameter, e.g. the change type that an observer of the uri reads back. A
     * second call with the same key replaces the value.
     */
    public T addParam(String key, String value) {
        params.put(key, value);
        return self();
    }

    public T and() {
        connector = AND;
        return self();
    }

    /**
     * Drops an AND standing before the first condition, for callers that join every optional
     * filter with and() and may have skipped the first one. and() already writes nothing there,
     * so this only matters for a clause that starts with one.
     */
    public T rmFirstAnd() {
        if (selection.indexOf(AND) == 0) {
            selection.delete(0, AND.length());
        }
        return self();
    }

    /**
     * One value gives "column=?", several give "column IN (?,?)", a null value or array gives
     * "column IS NULL".
     */
    public T addEquals(String column, Object... values) {
        return addList(column, values, "=?", " IN (", " IS NULL");
    }

    /**
     * One value gives "column<>?", several give "column NOT IN (?,?)", a null value or array gives
     * "column IS NOT NULL".
     */
    public T addNotEquals(String column, Object... values) {
        return addList(column, values, "<>?", " NOT IN (", " IS NOT NULL");
    }

    public T addGreaterThan(String column, Object value) {
        return addCompare(column, ">?", value);
    }

    public T addGreaterThanOrEquals(String column, Object value) {
        return addCompare(column, ">=?", value);
    }

    public T addLessThan(String column, Object value) {
        return addCompare(column, "<?", value);
    }

    public T addLessThanOrEquals(String column, Object value) {
        return addCompare(column, "<=?", value);
    }

    /**
     * Both bounds are inclusive.
     */
    public T addBetweenAnd(String column, Object from, Object to) {
        startCondition();
        selection.append(column).append(" BETWEEN ? AND ?");
        selectionArgs.add(valueOf(from));
        selectionArgs.add(valueOf(to));
        return self();
    }

    /**
     * Each call adds a sort key after the earlier ones.
     */
    public T orderBy(String column, boolean desc) {
        if (orderBy.length() > 0) {
            orderBy.append(",");
        }
        orderBy.append(column);
        if (desc) {
            orderBy.append(" DESC");
        }
        return self();
    }

    /**
     * Ascending on each column in turn.
     */
    public T orderBy(String... columns) {
        for (String column : columns) {
            orderBy(column, false);
        }
        return self();
    }

    public T limit(int limit) {
        this.limit = limit;
        return self();
    }

    /**
     * The number of rows skipped, not a page number.
     */
    public T offset(int offset) {
        this.offset = offset;
        return self();
    }

    public T groupBy(String groupBy) {
        this.groupBy = groupBy;
        return self();
    }

    private T addList(String column, Object[] values, String single, String list, String isNull) {
        startCondition();
        selection.append(column);
        if (values == null || (values.length == 1 && values[0] == null)) {
            selection.append(isNull);
        } else if (values.length == 1) {
            selection.append(single);
            selectionArgs.add(valueOf(values[0]));
        } else {
            selection.append(list);
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    selection.append(",");
                }
                selection.append("?");
                selectionArgs.add(valueOf(values[i]));
            }
            selection.append(")");
        }
        return self();
    }

    private T addCompare(String column, String operator, Object value) {
        startCondition();
        selection.append(column).append(operator);
        selectionArgs.add(valueOf(value));
        return self();
    }

    /**
     * A condition added with no and() after another one is still joined with AND.
     */
    private void startCondition() {
        if (selection.length() > 0) {
            selection.append(connector == null ? AND : connector);
        }
        connector = null;
    }

    private static String valueOf(Object value) {
        return String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
