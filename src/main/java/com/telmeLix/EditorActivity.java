package com.telmeLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmeLix.components.WorkAreaView;
import com.telmeLix.galleries.EditorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The editor (free edit, and the base of every other editor): photos, stickers, texts and a
 * drawing on a work area sized to the chosen aspect. The footer has a main row of tabs and a tool
 * row that the chosen tab fills; every footer view's tag is its TelmeLix menu id. A subclass puts
 * its own mode tab first (getModeTab) and gets every click the base does not know
 * (clickedOnSomethingElse).
 */
public class EditorActivity extends AdsActivity {

    /**
     * Request code of the choice screen.
     */
    static final int DIALOG_REQUEST = 123;
    /**
     * Tag of an empty footer slot; no menu id uses it.
     */
    static final int NO_TAG = -1;

    /**
     * Layout inflated by onCreate; a subclass sets its own before calling super.onCreate.
     */
    protected int displayLayout = R.layout.activity_editor;
    /**
     * Photos to show; stays null when the intent has no "extra" bundle.
     */
    public ArrayList<Uri> allPath;
    public Bitmap image;
    /**
     * Display density.
     */
    public float scale;
    public RelativeLayout centerContainer;
    public WorkAreaView workArea;
    public ImageView progressBar;
    public DialogInterface.OnClickListener dialogClickListener;
    /**
     * What the yes/no dialog's positive button does: 0 close the editor, 1 clear the drawing.
     */
    public int yesNoChooseMeaning;
    public ImageView toolOption0, toolOption1, toolOption2, toolOption3, toolOption4, toolOption5, toolOption6;
    public LinearLayout toolMenuLayout;
    public int currentMainType, previousMainType;
    /**
     * Static: the resource type (0 sticker, 1 photo, 2 text) of the last item whose tools were
     * shown.
     */
    public static int WHAT_IS_SELECTED;
    /**
     * The footer view clicked last.
     */
    public ImageView currentImage;
    public boolean memoryClean;
    /**
     * The aspect chosen in the dialog; the color splash applies it again when its photo is
     * reloaded.
     */
    public String realAspectForColorSplash;
    /**
     * Index in allPath that the next single gallery pick replaces; -1 takes the whole pick.
     */
    protected int replacing = -1;

    /**
     * Seven slots in each row; the index is the slot number used by getImageViewByNumber and
     * setTool.
     */
    private final ImageView[] mainTabs = new ImageView[7];
    private ImageView[] toolOptions;
    /**
     * Main type given to the last changeMainType call, which becomes previousMainType at the next.
     */
    private int shownMainType;
    private boolean firstWindowFocus = true;
    /**
     * Whether the draw tab erases instead of drawing.
     */
    private boolean erasing;
    /**
     * Unfiltered picture of each photo filtered so far, so filters do not stack.
     */
    private final HashMap<WorkAreaView.Img, Bitmap> originals = new HashMap<>();

