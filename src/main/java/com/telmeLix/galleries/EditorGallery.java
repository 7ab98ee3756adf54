package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

/**
 * Gallery of free edit (up to TelmeLix.MAX_PHOTOS photos, OK button), blender (two photos, goes on
 * by itself once both are picked) and picture in picture (one photo); opens the matching editor.
 */
public class EditorGallery extends NewMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opened from the home screen, the tool sets how many photos are picked. An editor that
        // opens this gallery for a result ("startNewActivity" false) sets CURRENT_MAX_SELECT itself.
        if (getIntent().getBooleanExtra("startNewActivity", true)) {
            Constants constants = Constants.getInstance(getApplicationContext());
            // The tool chosen comes from Constants. The same check picks the editor in jobDone.
            if (constants.isBlender()) {
                CURRENT_MAX_SELECT = 2;
            } else if (constants.isPip()) {
                CURRENT_MAX_SELECT = 1;
            } else {
                CURRENT_MAX_SELECT = TelmeLix.MAX_PHOTOS;
            }
        }
        super.onCreate(savedInstanceState);
        if (Constants.getInstance(getApplicationContext()).isBlender()) {
            ((TextView) findViewById(R.id.infoTextView)).setText(R.string.gallery_info_blender);
        }
    }

    @Override
    public void itemSelected(Object item) {
        super.itemSelected(item);
        // Blender has no OK button: it goes on once every photo is picked.
        if (Constants.getInstance(getApplicationContext()).isBlender() && !alreadySelected
                && gridGallery.getSelectedImages().size() == CURRENT_MAX_SELECT) {
            alreadySelected = true;
            jobDone();
        }
    }

    @Override
    protected void jobDone() {
        Constants constants = Constants.getInstance(getApplicationContext());
        // The intent is set before super.jobDone, which goes on with it. Blender and picture in
        // picture are checked before the free editor.
        if (constants.isBlender()) {
            intent = new Intent(this, BlenderEditorActivity.class);
        } else if (constants.isPip()) {
            intent = new Intent(this, PipEditorActivity.class);
        } else {
            intent = new Intent(this, EditorActivity.class);
        }
        super.jobDone();
    }
}
