/*
 * Stand-in for the outside ORM library's database helper (not served): stores objects of plain
 * classes in an SQLite database through android.database.sqlite. Every non-static, non-transient
 * field of the class and its superclasses is a column, named by @Column or after the field; the
 * @Id field (or a field named id) is the primary key, an integer key being assigned by SQLite
 * when it is 0. One table per class, named after the class.
 */
package com.lordador;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordador.db.a.e_2;
import com.lordador.db.annotation.Column;
import com.lordador.db.annotation.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 {

    /** Called when an existing database was made with an older version. */
    public interface b_2 {
        void a(a_2 db, int oldVersion, int newVersion);
    }

    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=");

    private final SQLiteDatabase database;

    private a_2(SQLiteDatabase database) {
        this.database = database;
    }

    public static a_2 a(Context context, String dbName, int dbVersion, b_2 upgradeListener) {
        SQLiteDatabase database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        a_2 db = new a_2(database);
        int oldVersion = database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && upgradeListener != null) {
                upgradeListener.a(db, oldVersion, dbVersion);
            }
            database.setVersion(dbVersion);
        }
        return db;
    }

    /** Saves the entity: inserts it, or replaces the row with the same key. */
    public void a(Object entity) throws com.lordador.b.b_2 {
        try {
            Table table = Table.of(entity.getClass());
            createTable(table);
            save(table, entity);
        } catch (RuntimeException | IllegalAccessException e) {
            throw new com.lordador.b.b_2(e);
        }
    }

    /** Saves each entity of the list, in one transaction. */
    public void a(List<?> entities) throws com.lordador.b.b_2 {
        if (entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            Table table = Table.of(entities.get(0).getClass());
            createTable(table);
            for (Object entity : entities) {
                save(table, entity);
            }
            database.setTransactionSuccessful();
        } catch (RuntimeException | IllegalAccessException e) {
            throw new com.lordador.b.b_2(e);
        } finally {
            database.endTransaction();
        }
    }

    public void a(Class<?> entityType) throws com.lordador.b.b_2 {
        try {
            createTable(Table.of(entityType));
        } catch (RuntimeException e) {
            throw new com.lordador.b.b_2(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> b(com.lordador.db.b.f selector) throws com.lordador.b.b_2 {
        Cursor cursor = null;
        try {
            Table table = Table.of(selector.entityType);
            createTable(table);
            List<String> args = new ArrayList<>();
            String sql = "SELECT * FROM " + quote(table.name) + where(selector, args)
                    + " LIMIT ? OFFSET ?";
            args.add(String.valueOf(selector.limit));
            args.add(String.valueOf(selector.offset));
            cursor = database.rawQuery(sql, args.toArray(new String[0]));
            List<T> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add((T) table.read(cursor));
            }
            return result;
        } catch (RuntimeException | ReflectiveOperationException e) {
            throw new com.lordador.b.b_2(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long c(com.lordador.db.b.f selector) throws com.lordador.b.b_2 {
        Cursor cursor = null;
        try {
            Table table = Table.of(selector.entityType);
            createTable(table);
            List<String> args = new ArrayList<>();
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + quote(table.name) + where(selector, args),
                    args.toArray(new String[0]));
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (RuntimeException e) {
            throw new com.lordador.b.b_2(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Deletes the rows of the listed entities, by key. */
    public void b(List<?> entities) throws com.lordador.b.b_2 {
        if (entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            Table table = Table.of(entities.get(0).getClass());
            createTable(table);
            for (Object entity : entities) {
                Object key = table.id.get(entity);
                database.delete(quote(table.name), quote(table.idColumn) + " = ?",
                        new String[]{String.valueOf(key)});
            }
            database.setTransactionSuccessful();
        } catch (RuntimeException | IllegalAccessException e) {
            throw new com.lordador.b.b_2(e);
        } finally {
            database.endTransaction();
        }
    }

    public boolean b(Class<?> entityType) throws com.lordador.b.b_2 {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{Table.nameOf(entityType)});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (RuntimeException e) {
            throw new com.lordador.b.b_2(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void c(Class<?> entityType) throws com.lordador.b.b_2 {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + quote(Table.nameOf(entityType)));
        } catch (RuntimeException e) {
            throw new com.lordador.b.b_2(e);
        }
    }

    private void save(Table table, Object entity) throws IllegalAccessException {
        ContentValues values = table.write(entity);
        if (table.autoKey && ((Number) table.id.get(entity)).longValue() == 0) {
            values.remove(table.idColumn);
            long rowId = database.insertOrThrow(quote(table.name), null, values);
            if (table.id.getType() == long.class || table.id.getType() == Long.class) {
                table.id.set(entity, rowId);
            } else {
                table.id.set(entity, (int) rowId);
            }
        } else {
            database.insertWithOnConflict(quote(table.name), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private void createTable(Table table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
        for (int i = 0; i < table.fields.size(); i++) {
            Field field = table.fields.get(i);
            String column = table.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(column)).append(' ').append(Table.typeOf(field.getType()));
            if (field == table.id) {
                sql.append(table.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(")").toString());
    }

    private static String where(com.lordador.db.b.f selector, List<String> args) {
        if (selector.column == null) {
            return "";
        }
        if (!OPS.contains(selector.op)) {
            throw new IllegalArgumentException("unknown operator " + selector.op);
        }
        args.add(String.valueOf(selector.value));
        return " WHERE " + quote(selector.column) + " " + selector.op + " ?";
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The columns of one entity class. */
    private static class Table {
        final Class<?> type;
        final String name;
        final List<Field> fields = new ArrayList<>();
        final List<String> columns = new ArrayList<>();
        Field id;
        String idColumn;
        boolean autoKey;

        static String nameOf(Class<?> type) {
            return type.getName().replace('.', '_').replace('$', '_');
        }

        static Table of(Class<?> type) {
            Table table = new Table(type);
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                        continue;
                    }
                    field.setAccessible(true);
                    String column = field.getName();
                    Column col = field.getAnnotation(Column.class);
                    Id idMark = field.getAnnotation(Id.class);
                    if (col != null) {
                        column = col.column();
                    } else if (idMark != null && !idMark.column().isEmpty()) {
                        column = idMark.column();
                    }
                    if (idMark != null || (table.id == null && ("id".equals(column) || "_id".equals(column)))) {
                        table.id = field;
                        table.idColumn = column;
                    }
                    table.fields.add(field);
                    table.columns.add(column);
                }
            }
            if (table.id == null) {
                throw new IllegalArgumentException(type.getName() + " has no id field");
            }
            Class<?> idType = table.id.getType();
            table.autoKey = idType == int.class || idType == long.class
                    || idType == Integer.class || idType == Long.class;
            return table;
        }

        private Table(Class<?> type) {
            this.type = type;
            this.name = nameOf(type);
        }

        static String typeOf(Class<?> type) {
            e_2 converter = com.lordador.db.a.f.get(type);
            if (converter != null) {
                return converter.a().name();
            }
            if (type == int.class || type == long.class || type == short.class || type == byte.class
                    || type == boolean.class || type == Integer.class || type == Long.class
                    || type == Short.class || type == Byte.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
                return "REAL";
            }
            if (type == byte[].class) {
                return "BLOB";
            }
            return "TEXT";
        }

        ContentValues write(Object entity) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                String column = columns.get(i);
                Object value = field.get(entity);
                e_2 converter = com.lordador.db.a.f.get(field.getType());
                if (value != null && converter != null) {
                    value = converter.a(value);
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(column, (byte[]) value);
                } else {
                    values.put(column, value.toString());
                }
            }
            return values;
        }

        Object read(Cursor cursor) throws ReflectiveOperationException {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                int index = cursor.getColumnIndex(columns.get(i));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> t = field.getType();
                e_2 converter = com.lordador.db.a.f.get(t);
                if (converter != null) {
                    field.set(entity, converter.b(cursor, index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(entity, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (t == float.class || t == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (t == byte[].class) {
                    field.set(entity, cursor.getBlob(index));
                } else if (t == String.class) {
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        }
    }
}
