/*
 * Lets the user fill the slots of the current collage template with gallery photos. On the first
 * window focus, the template mask is scanned for transparent regions. Each region large enough
 * becomes a slot with its own flood-fill bitmap, and the slot count becomes the selection limit.
 * Picking a photo places it, clipped to the slot's shape, into the first empty slot, while
 * deselecting a photo or tapping a slot indicator restores the empty template. selectedPaths,
 * placedUris, isSelected and bitmaps are parallel lists indexed by slot, and jobDone hands
 * selectedPaths to CollageEditorActivity.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.model.Photo;
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.IndicatorAdapter;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.collage.CollageHelper;
import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.util.ArrayList;

public class NewCollageGallery extends NewMainActivity implements IndicatorAdapter.IndicatorInterface {

	/**
	 * Empty slot templates, one per slot, index-aligned with selectedPaths, placedUris and
	 * isSelected. The list is static, so it is shared across instances.
	 */
	public static ArrayList<Bitmap> bitmaps;
	private RecyclerView indicatorsListView;
	IndicatorAdapter mIndicatorAdapter;
	boolean firstIn = true;

	Bitmap selectedImageBitmap;

	public ArrayList<Uri> selectedPaths;
	public ArrayList<Uri> placedUris;

	Bitmap mask = null;
	Bitmap flood = null;

	public Point seed;

	int[] fillBuffer;
	FloodFillThread mFloodFillThread;

	ArrayList<Boolean> isSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		contentView = R.layout.activity_new_collage_gallery;
		super.onCreate(savedInstanceState);
		indicatorsListView = findViewById(R.id.indicatorsListView);
		indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

		findViewById(R.id.infoTextView).setVisibility(View.GONE);

		selectedPaths = new ArrayList<Uri>();
		placedUris = new ArrayList<Uri>();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once per activity instance, after the window first gains focus rather than in
		// onCreate.
		if (firstIn) {
			firstIn = false;
			populateIndicator();
		}
	}

	private void populateIndicator() {
		indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
		// The mask is decoded with sampling toward 400x400. Its actual decoded size sets the
		// coordinate space for all slot bitmaps and for scaling picked photos.
		mask = Resources.decodeSampledBitmapFromResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE, 400, 400);
		if (mask == null) {
			return;
		}
		bitmaps = new ArrayList<Bitmap>();
		isSelected = new ArrayList<Boolean>();
		// preparing indicator
		p = new Paint();
		p.setAntiAlias(false);
		p.setFilterBitmap(true);
		p.setDither(false);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		
		CollageHelper.maskWidth = mask.getWidth();
		CollageHelper.maskHeight = mask.getHeight();
		// The mask pixels are copied into shared CollageHelper arrays, which are read through
		// isTransparent and the flood fill.
		CollageHelper.pixels = new int[mask.getWidth() * mask.getHeight()];
		mask.getPixels(CollageHelper.pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());

		CollageHelper.pixelsChecked = new boolean[CollageHelper.pixels.length];
		for (int i = 0; i < CollageHelper.pixelsChecked.length; i++) {
			CollageHelper.pixelsChecked[i] = false;
		}
		// The scan is row-major: pixel (x, y) sits at index y * width + x, so on a 400-wide mask
		// (10, 2) is index 810. Opaque pixels are only marked checked, and a transparent pixel
		// starts a new fill only while its entry is still unchecked.
		for (int y = 0; y < mask.getHeight(); y++) {
			for (int x = 0; x < mask.getWidth(); x++) {
				if (isTransparent(y * mask.getWidth() + x)) {
					if (!CollageHelper.pixelsChecked[y * mask.getWidth() + x]) {

						// Each region gets a fresh bitmap and buffer, so flood ends up referencing
						// the last one created.
						flood = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);

						seed = new Point(x, y);
						fillBuffer = new int[mask.getWidth() * mask.getHeight()];
						mFloodFillThread = new FloodFillThread(null, null, flood, seed, Color.BLACK, Color.RED, fillBuffer, true);
					
						// Regions whose pixelCount is 10 or less are skipped as too small to be
						// a slot. These small regions add no slot.
						if (mFloodFillThread.pixelCount <= 10) {
							continue;
						}
						selectedPaths.add(null);
						placedUris.add(null);
						bitmaps.add(flood);
						isSelected.add(false);
					}
				} else {
					CollageHelper.pixelsChecked[y * mask.getWidth() + x] = true;
				}
			}
		}
		// Example: a mask with holes of 5000, 3000 and 8 pixels yields two slots and a selection
		// limit of 2.
		CURRENT_MAX_SELECT = selectedPaths.size();
		gridGallery.setMaxSelected(CURRENT_MAX_SELECT);
		mIndicatorAdapter = new IndicatorAdapter(this, bitmaps);
		mIndicatorAdapter.setListener(this);
		indicatorsListView.setAdapter(mIndicatorAdapter);
		// The shared pixel buffers are dropped once the slots are built, so that isTransparent must
		// not be called after this point.
		CollageHelper.pixels = null;
		CollageHelper.pixelsChecked = null;
		// A photo shared into the app is preselected only after the slots exist.
		if (pathFromShare != null && !pathFromShare.equals("")) {
			gridGallery.select(pathFromShare);
		}
		indicatorsListView.setBackgroundColor(Color.parseColor("#7f000000"));
	}

	/**
	 * Reads the alpha byte of an ARGB pixel. 0x00FFFFFF gives alpha 0 and counts as transparent,
	 * while 0x80FFFFFF gives 0x80 and does not. Valid only while CollageHelper.pixels is set
	 * during populateIndicator.
	 */
	protected boolean isTransparent(int pos) {

		int colour = CollageHelper.pixels[pos];
		int a = (colour >>> 24) & 0xff;
		if (a == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void jobDone() {
		intent = new Intent(this, CollageEditorActivity.class);
		TelmeLix.getInstance().mNewCollageGallery = this;
		// Copied so that later slot changes do not alter the list handed on; entries for empty
		// slots are null.
		ArrayList<Uri> selected = new ArrayList<>(selectedPaths);
		TelmeLix.allPaths = selected;
		Bundle b = new Bundle();
		b.putSerializable("all_path", selected);
		if (intent != null) {
			intent.putExtra("extra", b);
			setResult(RESULT_OK, intent);
			if (isStartNewActivity()) {
				startActivity(intent);
			}
		}

	}

	@Override
	public void itemSelected(Object data) {
		if (data instanceof Photo) {
			select(((Photo) data).getUri());
		}
	}

	Paint p;

	/**
	 * Fills the first slot whose isSelected is false; when every slot is taken, the loop ends
	 * without placing the photo. Does nothing before populateIndicator has built the slots.
	 */
	private void select(Uri data) {

		if (bitmaps == null) {
			return;
		}
		for (int i = 0; i < bitmaps.size(); i++) {

			if (isSelected.get(i)) {
				continue;
			} else {
			
				try {
					// The photo is read and scaled to the mask size only after a free slot is
					// found, so nothing is loaded when all slots are full.
					selectedImageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data);
					selectedImageBitmap = Resources.scaleToFit(selectedImageBitmap, CollageHelper.maskWidth, CollageHelper.maskHeight);

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (bitmaps.get(i) == null || bitmaps.get(i).isRecycled()) {
					Log.i("RECYCLE", "onCollageClick");
					return;
				}
				// A mutable copy is drawn on, so the template bitmap in bitmaps itself is not
				// modified.
				Bitmap newBmp = bitmaps.get(i).copy(bitmaps.get(i).getConfig(), true);
				Canvas canvas = new Canvas(newBmp);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(false);
				// SRC_IN keeps the photo only where the slot bitmap already has opaque pixels, so
				// the photo takes the shape of the region.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				if ((selectedImageBitmap == null) || selectedImageBitmap.isRecycled()) {
					Log.i("RECYCLE", "onCollageClick drawBitmap");
					// A photo that could not be read fills no slot, so it does not stay picked.
					gridGallery.deselect(data);
					Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
					return;
				} else {
					canvas.drawBitmap(selectedImageBitmap.copy(selectedImageBitmap.getConfig(), true), new Matrix(), paint);
					mIndicatorAdapter.bitmaps.set(i, newBmp);
					if ((selectedImageBitmap != null) && (!selectedImageBitmap.isRecycled())) {
						// The loaded photo can be recycled here because the canvas drew from a
						// separate copy of it.
						selectedImageBitmap.recycle();
						selectedImageBitmap = null;
					}
					isSelected.set(i, true);
					selectedPaths.set(i, data);
					mIndicatorAdapter.notifyItemChanged(i);
					indicatorsListView.smoothScrollToPosition(i);

					// The OK button appears only when no slot has a null path.
					boolean allSelected = true;
					for (int j = 0; j < bitmaps.size(); j++) {
						if (selectedPaths.get(j) == null) {
							allSelected = false;
							break;
						}
					}
					if (allSelected) {
						btnGalleryOk.setVisibility(View.VISIBLE);

					}
					placedUris.set(i, data);
					break;
				}
			}
		}

	}

	/**
	 * Restores the empty template for the slot holding data and hides OK, since at least that slot
	 * is now empty.
	 */
	private void deselect(Uri data) {
		btnGalleryOk.setVisibility(View.GONE);
		if (data != null) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (selectedPaths.get(i) != null && data == selectedPaths.get(i)) {
					mIndicatorAdapter.bitmaps.set(i, bitmaps.get(i));
					mIndicatorAdapter.notifyItemChanged(i);
					selectedPaths.set(i, null);
					isSelected.set(i, false);
					btnGalleryOk.setVisibility(View.GONE);
					break;
				}
			}

		}
	}

	@Override
	public void itemDeselected(Object data) {
		super.itemDeselected(data);
		if (data instanceof Photo) {
			deselect(((Photo) data).getUri());
		}
	}

	@Override
	public void onIndicatorItemClick(int pos) {
		// placedUris is read before it is cleared, so the grid deselects the photo that was in
		// this slot.
		selectedPaths.set(pos, null);
		Uri uri = placedUris.get(pos);
		if (uri != null) {
			gridGallery.deselect(uri);
		}
		isSelected.set(pos, false);
		placedUris.set(pos, null);

		// Restoring the template is guarded by the adapter list's size, so an index outside it
		// leaves the indicator as it was.
		if ((mIndicatorAdapter != null) && (mIndicatorAdapter.bitmaps != null) && pos < mIndicatorAdapter.bitmaps.size()) {
			mIndicatorAdapter.bitmaps.set(pos, bitmaps.get(pos));
			mIndicatorAdapter.notifyItemChanged(pos);
		}
		selectedPaths.set(pos, null);
		btnGalleryOk.setVisibility(View.GONE);
		isSelected.set(pos, false);
	}

	@Override
	public void stopSelf() {
		// memoryClean makes this run once; later calls return without touching the already
		// recycled bitmaps.
		if (!memoryClean) {

			if (bitmaps != null) {
				for (int i = 0; i < bitmaps.size(); i++) {
					if ((bitmaps.get(i) != null) && (!bitmaps.get(i).isRecycled())) {
						bitmaps.get(i).recycle();
						bitmaps.set(i, null);
					}
				}
				bitmaps.clear();
				bitmaps = new ArrayList<Bitmap>();
			}
			if ((mIndicatorAdapter != null) && (mIndicatorAdapter.bitmaps != null)) {
				for (int i = 0; i < mIndicatorAdapter.bitmaps.size(); i++) {
					if ((mIndicatorAdapter.bitmaps.get(i) != null) && (!mIndicatorAdapter.bitmaps.get(i).isRecycled())) {
						mIndicatorAdapter.bitmaps.get(i).recycle();
						mIndicatorAdapter.bitmaps.set(i, null);
					}
				}
				mIndicatorAdapter.bitmaps.clear();
				mIndicatorAdapter.bitmaps = new ArrayList<Bitmap>();
			}
			if ((selectedImageBitmap != null) && (!selectedImageBitmap.isRecycled())) {
				selectedImageBitmap.recycle();
				selectedImageBitmap = null;
			}
			if (flood != null) {
				flood.recycle();
			}
			flood = null;

			if (mask != null) {
				mask.recycle();
			}
			mask = null;
			memoryClean = true;
		}
	}
}
