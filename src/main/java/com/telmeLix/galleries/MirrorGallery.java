/*
 * Lets the user pick one photo for the mirror tool: onCreate sets the one-photo limit before the
 * base gallery's setup, and jobDone points the intent at MirrorEditorActivity before handing over
 * to the base class.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;

import com.telmeLix.MirrorEditorActivity;

/**
 * Gallery of the mirror tool: one photo, opened in MirrorEditorActivity.
 */
public class MirrorGallery extends NewMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CURRENT_MAX_SELECT = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void jobDone() {
        intent = new Intent(this, MirrorEditorActivity.class);
        super.jobDone();
    }
}
