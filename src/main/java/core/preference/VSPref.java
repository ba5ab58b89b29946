/*
 * Stores and reads typed app preferences through PrefsUtils, keyed by the names of this class's
 * String constants. Each key constant carries a runtime Pref annotation that gives its value type
 * and default. get finds the field by reflection from the key, so a key is readable here only when
 * it equals the name of an annotated field, as every constant shown does. The typed getters cast
 * what get returns, and set picks the PrefsUtils writer from the value's runtime class. Int switch
 * settings pack an on/off choice with a user-set flag, which getBoolean and setUserValue decode
 * and encode.
 */
package core.preference;

import android.content.Context;

import core.util.PrefsUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class VSPref {

    /**
     * Pref is defined as a annotation,the values that is provided through {@link Pref} is the default value
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(value = {ElementType.FIELD})
    public @interface Pref {
        // Chooses which default member get reads and which PrefsUtils getter it calls for a key.
        public enum Type{
            Long, Int, Bool, String,Float
        }
        // Only the member matching type() is read; the others keep their zero defaults and are
        // ignored.
        long longValue() default 0;
        int intValue() default 0;
        boolean boolValue() default false;
        String StringValue() default "";
        float floatValue() default 0;
        // An annotation that omits type is read as an int, with intValue as its default.
        Type type() default Type.Int;
    }
    /**
     * These selections are stored in the low four bits of an int switch setting; getBoolean treats
     * only STATE_ON as true.
     */
    public static final int STATE_ON = 0x1;
    public static final int STATE_OFF = 0x2;
    /**
     * Same text as the COUNTRY default, so a read country equal to this means nothing was stored.
     */
    public static final String UNKNOWN_COUNTRY = "UNKNOWN_COUNTRY";
    @Pref(longValue = 0,type = Pref.Type.Long)
    public static final String ADS_UPDATE_TIME = "ADS_UPDATE_TIME";
    @Pref(longValue = 0,type = Pref.Type.Long)
    public static final String NOTIFY_TIME = "NOTIFY_TIME";
    /**
     * If read through getBoolean, -100 gives getSelection(-100) = -100 & 0xf = 12, which is not
     * STATE_ON, so the result is false.
     */
    @Pref(intValue = -100,type = Pref.Type.Int)
    public static final String LAST_FETCH_TIME = "LAST_FETCH_TIME";
    @Pref(intValue = -100,type = Pref.Type.Int)
    public static final String LAST_POPUP_TIME = "LAST_POPUP_TIME";
    @Pref(intValue = -100,type = Pref.Type.Int)
    public static final String LAST_TIMES = "LAST_TIMES";
    @Pref(StringValue = "",type = Pref.Type.String)
    public static final String LAST_HOT_WORD = "LAST_HOT_WORD";
    // CLIENT IP
    @Pref(StringValue = "0.0.0.0",type = Pref.Type.String)
    public static final String CLIENT_IP = "CLIENT_IP";
    @Pref(StringValue = "UNKNOWN_COUNTRY",type = Pref.Type.String)
    public static final String COUNTRY = "COUNTRY";
    // 是否是第一次显示splash的标志
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String FIRST_TIME_TO_SHOW_SPLASH = "FIRST_TIME_TO_SHOW_SPLASH";
    //存在广告ID
    @Pref(StringValue = "",type = Pref.Type.String)
    public static final String GOOGLE_ADVERTISING_ID = "GOOGLE_ADVERTISING_ID";
    @Pref(boolValue = false,type = Pref.Type.Bool)
    public static final String NETWORK_DIALOG = "NETWORK_DIALOG";
    @Pref(boolValue = false,type = Pref.Type.Bool)
    public static final String NETWORK_NOT_SHOW = "NETWORK_NOT_SHOW";
    @Pref(boolValue = false,type = Pref.Type.Bool)
    public static final String IS_SUBSCRIBE_TO_TOPIC_SUCCESS_5019 = "IS_SUBSCRIBE_TO_TOPIC_SUCCESS_5019";
    /**
     * A default of -1 gives getSelection 15, and isDefault false, because bits 4 to 7 of -1 are
     * all set.
     */
    @Pref(intValue = -1,type = Pref.Type.Int)
    public static final String GOTO_AD_DIRECTLY = "GOTO_AD_DIRECTLY";
    /**
     * A default of 1 equals STATE_ON with no user flag, so getBoolean reads it as true until
     * another value is stored.
     */
    @Pref(intValue = 1,type = Pref.Type.Int)
    public static final String IS_FREE_DATA = "IS_FREE_DATA";
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String FIRST_START = "FIRST_START";
    //是否要新建快捷方式
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String SHORTCUT= "SHORTCUT";
    //是否要删除apk
    @Pref(intValue = 2,type = Pref.Type.Int)
    public static final String NEW_DELETE_APK = "NEW_DELETE_APK";
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String INSTALL_MUST = "INSTALL_MUST";
    @Pref(intValue = -1,type = Pref.Type.Int)
    public static final String FLOATING_VIEW_X = "FLOATING_VIEW_X";
    @Pref(intValue = -1,type = Pref.Type.Int)
    public static final String FLOATING_VIEW_Y = "FLOATING_VIEW_Y";
    //播放livePaper是否第一次点击
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String LIVE_IS_FIRST_ONCLICK= "LIVE_IS_FIRST_ONCLICK";
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String WALLPAPER_IS_FIRST_ONCLICK= "WALLPAPER_IS_FIRST_ONCLICK";
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String RINGTONE_IS_FIRST_ONCLICK= "RINGTONE_IS_FIRST_ONCLICK";
    //是否第一次点击浮动窗
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String  FLOATING_IS_FIRST_ONCLICK= "FLOATING_IS_FIRST_ONCLICK";
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String  SHOW_DELAPK_DIALOG_NEXT= "SHOW_DELAPK_DIALOG_NEXT";
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String IS_FIRST_DOWNLOAD_WALLPAPER= "IS_FIRST_DOWNLOAD_WALLPAPER";
    @Pref(boolValue = true,type = Pref.Type.Bool)
    public static final String IS_INSTALLMUST= "IS_INSTALLMUST";
    @Pref(intValue = 0,type = Pref.Type.Int)
    public static final String SIMILAR_APP_CSS = "SIMILAR_APP_CSS";
    /**
     * A default of 2 equals STATE_OFF, so switch settings declared this way read false through
     * getBoolean until setUserValue stores an on value.
     */
    @Pref(intValue = 2,type = Pref.Type.Int)
    public static final String INSTALL_FOR_ROOT = "INSTALL_FOR_ROOT";
    //仅wifi下载app
    @Pref(intValue = 2,type = Pref.Type.Int)
    public static final String ONLY_WIFI_DOWNLOAD= "ONLY_WIFI_DOWNLOAD";
    //快捷方式是否打开：默认关闭
    @Pref(intValue = 2,type = Pref.Type.Int)
    public static final String QUICK_NAVIGATION= "QUICK_NAVIGATION";
    @Pref(intValue = 2,type = Pref.Type.Int)
    public static final String WALLPAPER_SHORT_CUT= "WALLPAPER_SHORT_CUT";
    @Pref(intValue = 2,type = Pref.Type.Int)
    public static final String SHOW_APP_SCREENSHOT= "SHOW_APP_SCREENSHOT";
    @Pref(intValue = 2,type = Pref.Type.Int)
    public static final String RECOMMEND_INSTAWALLY= "RECOMMEND_INSTAWALLY";
    @Pref(intValue = 2,type = Pref.Type.Int)
    public static final String BIND_INSTAWALLY= "BIND_INSTAWALLY";
    @Pref(intValue = 1,type = Pref.Type.Int)
    public static final String INSTAWALLY_VERSION= "INSTAWALLY_VERSION";
    @Pref(boolValue = false,type = Pref.Type.Bool)
    public static final String ADS_IS_SHOW= "ADS_IS_SHOW";
    @Pref(StringValue = "",type = Pref.Type.String)
    public static final String INSTAWALLY_APPID= "INSTAWALLY_APPID";
    @Pref(StringValue = "",type = Pref.Type.String)
    public static final String INSTAWALLY_APK= "INSTAWALLY_APK";
    @Pref(StringValue = "",type = Pref.Type.String)
    public static final String USER_HEAD_PIC= "USER_HEAD_PIC";
    @Pref(StringValue = "",type = Pref.Type.String)
    public static final String USER_NAME= "USER_NAME";
    //消息推送：默认打开
    @Pref(intValue = 1,type = Pref.Type.Int)
    public static final String PUSH_NOTIFICATION= "PUSH_NOTIFICATION";
    //更新提醒：默认打开
    @Pref(intValue = 1,type = Pref.Type.Int)
    public static final String UPDATE_NOTIFICATION= "UPDATE_NOTIFICATION";


    /**
     * The key must name an annotated Int field: get's result is cast to Integer and unboxed, so a
     * null or a value of another type throws.
     */
    public static int getInt(Context context, String key) {
        return (Integer)get(context, key);
    }
    public static long getLong(Context context, String key) {
        return (Long)get(context, key);
    }

    public static String getString(Context context, String key) {
        return (String)get(context, key);
    }

    public static float getFloat(Context context, String key) {
        return (Float)get(context, key);
    }

    /**
     * Bool keys return the stored boolean. Any other key is read as an int switch state and is
     * true only when its low four bits equal STATE_ON; for example, 0x11 gives 1 and true, while
     * 0x12 gives 2 and false.
     */
    public static boolean getBoolean(Context context, String key) {
        boolean result = false;
        if(get(context, key) instanceof Boolean) {
            result = (Boolean) get(context, key);
        }else result =(getSelection(getInt(context, key)) == STATE_ON);
        return result;
    }

    /**
     * Writes with the PrefsUtils method matching the value's runtime class; null, or any other
     * class such as Double, is ignored without writing. get later reads the key with the getter
     * chosen by its annotation, not by the type that was written.
     */
    public static void set(Context context, String key, Object value) {
        if(value instanceof Integer){
            PrefsUtils.putInt(context, key, (Integer)value);
        }else if(value instanceof Boolean){
            PrefsUtils.putBoolean(context, key, (Boolean)value);
        }else if(value instanceof String){
            PrefsUtils.putString(context, key, (String)value);
        }else if(value instanceof Long){
            PrefsUtils.putLong(context, key, (Long)value);
        }else if(value instanceof Float){
            PrefsUtils.putFloat(context, key, (Float)value);
        }
    }

    /**
     * Returns the stored value for the key, or the annotation's default when nothing is stored,
     * boxed according to the declared type.
     */
    private static Object get(Context context, String key) {
        try {
            // getDeclaredField needs the field's exact name, so a key string and its constant's
            // name must stay identical; renaming one alone makes the lookup fail.
            Pref pref = VSPref.class.getDeclaredField(key).getAnnotation(Pref.class);
            if(pref != null){
                Pref.Type type = pref.type();
                switch (type){
                    case Int:
                        return PrefsUtils.getInt(context, key, pref.intValue());
                    case Long:
                        return PrefsUtils.getLong(context, key, pref.longValue());
                    case String:
                        return PrefsUtils.getString(context, key, pref.StringValue());
                    case Bool:
                        return PrefsUtils.getBoolean(context, key, pref.boolValue());
                }
            }
        } catch (NoSuchFieldException | SecurityException e) {
            // A missing field or blocked reflection is printed, then falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Bits 4 to 7 hold the user flag, and a value is default when they are zero: 0x02 is default,
     * 0x12 is not.
     */
    public static boolean isDefault(int state){
        return ((state >> 4) & 0xf) == 0;
    }

    /**
     * The low four bits give the on/off choice, so 0x11 and 0x01 both give 1, STATE_ON.
     */
    public static int getSelection(int state){
        return state & 0xf;
    }

    /**
     * Sets bit 4 to mark a user choice and keeps only the low four bits of the state; for example,
     * STATE_OFF 0x2 becomes 0x12.
     */
    public static int createUserValue(int state){
        return 0x10 | (state & 0xf);
    }
    /**
     * Drops any user flag, so 0x12 becomes 0x02 and counts as default.
     */
    public static int createDefaultValue(int state){
        return state & 0xf;
    }

    /**
     * For keys declared as Int, stores 0x11 for open or 0x12 for closed under the key CSS.
     * Afterwards getBoolean returns isOpen and isDefault returns false.
     */
    public static void setUserValue(Context context, boolean isOpen, String CSS) {
        if (isOpen) {
            set(context, CSS, createUserValue(STATE_ON));
        } else {
            set(context, CSS, createUserValue(STATE_OFF));
        }
    }
}
