package com.telmeLix.helpers.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmeLix.R;
import com.telmeLix.helpers.ImageHelper;

/**
 * Checks this build's settings and art, and decodes bitmaps for the galleries.
 */
public class Resources {

    /**
     * True when the home offers more than one tool.
     */
    public static boolean isMultiDerivats;

    private Context context;

    /**
     * Returns "" when the settings are usable, else one line per problem.
     */
    public String checkSettingsConfiguration(Context context) {
        this.context = context;
        // Problems are collected rather than thrown, so all of them are reported at once.
        String warning = "";
        try {
            // The string must parse as a whole integer; " 3" with a leading space fails parseInt
            // and counts as not a number.
            if (Integer.parseInt(context.getString(R.string.numOfMirrors)) < 1) {
                warning += "numOfMirrors must be 1 or more.\n";
            }
        } catch (NumberFormatException e) {
            warning += "numOfMirrors must be a number.\n";
        }
        return warning;
    }

    /**
     * Returns "" when the drawable exists, else a line naming it. Needs checkSettingsConfiguration
     * to have run first for its context.
     */
    public String proveri(String drawableName) {
        // getIdentifier returns 0 for a name it does not know.
        if (context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()) == 0) {
            return "Missing image: " + drawableName + "\n";
        }
        return "";
    }

    public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId, int reqWidth, int reqHeight) {
        return ImageHelper.decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
    }

    public static Bitmap scaleToFit(Bitmap bitmap, int reqWidth, int reqHeight) {
        return ImageHelper.scaleToFit(bitmap, reqWidth, reqHeight);
    }
}
