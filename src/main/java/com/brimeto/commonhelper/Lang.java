/*
 * Looks up the app's string resources in a language chosen at runtime instead of the device
 * locale. The chosen code is stored in private shared preferences under "currentLang", defaulting
 * to "en". Init loads it once into a static Configuration, and ChangeFromName maps a language name
 * to a code, saves it and rebuilds that configuration. getString then resolves a resource name
 * through a context created with that configuration, returning an empty string whenever a lookup
 * cannot be made.
 */
package com.brimeto.commonhelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class Lang {
    public static final String PREFS_NAME = "_SquidLangSettings";
    /**
     * Shared by every call and null until Init or ChangeFromName sets it; getString reads it.
     */
    static Configuration configuration;

    public static void Init(Context context) {
        // Only the first call reads preferences; later language changes take effect only through
        // ChangeFromName.
        if (configuration == null) {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String _currentLang = settings.getString("currentLang", "en");

            configuration = getConfiguration(context, _currentLang);
        }
    }

    public static void ChangeFromName(Context context, String langName)
    {
        String langCode = UnityToCode( langName );
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("currentLang", langCode);
        // apply writes in the background, so the in-memory configuration is rebuilt right after to
        // let getString use the new language at once.
        editor.apply();

        configuration = getConfiguration(context, langCode);
    }

    public static String  getString(Context context, String localizeId) {
        if (context == null) return "";
        if (context.getResources() == null) return "";
        if (context.getPackageName() == "") return "";

        Init(context);
        Resources resources = null;

        // Falls back to the context's default resources if no configuration could be set up.
        if (configuration == null)
            resources = context.getResources();
        else
            resources = context.createConfigurationContext(configuration).getResources();

        // getIdentifier returns 0 for an unknown name, which maps to an empty string.
        int resId = resources.getIdentifier(localizeId, "string", context.getPackageName());
        return resId > 0 ? resources.getString(resId) : "";
    }



    private static Configuration getConfiguration(Context context, String language) {
        Resources resources = context.getResources();
        // Sets the locale on the context's own Configuration object and returns that same
        // instance.
        Configuration configuration = resources.getConfiguration();
        resources.getAssets().getLocales();
        Locale locale = Locale.forLanguageTag(language);
        configuration.setLocale(locale);

        return configuration;
    }

    private static String UnityToCode( String langName)
    {
        // Any name not listed falls back to "en", and a null name throws NullPointerException from
        // the string switch.
        switch( langName )
        {
            case "German":
                return "de";
            case "French":
                return "fr";
            case "Turkish":
                return "tr";
            case "ChineseSimplified":
                return "zh";
            case "Thai":
                return "th";
            case "Spanish":
                return "es";
            case "Italian":
                return "it";
            case "Japanese":
                return "ja";
            case "Russian":
                return "ru";
            case "Portuguese":
                return "pt";
            case "Vietnamese":
                return "vi";
            case "ChineseTraditional":
                return "zh-HK";
            case "Korean":
                return "ko";
            default:
                return "en";
        }
    }
}
