/*
 * Stand-in for the outside ORM library's column annotation (not served): marks a field stored
 * in a table column of the given name.
 */
package com.lordador.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String column();
}
