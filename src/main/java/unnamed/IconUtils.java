package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

/**
 * Band notification icons: the icon numbers the picker offers, their drawables, and the tint that
 * makes the white icon art readable on the current theme. Also called ImageUtils.
 */
public class IconUtils {
    /**
     * Icon numbers offered by the icon picker. Numbers below 100 go to the band as they are;
     * 100/101 are the two app icons, 200/201/202 the email, call and alarm modes and 203 icon 36
     * (see AlertUtil.sendTextAlert).
     */
    public static final int[] ICONS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
            24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 100, 101, 200, 201, 202, 203};

    /** The picker's views in layout icon_dialog, in ICONS order. */
    public static final int[] VIEW_IDS = {R.id.icon_0, R.id.icon_1, R.id.icon_2, R.id.icon_3, R.id.icon_4, R.id.icon_5, R.id.icon_6, R.id.icon_7,
            R.id.icon_8, R.id.icon_9, R.id.icon_10, R.id.icon_11, R.id.icon_12, R.id.icon_13, R.id.icon_14, R.id.icon_15,
            R.id.icon_16, R.id.icon_17, R.id.icon_18, R.id.icon_19, R.id.icon_20, R.id.icon_21, R.id.icon_22, R.id.icon_23,
            R.id.icon_24, R.id.icon_25, R.id.icon_26, R.id.icon_27, R.id.icon_28, R.id.icon_29, R.id.icon_30, R.id.icon_31,
            R.id.icon_32, R.id.icon_33, R.id.icon_34, R.id.icon_35, R.id.icon_100, R.id.icon_101, R.id.icon_200,
            R.id.icon_201, R.id.icon_202, R.id.icon_203};

    /** Picker view id to icon number. */
    public static ArrayMap<Integer, Integer> getIconMap() {
        ArrayMap<Integer, Integer> map = new ArrayMap<>();
        for (int i = 0; i < ICONS.length; i++) {
            map.put(VIEW_IDS[i], ICONS[i]);
        }
        return map;
    }

    /** Drawable of an icon number: drawable icon_N when the app has it, else a generic icon. */
    public static Drawable getIconDrawable(Context context, int icon) {
        int res = context.getResources().getIdentifier("icon_" + icon, "drawable", context.getPackageName());
        Drawable drawable = ContextCompat.getDrawable(context, res != 0 ? res : R.drawable.ic_apps_white_24dp);
        return drawable == null ? null : drawable.mutate();
    }

    public static Drawable getIcon(Context context, int icon) {
        return getIconDrawable(context, icon);
    }

    public static Drawable loadIcon(Context context, int icon) {
        return getIconDrawable(context, icon);
    }

    /** Band icon number for an app's notifications, or -1 when none is known. */
    public static int findIconResId(String packageName) {
        return -1;
    }

    /** Tints white icon art with the theme's text colour; null is ignored. */
    public static void tintDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setColorFilter(MainActivity.textColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void tint(Drawable drawable) {
        tintDrawable(drawable);
    }

    public static void tintIcon(Drawable drawable) {
        tintDrawable(drawable);
    }

    public static void applyTint(Drawable drawable) {
        tintDrawable(drawable);
    }

    public static void applyIconStyle(Drawable drawable) {
        tintDrawable(drawable);
    }

    public static void prepare(Drawable drawable) {
        tintDrawable(drawable);
    }

    public static void prepareIcon(Drawable drawable) {
        tintDrawable(drawable);
    }

    public static void prepareDrawable(Drawable drawable) {
        tintDrawable(drawable);
    }

    public static void updateIcon(Drawable drawable) {
        tintDrawable(drawable);
    }
}
