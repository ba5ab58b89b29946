/*
 * Stand-in for the outside ORM library's primary-key annotation (not served): marks the field
 * that keys a table row; column names it when it differs from the field's name.
 */
package com.lordador.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    String column() default "";
}
