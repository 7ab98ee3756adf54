/*
 * Shows the choice screen for one editor setting. onCreate reads the "type" extra and either shows
 * a text field (EDIT_TEXT) or has addChoices build a list of Choice cells, which ChoiceAdapter
 * shows in a grid. A tap runs choose, which casts the cell's value to whatever that setting's
 * static field holds and stores it there. finishWith then returns the type and the tapped position
 * as an OK result. The list is filled once in onCreate and afterwards only read, so a returned
 * position indexes the same order that addChoices used.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telmeLix.components.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

import java.util.ArrayList;

/**
 * The choices for the "type" extra (a TelmeLix menu id, or -6 for an eraser/collage background) in
 * a grid of labels, swatches and pictures, or a text field for EDIT_TEXT. The choice is written
 * into its TelmeLix (or EraserController) field, and the result carries "type" and "position".
 */
public class DialogActivity extends Activity {

    /**
     * Defaults to 0 when the extra is missing. It picks both which cells addChoices builds and
     * which field choose writes, so the two if chains must stay in step.
     */
    int type;
    ArrayList<Choice> choices = new ArrayList<>();

    /**
     * One cell: a label, a color or a picture (tiled for patterns), and the value it sets.
     */
    static class Choice {
        String label;
        /**
         * An Integer, so null means "no swatch". getView tests it before tiled and drawable.
         */
        Integer color;
        /**
         * A drawable resource id; 0 means none, and the cell then falls back to dark gray.
         */
        int drawable;
        boolean tiled;
        Typeface typeface;
        /**
         * Written by choose. It holds a String for filters, aspects, stickers, fonts and blenders,
         * and an Integer otherwise: a color, a resource id, a width or a number.
         */
        Object value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        type = getIntent().getIntExtra("type", 0);
        // The text editor needs no grid. The OK button stores the text and always returns position
        // 0.
        if (type == TelmeLix.EDIT_TEXT) {
            final EditText text = findViewById(R.id.dialogText);
            text.setText(TelmeLix.CURRENT_TEXT);
            text.setVisibility(View.VISIBLE);
            findViewById(R.id.dialogGrid).setVisibility(View.GONE);
            View ok = findViewById(R.id.dialogOk);
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TelmeLix.CURRENT_TEXT = text.getText().toString();
                    finishWith(0);
                }
            });
            // Returning here keeps addChoices and the grid setup from running while the grid is
            // hidden.
            return;
        }
        addChoices();
        GridView grid = findViewById(R.id.dialogGrid);
        grid.setAdapter(new ChoiceAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
    }

    private void addChoices() {
        if (type == TelmeLix.FILTER) {
            for (String name : getResources().getStringArray(R.array.filter_names)) {
                // The value is the filter's name, and the returned position is its index in
                // R.array.filter_names.
                add(name, 0, name);
            }
        } else if (type == TelmeLix.ASPECT) {
            for (String aspect : Constants.getInstance(getApplicationContext()).getAspects()) {
                add(aspect, 0, aspect);
            }
        } else if (type == TelmeLix.BACKGROUND) {
            addColors();
            addPatterns();
        } else if (type == TelmeLix.COLLAGE_BACKGROUND) {
            // EraserController.CURRENT_BGD_SELECTED: 0 colors, 1 patterns.
            if (EraserController.CURRENT_BGD_SELECTED == 1) addPatterns();
            else addColors();
        } else if (type == TelmeLix.FRAME) {
            // The "none" frame has no picture and carries -1 as its value, so it shows as a gray
            // labelled cell.
            add(getString(R.string.dialog_none), 0, -1);
            add("", R.drawable.frame_1, R.drawable.frame_1);
            add("", R.drawable.frame_2, R.drawable.frame_2);
            add("", R.drawable.frame_3, R.drawable.frame_3);
        } else if (type == TelmeLix.STICKERS) {
            for (int i = 1; i <= 4; i++) {
                // If no drawable has this name, the id is 0 and the cell is gray, but its value is
                // still the name.
                add("", drawable("sticker_" + i), "sticker_" + i);
            }
        } else if (type == TelmeLix.FONT) {
            for (String font : getResources().getStringArray(R.array.editor_fonts)) {
                // add returns the new Choice, so its typeface is set here and each label is drawn
                // in the font it names.
                add(font, 0, font).typeface = WorkAreaView.typeface(this, font);
            }
        } else if (type == TelmeLix.COLOR || type == TelmeLix.DRAW_COLOR) {
            addColors();
        } else if (type == TelmeLix.OUTLINE) {
            // "None" sits at position 0, ahead of the colors. choose relies on that position to
            // pick the default outline width.
            add(getString(R.string.dialog_none), 0, Color.TRANSPARENT);
            addColors();
        } else if (type == TelmeLix.BRUSH || type == TelmeLix.ERASE || type == TelmeLix.SPLASH_DRAW || type == TelmeLix.SPLASH_ERASE) {
            for (int width : getResources().getIntArray(R.array.editor_stroke_widths)) {
                add(String.valueOf(width), 0, width);
            }
        } else if (type == TelmeLix.MIRROR_CHOSE) {
            // Read from a string resource; a non-numeric value makes Integer.valueOf throw
            // NumberFormatException.
            int count = Integer.valueOf(getString(R.string.numOfMirrors));
            for (int i = 1; i <= count; i++) {
                add(String.valueOf(i), drawable("mirror_" + i), i);
            }
        } else if (type == TelmeLix.BLENDER_CHOSE) {
            for (int i = 1; i <= 4; i++) {
                add(String.valueOf(i), drawable("blender_" + i), "blender_" + i);
            }
        } else if (type == TelmeLix.PIP_CHOSE) {
            for (int i = 1; i <= 4; i++) {
                add(String.valueOf(i), drawable("pip_" + i), i);
            }
        }
    }

    /**
     * Appends the cell to choices and returns it, so callers can set color, typeface or tiled on
     * it.
     */
    private Choice add(String label, int drawable, Object value) {
        Choice choice = new Choice();
        choice.label = label;
        choice.drawable = drawable;
        choice.value = value;
        choices.add(choice);
        return choice;
    }

    private int drawable(String name) {
        // Looks the drawable up by name and returns 0 when none has that name.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private void addColors() {
        TypedArray colors = getResources().obtainTypedArray(R.array.editor_colors);
        for (int i = 0; i < colors.length(); i++) {
            // An entry that is not a color reads as black.
            int color = colors.getColor(i, Color.BLACK);
            // The color is both the value to store and the cell's swatch.
            add("", 0, color).color = color;
        }
        // Frees the TypedArray once every entry is read; it must not be used afterwards.
        colors.recycle();
    }

    private void addPatterns() {
        for (int i = 1; i <= 3; i++) {
            int id = drawable("pattern_" + i);
            // The value is the resource id. tiled makes getView repeat the picture, and for
            // BACKGROUND it sets IS_TEXTURE_SELECT.
            add("", id, id).tiled = true;
        }
    }

    /**
     * Writes the choice at position into its field and returns it.
     */
    void choose(int position) {
        // The casts below must match what addChoices stored for this type, or they throw
        // ClassCastException.
        Object value = choices.get(position).value;
        if (type == TelmeLix.FILTER) {
            TelmeLix.CURRENT_FILTER = (String) value;
        } else if (type == TelmeLix.ASPECT) {
            TelmeLix.CURRENT_ASPECT = (String) value;
        } else if (type == TelmeLix.BACKGROUND) {
            TelmeLix.CURRENT_BACKGROUND = (Integer) value;
            // One Integer field holds either a color or a pattern id; the tiled flag tells the
            // caller which one it is.
            TelmeLix.IS_TEXTURE_SELECT = choices.get(position).tiled;
        } else if (type == TelmeLix.COLLAGE_BACKGROUND) {
            EraserController.CURRENT_BACKGROUND = (Integer) value;
            // A collage background is stored in both the eraser's field and the shared background
            // field.
            TelmeLix.CURRENT_BACKGROUND = (Integer) value;
        } else if (type == TelmeLix.FRAME) {
            TelmeLix.CURRENT_FRAME_RESOURCE = (Integer) value;
        } else if (type == TelmeLix.STICKERS) {
            TelmeLix.CURRENT_STICKER = (String) value;
        } else if (type == TelmeLix.FONT) {
            TelmeLix.CURRENT_FONT = (String) value;
        } else if (type == TelmeLix.COLOR) {
            TelmeLix.CURRENT_TEXT_COLOR = (Integer) value;
        } else if (type == TelmeLix.DRAW_COLOR) {
            TelmeLix.CURRENT_DRAW_COLOR = (Integer) value;
        } else if (type == TelmeLix.OUTLINE) {
            TelmeLix.CURRENT_OUTLINE_COLOR = (Integer) value;
            // Position 0 is "none" and gets DEFAULT_OUTLINE_WIDTH; any color gets 3 dp in pixels,
            // e.g. 6.0 at density 2.0.
            TelmeLix.CURRENT_OUTLINE_WIDTH = position == 0 ? TelmeLix.DEFAULT_OUTLINE_WIDTH : 3 * getResources().getDisplayMetrics().density;
        } else if (type == TelmeLix.BRUSH || type == TelmeLix.SPLASH_DRAW) {
            TelmeLix.CURRENT_BRUSH_STROKE = (Integer) value;
        } else if (type == TelmeLix.ERASE || type == TelmeLix.SPLASH_ERASE) {
            TelmeLix.CURRENT_ERASE_STROKE = (Integer) value;
        } else if (type == TelmeLix.MIRROR_CHOSE) {
            TelmeLix.CURRENT_MIRROR = (Integer) value;
        } else if (type == TelmeLix.BLENDER_CHOSE) {
            TelmeLix.CURRENT_BLENDER = (String) value;
        } else if (type == TelmeLix.PIP_CHOSE) {
            TelmeLix.CURRENT_PIP = (Integer) value;
        }
        // Every branch ends here, including a type that matched none of them, so the caller is
        // always told the type and position.
        finishWith(position);
    }

    private void finishWith(int position) {
        Intent data = new Intent();
        data.putExtra("type", type);
        data.putExtra("position", position);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ChoiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return choices.size();
        }

        @Override
        public Object getItem(int position) {
            return choices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view can be cast safely, since the grid only gets back views that this
            // adapter made.
            TextView view = convertView == null ? new TextView(DialogActivity.this) : (TextView) convertView;
            // Each cell is 72 dp tall, e.g. 216 px at density 3.0.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (72 * getResources().getDisplayMetrics().density)));
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            Choice choice = choices.get(position);
            // A dark box behind the label keeps it readable over a white preview.
            SpannableString label = new SpannableString(choice.label);
            // The span covers the whole label; for an empty label it spans nothing and no box
            // shows.
            label.setSpan(new BackgroundColorSpan(0xA0000000), 0, label.length(), 0);
            view.setText(label);
            // Non-font cells have a null typeface, which puts a recycled view back to the default
            // font.
            view.setTypeface(choice.typeface);
            // Every branch sets a background, so a recycled view never keeps the previous cell's
            // swatch or picture.
            if (choice.color != null) {
                view.setBackgroundColor(choice.color);
            } else if (choice.tiled) {
                // The pattern bitmap is decoded again each time a cell is bound.
                BitmapDrawable pattern = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), choice.drawable));
                // REPEAT on both axes tiles the picture across the cell instead of stretching it.
                pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                view.setBackground(pattern);
            } else if (choice.drawable != 0) {
                view.setBackgroundResource(choice.drawable);
            } else {
                view.setBackgroundColor(Color.DKGRAY);
            }
            return view;
        }
    }
}
