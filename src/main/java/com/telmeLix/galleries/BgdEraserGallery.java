/*
 * Single-image gallery that sends the picked photo to EraseBackgroundActivity. It passes the
 * selection both through TelmeLix.allPaths and as a serialized list in the intent, and it clears
 * the selection each time the screen resumes.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class BgdEraserGallery extends NewMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only one image may be picked; the limit is assigned before super.onCreate runs.
		CURRENT_MAX_SELECT = 1;
		super.onCreate(savedInstanceState);
		findViewById(R.id.infoTextView).setVisibility(View.GONE);
		gridGallery.setPadding(0, 0, 0, 0);

	}

	@Override
	protected void jobDone() {
		TelmeLix.getInstance().mBgdEraserGallery = this;

		intent = new Intent(this, EraseBackgroundActivity.class);
		ArrayList<Uri> selected = gridGallery.getSelectedImages();
		TelmeLix.allPaths = selected;
		Bundle b = new Bundle();
		b.putSerializable("all_path", selected);
		intent.putExtra("extra", b);

		setResult(RESULT_OK, intent);

		if (isStartNewActivity()) {
			startActivity(intent);
		}
	}

	@Override
	public void itemDeselected(Object data) {
		// The cast throws ClassCastException for anything but a String.
		String temp = (String) data;
		super.itemDeselected(temp);
	}

	@Override
	public void onResume() {
		super.onResume();
		gridGallery.deselectAll();
	}
}
