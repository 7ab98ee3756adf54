/*
 * Gallery for choosing the eraser editor's background: a photo, or one of three custom tiles for
 * no background, a colour or a pattern. Each choice writes a code to
 * EraserController.CURRENT_BGD_SELECTED (photo 3, clear 2, colour 0, pattern 1), and colour and
 * pattern first go through DialogActivity. When EraserController.CLICKED_ON_EDIT is set, the
 * screen returns RESULT_OK to its caller instead of opening EraserEditorActivity. It finishes
 * after any completed choice.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.telmeLix.DialogActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

import java.util.ArrayList;

public class NewGalleryEraserActivity extends NewMainActivity implements ThumbPhotoAdapter.ICustomComponentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (findViewById(R.id.infoTextView) != null) {
			findViewById(R.id.infoTextView).setVisibility(View.GONE);
		}

		ArrayList<Object> list = new ArrayList<>();
		// Added in the same order as cases 0, 1 and 2 of onCustomComponentClicked.
		list.add(getResources().getIdentifier("no_bgd", "drawable", getPackageName()));
		list.add(getResources().getIdentifier("color_bgd", "drawable", getPackageName()));
		list.add(getResources().getIdentifier("patterns_bgd", "drawable", getPackageName()));
		gridGallery.insertCustomElements(list);
		gridGallery.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void jobDone() {
		TelmeLix.getInstance().mNewGalleryEraserActivity = this;

		intent = new Intent(this, EraserEditorActivity.class);
		ArrayList<Uri> selected = gridGallery.getSelectedImages();

		TelmeLix.allPaths = selected;
		EraserController.CURRENT_BGD_SELECTED = 3;

		Bundle b = new Bundle();
		b.putSerializable("all_path", selected);
		intent.putExtra("extra", b);

		setResult(RESULT_OK, intent);
		if (!EraserController.CLICKED_ON_EDIT) {
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onCustomComponentClicked(int position) {
		switch (position) {
		case 0:
			// Clear
			EraserController.CURRENT_BGD_SELECTED = 2;
			TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;

			if (!EraserController.CLICKED_ON_EDIT) {
				startActivity(new Intent(this, EraserEditorActivity.class));
			} else {
				setResult(RESULT_OK);
			}
			finish();
			break;
		case 1:
			// Color
			EraserController.CURRENT_BGD_SELECTED = 0;
			openDialog();
			break;

		case 2:
			// Pattern
			EraserController.CURRENT_BGD_SELECTED = 1;
			openDialog();
			break;
		}
	}

	/**
	 * Request code 123 ties the dialog's result to the check in onActivityResult.
	 */
	private void openDialog() {
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("type", TelmeLix.COLLAGE_BACKGROUND);
		startActivityForResult(intent, 123);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed dialog leaves this screen open, with the background code already
		// changed.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			if (!EraserController.CLICKED_ON_EDIT) {
				startActivity(new Intent(this, EraserEditorActivity.class));
			} else {
				setResult(RESULT_OK);
			}
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any earlier pick whenever the screen comes back to the front.
		gridGallery.deselectAll();
	}

}
