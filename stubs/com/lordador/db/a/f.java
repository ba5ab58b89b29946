/*
 * Stand-in for the outside ORM library's converter registry (not served): a(type, converter)
 * makes the ORM store fields of that type through the converter.
 */
package com.lordador.db.a;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class f {
    private static final Map<Class<?>, e_2> converters = new ConcurrentHashMap<>();

    public static void a(Class<?> type, e_2 converter) {
        converters.put(type, converter);
    }

    public static e_2 get(Class<?> type) {
        return converters.get(type);
    }
}
