package com.dorlelor.adsdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorlelor.adsdk.exception.ExceptionHandlerFactory;

import java.util.Locale;

public class LocaleUtils {

    public static String getLocaleLanguage(Context context) {
        Locale current = context.getResources().getConfiguration().locale;
        String lang = current.getLanguage();
        if (lang != null)
            lang = lang.toLowerCase(Locale.US);

        return StringUtils.trimSpace(lang);
    }

    /**
     * we obtain the current user country iso code. We treat the SIM and the
     * Network code in the event that we do not obtain the first one
     *
     * @param context the context
     * @return the current user country iso code.
     */
    @SuppressLint("DefaultLocale")
    public static String getCountryISOCode(Context context) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // test the SIM information
        iso = tm.getSimCountryIso();
        // Only a two-letter SIM code counts; anything else falls through to the network check.
        if (iso != null && iso.length() == 2) { // SIM country code is available
            iso = iso.toLowerCase(Locale.US);
        } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // Here a non-cdma network
            // test the Network country
            String networkCountry = tm.getNetworkCountryIso();
            if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                iso = networkCountry.toLowerCase(Locale.US);
            } else { // there isn't any country code information for default
                // iso code is US
                iso = "us";
            }
        } else { // default iso code is US
            iso = "us";
        }

        // Each branch above sets a non-empty code, so this locale fallback is reached only if a
        // branch is changed.
        if (TextUtils.isEmpty(iso)) {
            try {
                iso = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception ex) {
                ExceptionHandlerFactory.createExceptionHandler().handleException(ex);
                iso = "us";
            }
        }

        // Lowercasing uses the default locale here, unlike the Locale.US calls above.
        return StringUtils.trimSpace(iso.toLowerCase());
    }
}
