/*
 * Stand-in for the outside ORM library's query selector (not served): the rows of one entity
 * class, with one condition "column op value", a limit and an offset.
 */
package com.lordador.db.b;

public class f {
    public final Class<?> entityType;
    public String column;
    public String op;
    public Object value;
    public int limit = -1;
    public int offset = 0;

    private f(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static f a(Class<?> entityType) {
        return new f(entityType);
    }

    /** op is one of =, !=, <>, <, <=, >, >=. */
    public f a(String column, String op, Object value) {
        this.column = column;
        this.op = op;
        this.value = value;
        return this;
    }

    public f a(int limit) {
        this.limit = limit;
        return this;
    }

    public f b(int offset) {
        this.offset = offset;
        return this;
    }
}
