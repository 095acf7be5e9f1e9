// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's callers.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy = "";

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder;
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.add(" AND ", column, op, value);
        return this;
    }

    public Selector and(WhereBuilder whereBuilder) {
        where.sql.append(" AND (").append(whereBuilder.sql).append(')');
        where.args.addAll(whereBuilder.args);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        // Replaces any earlier ordering; xUtils' Selector adds one more sort key per orderBy call.
        orderBy = " ORDER BY " + column + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public List<Object> getArgs() {
        return where == null ? new ArrayList<>() : where.args;
    }

    /** The part after "SELECT * FROM table". */
    @Override
    public String toString() {
        return (where == null ? "" : " WHERE " + where) + orderBy;
    }
}
