// Stands in for LitePal's org.litepal.LitePal (LitePal is not served by the registry).
// initialize(Context) reads assets/litepal.xml (<dbname value>, <mapping class>), opens
// "<dbname>.db" through Context.openOrCreateDatabase and creates the table of every mapped class
// that is missing. A mapped class maps to a table named as its simple class name lower-cased, with
// the column "id integer primary key autoincrement" and one column named as each non-static,
// non-transient field of type int, long, short, float, double, boolean (or their boxes) or String
// declared in the class and its superclasses below DataSupport. Other fields are not stored.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<>();

    public static synchronized void initialize(Context context) {
        LitePal.context = context;
        if (database != null) database.close();
        database = null;
        // The database is opened at once, so an unreadable litepal.xml throws here; LitePal only
        // keeps the context.
        getDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database != null && database.isOpen()) return database;
        String dbName = null;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("dbname")) dbName = parser.getAttributeValue(null, "value");
                if (parser.getName().equals("mapping")) mappings.add(parser.getAttributeValue(null, "class"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        database = context.openOrCreateDatabase(dbName + ".db", Context.MODE_PRIVATE, null);
        for (String name : mappings) {
            Class<?> type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                Log.w("LitePal", "mapped class not found: " + name);
                continue;
            }
            // An existing table is never altered, so new fields get no column; LitePal upgrades
            // tables when the litepal.xml version rises.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName(type)
                    + " (id integer primary key autoincrement");
            for (Field f : columns(type)) {
                if (f.getName().equals("id")) continue;
                Class<?> t = f.getType();
                sql.append(", ").append(f.getName()).append(t == String.class ? " text"
                        : t == float.class || t == Float.class || t == double.class || t == Double.class
                        ? " real" : " integer");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.US);
    }

    /**
     * The stored fields of a model class, its own first, then those of its superclasses below
     * DataSupport; an "id" field among them holds the row id.
     */
    public static synchronized List<Field> columns(Class<?> type) {
        List<Field> fields = COLUMNS.get(type);
        if (fields != null) return fields;
        fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                boolean supported = t == String.class || t == int.class || t == Integer.class
                        || t == long.class || t == Long.class || t == short.class || t == Short.class
                        || t == float.class || t == Float.class || t == double.class || t == Double.class
                        || t == boolean.class || t == Boolean.class;
                if (supported && !Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        COLUMNS.put(type, fields);
        return fields;
    }
}
