// Stand-in for Selector of the xUtils 2 database layer (com.lidroid.xutils), which no registry serves:
// names the entity class of a query and its "column op value" conditions, joined by AND; values stay parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Selector<T> {
	private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=");
	private final Class<T> entityType;
	private final StringBuilder where = new StringBuilder();
	private final ArrayList<String> args = new ArrayList<String>();

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<T>(entityType);
	}

	public Selector<T> where(String columnName, String op, Object value) {
		where.setLength(0);
		args.clear();
		return and(columnName, op, value);
	}

	public Selector<T> and(String columnName, String op, Object value) {
		if (!OPS.contains(op)) {
			throw new IllegalArgumentException("op " + op);
		}
		where.append(where.length() == 0 ? "" : " AND ").append(quote(columnName)).append(' ').append(op).append(" ?");
		args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		return this;
	}

	/** Used by DbUtils: the entity class queried. */
	public Class<T> getEntityType() {
		return entityType;
	}

	/** Used by DbUtils: the condition with ? for each value, or "" when there is none. */
	public String getWhere() {
		return where.toString();
	}

	/** Used by DbUtils: the condition values in order. */
	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	/** Quotes an identifier for SQL. */
	public static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
