/*
 * Holds one lazily created instance whose constructor reads eight tool flags from boolean
 * resources and rebuilds the four static footer lists, turning each icon name into a drawable id
 * at run time. The static lists keep the last built contents until the next construction replaces
 * them, and before the first getInstance they are empty. Setter changes live only in the cached
 * instance and are lost once it is rebuilt.
 */
package com.telmeLix.models;

import android.content.Context;
import android.util.Pair;

import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This build's settings (res/values/settings.xml) and the editor's footer lists. The home narrows
 * the tool flags to the chosen tool; resetSettings drops the instance so the next getInstance reads
 * the settings again.
 */
public class Constants {

    public static int BANNER_SIZE = 0;
    /**
     * Footer entries: first is the icon's drawable id, second the TelmeLix menu id.
     */
    public static List<Pair<Integer, Integer>> formatResIDs = new ArrayList<>();
    /**
     * Same pair layout as formatResIDs; the constructor assigns new lists rather than clearing
     * these, so a list a caller already holds keeps the old entries.
     */
    public static List<Pair<Integer, Integer>> photoResIDs = new ArrayList<>();
    public static List<Pair<Integer, Integer>> textResIDs = new ArrayList<>();
    public static List<Pair<Integer, Integer>> drawResIDs = new ArrayList<>();

    private static Constants instance;

    /**
     * Set to the size of formatResIDs, so 3 with the three format entries built in the
     * constructor.
     */
    public int formatCount;
    private boolean freeEdit, blender, mirror, pip, faceSwap, splash, collage, backgroundEraser;
    /**
     * The constructor does not touch these: singlePhoto starts false and background true, and only
     * the setters change them.
     */
    private boolean singlePhoto, background = true;
    /**
     * getAspects hands out this same list, so a caller's edits stay in the instance until it is
     * rebuilt.
     */
    private final ArrayList<String> aspects = new ArrayList<>(Arrays.asList("1:1", "4:3", "3:4", "16:9", "9:16"));

    /**
     * Not synchronized; the first call builds the instance from this context's resources, and
     * later calls ignore their context.
     */
    public static Constants getInstance(Context context) {
        if (instance == null) {
            instance = new Constants(context);
        }
        return instance;
    }

    public static void resetSettings() {
        instance = null;
    }

    private Constants(Context context) {
        android.content.res.Resources r = context.getResources();
        freeEdit = r.getBoolean(R.bool.isFreeEdit);
        blender = r.getBoolean(R.bool.isBlender);
        mirror = r.getBoolean(R.bool.isMirror);
        pip = r.getBoolean(R.bool.isPip);
        faceSwap = r.getBoolean(R.bool.isFaceSwap);
        splash = r.getBoolean(R.bool.isSplash);
        collage = r.getBoolean(R.bool.isCollage);
        backgroundEraser = r.getBoolean(R.bool.isBackgroundEraser);

        // Three name and id pairs here, so formatResIDs gets three entries and formatCount becomes
        // 3.
        formatResIDs = list(context, "icon_aspect", TelmeLix.ASPECT, "icon_background", TelmeLix.BACKGROUND, "icon_frame", TelmeLix.FRAME);
        photoResIDs = list(context, "icon_filter", TelmeLix.FILTER, "icon_flip_x", TelmeLix.FLIPX, "icon_flip_y", TelmeLix.FLIPY,
                "icon_duplicate", TelmeLix.DUPLICATE, "icon_trash", TelmeLix.TRASH);
        textResIDs = list(context, "icon_edit_text", TelmeLix.EDIT_TEXT, "icon_font", TelmeLix.FONT, "icon_color", TelmeLix.COLOR,
                "icon_outline", TelmeLix.OUTLINE, "icon_duplicate", TelmeLix.DUPLICATE, "icon_trash", TelmeLix.TRASH);
        // UNDO and REDO stand at indices 4 and 5; CLEAR follows at index drawResIDs.size().
        drawResIDs = list(context, "icon_brush", TelmeLix.BRUSH, "icon_draw_color", TelmeLix.DRAW_COLOR, "icon_eraser", TelmeLix.ERASE,
                "icon_down", TelmeLix.DOWN_BUTTON, "icon_undo_button_disabled", TelmeLix.UNDO, "icon_redo_button_disabled", TelmeLix.REDO);
        formatCount = formatResIDs.size();
    }

    /**
     * Reads the varargs as name and id pairs: even indices must be String and odd ones Integer, or
     * the casts throw ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException
     * on the last name. A name with no drawable gets id 0 from getIdentifier, and that pair is
     * still added.
     */
    private static List<Pair<Integer, Integer>> list(Context context, Object... nameAndId) {
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        for (int i = 0; i < nameAndId.length; i += 2) {
            int res = context.getResources().getIdentifier((String) nameAndId[i], "drawable", context.getPackageName());
            list.add(new Pair<>(res, (Integer) nameAndId[i + 1]));
        }
        return list;
    }

    public ArrayList<String> getAspects() {
        return aspects;
    }

    public boolean isFreeEdit() {
        return freeEdit;
    }

    public void setFreeEdit(boolean freeEdit) {
        this.freeEdit = freeEdit;
    }

    public boolean isBlender() {
        return blender;
    }

    public void setBlender(boolean blender) {
        this.blender = blender;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isPip() {
        return pip;
    }

    public void setPip(boolean pip) {
        this.pip = pip;
    }

    public boolean isFaceSwap() {
        return faceSwap;
    }

    public void setFaceSwap(boolean faceSwap) {
        this.faceSwap = faceSwap;
    }

    public boolean isSplash() {
        return splash;
    }

    public void setSplash(boolean splash) {
        this.splash = splash;
    }

    public boolean isCollage() {
        return collage;
    }

    public void setCollage(boolean collage) {
        this.collage = collage;
    }

    public boolean isBackgroundEraser() {
        return backgroundEraser;
    }

    public boolean isSinglePhoto() {
        return singlePhoto;
    }

    public void setSinglePhoto(boolean singlePhoto) {
        this.singlePhoto = singlePhoto;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }
}
