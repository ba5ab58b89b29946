/*
 * Creates custom event adapters by reflection from a fully qualified class name. Each static entry
 * point delegates to one shared factory instance, whose protected method loads the class, checks
 * that it is the requested type and calls its no-argument constructor. There are four parallel
 * paths, for interstitial, banner, native and multiple-native events, which differ only in the
 * target type. Reflection failures propagate to the caller, and the mediation adapters catch them
 * and move on to the next network.
 */
package com.dorlelor.adsdk.mediation;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CustomEventFactory {
    /**
     * Created once when the class loads. The static methods always go through this instance.
     */
    private static CustomEventFactory factory = new CustomEventFactory();

    public static CustomEventInterstitial createInterstitialInstance(String classname)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {

        return factory.createInterstitial(classname);
    }

    public static CustomEventBanner createBannerInstance(String classname)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {

        return factory.createBanner(classname);
    }

    public static CustomEventNative createNativeInstance(String classname)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,InvocationTargetException{
        return factory.createNative(classname);
    }

    public static CustomEventMultiple createMultipleNativesInstance(String classname)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException,InvocationTargetException{
        return factory.createMultipleNatives(classname);
    }

    protected CustomEventInterstitial createInterstitial(String classname)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {

        // Class.forName throws ClassNotFoundException when the name cannot be found on the
        // classpath.
        Class<?> customEventClass = Class.forName(classname);
        // asSubclass throws ClassCastException, which is unchecked and so not in the throws list,
        // when the class is not a CustomEventInterstitial.
        Class<? extends CustomEventInterstitial> interstitialClass = customEventClass.asSubclass(CustomEventInterstitial.class);
        // A null parameter-type array is treated as empty, so this selects the declared
        // no-argument constructor. If there is none, it throws NoSuchMethodException.
        Constructor<? extends CustomEventInterstitial> constructor = interstitialClass.getDeclaredConstructor((Class[]) null);
        // Lets the factory call a constructor that is not public.
        constructor.setAccessible(true);
        // An exception thrown by the constructor arrives wrapped in InvocationTargetException. An
        // abstract class gives InstantiationException.
        CustomEventInterstitial customEventInterstitial = constructor.newInstance();

        return customEventInterstitial;
    }

    protected CustomEventBanner createBanner(String classname)
            throws ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {

        // Same steps as createInterstitial, with CustomEventBanner as the required type.
        Class<?> customEventClass = Class.forName(classname);
        Class<? extends CustomEventBanner> bannerClass = customEventClass.asSubclass(CustomEventBanner.class);
        Constructor<? extends CustomEventBanner> constructor = bannerClass.getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        CustomEventBanner customEventBanner = constructor.newInstance();

        return customEventBanner;
    }

    protected CustomEventNative createNative(String classname)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
        // Same steps, with CustomEventNative as the required type.
        Class<?> customEventClass = Class.forName(classname);
        Class<? extends CustomEventNative> nativeClass = customEventClass.asSubclass(CustomEventNative.class);
        Constructor<? extends CustomEventNative> constructor = nativeClass.getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        CustomEventNative customEventNative = constructor.newInstance();
        return customEventNative;
    }

    protected CustomEventMultiple createMultipleNatives(String classname)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
        // Same steps, with CustomEventMultiple as the required type.
        Class<?> customEventClass = Class.forName(classname);
        Class<? extends CustomEventMultiple> multipleClass = customEventClass.asSubclass(CustomEventMultiple.class);
        Constructor<? extends CustomEventMultiple> constructor = multipleClass.getDeclaredConstructor((Class[]) null);
        constructor.setAccessible(true);
        CustomEventMultiple customEventMultiple = constructor.newInstance();
        return customEventMultiple;
    }

}
