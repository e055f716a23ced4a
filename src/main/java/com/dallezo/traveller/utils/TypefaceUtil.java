package com.dallezo.traveller.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.util.WeakHashMap;

/**
 * <p/>
 * <code>Typeface</code> helper <code>class</code> to support cross-platform style <code>Roboto</code> typefaces.
 * </p>
 */
public class TypefaceUtil {
    /**
     * Caches typefaces loaded from font assets, keyed by asset name. Each asset file is read at
     * most once while its key stays reachable. Typefaces created from system families are not
     * cached.
     */
    private static WeakHashMap<String, Typeface> typefaceCache = new WeakHashMap<String, Typeface>();

    /**
     * Replaced on every getTypeface call. loadTypeface reads assets through it, so it must be set
     * before createTypeface runs.
     */
    private static Context appContext;

    /**
     * Style codes accepted by getTypeface. Any value outside 0 to 11 falls back to the default
     * normal typeface.
     */
    public static final int NORMAL = 0;
    public static final int ITALIC = 1;
    public static final int LIGHT = 2;
    public static final int LIGHT_ITALIC = 3;
    public static final int THIN = 4;
    public static final int THIN_ITALIC = 5;
    public static final int MEDIUM = 6;
    public static final int MEDIUM_ITALIC = 7;
    public static final int BOLD = 8;
    public static final int BOLD_ITALIC = 9;
    public static final int BLACK = 10;
    public static final int BLACK_ITALIC = 11;

    /**
     * Returns a <code>Typeface</code> of the required style.
     */
    public static Typeface getTypeface(final Context context, final int style) {
        // Must come before createTypeface, which may load an asset through this context.
        appContext = context;
        return createTypeface(style);
    }

    /**
     * Returns a <code>Typeface</code> of the required <code>style</code>.
     */
    private static Typeface createTypeface(final int style) {
        Typeface typeface;
        switch (style) {
            case NORMAL:
                typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                break;
            case ITALIC:
                typeface = Typeface.create("sans-serif", Typeface.ITALIC);
                break;
            case LIGHT:
                typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                break;
            case LIGHT_ITALIC:
                typeface = Typeface.create("sans-serif-light", Typeface.ITALIC);
                break;
            case THIN:
                // Thin, medium and black use the system family only from the given API level.
                // Older devices load the bundled Roboto file from assets instead.
                typeface = loadTypeface(Build.VERSION_CODES.JELLY_BEAN_MR1, "sans-serif-thin", Typeface.NORMAL, "roboto_thin");
                break;
            case THIN_ITALIC:
                typeface = loadTypeface(Build.VERSION_CODES.JELLY_BEAN_MR1, "sans-serif-thin", Typeface.ITALIC, "roboto_thin_italic");
                break;
            case MEDIUM:
                typeface = loadTypeface(Build.VERSION_CODES.LOLLIPOP, "sans-serif-medium", Typeface.NORMAL, "roboto_medium");
                break;
            case MEDIUM_ITALIC:
                typeface = loadTypeface(Build.VERSION_CODES.LOLLIPOP, "sans-serif-medium", Typeface.ITALIC, "roboto_medium_italic");
                break;
            case BOLD:
                typeface = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case BOLD_ITALIC:
                typeface = Typeface.create("sans-serif", Typeface.BOLD_ITALIC);
                break;
            case BLACK:
                typeface = loadTypeface(Build.VERSION_CODES.LOLLIPOP, "sans-serif-black", Typeface.NORMAL, "roboto_black");
                break;
            case BLACK_ITALIC:
                typeface = loadTypeface(Build.VERSION_CODES.LOLLIPOP, "sans-serif-black", Typeface.ITALIC, "roboto_black_italic");
                break;
            default:
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                break;
        }
        return typeface;
    }

    /**
     * Returns the current SDK version.
     *
     * @return the current SDK version
     */
    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns a <code>Typeface</code> for the given family and style.
     *
     * @param versionCode The version code to check against. If the system <code>VERSION</code> is less than <code>versionCode</code> then
     *                    the font asset will be loaded from the app's assets.
     * @param familyName  The font name to load.
     * @param style       The <code>Typeface</code> style to load.
     * @param cacheLabel  The name of the asset file.
     * @return The <code>Typeface</code> loaded from the font asset if the system <code>VERSION</code> is less than
     * <code>versionCode</code>, else the one from the system.
     */
    private static Typeface loadTypeface(final int versionCode,
                                         final String familyName,
                                         final int style,
                                         final String cacheLabel) {
        Typeface result = null;
        // Example: on API 19, MEDIUM asks for LOLLIPOP (21), so fonts/roboto_medium.ttf is read
        // from assets. On API 21 or later, the system family "sans-serif-medium" is used.
        if (getSdkVersion() < versionCode) {
            // Use the cached asset typeface, loading it from the assets on first use.
            result = typefaceCache.get(cacheLabel);
            if (result == null) {
                result = Typeface.createFromAsset(appContext.getAssets(),
                        "fonts/" + cacheLabel + ".ttf");
                typefaceCache.put(cacheLabel, result);
            }
        } else {
            // Load typeface from the system.
            result = Typeface.create(familyName, style);
        }
        return result;
    }
}
