// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's callers.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause whose values are bound as "?" parameters; a null value becomes IS [NOT] NULL. */
public class WhereBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<Object> args = new ArrayList<>();

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().add("", column, op, value);
    }

    public WhereBuilder or(String column, String op, Object value) {
        return add(" OR ", column, op, value);
    }

    WhereBuilder add(String join, String column, String op, Object value) {
        sql.append(join).append(column);
        if (value == null) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    public List<Object> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return sql.toString();
    }
}
