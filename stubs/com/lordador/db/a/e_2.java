/*
 * Stand-in for the outside ORM library's column converter (not served): maps a field type the
 * ORM does not know to a column value and back. a(value) gives the column value, b(cursor, index)
 * and b(text) read the field value, a() names the column's storage type.
 */
package com.lordador.db.a;

import android.database.Cursor;

public interface e_2 {
    Object a(Object fieldValue);

    Object b(Cursor cursor, int index);

    Object b(String fieldStringValue);

    com.lordador.db.b.a_2 a();
}
