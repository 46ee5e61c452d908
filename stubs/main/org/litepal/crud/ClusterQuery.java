// Stands in for LitePal 1.x's org.litepal.crud.ClusterQuery (LitePal is not served by the
// registry): the query that DataSupport.where(...) starts; its conditions (SQL with '?'
// placeholders, then the bound values) and order apply to find, findLast and sum.
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String[] conditions;
    private String orderBy;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** orderBy is an SQL ORDER BY list such as "recvTime ASC". */
    public ClusterQuery order(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy, null);
    }

    /** The matching row with the highest id, or null when none matches. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> rows = DataSupport.query(modelClass, conditions, "id DESC", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The SQL sum of a column over the matching rows, as columnType (e.g. float.class); 0 when no
     * row matches.
     */
    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        String where = conditions.length == 0 ? "" : " WHERE " + conditions[0];
        String[] args = conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        double sum;
        try (Cursor cursor = LitePal.getDatabase().rawQuery("SELECT SUM(" + columnName + ") FROM "
                + LitePal.tableName(modelClass) + where, args)) {
            sum = cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        }
        if (columnType == float.class || columnType == Float.class) return (T) Float.valueOf((float) sum);
        if (columnType == int.class || columnType == Integer.class) return (T) Integer.valueOf((int) sum);
        if (columnType == long.class || columnType == Long.class) return (T) Long.valueOf((long) sum);
        return (T) Double.valueOf(sum);
    }
}
