package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;

import com.telmeLix.SelectFacesActivity;

/**
 * Gallery of the face swap tool: one photo, whose faces are marked in SelectFacesActivity.
 */
public class FaceSwapGallery extends NewMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the gallery starts with a limit of one photo.
        CURRENT_MAX_SELECT = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void jobDone() {
        // The intent is set before super.jobDone, which goes on with it.
        intent = new Intent(this, SelectFacesActivity.class);
        super.jobDone();
    }
}
