// Stand-in for DbUtils of the xUtils 2 database layer (com.lidroid.xutils), which no registry serves.
// One SQLite database for the whole app; one table per entity class, made on the first save, holding the
// fields of simple types (numbers, boolean, String; lists and other objects are not stored). The row key is
// the field marked @Id (else the one named id or _id), an auto-increment integer; a key of 0 means "not saved".
// Values always go in as parameters, identifiers are quoted, and every failure surfaces as DbException.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	/**
	 * xUtils 2 also stores Date, java.sql.Date, byte[] and char fields through its column
	 * converters. Those types are not in this map, so fields of those types get no column here and
	 * are never written or read back.
	 */
	private static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();
	static {
		for (Class<?> c : new Class<?>[] { int.class, Integer.class, long.class, Long.class, short.class, Short.class,
				byte.class, Byte.class, boolean.class, Boolean.class }) {
			TYPES.put(c, "INTEGER");
		}
		for (Class<?> c : new Class<?>[] { float.class, Float.class, double.class, Double.class }) {
			TYPES.put(c, "REAL");
		}
		TYPES.put(String.class, "TEXT");
	}
	private static Context appContext;
	private static SQLiteDatabase database;
	private static final DbUtils INSTANCE = new DbUtils();

	private DbUtils() {
	}

	/** Every Context of the app (Activity, application) reaches the same database. */
	public static DbUtils create(Context context) {
		synchronized (DbUtils.class) {
			Context app = context == null ? null : context.getApplicationContext();
			if (app == null) {
				app = context;
			}
			if (app != null && app != appContext) {
				appContext = app;
				database = null;
			}
		}
		return INSTANCE;
	}

	public <T> T findFirst(Selector<T> selector) throws DbException {
		List<T> list = findAll(selector);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** null when the table does not exist, else the matching rows in the order saved. */
	public <T> List<T> findAll(Selector<T> selector) throws DbException {
		try {
			SQLiteDatabase d = db();
			Class<T> cls = selector.getEntityType();
			if (!exists(d, cls)) {
				return null;
			}
			List<Field> fields = fields(cls);
			String where = selector.getWhere();
			Cursor c = d.rawQuery("SELECT * FROM " + Selector.quote(table(cls)) + (where.length() == 0 ? "" : " WHERE " + where)
					+ " ORDER BY " + Selector.quote(column(key(cls))), selector.getArgs());
			ArrayList<T> rows = new ArrayList<T>();
			try {
				Constructor<T> make = cls.getDeclaredConstructor();
				make.setAccessible(true);
				while (c.moveToNext()) {
					T row = make.newInstance();
					for (Field f : fields) {
						int i = c.getColumnIndex(column(f));
						if (i >= 0 && !c.isNull(i)) {
							f.set(row, read(c, i, f.getType()));
						}
					}
					rows.add(row);
				}
			} finally {
				c.close();
			}
			return rows;
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void save(Object entity) throws DbException {
		try {
			insert(db(), entity, false);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		for (Object entity : entities) {
			save(entity);
		}
	}

	/** Inserts when the key is 0 and writes the new key into the entity, else updates the row of its key. */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			SQLiteDatabase d = db();
			Field key = key(entity.getClass());
			if (keyOf(entity, key) == 0) {
				long id = insert(d, entity, false);
				key.set(entity, key.getType() == long.class || key.getType() == Long.class ? (Object) id : (Object) (int) id);
			} else if (update(d, entity, new String[0]) == 0) {
				insert(d, entity, true);
			}
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** Updates the row of the entity's key (only the named columns when names are given). */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		try {
			update(db(), entity, updateColumnNames);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			SQLiteDatabase d = db();
			Class<?> cls = entity.getClass();
			Field key = key(cls);
			long id = keyOf(entity, key);
			if (id != 0 && exists(d, cls)) {
				exec(d, "DELETE FROM " + Selector.quote(table(cls)) + " WHERE " + Selector.quote(column(key)) + " = ?", Arrays.<Object> asList(id));
			}
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null) {
			return;
		}
		for (Object entity : entities) {
			delete(entity);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			SQLiteDatabase d = db();
			if (exists(d, entityType)) {
				d.execSQL("DELETE FROM " + Selector.quote(table(entityType)));
			}
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	public void dropTable(Class<?> entityType) throws DbException {
		try {
			db().execSQL("DROP TABLE IF EXISTS " + Selector.quote(table(entityType)));
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	private static SQLiteDatabase db() throws DbException {
		synchronized (DbUtils.class) {
			if (appContext == null) {
				throw new DbException("no Context given to DbUtils.create");
			}
			if (database == null || !database.isOpen()) {
				database = appContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			}
			return database;
		}
	}

	private static DbException wrap(Exception e) {
		return e instanceof DbException ? (DbException) e : new DbException(e.getMessage(), e);
	}

	private static String table(Class<?> cls) {
		return cls.getName().replace('.', '_');
	}

	private static boolean exists(SQLiteDatabase d, Class<?> cls) {
		Cursor c = d.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { table(cls) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** The stored fields (the key included) of the class and its superclasses. */
	private static List<Field> fields(Class<?> cls) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && TYPES.containsKey(f.getType())) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}

	private static Field key(Class<?> cls) throws DbException {
		Field named = null;
		for (Field f : fields(cls)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
				named = f;
			}
		}
		if (named == null) {
			throw new DbException("no key field in " + cls.getName());
		}
		return named;
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null && id.column().length() > 0 ? id.column() : f.getName();
	}

	private static long keyOf(Object entity, Field key) throws IllegalAccessException {
		Object v = key.get(entity);
		return v == null ? 0 : ((Number) v).longValue();
	}

	private static Object value(Field f, Object entity) throws IllegalAccessException {
		Object v = f.get(entity);
		return v instanceof Boolean ? (Object) (((Boolean) v) ? 1L : 0L) : v;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		} else if (t == short.class || t == Short.class) {
			return (short) c.getInt(i);
		}
		return (byte) c.getInt(i);
	}

	/** Inserts the entity (with its own key when withKey, else a new one), making the table first; returns the key. */
	private static long insert(SQLiteDatabase d, Object entity, boolean withKey) throws Exception {
		Class<?> cls = entity.getClass();
		Field key = key(cls);
		StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Selector.quote(table(cls))).append(" (")
				.append(Selector.quote(column(key))).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields(cls)) {
			if (!f.equals(key)) {
				create.append(", ").append(Selector.quote(column(f))).append(' ').append(TYPES.get(f.getType()));
			}
			if (!f.equals(key) || withKey) {
				cols.append(cols.length() == 0 ? "" : ", ").append(Selector.quote(column(f)));
				marks.append(marks.length() == 0 ? "?" : ", ?");
				args.add(value(f, entity));
			}
		}
		d.execSQL(create.append(')').toString());
		SQLiteStatement st = d.compileStatement("INSERT INTO " + Selector.quote(table(cls))
				+ (cols.length() == 0 ? " DEFAULT VALUES" : " (" + cols + ") VALUES (" + marks + ")"));
		try {
			bind(st, args);
			return st.executeInsert();
		} finally {
			st.close();
		}
	}

	/** Updates the row of the entity's key; returns the number of rows changed (0 when the table is missing). */
	private static int update(SQLiteDatabase d, Object entity, String[] names) throws Exception {
		Class<?> cls = entity.getClass();
		Field key = key(cls);
		long id = keyOf(entity, key);
		if (id == 0 || !exists(d, cls)) {
			return 0;
		}
		List<String> only = names == null ? new ArrayList<String>() : Arrays.asList(names);
		StringBuilder sql = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : fields(cls)) {
			if (!f.equals(key) && (only.isEmpty() || only.contains(column(f)))) {
				sql.append(sql.length() == 0 ? "" : ", ").append(Selector.quote(column(f))).append(" = ?");
				args.add(value(f, entity));
			}
		}
		if (args.isEmpty()) {
			return 0;
		}
		args.add(id);
		return exec(d, "UPDATE " + Selector.quote(table(cls)) + " SET " + sql + " WHERE " + Selector.quote(column(key)) + " = ?", args);
	}

	private static int exec(SQLiteDatabase d, String sql, List<Object> args) {
		SQLiteStatement st = d.compileStatement(sql);
		try {
			bind(st, args);
			return st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}

	private static void bind(SQLiteStatement st, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object v = args.get(i);
			if (v == null) {
				st.bindNull(i + 1);
			} else if (v instanceof Float || v instanceof Double) {
				st.bindDouble(i + 1, ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				st.bindLong(i + 1, ((Number) v).longValue());
			} else {
				st.bindString(i + 1, v.toString());
			}
		}
	}
}
