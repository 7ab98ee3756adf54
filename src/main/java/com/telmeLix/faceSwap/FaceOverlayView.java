/*
 * Shows a photo scaled to fit the view and hands each face found in it to a FaceArea as a
 * selectable marker. setBitmap runs a Play Services vision face detector on the bitmap, keeps the
 * resulting faces, logs their attributes and requests a redraw. onDraw then draws the bitmap from
 * the top-left corner and passes the same scale to drawFaceBox. drawFaceBox adds the markers to
 * faceArea and dims or shows the host activity's next control depending on the face count.
 * setFaceArea must be called before the first draw that has faces, and the view's context must be
 * a SelectFacesActivity.
 */
package com.telmeLix.faceSwap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.Landmark;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.components.FaceArea;

public class FaceOverlayView extends View {
	private Bitmap mBitmap;
	private SparseArray<Face> mFaces;
	Context mContext;
	FaceArea faceArea;
	boolean firstIn = false;
	boolean markersPending = true;

	/**
	 * Every constructor ends in the three-argument one, so the extra mContext assignments store
	 * the same context again.
	 */
	public FaceOverlayView(Context context) {
		this(context, null);
		this.mContext = context;

	}

	public FaceOverlayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.mContext = context;
	}

	public FaceOverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	/**
	 * Detection runs synchronously on the calling thread, so a large bitmap holds that thread
	 * until the faces are found.
	 */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		// create a face detector

		FaceDetector detector = new FaceDetector.Builder(getContext()).setTrackingEnabled(true).setLandmarkType(FaceDetector.ALL_LANDMARKS)
				.setMode(FaceDetector.ACCURATE_MODE).build();
		// When the detector is not operational, mFaces keeps its previous value. That value is
		// null before the first successful detection, and onDraw then draws nothing.
		if (detector.isOperational()) {
			// create a frame from the bitmap and run face detection on the
			// frame

			Frame frame = new Frame.Builder().setBitmap(bitmap).build();
			mFaces = detector.detect(frame);
		}
		// The detector is released once the single frame has been processed, or at once when it
		// is not operational, so every call builds a new detector.
		detector.release();
		logFaceData();
		invalidate();
	}

	public void setFaceArea(FaceArea fA) {
		faceArea = fA;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if ((mBitmap != null) && (mFaces != null)) {
			double scale = drawBitmap(canvas);
			drawFaceBox(canvas, scale);
		}
	}

	/**
	 * Scales uniformly so the whole bitmap fits. For a 1080x1920 canvas and a 2000x1500 bitmap,
	 * scale is min(0.54, 1.28) = 0.54, and the image fills 1080x810 at the top left, leaving the
	 * rest of the canvas undrawn.
	 */
	public double drawBitmap(Canvas canvas) {
		double viewWidth = canvas.getWidth();
		double viewHeight = canvas.getHeight();
		double imageWidth = mBitmap.getWidth();
		double imageHeight = mBitmap.getHeight();
		double scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

		Rect destBounds = new Rect(0, 0, (int) (imageWidth * scale), (int) (imageHeight * scale));

		canvas.drawBitmap(mBitmap, null, destBounds, null);

		return scale;
	}

	/**
	 * Uses the same fit and scale as the one-argument version, but draws with the given paint.
	 */
	public double drawBitmap(Canvas canvas, Paint paint) {
		double viewWidth = canvas.getWidth();
		double viewHeight = canvas.getHeight();
		double imageWidth = mBitmap.getWidth();
		double imageHeight = mBitmap.getHeight();
		double scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);

		Rect destBounds = new Rect(0, 0, (int) (imageWidth * scale), (int) (imageHeight * scale));

		canvas.drawBitmap(mBitmap, null, destBounds, paint);

		return scale;
	}

	// Adds a selectable face marker for every detected face (only on the first draw)
	private void drawFaceBox(Canvas canvas, double scale) {
		float rX;
		float rY;
		float right;
		float bottom;

		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		// Because markersPending is cleared once and never set again here, markers are added only on the
		// first draw. Redraws do not add duplicates, and faces from a later setBitmap are not
		// added either.
		if (markersPending) {
			for (int i = 0; i < mFaces.size(); i++) {
				Face face = mFaces.valueAt(i);

				rX = face.getPosition().x;
				rY = face.getPosition().y;
				right = rX + face.getWidth();
				bottom = rY + face.getHeight();

				// The drawable id is looked up by name at run time; getIdentifier returns 0 when
				// no such drawable exists.
				int faceSelectId = getResources().getIdentifier("face_select", "drawable", getContext().getPackageName());
				// Face coordinates are in bitmap pixels, so the drawing scale is passed along with
				// each face.
				faceArea.addImage(faceSelectId, (float) scale, face);

			}
			// Two or more faces make the next control fully opaque (255); fewer leave it at half
			// alpha (127). The cast fails if the context is not a SelectFacesActivity.
			if(mFaces.size()>=2){
				((SelectFacesActivity)mContext).next.setAlpha(255);
			}else{
				((SelectFacesActivity)mContext).next.setAlpha(127);
			}
			markersPending=false;
		}
	}

	private void drawFaceLandmarks(Canvas canvas, double scale) {
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);

		for (int i = 0; i < mFaces.size(); i++) {
			Face face = mFaces.valueAt(i);

			for (Landmark landmark : face.getLandmarks()) {
				int cx = (int) (landmark.getPosition().x * scale);
				int cy = (int) (landmark.getPosition().y * scale);
				canvas.drawCircle(cx, cy, 10, paint);
			}

		}
	}

	/**
	 * With no detection result (mFaces null), the loop is skipped and nothing is logged.
	 */
	private void logFaceData() {
		float smilingProbability;
		float leftEyeOpenProbability;
		float rightEyeOpenProbability;
		float eulerY;
		float eulerZ;
		if (mFaces != null)

		for (int i = 0; i < mFaces.size(); i++) {

			Face face = mFaces.valueAt(i);
			smilingProbability = face.getIsSmilingProbability();
			leftEyeOpenProbability = face.getIsLeftEyeOpenProbability();
			rightEyeOpenProbability = face.getIsRightEyeOpenProbability();
			eulerY = face.getEulerY();
			eulerZ = face.getEulerZ();

			Log.e("Tuts+ Face Detection", "Smiling: " + smilingProbability);
			Log.e("Tuts+ Face Detection", "Left eye open: " + leftEyeOpenProbability);
			Log.e("Tuts+ Face Detection", "Right eye open: " + rightEyeOpenProbability);
			Log.e("Tuts+ Face Detection", "Euler Y: " + eulerY);
			Log.e("Tuts+ Face Detection", "Euler Z: " + eulerZ);
		}
	}
}