    /**
     * Tags are menu ids, so what a click does depends on the tag, not on the slot that holds it.
     */
    private final View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unboxes, so every footer view must carry an Integer tag; initView gives each one
            // NO_TAG.
            int tag = (int) view.getTag();
            currentImage = (ImageView) view;
            // A view in the tool row goes to toolClicked, any other to mainTabClicked; when that
            // returns false the subclass gets the click.
            if (view.getParent() == toolMenuLayout ? !toolClicked(tag) : !mainTabClicked(tag)) {
                clickedOnSomethingElse(view, tag);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass's displayLayout must already be set at this point.
        setContentView(displayLayout);
        scale = getResources().getDisplayMetrics().density;
        Bundle extra = getIntent().getBundleExtra("extra");
        if (extra != null) {
            allPath = readPaths(extra);
        }
        initStaticValues();
        // initView looks up the slots that initMainFooter then fills, so it must run first.
        initView();
        setDialogClickListener();
        initMainFooter();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Uri> readPaths(Bundle extra) {
        // Unchecked: "all_path" is expected to hold a list of Uri.
        return (ArrayList<Uri>) extra.getSerializable("all_path");
    }

    /**
     * Values every new editor starts from: the first aspect, white text in the default font.
     */
    public void initStaticValues() {
        // Static fields outlive the activity, so each editor resets them here. The aspect list
        // must not be empty.
        TelmeLix.CURRENT_ASPECT = Constants.getInstance(getApplicationContext()).getAspects().get(0);
        TelmeLix.CURRENT_TEXT_COLOR = Color.WHITE;
        TelmeLix.CURRENT_FONT = TelmeLix.DEFAULT_FONT;
    }

    public void initView() {
        centerContainer = findViewById(R.id.centerContainer);
        workArea = findViewById(R.id.workArea);
        progressBar = findViewById(R.id.progressBar);
        progressBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_picture));
        toolMenuLayout = findViewById(R.id.toolMenuLayout);
        toolOption0 = findViewById(R.id.toolOption0);
        toolOption1 = findViewById(R.id.toolOption1);
        toolOption2 = findViewById(R.id.toolOption2);
        toolOption3 = findViewById(R.id.toolOption3);
        toolOption4 = findViewById(R.id.toolOption4);
        toolOption5 = findViewById(R.id.toolOption5);
        toolOption6 = findViewById(R.id.toolOption6);
        toolOptions = new ImageView[]{toolOption0, toolOption1, toolOption2, toolOption3, toolOption4, toolOption5, toolOption6};
        int[] tabIds = {R.id.mainTab0, R.id.mainTab1, R.id.mainTab2, R.id.mainTab3, R.id.mainTab4, R.id.mainTab5, R.id.mainTab6};
        for (int i = 0; i < 7; i++) {
            mainTabs[i] = findViewById(tabIds[i]);
            // A null tag would throw when unboxed by the click listener, refreshAllOptions or
            // getImageViewByTypeInTag.
            mainTabs[i].setTag(NO_TAG);
            mainTabs[i].setOnClickListener(footerClickListener);
            toolOptions[i].setTag(NO_TAG);
            toolOptions[i].setOnClickListener(footerClickListener);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        workArea.setOnSelectListener(new WorkAreaView.OnSelectListener() {
            @Override
            public void onSelected(int resourceType) {
                itemSelected(resourceType);
            }
        });
        // A finished stroke can enable undo and clear.
        workArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Checks currentMainType because the same work area serves every tab.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && currentMainType == TelmeLix.DRAW) {
                    refreshDrawIcons();
                }
                // False lets the event go on to the work area's own touch handling, which does the
                // drawing.
                return false;
            }
        });
    }

    /**
     * The main row: the subclass's mode tab (if any), then format, photo, stickers, text, draw and
     * add. Without a mode tab the format tools are shown first. A subclass with a mode tab draws
     * its own picture, which the photo tools don't reach, so it has no photo tab.
     */
    private void initMainFooter() {
        int slot = 0;
        int mode = getModeTab();
        if (mode != 0) {
            // Slot 0; every other tab shifts right by one.
            setMainTab(slot++, modeIcon(mode), mode);
        }
        setMainTab(slot++, R.drawable.tab_format, TelmeLix.FORMAT);
        if (mode == 0) {
            setMainTab(slot++, R.drawable.tab_photo, TelmeLix.PHOTO);
        }
        setMainTab(slot++, R.drawable.tab_stickers, TelmeLix.STICKERS);
        setMainTab(slot++, R.drawable.tab_text, TelmeLix.TEXT);
        setMainTab(slot++, R.drawable.tab_draw, TelmeLix.DRAW);
        setMainTab(slot++, R.drawable.tab_add, TelmeLix.ADD);
        // At most six tabs are set (a mode tab or a photo tab, never both), so slot 6 and any
        // unused slot are hidden.
        for (; slot < mainTabs.length; slot++) {
            mainTabs[slot].setVisibility(View.GONE);
        }
        if (mode == 0) {
            populateFormatFooter();
        }
    }

    private void setMainTab(int slot, int icon, int tag) {
        mainTabs[slot].setImageResource(icon);
        mainTabs[slot].setTag(tag);
    }

    private int modeIcon(int mode) {
        if (mode == TelmeLix.MIRROR) return R.drawable.tab_mirror;
        if (mode == TelmeLix.PIP) return R.drawable.tab_pip;
        if (mode == TelmeLix.SPLASH) return R.drawable.tab_splash;
        if (mode == TelmeLix.COLLAGE) return R.drawable.tab_collage;
        if (mode == TelmeLix.BGD_ERASER) return R.drawable.tab_eraser;
        // Any other mode id gets the blender icon.
        return R.drawable.tab_blender;
    }

    /**
     * Menu id of this editor's own mode tab (main slot 0), or 0 for none.
     */
    public int getModeTab() {
        Constants constants = Constants.getInstance(getApplicationContext());
        if (constants.isMirror()) return TelmeLix.MIRROR;
        if (constants.isSplash()) return TelmeLix.SPLASH;
        return 0;
    }

    /**
     * Opens a base tab; false when the tag is none of them.
     */
    private boolean mainTabClicked(int tag) {
        if (tag == TelmeLix.ADD) {
            openActivityToAddNewImage();
        } else if (tag == TelmeLix.FORMAT) {
            populateFormatFooter();
        } else if (tag == TelmeLix.PHOTO) {
            populatePhotoFooter();
            // Resource types: 0 sticker, 1 photo, 2 text.
            selectIfNot(1);
        } else if (tag == TelmeLix.STICKERS) {
            populateStickerFooter();
            // Without a sticker yet, the tab goes straight to the sticker choice.
            if (hasItem(0)) selectIfNot(0);
            else openDialog(TelmeLix.STICKERS, false);
        } else if (tag == TelmeLix.TEXT) {
            populateTextFooter();
            if (hasItem(2)) selectIfNot(2);
            else openDialog(TelmeLix.EDIT_TEXT, false);
        } else if (tag == TelmeLix.DRAW) {
            populateDraw();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Runs a tool of the base tabs; false when the tag is none of them.
     */
    private boolean toolClicked(int tag) {
        // Read before the action, since duplicate and trash change the selection.
        WorkAreaView.Img selected = workArea.getSelected();
        if (tag == TelmeLix.ASPECT || tag == TelmeLix.BACKGROUND || tag == TelmeLix.FRAME || tag == TelmeLix.STICKERS
                || tag == TelmeLix.EDIT_TEXT || tag == TelmeLix.FONT || tag == TelmeLix.COLOR || tag == TelmeLix.OUTLINE
                || tag == TelmeLix.DRAW_COLOR) {
            openDialog(tag, false);
        } else if (tag == TelmeLix.FILTER) {
            selectIfNot(1);
            openDialog(TelmeLix.FILTER, false);
        } else if (tag == TelmeLix.FLIPX || tag == TelmeLix.FLIPY) {
            workArea.flipSelected(tag == TelmeLix.FLIPX);
            Bitmap original = originals.get(selected);
            if (original != null) {
                Matrix m = new Matrix();
                // (-1, 1) mirrors left-right and (1, -1) top-bottom, matching the work area's
                // flip, so a later filter starts from an equally flipped original.
                m.setScale(tag == TelmeLix.FLIPX ? -1 : 1, tag == TelmeLix.FLIPX ? 1 : -1);
                originals.put(selected, Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, false));
            }
        } else if (tag == TelmeLix.DUPLICATE) {
            workArea.duplicateSelected();
            // The entry is keyed by whatever is selected after duplicating and shares the same
            // original bitmap.
            if (originals.get(selected) != null) {
                originals.put(workArea.getSelected(), originals.get(selected));
            }
        } else if (tag == TelmeLix.TRASH) {
            if (selected != null) {
                // Removed first, while selected is still the key; the removed item's type then
                // picks what to select next.
                originals.remove(selected);
                workArea.removeSelected();
                checkWhatToSelect(selected.resourceType);
            }
        } else if (tag == TelmeLix.BRUSH || tag == TelmeLix.ERASE) {
            // Set before the dialog opens, so the tool switches even when the dialog is cancelled.
            erasing = tag == TelmeLix.ERASE;
            if (erasing) workArea.setErase();
            else workArea.setDraw();
            markDrawTool();
            openDialog(tag, false);
        } else if (tag == TelmeLix.DOWN_BUTTON) {
            // Leaves the draw tools: no tab open, or the subclass's mode again.
            changeMainType(0);
            // 0 marks no main tab and hides every tool.
            refreshAllOptions(0);
            if (getModeTab() != 0) {
                selectSpecificType();
            }
        } else if (tag == TelmeLix.UNDO) {
            workArea.onClickUndo();
            refreshDrawIcons();
        } else if (tag == TelmeLix.REDO) {
            workArea.onClickRedo();
            refreshDrawIcons();
        } else if (tag == TelmeLix.CLEAR) {
            // No question is asked when there is nothing to clear.
            if (workArea.paths.size() > 0 || workArea.undonePaths.size() > 0) {
                // Set before showing, since the shared listener reads it at click time.
                yesNoChooseMeaning = 1;
                askYesNo(R.string.editor_clear_message);
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean hasItem(int resourceType) {
        for (WorkAreaView.Img img : workArea.images) {
            if (img.resourceType == resourceType) return true;
        }
        return false;
    }

    private void selectIfNot(int resourceType) {
        if (workArea.getSelected() == null || workArea.getSelected().resourceType != resourceType) {
            workArea.selectLastImageByType(resourceType);
        }
    }

    /**
     * An item was selected on the work area (-1: nothing): its tools are shown, unless the draw
     * tab or the subclass's own mode is open.
     */
    private void itemSelected(int resourceType) {
        // Nothing selected (-1) leaves the footer as it is.
        if (resourceType < 0 || currentMainType == TelmeLix.DRAW || checkIfSpecificTypeIsSelect()) {
            return;
        }
        notifyWhatIsSelectChange(resourceType);
        if (resourceType == 1) {
            populatePhotoFooter();
        } else if (resourceType == 0) {
            populateStickerFooter();
        } else {
            populateTextFooter();
        }
    }

    public void notifyWhatIsSelectChange(int whatIsSelected) {
        WHAT_IS_SELECTED = whatIsSelected;
    }

    /**
     * Records the main type shown now; the one shown before becomes previousMainType. The work
     * area draws only while the draw tab is open.
     */
    public void changeMainType(int mainType) {
        // previousMainType follows shownMainType, so direct writes to currentMainType don't change
        // it.
        previousMainType = shownMainType;
        shownMainType = mainType;
        currentMainType = mainType;
        WorkAreaView.DRAW_MODE = mainType == TelmeLix.DRAW;
    }

    /**
     * Empties the tool row (slots hidden, untagged, unmarked) and marks the main tab tagged with
     * mainType.
     */
    public void refreshAllOptions(int mainType) {
        for (int i = 0; i < 7; i++) {
            // Unboxes the tag; every slot holds an Integer, NO_TAG at least.
            if ((int) mainTabs[i].getTag() == mainType) {
                mainTabs[i].setBackgroundResource(R.drawable.footer_btn_selected);
            } else {
                mainTabs[i].setBackgroundColor(Color.TRANSPARENT);
            }
            toolOptions[i].setTag(NO_TAG);
            toolOptions[i].setBackgroundColor(Color.TRANSPARENT);
            toolOptions[i].setAlpha(1f);
        }
        // Slots stay hidden until the caller shows the ones it fills.
        visibilityToGone();
        toolMenuLayout.setVisibility(View.VISIBLE);
    }

    public void visibilityToGone() {
        for (ImageView option : toolOptions) {
            option.setVisibility(View.GONE);
        }
    }

    /**
     * Slot i (0..6) of the main row (main) or of the tool row.
     */
    public ImageView getImageViewByNumber(int i, boolean main) {
        // An i outside 0..6 throws ArrayIndexOutOfBoundsException.
        return main ? mainTabs[i] : toolOptions[i];
    }

    /**
     * The slot of the main row (main) or of the tool row tagged with tag; null when none is.
     */
    public ImageView getImageViewByTypeInTag(int tag, boolean main) {
        for (ImageView view : main ? mainTabs : toolOptions) {
            if ((int) view.getTag() == tag) return view;
        }
        return null;
    }

    /**
     * Opens mainType's tab with the given (icon, menu id) tools.
     */
    private void populateTools(int mainType, List<Pair<Integer, Integer>> tools) {
        // At most 7 tools fit; more would overrun toolOptions.
        changeMainType(mainType);
        refreshAllOptions(mainType);
        for (int i = 0; i < tools.size(); i++) {
            toolOptions[i].setImageResource(tools.get(i).first);
            toolOptions[i].setTag(tools.get(i).second);
            toolOptions[i].setVisibility(View.VISIBLE);
        }
        // The weight sum is the number of visible tools.
        toolMenuLayout.setWeightSum(tools.size());
    }

    /**
     * The format tools, without background where a mode tab's own picture covers the container
     * (all but the eraser editor over no background), and without aspect when there is only one.
     */
    private void populateFormatFooter() {
        int mode = getModeTab();
        // E.g. the mirror editor is covered and gets no background tool; the eraser with
        // CURRENT_BGD_SELECTED 2 is not covered.
        boolean covered = mode != 0 && !(mode == TelmeLix.BGD_ERASER && EraserController.CURRENT_BGD_SELECTED == 2);
        boolean oneAspect = Constants.getInstance(getApplicationContext()).getAspects().size() == 1;
        List<Pair<Integer, Integer>> tools = new ArrayList<>();
        // Keeps the order of formatResIDs and drops only the filtered tools.
        for (Pair<Integer, Integer> tool : Constants.formatResIDs) {
            if ((!covered || tool.second != TelmeLix.BACKGROUND) && (!oneAspect || tool.second != TelmeLix.ASPECT)) {
                tools.add(tool);
            }
        }
        populateTools(TelmeLix.FORMAT, tools);
    }

    private void populatePhotoFooter() {
        populateTools(TelmeLix.PHOTO, Constants.photoResIDs);
    }

    public void populateTextFooter() {
        populateTools(TelmeLix.TEXT, Constants.textResIDs);
    }

    public void populateStickerFooter() {
        List<Pair<Integer, Integer>> tools = new ArrayList<>();
        tools.add(new Pair<>(R.drawable.icon_add, TelmeLix.STICKERS));
        tools.add(new Pair<>(R.drawable.icon_flip_x, TelmeLix.FLIPX));
        tools.add(new Pair<>(R.drawable.icon_flip_y, TelmeLix.FLIPY));
        tools.add(new Pair<>(R.drawable.icon_duplicate, TelmeLix.DUPLICATE));
        tools.add(new Pair<>(R.drawable.icon_trash, TelmeLix.TRASH));
        populateTools(TelmeLix.STICKERS, tools);
    }

    /**
     * The draw tab: Constants.drawResIDs (undo at 4, redo at 5) and CLEAR after them.
     */
    public void populateDraw() {
        populateTools(TelmeLix.DRAW, Constants.drawResIDs);
        // The slot right after the draw tools, so drawResIDs may hold at most 6 entries.
        ImageView clear = getImageViewByNumber(Constants.drawResIDs.size(), false);
        clear.setTag(TelmeLix.CLEAR);
        clear.setVisibility(View.VISIBLE);
        toolMenuLayout.setWeightSum(Constants.drawResIDs.size() + 1);
        // erasing outlives the tab, so reopening draw keeps the last tool.
        if (erasing) workArea.setErase();
        else workArea.setDraw();
        markDrawTool();
        // Runs after CLEAR is tagged, so its icon is refreshed too.
        refreshDrawIcons();
    }

    /**
     * Marks brush or eraser, whichever the draw tab uses.
     */
    private void markDrawTool() {
        ImageView brush = getImageViewByTypeInTag(TelmeLix.BRUSH, false);
        ImageView eraser = getImageViewByTypeInTag(TelmeLix.ERASE, false);
        if (brush != null) {
            if (erasing) brush.setBackgroundColor(Color.TRANSPARENT);
            else brush.setBackgroundResource(R.drawable.sub_footer_btn_selected);
        }
        if (eraser != null) {
            if (erasing) eraser.setBackgroundResource(R.drawable.sub_footer_btn_selected);
            else eraser.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Undo, redo and clear look disabled when they have nothing to do.
     */
    private void refreshDrawIcons() {
        ImageView undo = getImageViewByTypeInTag(TelmeLix.UNDO, false);
        ImageView redo = getImageViewByTypeInTag(TelmeLix.REDO, false);
        ImageView clear = getImageViewByTypeInTag(TelmeLix.CLEAR, false);
        // Each of these may be missing from the tool row; a missing one is skipped.
        if (undo != null) {
            undo.setImageResource(workArea.paths.size() > 0 ? R.drawable.icon_undo_button : R.drawable.icon_undo_button_disabled);
        }
        if (redo != null) {
            redo.setImageResource(workArea.undonePaths.size() > 0 ? R.drawable.icon_redo_button : R.drawable.icon_redo_button_disabled);
        }
        if (clear != null) {
            clear.setImageResource(workArea.paths.size() > 0 || workArea.undonePaths.size() > 0 ? R.drawable.icon_trash : R.drawable.icon_trash_disabled);
        }
    }

    /**
     * After an item of type resourceType was removed: the last item of that type is selected, or the
     * subclass's mode is shown when none is left.
     */
    public void checkWhatToSelect(int resourceType) {
        // In the draw tab the draw tools are rebuilt instead of changing the selection.
        if (currentMainType == TelmeLix.DRAW) {
            populateDraw();
            return;
        }
        workArea.selectLastImageByType(resourceType);
        if (workArea.getSelected() == null && getModeTab() != 0) {
            selectSpecificType();
        }
    }

    /**
     * Shows the subclass's own mode tools.
     */
    public void selectSpecificType() {
    }

    /**
     * True when the subclass's own mode is open (and was shown again), so the caller keeps it.
     */
    public boolean checkIfSpecificTypeIsSelect() {
        return false;
    }

    /**
     * A click on a footer view whose tag the base does not know.
     */
    public void clickedOnSomethingElse(View view, int tag) {
    }

    /**
     * Opens the choice screen for type (a TelmeLix menu id, or -6 for a background); the flag is
     * not used.
     */
    public void openDialog(int type, boolean textures) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, DIALOG_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the gallery request from openActivityToAddNewImage.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ArrayList<Uri> picked = readPaths(data.getBundleExtra("extra"));
                // A replacement takes only the first picked photo.
                if (replacing >= 0) {
                    allPath.set(replacing, picked.get(0));
                } else {
                    allPath = picked;
                }
                firstInitWindow();
            }
            // Reset even on cancel, so a later pick is not taken as a replacement.
            replacing = -1;
        } else if (requestCode == DIALOG_REQUEST && resultCode == RESULT_OK) {
            // Both extras default to 0 when missing.
            applyChoice(data.getIntExtra("type", 0), data.getIntExtra("position", 0));
        }
    }

    /**
     * Applies what DialogActivity wrote into the TelmeLix fields.
     */
    private void applyChoice(int type, int position) {
        if (type == TelmeLix.FILTER) {
            // position indexes R.array.filter_names, whose order getFilter's cases follow.
            setImageWithFilter(this, getFilter(position), position);
        } else if (type == TelmeLix.ASPECT) {
            // Kept before resizing so the color splash can apply the same aspect again.
            realAspectForColorSplash = TelmeLix.CURRENT_ASPECT;
            setAspectRatio(TelmeLix.CURRENT_ASPECT);
            changesInAspectRatio();
        } else if (type == TelmeLix.BACKGROUND) {
            if (TelmeLix.IS_TEXTURE_SELECT) {
                // Here CURRENT_BACKGROUND is a drawable id; in the else branch it is a color.
                BitmapDrawable pattern = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), TelmeLix.CURRENT_BACKGROUND));
                pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                centerContainer.setBackground(pattern);
            } else {
                centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
            }
        } else if (type == TelmeLix.FRAME) {
            // -1 is the none choice and removes the frame.
            workArea.setFrame(TelmeLix.CURRENT_FRAME_RESOURCE == -1 ? null
                    : BitmapFactory.decodeResource(getResources(), TelmeLix.CURRENT_FRAME_RESOURCE));
        } else if (type == TelmeLix.STICKERS) {
            int id = getResources().getIdentifier(TelmeLix.CURRENT_STICKER, "drawable", getPackageName());
            // 0 is the sticker resource type.
            workArea.addImage(BitmapFactory.decodeResource(getResources(), id), 0, id);
        } else if (type == TelmeLix.EDIT_TEXT) {
            // Edits the selected text; with no text selected a new text is added.
            if (workArea.getSelected() != null && workArea.getSelected().resourceType == 2) {
                workArea.refreshSelectedText();
            } else {
                workArea.addText(TelmeLix.CURRENT_TEXT);
            }
        } else if (type == TelmeLix.FONT || type == TelmeLix.COLOR || type == TelmeLix.OUTLINE) {
            workArea.refreshSelectedText();
        } else if (type == TelmeLix.BRUSH || type == TelmeLix.ERASE || type == TelmeLix.DRAW_COLOR) {
            // The next stroke reads the new width or color.
        } else if (type == TelmeLix.SPLASH_DRAW || type == TelmeLix.SPLASH_ERASE) {
            refreshColorSplashIfExist(null);
        } else if (type == TelmeLix.MIRROR_CHOSE) {
            changeMirror();
        } else {
            // Every other type (e.g. pip, blender, collage background) only needs the subclass to
            // draw again.
            changesInAspectRatio();
        }
    }

    /**
     * The filter at position of R.array.filter_names.
     */
    private GPUImageFilter getFilter(int position) {
        ColorMatrix m = new ColorMatrix();
        switch (position) {
            case 1:
                return new GPUImageGrayscaleFilter();
            case 2: // sepia
                // A 4x5 matrix, row by row, with offsets in 0..255 units. red' = 0.393R + 0.769G +
                // 0.189B, e.g. (100, 100, 100) gives red 135.1.
                m.set(new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0});
                break;
            case 3: // invert
                // c' = 255 - c for each color, e.g. 200 becomes 55; alpha is kept.
                m.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0});
                break;
            case 4: // warm
                // Red x1.15 and blue x0.85, e.g. 200 becomes 230 and 170.
                m.setScale(1.15f, 1f, 0.85f, 1f);
                break;
            case 5: // cool
                m.setScale(0.85f, 1f, 1.15f, 1f);
                break;
            case 6: // high contrast
                // c' = 1.5c - 64, so 128 stays 128, 100 becomes 86 and 160 becomes 176.
                m.set(new float[]{1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0});
                break;
            case 7: // bright
                // Adds 40 to each color, e.g. 100 becomes 140.
                m.set(new float[]{1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0});
                break;
            default:
                // Position 0 and any position past 7 get a plain GPUImageFilter.
                return new GPUImageFilter();
        }
        return new GPUImageFilter(m);
    }

    /**
     * Filters the selected photo, always from its unfiltered picture.
     */
    public void setImageWithFilter(Context context, GPUImageFilter filter, int position) {
        WorkAreaView.Img selected = workArea.getSelected();
        // Only photos (type 1) are filtered.
        if (selected == null || selected.resourceType != 1) return;
        // The first filter stores the shown picture as the original. Later filters start from it,
        // so sepia then invert gives the inverted photo, not inverted sepia.
        if (originals.get(selected) == null) {
            originals.put(selected, selected.bitmap);
        }
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(originals.get(selected));
        gpuImage.setFilter(filter);
        workArea.setSelectedBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    /**
     * A new stroke width for the color splash; the splash applies it.
     */
    public void refreshColorSplashIfExist(View view) {
    }

    /**
     * A new mirror layout was chosen; the mirror editor applies it.
     */
    public void changeMirror() {
    }

    public void initMirrorComponents() {
    }

    /**
     * Sizes centerContainer to the largest aspect-shaped box (e.g. "4:3") inside its holder.
     */
    public void setAspectRatio(String aspect) {
        View holder = (View) centerContainer.getParent();
        String[] parts = aspect.split(":");
        // aspect must be "w:h"; e.g. "4:3" gives 1.333.
        float ratio = Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
        int width = holder.getWidth();
        int height = holder.getHeight();
        // E.g. holder 1080 x 1500 at 4:3: 1080 > 2000 is false, so height = round(1080 / 1.333) =
        // 810, giving 1080 x 810.
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        ViewGroup.LayoutParams params = centerContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        centerContainer.setLayoutParams(params);
        // Laid out at once, so the work area has its size before the next layout pass.
        centerContainer.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Centered: with the numbers above, left = 0 and top = (1500 - 810) / 2 = 345.
        int left = (holder.getWidth() - width) / 2;
        int top = (holder.getHeight() - height) / 2;
        centerContainer.layout(left, top, left + width, top + height);
    }

    /**
     * The container has a new size (or a subclass setting changed); subclasses draw again.
     */
    public void changesInAspectRatio() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only now do the views have their sizes.
        if (firstWindowFocus) {
            firstWindowFocus = false;
            setAspectRatio(TelmeLix.CURRENT_ASPECT);
            firstInitWindow();
        }
    }

    /**
     * Puts each photo of allPath on the work area, fitted to the container.
     */
    public void firstInitWindow() {
        // Layout params rather than getWidth, since setAspectRatio set them just before.
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        for (Uri uri : allPath) {
            try {
                workArea.addImage(loadPhoto(uri, width, height), 1, workArea.getNumOfImages());
            } catch (IOException e) {
                Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
            }
        }
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    /**
     * The photo at uri, upright, fitted inside width x height.
     */
    protected Bitmap loadPhoto(Uri uri, int width, int height) throws IOException {
        Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        photo = ImageHelper.scaleToFit(photo, width, height);
        // A separate stream for the EXIF data, closed by the try.
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            // ExifInterface(InputStream) exists from API 24; older devices keep the photo
            // unrotated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photo = ExifUtil.rotateBitmap(new ExifInterface(input), photo);
            }
        }
        return photo;
    }

    /**
     * The photo upright, fitted inside a square of the container's longer side, so that it can be
     * cropped to fill the container at any aspect.
     */
    protected Bitmap loadPhoto(Uri uri) throws IOException {
        // E.g. a 1080 x 810 container gives a 1080 x 1080 box.
        int side = Math.max(centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
        return loadPhoto(uri, side, side);
    }

    /**
     * Shows a tool of a subclass's mode tab in slot of the tool row.
     */
    protected void setTool(int slot, int icon, int tag) {
        ImageView tool = getImageViewByNumber(slot, false);
        tool.setImageResource(icon);
        tool.setTag(tag);
        tool.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the gallery to pick more photos; they come back to onActivityResult (request code 1).
     */
    public void openActivityToAddNewImage() {
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intent = new Intent(this, EditorGallery.class);
        intent.putExtra("startNewActivity", false);
        // Set before the gallery starts, so it reads this limit.
        NewMainActivity.CURRENT_MAX_SELECT = TelmeLix.MAX_PHOTOS;
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    /**
     * Runs when the editor is closed by the user; subclasses open their gallery again.
     */
    public void openActivityOnFinish() {
    }

    /**
     * Last cleanup of a subclass, when the editor is destroyed.
     */
    public void onActivityFinish() {
    }

    public void setDialogClickListener() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The no button does nothing.
                if (which != DialogInterface.BUTTON_POSITIVE) return;
                if (yesNoChooseMeaning == 0) {
                    TelmeLix.backFromEditor = true;
                    TelmeLix.resetToDefaults();
                    workArea.removeAllImages();
                    // Before finish, so the subclass can start its gallery.
                    openActivityOnFinish();
                    finish();
                } else if (yesNoChooseMeaning == 1) {
                    workArea.clearDrawing();
                    refreshDrawIcons();
                }
            }
        };
    }

    private void askYesNo(int messageId) {
        new AlertDialog.Builder(this).setMessage(getString(messageId))
                .setPositiveButton(getString(R.string.yes), dialogClickListener)
                .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }

    @Override
    public void onBackPressed() {
        yesNoChooseMeaning = 0;
        askYesNo(R.string.editor_close_message);
    }

    /**
     * The picture as shown (without the selection outline) goes to the finish screen.
     */
    private void save() {
        // Before drawing, so no selection outline ends up in the picture.
        workArea.nothingSelected();
        // ARGB_8888 takes 4 bytes per pixel, so 1080 x 810 is about 3.5 MB.
        Bitmap result = Bitmap.createBitmap(centerContainer.getWidth(), centerContainer.getHeight(), Bitmap.Config.ARGB_8888);
        centerContainer.draw(new Canvas(result));
        TelmeLix.finishBitmap = result;
        EndActivity.setEditor(this);
        startActivity(new Intent(this, EndActivity.class));
    }

    /**
     * Releases the pictures; memoryClean tells that it was done.
     */
    protected void stopSelf() {
        // Set first; onDestroy skips a second cleanup when it is true.
        memoryClean = true;
        workArea.removeAllImages();
        workArea.setFrame(null);
        originals.clear();
        if (image != null) {
            image.recycle();
            image = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (!memoryClean) {
            stopSelf();
        }
        // Runs whether or not stopSelf ran here, and always before super.onDestroy.
        onActivityFinish();
        super.onDestroy();
    }
}
