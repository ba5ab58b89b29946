/*
 * Builds VSCommonItem subclasses from JSON by reflection, matching JSON keys to fields that carry
 * a FieldKey annotation. fromJson indexes annotated fields of the class and all its superclasses,
 * then converts each JSON value by the annotation's declared type and sets the field. Array fields
 * are filled element by element, with object elements built recursively and linked to the parent.
 * Unmatched keys and null conversions are skipped, and per-key exceptions are printed and skipped,
 * so one bad value loses only that field.
 */
package core.mvp.base;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import core.data.base.VSCommonItem;
import core.data.base.VSCommonItem.FieldKey;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonItemParser {
    private static final String TAG = JsonItemParser.class.getSimpleName();

    /**
     * Returns null for a null field or empty text. Whole-number types fall back to floating-point
     * parsing and truncate, so 3.7 gives 3 for Int; a failure of both parses, or of Float parsing,
     * becomes a RuntimeException naming the key. Bool is true only for the text true, ignoring
     * case, and types not listed, such as Array, yield null.
     */
    public static Object convertValue(FieldKey field, String value) {
        Object result = null;
        if (TextUtils.isEmpty(value)) return result;
        if (field == null) return result;
        try {
            switch (field.type()) {
                case Int:
                    try {
                        result = Integer.parseInt(value);
                    } catch (Exception e) {
                        result = (int) Float.parseFloat(value);
                    }
                    break;
                case Long:
                    try {
                        result = Long.parseLong(value);
                    } catch (Exception e) {
                        result = (long) Double.parseDouble(value);
                    }
                    break;
                case Bool:
                    result = Boolean.parseBoolean(value);
                    break;
                case Float:
                    result = Float.parseFloat(value);
                    break;
                case String:
                    result = value;
                    break;
            }
        } catch (Exception e) {
            throw new RuntimeException(field.key() + ", value: " + value + " couldn't be converted!");
        }
        return result;
    }

    /**
     * Used for array elements; there is no floating-point fallback, so 3.7 for an int element
     * throws, and any type other than the five listed yields null.
     */
    public static Object parseValue(Class<?> type, String string) {
        Object ret = string;
        try {
            if (type == String.class) {
                ret = string;
            } else if (type == int.class) {
                ret = Integer.parseInt(string);
            } else if (type == long.class) {
                ret = Long.parseLong(string);
            } else if (type == boolean.class) {
                ret = Boolean.parseBoolean(string);
            } else if (type == float.class) {
                ret = Float.parseFloat(string);
            } else {
                ret = null;
            }
            return ret;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    private static void indexFields(Class<?> clz, ArrayMap<String, Field> index) {
        for (Field f : clz.getDeclaredFields()) {
            FieldKey fkey = f.getAnnotation(FieldKey.class);
            if (fkey == null) continue;
            String key = fkey.key();
            // Fields are visited from the concrete class upward, so an exact key string already
            // indexed, for example by a subclass, is skipped. A key such as a,b maps both a and b
            // to the field.
            if (index.containsKey(key)) continue;
            String[] keys = key.split(",");
            if (keys == null) {
                index.put(key, f);
            } else {
                for (String k : keys) {
                    index.put(k, f);
                }
            }
        }
    }

    public static <Item extends VSCommonItem> Item fromJson(JSONObject json, Class<Item> clz) {
        Item item = null;
        try {
            item = clz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        ArrayMap<String, Field> tsmap = new ArrayMap<>();

        // 隐藏属性以及继承的属性
        Class<Item> theClz = clz;
        while (theClz != null) {
            indexFields(theClz, tsmap);
            theClz = (Class<Item>) theClz.getSuperclass();
        }

        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            final String key = it.next();
            try {
                final Object value = json.get(key);
                // A JSON array is applied only to a field whose FieldKey type is Array; any other
                // matched field ignores it.
                if (value instanceof JSONArray) {
                    final JSONArray array = (JSONArray) value;
                    final Field rf = tsmap.get(key);
                    if (rf != null) {
                        final FieldKey fkey = rf.getAnnotation(FieldKey.class);
                        if (fkey.type() == FieldKey.Type.Array) {
                            // The Java array is sized to the JSON array and its component type
                            // decides parsing: primitives and String go through parseValue on the
                            // element's text, and anything else is parsed as a nested object.
                            final Class ct = rf.getType().getComponentType();
                            Object array_obj = Array.newInstance(ct, array.length());
                            for (int jj = 0; jj != array.length(); ++jj) {
                                if (ct.isPrimitive() || ct == String.class) {
                                    Array.set(array_obj, jj, parseValue(ct, array.get(jj).toString()));
                                } else {
                                    final VSCommonItem it_item = fromJson(array.getJSONObject(jj), ct);
                                    // Each nested item keeps a reference to the enclosing item.
                                    it_item.setPathHolderRef(item);
                                    Array.set(array_obj, jj, it_item);
                                }
                                rf.set(item, array_obj);
                            }
                        }
                    }
                } else {
                    final Field rf = tsmap.get(key);
                    if (rf == null) continue;
                    final FieldKey fkey = rf.getAnnotation(FieldKey.class);
                    // Non-array values are converted from their string form, so a JSON number 5
                    // becomes the text 5 before parsing.
                    Object fvalue = convertValue(fkey, value.toString());
                    // A null conversion, such as from an empty string, leaves the field's default
                    // value in place.
                    if (fvalue == null) continue;
                    rf.set(item, fvalue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }
}
