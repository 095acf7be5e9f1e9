// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's callers.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entities map to @Table(name); every @Column field is a column, the @Id one the primary key
 * (always app-assigned: every entity is @NoAutoIncrement). String is TEXT; int, boolean (1/0) and
 * Date (epoch millis) are INTEGER. Tables are created when first written or read.
 */
public class DbUtils {
    private static final Map<Class<?>, Meta> METAS = new ConcurrentHashMap<>();
    private final SQLiteDatabase db;

    private interface Job<R> {
        R run() throws Exception;
    }

    private static final class Meta {
        final String table;
        final List<Field> columns = new ArrayList<>();
        Field id;

        Meta(Class<?> type) {
            table = type.getAnnotation(Table.class).name();
            for (Field f : type.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    columns.add(f);
                    if (f.isAnnotationPresent(Id.class)) {
                        id = f;
                    }
                }
            }
        }
    }

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each call opens a new database handle and a new DbUtils, while xUtils hands back one cached
     * instance per database name.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        return run(() -> DatabaseUtils.longForQuery(db,
                "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] { entityType.getAnnotation(Table.class).name() }) > 0);
    }

    public void save(Object entity) throws DbException {
        run(() -> write("INSERT", entity));
    }

    public void saveOrUpdate(Object entity) throws DbException {
        run(() -> write("REPLACE", entity));
    }

    public void saveAll(List<?> entities) throws DbException {
        // Each entity is saved on its own with no enclosing transaction, so a failure partway
        // leaves the earlier rows written; xUtils runs the whole list in one transaction.
        for (Object entity : entities) {
            save(entity);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        // As in saveAll, no transaction wraps this loop, unlike xUtils.
        for (Object entity : entities) {
            saveOrUpdate(entity);
        }
    }

    /** Updates the given columns, or all but the id when none are given, of the row with the entity's id. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        run(() -> {
            Meta m = meta(entity.getClass());
            List<String> names = Arrays.asList(updateColumnNames);
            StringBuilder set = new StringBuilder();
            List<Object> args = new ArrayList<>();
            for (Field f : m.columns) {
                if (f != m.id && (names.isEmpty() || names.contains(column(f)))) {
                    set.append(set.length() > 0 ? ", " : "").append(column(f)).append(" = ?");
                    args.add(f.get(entity));
                }
            }
            args.add(m.id.get(entity));
            return exec("UPDATE " + m.table + " SET " + set + " WHERE " + column(m.id) + " = ?", args);
        });
    }

    public void delete(Object entity) throws DbException {
        deleteById(entity.getClass(), run(() -> meta(entity.getClass()).id.get(entity)));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        run(() -> {
            Meta m = meta(entityType);
            return exec("DELETE FROM " + m.table + " WHERE " + column(m.id) + " = ?", Arrays.asList(idValue));
        });
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        run(() -> exec("DELETE FROM " + meta(entityType).table + " WHERE " + whereBuilder, whereBuilder.getArgs()));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        // A table not yet present is created by meta, so this gives an empty list; xUtils returns
        // null for a missing table.
        return run(() -> query(selector, ""));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        return run(() -> {
            List<T> list = query(selector, " LIMIT 1");
            return list.isEmpty() ? null : list.get(0);
        });
    }

    private static <R> R run(Job<R> job) throws DbException {
        try {
            return job.run();
        } catch (Exception e) {
            throw e instanceof DbException ? (DbException) e : new DbException(e);
        }
    }

    private Meta meta(Class<?> type) {
        Meta m = METAS.computeIfAbsent(type, Meta::new);
        StringBuilder cols = new StringBuilder();
        for (Field f : m.columns) {
            cols.append(cols.length() > 0 ? ", " : "").append(column(f))
                    .append(f.getType() == String.class ? " TEXT" : " INTEGER")
                    .append(f == m.id ? " PRIMARY KEY" : "");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + m.table + " (" + cols + ")");
        return m;
    }

    private static String column(Field f) {
        return f.getAnnotation(Column.class).column();
    }

    private static Object toDb(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
    }

    private Void write(String verb, Object entity) throws IllegalAccessException {
        Meta m = meta(entity.getClass());
        StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Field f : m.columns) {
            cols.append(args.isEmpty() ? "" : ", ").append(column(f));
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(f.get(entity));
        }
        return exec(verb + " INTO " + m.table + " (" + cols + ") VALUES (" + marks + ")", args);
    }

    private Void exec(String sql, List<Object> args) {
        Object[] bind = new Object[args.size()];
        for (int i = 0; i < bind.length; i++) {
            bind[i] = toDb(args.get(i));
        }
        db.execSQL(sql, bind);
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws ReflectiveOperationException {
        Meta m = meta(selector.getEntityType());
        String[] args = new String[selector.getArgs().size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(toDb(selector.getArgs().get(i)));
        }
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + m.table + selector + limit, args)) {
            while (c.moveToNext()) {
                T entity = (T) selector.getEntityType().getDeclaredConstructor().newInstance();
                for (Field f : m.columns) {
                    int i = c.getColumnIndex(column(f));
                    if (i >= 0 && !c.isNull(i)) {
                        Class<?> t = f.getType();
                        f.set(entity, t == int.class ? c.getInt(i) : t == boolean.class ? c.getInt(i) != 0
                                : t == Date.class ? new Date(c.getLong(i)) : c.getString(i));
                    }
                }
                list.add(entity);
            }
        }
        return list;
    }
}
