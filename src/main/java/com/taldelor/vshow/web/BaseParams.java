/*
 * Builds the HTTP parameters for a request by reflection from the fields of a params object.
 * buildParams walks from the runtime class up through each superclass and puts every non-null
 * field under its name, or under the name given by RequestParamCustomName. Fields marked
 * RequestParamExclude and any field named serialVersionUID are left out. Subclasses such as
 * PagingHttpParams only declare public fields to add them to the request.
 */
package com.taldelor.vshow.web;

import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.taldelor.vshow.web.anotation.RequestParamCustomName;
import com.taldelor.vshow.web.anotation.RequestParamExclude;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public class BaseParams {

    /**
     * These static constants are sent with each request, because buildParams reads static fields
     * as well as instance fields.
     */
    public static final Integer versionCode = 1;
    public static final String versionName = "1.0";
    public static final String platform = "android";
    public static final String sysVersion = Build.VERSION.RELEASE;
    public static final String model = Build.MODEL;
    public static final String brand = Build.BRAND;
    public static final String appId = "android_sdk";
    public static final boolean debug = false;
    public static final String channel = "SDK_ANDROID";

    /**
     * Excluded by its annotation rather than by name, so the set is never sent itself.
     */
    @RequestParamExclude
    private static Set<String> ignoreProperties = new HashSet<String>();

    static {
        // Matched by name and skipped before its value is even read.
        ignoreProperties.add("serialVersionUID");
    }

    /**
     * Excluded so the parameter container is not put into itself; the same instance is filled and
     * returned on each call.
     */
    @RequestParamExclude
    private RequestParams mParams = new RequestParams();

    RequestParams buildParams() {
        Class<?> cls = this.getClass();
        // Subclass fields come first, so for PagingHttpParams pageNo and pageSize are put before
        // the BaseParams constants.
        while (cls != null && cls != Object.class) {
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                if (ignoreProperties.contains(field.getName())) {
                    continue;
                }
                // Needed to read private fields; without it field.get throws and the field is
                // dropped with a printed stack trace.
                field.setAccessible(true);
                Object value = null;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Only null values are skipped, so primitive fields are always sent, with an unset
                // int going out as 0.
                if (value != null) {
                    if (field.isAnnotationPresent(RequestParamExclude.class)) {
                        continue;
                    }
                    String key = field.getName();
                    RequestParamCustomName customNameAnno = field.isAnnotationPresent(RequestParamCustomName.class) ? field.getAnnotation(RequestParamCustomName.class)
                            : null;
                    if (customNameAnno != null) {
                        key = customNameAnno.value();
                    }
                    // Enums go out as their ordinal, so the third constant of an enum is sent as
                    // 2.
                    if (value.getClass().isEnum()) {
                        value = ((Enum<?>) value).ordinal();
                    }
                    mParams.put(key, value);
                }
            }

            cls = cls.getSuperclass();
        }
        return mParams;
    }
}
