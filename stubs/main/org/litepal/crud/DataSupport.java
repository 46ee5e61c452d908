// Stands in for LitePal 1.x's org.litepal.crud.DataSupport (LitePal is not served by the
// registry): the base class of the stored models. save() inserts the object as a row of its table
// (see org.litepal.LitePal for the table and column rules), update(long) writes all its fields to
// a row, delete() removes its row; the statics read rows back into new objects and delete rows.
// The row id is kept in the private field baseObjId (StateModel.update() reads it by that name)
// and also in the model's own "id" field when it has one.
package org.litepal.crud;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {
    private long baseObjId;

    public boolean save() {
        List<Field> fields = storedFields();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field f : fields) {
            names.append(names.length() == 0 ? "" : ",").append(f.getName());
            marks.append(marks.length() == 0 ? "?" : ",?");
        }
        // This always inserts a new row, even for an object that was saved before, whereas
        // LitePal's save() updates the existing row of such an object.
        String sql = "INSERT INTO " + LitePal.tableName(getClass()) + " (" + names + ") VALUES (" + marks + ")";
        long rowId;
        try (SQLiteStatement statement = bind(sql, fields)) {
            rowId = statement.executeInsert();
        } catch (SQLException e) {
            return false;
        }
        if (rowId == -1) return false;
        baseObjId = rowId;
        for (Field f : LitePal.columns(getClass())) {
            if (f.getName().equals("id")) set(f, this, rowId);
        }
        return true;
    }

    /**
     * Writes every stored field of this object, default values included, to the row with this id
     * and returns the number of rows changed.
     */
    public int update(long id) {
        // Every stored field is written, default values included; LitePal's update(long) leaves
        // out fields that hold their type's default unless setToDefault names them.
        List<Field> fields = storedFields();
        StringBuilder sets = new StringBuilder();
        for (Field f : fields) sets.append(sets.length() == 0 ? "" : ",").append(f.getName()).append("=?");
        String sql = "UPDATE " + LitePal.tableName(getClass()) + " SET " + sets + " WHERE id=?";
        try (SQLiteStatement statement = bind(sql, fields)) {
            statement.bindLong(fields.size() + 1, id);
            return statement.executeUpdateDelete();
        }
    }

    public int delete() {
        if (baseObjId <= 0) return 0;
        int rows = LitePal.getDatabase().delete(LitePal.tableName(getClass()), "id=?",
                new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = query(modelClass, new String[]{"id=?", String.valueOf(id)}, null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null);
    }

    /**
     * conditions[0] is the SQL condition with '?' placeholders, the rest are the values bound to
     * them in order.
     */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * Deletes the rows of the named table that meet the conditions (all rows without any) and
     * returns how many were deleted.
     */
    public static int deleteAll(String tableName, String... conditions) {
        return LitePal.getDatabase().delete(tableName, conditions.length == 0 ? null : conditions[0],
                conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null);
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        String selection = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null,
                selection, args, null, null, orderBy, limit)) {
            int idColumn = cursor.getColumnIndexOrThrow("id");
            while (cursor.moveToNext()) {
                T row = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : LitePal.columns(modelClass)) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(row, cursor.getString(i));
                    else if (t == float.class || t == Float.class) f.set(row, cursor.getFloat(i));
                    else if (t == double.class || t == Double.class) f.set(row, cursor.getDouble(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(row, cursor.getLong(i) != 0);
                    else set(f, row, cursor.getLong(i));
                }
                ((DataSupport) row).baseObjId = cursor.getLong(idColumn);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot fill " + modelClass.getName(), e);
        }
        return rows;
    }

    /** Sets an integer field of any width from a long. */
    private static void set(Field f, Object target, long value) {
        try {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) f.set(target, (int) value);
            else if (t == short.class || t == Short.class) f.set(target, (short) value);
            else f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Field> storedFields() {
        List<Field> fields = new ArrayList<>(LitePal.columns(getClass()));
        for (int i = fields.size() - 1; i >= 0; i--) {
            if (fields.get(i).getName().equals("id")) fields.remove(i);
        }
        return fields;
    }

    private SQLiteStatement bind(String sql, List<Field> fields) {
        SQLiteStatement statement = LitePal.getDatabase().compileStatement(sql);
        try {
            for (int i = 0; i < fields.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, fields.get(i).get(this));
            }
        } catch (IllegalAccessException e) {
            statement.close();
            throw new IllegalStateException(e);
        }
        return statement;
    }
}
