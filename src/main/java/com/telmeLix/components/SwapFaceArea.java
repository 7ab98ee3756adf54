/*
 * Keeps a stack of face images over a FaceOverlayView and lets the user pick, drag, scale and
 * rotate each one by touch. Touch events go to a gesture detector for double taps, then through
 * onTouchEvent, which sets scaleByX and isRotate, then to MultiTouchControllerForFace, which calls
 * back getDraggableObjectAtPoint, selectObject, getPositionAndScale and setPositionAndScale. Each
 * Img keeps its accepted centre, scale, angle and bounds, plus last* values from the latest
 * request; setPos clamps scale and refuses moves that leave too little of the face in view. List
 * order is draw order: the last entry draws on top, is hit-tested first, and selecting moves an
 * image there. getBitmapMaskForImg and cropOnlyFace turn a placement into an oval mask and an
 * upright cropped face.
 */
package com.telmeLix.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.gms.vision.face.Face;
import com.telmeLix.R;
import com.telmeLix.SwapFacesActivity;
import com.telmeLix.faceSwap.FaceOverlayView;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchControllerForFace;
import com.telmeLix.helpers.faceSwap.FaceProperties;
import com.telmeLix.helpers.faceSwap.FaceSwap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the canvas for MultiTouchControllerForFace, with Img as the draggable object type, and
 * as its own gesture listener so double taps can be caught beside the pinch handling.
 */
public class SwapFaceArea extends FaceOverlayView implements MultiTouchControllerForFace.MultiTouchObjectCanvas<SwapFaceArea.Img>, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * Bit flags tested against UIMode in getPositionAndScale; UIMode starts at UI_MODE_ROTATE and
     * trackballClicked cycles it through 0, 1 and 2.
     */
    private static final int UI_MODE_ANISOTROPIC_SCALE = 2;
    private static final int UI_MODE_ROTATE = 1;
    /**
     * Static, so shared by every instance; setScale overwrites it with a tenth of the screen width
     * minus 10, using integer division, e.g. 1080 pixels gives 98.
     */
    private static float screenMargin = 150;
    /**
     * Static and shared; selectObject and selectLastImage set it, nothingSelected clears it.
     */
    public static boolean isImageSelected;
    /**
     * Static and shared; load() sets it, load(Uri) then reuses the Img's last* placement, and only
     * the one-argument constructor resets it.
     */
    public static boolean lookAtLastValues;

    /**
     * Read by load(Uri), which centres a new image at half of these values.
     */
    static float imageHeight;
    static float imageWidth;
    /**
     * Order matters: onDraw paints from first to last, so the last entry is on top, and
     * getDraggableObjectAtPoint searches from the end so the topmost image wins.
     */
    public ArrayList<Img> images = new ArrayList<>();
    /**
     * -1 means no selection; otherwise it is matched against Img.id by getSelectedImage.
     */
    public int currentImageId = -1;
    /**
     * Every addImage increments it before use, so the first id is 1; the shown code only
     * increments it, so ids of removed images are not handed out again.
     */
    public int nextImageID = 0;
    public Paint bitmapPaint;
    /**
     * Chosen when the second finger goes down; setPos then updates only the X scale when true and
     * only the Y scale when false.
     */
    boolean scaleByX;
    public Paint paint;
    public Path path;
    public float centerContainerWidth;
    public float centerContainerHeight;
    public Img frame;
    SwapFacesActivity editorActivity;
    public String CURRENT_BACKGROUND = "";
    Context context;
    Canvas canvas;
    Bitmap maskBitmap;
    Bitmap croppedBitmap;
    Bitmap rotatedBitmap;
    boolean isRotate = false;
    /**
     * Zoom state sent to the listener by doubleTapped; isZoomed and the double-tap point also
     * change how getDraggableObjectAtPoint maps touches.
     */
    public float scaleByDoubleTap = 1.0f;
    public boolean isZoomed = false;
    float doubleTapX;
    float doubleTapY;
    OnSelectInterface listener;
    /**
     * True between gestures; once a hit test finds an image it becomes false and later calls
     * return the selected image, until a one-pointer ACTION_UP sets it again.
     */
    boolean getNewImg = true;
    /**
     * Angle in degrees between the first two pointers when the second one went down; ACTION_MOVE
     * measures the turn against it.
     */
    float startAngle = 0;
    private MultiTouchControllerForFace<Img> multiTouchController = new MultiTouchControllerForFace<>(this);
    private MultiTouchControllerForFace.PointInfo currTouchPoint = new MultiTouchControllerForFace.PointInfo();
    private int UIMode = UI_MODE_ROTATE;
    private Paint linePaintTouchPointCircle = new Paint();
    /**
     * Density-based multiplier from setScale that sizes the bitmaps decoded in Img.load and
     * load(Uri).
     */
    float scale = 0;
    private GestureDetectorCompat mDetector;

    /**
     * The one- and two-argument constructors chain down to this one and then repeat parts of its
     * setup; context has to be stored before setScale, which reads its resources.
     */
    public SwapFaceArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setScale();
        frame = null;
        path = new Path();
        paint = new Paint();
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
    }


    public void setEditorActivity(SwapFacesActivity activity) {
        editorActivity = activity;
    }

    /**
     * Unlike the other constructors, this one also clears the shared lookAtLastValues flag.
     */
    public SwapFaceArea(Context context) {
        this(context, null);
        this.context = context;
        frame = null;
        lookAtLastValues = false;
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
    }

    public void setListener(OnSelectInterface lis) {
        listener = lis;
    }

    /**
     * Estimates the diagonal in inches from the pixel size and densityDpi to pick the multiplier.
     * Example: 1080x1920 at 480 dpi gives about 4.6 inches, so scale equals density; 1600x2560 at
     * 320 dpi gives about 9.4 inches, so scale is twice density.
     */
    public void setScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
        scale = dm.density;
        if (screenInches > 9) scale = dm.density * 2;
        else if (screenInches > 6) scale = dm.density * 1.5f;

        screenMargin = dm.widthPixels / 10 - 10;
    }

    public SwapFaceArea(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        setScale();
        frame = null;
        path = new Path();
        paint = new Paint();
        mDetector = new GestureDetectorCompat(context, this);
        mDetector.setOnDoubleTapListener(this);
    }

    public void setCenterContainerWidth(float containerWidth) {
        centerContainerWidth = containerWidth;
    }

    public void setCenterContainerHeight(float containerHeight) {
        centerContainerHeight = containerHeight;
    }

    public void init(ArrayList<String> paths, int[] indexes) {
        new InitTask(paths, indexes).execute((Void) null);
    }

    public int getNumOfImages() {
        return images.size();
    }

    public boolean noImages() {
        return images.size() == 0;
    }

    public void loadImages(int[] mScaleFactors) {
    }

    public Img getImage(int idx) {
        return images.get(idx);
    }

    /**
     * Returns the replaced image without unloading it, so the caller becomes responsible for
     * freeing its bitmaps.
     */
    public Img changeImageAt(int idx, Img newImg) {
        Img result = images.get(idx);
        images.set(idx, newImg);
        return result;
    }

    /**
     * Frees the bitmaps but keeps the entries in the list; their drawables are null, so draw skips
     * them and only logs.
     */
    public void unloadImages() {
        int n = images.size();
        for (int i = 0; i < n; i++) {
            Img im = images.get(i);
            im.unload();
        }
    }

    /**
     * The overlay from the superclass is drawn first, then the images in list order, so later
     * images cover earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int n = images.size();

        for (int i = 0; i < n; i++) {
            Img im = images.get(i);
            im.draw(canvas);
        }
    }

    /**
     * Cycles 1, 2, 0, 1 and so on; the new mode takes effect at the next getPositionAndScale call.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }

    /**
     * Returns null when no image contains the touch, and while getNewImg is false returns the
     * selected image without a new hit test, so a drag stays on one image.
     */
    public Img getDraggableObjectAtPoint(MultiTouchControllerForFace.PointInfo touchPoint) {
        Img im;
        float x;
        float y;
        int n = this.images.size();
        if (getNewImg) {
            if (isZoomed) {
                // While zoomed, maps a view touch as if the view shows a half-size window centred
                // on the double-tap point. Example: view 1000x800, tap point (600,400), touch
                // (500,400) gives x = 350 + 250 = 600 and y = 200 + 200 = 400.
                x = (doubleTapX - getWidth() / 4) + touchPoint.getX() / 2;
                y = (doubleTapY - getHeight() / 4) + touchPoint.getY() / 2;
            } else {
                x = touchPoint.getX();
                y = touchPoint.getY();
            }
            for (int i = n - 1; i >= 0; i--) {
                im = this.images.get(i);
                if (im.containsPoint(x, y)) {
                    getNewImg = false;
                    return im;
                }
            }
        } else return getSelectedImage();
        return null;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }

    /**
     * Linear search by id; returns null when the id is -1 or that image is no longer in the list.
     */
    public Img getSelectedImage() {
        for (Img im : images) {
            if (im.id == currentImageId) {
                return im;
            }
        }
        return null;
    }

    /**
     * A null object only records the touch point and redraws; the current selection stays as it
     * was.
     */
    public void selectObject(Img obj, MultiTouchControllerForFace.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        if (obj != null) {
            currentImageId = obj.id;
            if (listener != null) {
                listener.onSelectImage(this.currentImageId);
            }
            // Moving the object to the end makes it draw on top and win the next hit test.
            images.remove(obj);
            images.add(obj);
            isImageSelected = true;
        }
        invalidate();
    }

    /**
     * The gesture detector sees every event first but its result is ignored; the return value
     * comes from the multi-touch controller.
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.mDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:

                if (event.getPointerCount() < 2) break;

                // Recorded at the second finger so later moves can be compared with the angle the
                // gesture began at.
                startAngle = rotation(event);
                float x1 = event.getX(0);
                float y1 = event.getY(0);

                float x2 = event.getX(1);
                float y2 = event.getY(1);

                if (getSelectedImage() != null) {
                    // The constant is cos 45 degrees and lastAngle is in radians. Within 45
                    // degrees of level the image's X axis runs roughly across the screen, so a
                    // wide finger spread means X; beyond that the axes swap. Example: fingers at
                    // (100,500) and (400,520) on an unrotated face give scaleByX true.
                    if (Math.abs(Math.cos(getSelectedImage().lastAngle)) >= 0.7071059942245483) {
                        scaleByX = Math.abs(x1 - x2) > Math.abs(y1 - y2);
                        Log.i("FaceArea", scaleByX ? "scale po X" : "scale po Y");
                    } else {
                        scaleByX = Math.abs(x1 - x2) < Math.abs(y1 - y2);
                        Log.i("FaceArea", scaleByX ? "scale po X" : "scale po Y");
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() < 2) break;

                float angle = rotation(event);

                if (getSelectedImage() != null) {
                    // A turn of more than 30 degrees between the fingers counts as rotation, and
                    // setPos then freezes both scale axes so rotating does not also stretch the
                    // face.
                    // The difference is taken the short way round, so crossing +-180 is no turn.
                    isRotate = Math.abs(((angle - startAngle) % 360 + 540) % 360 - 180) > 30;
                }

                break;

            case MotionEvent.ACTION_UP:

                // Clearing getNewImg here makes the next gesture hit-test afresh instead of
                // keeping the last image.
                if (event.getPointerCount() == 1) {


                    getNewImg = true;
                }
                break;
        }

        return multiTouchController.onTouchEvent(event);
    }

    /**
     * Degrees in (-180, 180] of the vector from pointer 1 to pointer 0; it needs two pointers,
     * which both callers check first.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public Img getLastImage() {
        if (images.size() > 0) {
            return images.get(images.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Unloads before removing so the bitmaps are recycled; currentImageId is left as it was.
     */
    public void removeLastImage() {
        if (images.size() > 0) {
            images.get(images.size() - 1).unload();
            images.remove(images.size() - 1);
            invalidate();
        }
    }

    /**
     * Re-adding the last image keeps the same order, matching selectObject; unlike selectObject it
     * does not request a redraw.
     */
    public void selectLastImage() {
        if (images.size() > 0) {
            Img image = images.get(images.size() - 1);
            currentImageId = image.id;
            if (listener != null) {
                listener.onSelectImage(this.currentImageId);
            }
            images.remove(image);
            images.add(image);
            isImageSelected = true;
        }
    }

    /**
     * The listener receives -1 as the id for no selection.
     */
    public void nothingSelected() {
        currentImageId = -1;
        if (listener != null) {
            listener.onSelectImage(this.currentImageId);
        }
        isImageSelected = false;
        invalidate();
    }

    /**
     * Walks from the end so each removal by index leaves the indexes still to visit unchanged.
     */
    public void removeAllImages() {
        for (int i = images.size() - 1; i >= 0; i--) {
            images.get(i).unload();
            images.remove(i);
            invalidate();
        }
    }

    /**
     * Matches by identity, not by id; it neither redraws nor clears the selection.
     */
    public void removeImage(Img image) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i) == image) {
                images.get(i).unload();
                images.remove(i);
                return;
            }
        }
    }

    /**
     * The uniform scale handed to the controller is the mean of both axes, e.g. 1.2 and 0.8 give
     * 1.0.
     */
    public void getPositionAndScale(Img obj, MultiTouchControllerForFace.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
                (obj.getScaleX() + obj.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, obj.getScaleX(),
                obj.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
    }

    /**
     * Redraws only when setPos accepts; a false return tells the controller the new placement was
     * refused.
     */
    public boolean setPositionAndScale(Img img, MultiTouchControllerForFace.PositionAndScale newImgPosAndScale, MultiTouchControllerForFace.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }

    /**
     * Only onDoubleTap acts among the detector callbacks; the rest return false or do nothing,
     * leaving drags and pinches to onTouchEvent and the multi-touch controller.
     */
    @Override
    public boolean onDown(MotionEvent event) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                           float velocityY) {

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        doubleTapped();
        return false;
    }

    /**
     * Toggles zoom and always reports to the listener, which must be set. When nothing is selected
     * the previous zoom values are sent again, though isZoomed still flips.
     */
    public void doubleTapped() {
        if (currentImageId != -1) {

            if (!isZoomed && getSelectedImage() != null) {
                doubleTapX = getSelectedImage().centerX;
                doubleTapY = getSelectedImage().centerY;

                // Fits the displayed image into 90 percent of the view on the tighter axis.
                // Example: view 1080x1500, image 200x200 at scale 1.5 shows 300 pixels, giving
                // min(3.24, 4.5) = 3.24.
                scaleByDoubleTap = Math.min(((float) getWidth() / (getSelectedImage().getWidth() * getSelectedImage().scaleX)) * 0.9f, ((float) getHeight() / (getSelectedImage().getHeight() * getSelectedImage().scaleY) * 0.9f));

                // The flag on the FaceSwap singleton is cleared first so the tutorial appears
                // once; context must be an Activity whose layout has R.id.tutorial.
                if (FaceSwap.getInstance().showZoomTutorial) {
                    FaceSwap.getInstance().showZoomTutorial = false;
                    ImageView tutorial = ((Activity) context).findViewById(R.id.tutorial);
                    tutorial.setImageResource(getResources().getIdentifier("tutorial_faces2", "drawable", context.getPackageName()));
                    tutorial.setVisibility(VISIBLE);
                    tutorial.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.setVisibility(GONE);
                        }
                    });
                }
            } else {
                doubleTapX = 0;
                doubleTapY = 0;
                scaleByDoubleTap = 1.0f;
            }
        }

        isZoomed = !isZoomed;
        listener.onDoubleTap(doubleTapX, doubleTapY, scaleByDoubleTap);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {

        return false;
    }

    /**
     * Its face must be non-null, since load() reads the face's position; myScale converts face
     * coordinates into view coordinates.
     */
    public void addImage(int resourceId, float myScale, Face face) {

        nextImageID++;
        images.add(new Img(nextImageID, null, resourceId, context.getResources(), face, myScale));

        images.get(images.size() - 1).load();

        invalidate();
    }

    /**
     * load(bitmap) copies the argument, so the Img ends up holding only its own copy.
     */
    public void addImage(Bitmap bitmap, Object characteristic) {
        nextImageID++;
        images.add(new Img(nextImageID, bitmap, 0, context.getResources(), characteristic));
        images.get(images.size() - 1).load(bitmap);

        invalidate();
    }

    /**
     * Copies the given image's placement into the new one before load(bitmap); with a null
     * characteristic load takes the last* branch and firstInit lets that placement in unchecked.
     * The source image must have a nativeBitmap.
     */
    public void addImage(Bitmap bitmap, Img image, Object characteristic) {
        nextImageID++;
        Img newImage = new Img(nextImageID, bitmap, 0, context.getResources(), null);
        images.add(newImage);

        getImage(getNumOfImages() - 1).nativeBitmap = image.nativeBitmap.copy(image.nativeBitmap.getConfig(), true);
        getImage(getNumOfImages() - 1).flipX = image.flipX;
        getImage(getNumOfImages() - 1).flipY = image.flipY;
        // The angle is mirrored: a source angle of 0.3 radians becomes -0.3.
        getImage(getNumOfImages() - 1).lastAngle = -image.angle;
        getImage(getNumOfImages() - 1).angle = -image.angle;
        getImage(getNumOfImages() - 1).uri = image.uri;

        getImage(getNumOfImages() - 1).lastX = image.lastX;
        getImage(getNumOfImages() - 1).centerX = image.centerX;
        getImage(getNumOfImages() - 1).lastY = image.lastY;
        getImage(getNumOfImages() - 1).centerY = image.centerY;

        getImage(getNumOfImages() - 1).scaleX = image.scaleX;
        getImage(getNumOfImages() - 1).lastScaleX = image.lastScaleX;
        getImage(getNumOfImages() - 1).scaleY = image.scaleY;
        getImage(getNumOfImages() - 1).lastScaleY = image.lastScaleY;

        images.get(images.size() - 1).load(bitmap);

        invalidate();
    }

    /**
     * load(Uri) either centres the image on imageWidth and imageHeight or, while lookAtLastValues
     * is set, reuses this Img's own last* values.
     */
    public void addImage(Uri uri, Object characteristic) {
        nextImageID++;
        images.add(new Img(nextImageID, null, 0, context.getResources(), characteristic));
        images.get(images.size() - 1).load(uri);

        invalidate();
    }

    /**
     * Removes at most one match, then clears the selection through nothingSelected, which also
     * redraws; with no match nothing changes.
     */
    public void removeSelected() {
        for (int i = 0; i < images.size(); i++) {
            if (currentImageId == images.get(i).id) {
                images.get(i).unload();
                images.remove(i);
                nothingSelected();
                break;
            }
        }
    }

    /**
     * position is a list index, not an image id; each call makes a new view-sized bitmap and
     * replaces the maskBitmap and canvas fields.
     */
    public Bitmap getBitmapMaskForImg(int position) {
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        canvas = new Canvas(maskBitmap);
        Img image = images.get(position);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);


        // The mask is an oval at 87 percent of the displayed half-size, drawn in black on a
        // transparent view-sized bitmap and rotated by the accepted angle around the bounding-box
        // centre so it lines up with the drawn face (the last* values may have been refused).
        float left = image.centerX - image.width / 2 * image.scaleX * 0.87f;
        float top = image.centerY - image.height / 2 * image.scaleY * 0.87f;
        float right = image.centerX + image.width / 2 * image.scaleX * 0.87f;
        float bottom = image.centerY + image.height / 2 * image.scaleY * 0.87f;

        RectF oval = new RectF(left, top, right, bottom);

        float centerX = (image.maxX + image.minX) / 2;
        float centerY = (image.maxY + image.minY) / 2;
        canvas.translate(centerX, centerY);
        canvas.rotate(image.angle * 180 / (float) Math.PI);
        canvas.translate(-centerX, -centerY);

        canvas.drawOval(oval, paint);

        return maskBitmap;
    }

    /**
     * position is a list index and source is read in view coordinates. The crop is a square whose
     * half-side is the larger half-extent. Example: 200x240 at scale 1 centred at (500,600) gives
     * half-sizes 87 and 104.4, so a square from about (395.6, 495.6) to (604.4, 704.4).
     */
    public Bitmap cropOnlyFace(Bitmap source, int position) {
        Img image = images.get(position);

        float left = image.centerX - Math.max(image.width / 2 * image.scaleX * 0.87f, image.height / 2 * image.scaleY * 0.87f);
        float top = image.centerY - Math.max(image.width / 2 * image.scaleX * 0.87f, image.height / 2 * image.scaleY * 0.87f);
        float right = image.centerX + Math.max(image.width / 2 * image.scaleX * 0.87f, image.height / 2 * image.scaleY * 0.87f);
        float bottom = image.centerY + Math.max(image.width / 2 * image.scaleX * 0.87f, image.height / 2 * image.scaleY * 0.87f);

        // The square is clamped to the source bitmap on every side, or createBitmap throws.
        if (left > 0.0f) {
        } else
            left = 0.0f;

        if (top > 0.0f) {
        } else
            top = 0.0f;
        right = Math.min(right, source.getWidth());
        bottom = Math.min(bottom, source.getHeight());

        // The int casts truncate each coordinate and the width and height, e.g. 395.6 becomes 395
        // and 208.8 becomes 208.
        croppedBitmap = Bitmap.createBitmap(source, (int) left, (int) top, (int) (right - left), (int) (bottom - top));

        Matrix matrix = new Matrix();
        // Rotating by the negative of the drawn angle turns the face upright; createBitmap with a
        // rotation matrix enlarges the output to hold the rotated corners.
        matrix.postRotate(-image.angle * 180 / (float) Math.PI);

        rotatedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight(), matrix, true);
        FaceSwap.getInstance().getMaskBorder(rotatedBitmap);

        // maskBounds is read as top, left, bottom, right indexes into the rotated bitmap, set
        // by the getMaskBorder call just before.
        return Bitmap.createBitmap(rotatedBitmap, FaceSwap.getInstance().maskBounds[1], FaceSwap.getInstance().maskBounds[0], FaceSwap.getInstance().maskBounds[3] - FaceSwap.getInstance().maskBounds[1], FaceSwap.getInstance().maskBounds[2] - FaceSwap.getInstance().maskBounds[0]);
    }

    public class InitTask extends AsyncTask<Void, Void, Boolean> {
        public InitTask(ArrayList<String> paths, int[] indexes) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * One face on the canvas, holding both the requested placement in the last* fields and the
     * accepted one in centre, scale, angle and bounds.
     */
    public class Img {
        private int id;
        /**
         * In radians; draw, containsPoint and the mask code convert it to degrees.
         */
        public float angle = 0.0f;
        /**
         * Written by setPos before its checks, so after a refused move they can differ from the
         * accepted scale and angle.
         */
        public float lastScaleX = 1.0f;
        public float lastScaleY = 1.0f;
        public float lastAngle = 0.0f;
        /**
         * load(Bitmap) and load(Uri) clear it so each runs once per Img; load() leaves it set.
         */
        private boolean firstLoad = true;
        private int resourceId;
        private Drawable drawable;
        public int width, height;
        public int displayWidth, displayHeight;
        /**
         * min and max bound the unrotated box around the accepted centre; rotation is applied only
         * when drawing and hit testing.
         */
        public float lastX, minX, lastY, minY, centerX, maxX, centerY, maxY, scaleX, scaleY;
        /**
         * While true, the next setPos accepts any position and takes both scales as given.
         */
        public boolean firstInit;
        float myScale;
        public Uri uri;

        public Bitmap b;
        public Bitmap smallNativeBitmap;
        public Bitmap nativeBitmap;
        public int filterPosition;

        public boolean flipX, flipY;

        float left, right, top, bottom;
        public Object characteristic;

        Face face;

        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        /**
         * Uses system-wide metrics, not the view's size. In portrait the short side becomes the
         * width, e.g. 1080x2340 gives 1080 by 2340; in landscape the long side, 2340 by 1080.
         */
        private void getMetrics() {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            displayWidth = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
            displayHeight = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        /**
         * The face also becomes the characteristic, and the uri is kept for load().
         */
        public Img(int id, Uri uri, int resourceId, Resources res, Face face, float myScale) {
            this.id = id;
            this.uri = uri;
            this.resourceId = resourceId;
            flipY = false;
            flipX = false;
            characteristic = face;
            nativeBitmap = null;

            filterPosition = -1;

            this.face = face;
            this.myScale = myScale;

            getMetrics();
        }

        public Img(int id, Bitmap bitmap, int resourceId, Resources res, Object characteristic) {
            this.id = id;
            this.b = bitmap;
            this.resourceId = resourceId;
            flipY = false;
            flipX = false;
            this.characteristic = characteristic;
            nativeBitmap = null;

            filterPosition = -1;

            getMetrics();
        }

        /**
         * Decodes the bitmap, then places and scales it over the detected face box; firstLoad
         * stays true here.
         */
        public void load() {

            if (firstLoad) {
                getMetrics();

                if (resourceId > 0) {
                    // Sizes grow with scale: with scale 3.0 the resource is decoded for about 750
                    // pixels, a uri image fits 375, and the thumbnail fits 150.
                    b = (ImageHelper.decodeSampledBitmapFromResource(getResources(), resourceId, (int) (250 * scale + 0.5f), (int) (250 * scale + 0.5f)));
                } else {
                    try (InputStream input = context.getContentResolver().openInputStream(this.uri)) {
                        b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), this.uri);
                        b = (ImageHelper.scaleToFit(b, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f)));

                        // ExifInterface's InputStream constructor exists from API 24 on, which
                        // this check matches.
                        if (Build.VERSION.SDK_INT > 23) {
                            ExifInterface ei = new ExifInterface(input);
                            b = ExifUtil.rotateBitmap(ei, b);
                        }
                    } catch (Exception e) {
                        Log.i("TAGTEST", e.toString());
                    }
                }

                smallNativeBitmap = (ImageHelper.scaleToFit(b, (int) (50 * scale + 0.5f), (int) (50 * scale + 0.5f)));

                this.drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                // Example: a face at (100,200) of size 80x100 with myScale 2 gives left 200, top
                // 400, right 360 and bottom 600.
                left = face.getPosition().x * myScale;
                top = face.getPosition().y * myScale;
                right = (face.getPosition().x + face.getWidth()) * myScale;
                bottom = (face.getPosition().y + face.getHeight()) * myScale;

                // Continuing the example, a 160x160 drawable gets X scale 1.0 and Y scale 1.25,
                // centred at (280, 500).
                float xScale = (right - left) / (width);
                float yScale = (bottom - top) / (height);

                float xOff = (right + left) / 2;
                float yOff = (bottom + top) / 2;
                float angle = 0;

                firstInit = true;
                firstLoad = true;

                setPos(xOff, yOff, xScale, yScale, angle);
                lookAtLastValues = true;
            }
        }

        /**
         * With FaceProperties, the centre and angle come from it and the scale from the detected
         * face size over the bitmap size; otherwise the last* values and the current angle are
         * reused.
         */
        public void load(Bitmap bitmap) {
            if (firstLoad) {

                b = bitmap.copy(bitmap.getConfig(), true);

                this.drawable = new BitmapDrawable(getResources(), b);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float scalex = 1.0f;
                float scaley = 1.0f;

                float xOff = getWidth() / 2;
                float yOff = getHeight() / 2;

                firstInit = true;
                firstLoad = false;

                if (characteristic instanceof FaceProperties) {

                    xOff = ((FaceProperties) characteristic).centerX;
                    yOff = ((FaceProperties) characteristic).centerY;


                    try {
                        // If this lookup fails, the exception is swallowed and both scales stay at
                        // 1.0.
                        scalex = (float) FaceSwap.getInstance().allFaces.get(((FaceProperties) characteristic).realPosition).getWidth() / (width);
                        scaley = (float) FaceSwap.getInstance().allFaces.get(((FaceProperties) characteristic).realPosition).getHeight() / (height);
                    } catch (Exception ignored) {
                    }
                    angle = ((FaceProperties) characteristic).angle;


                    setPos(xOff, yOff, scalex, scaley, angle);

                } else {

                    // Used by the copy path of addImage, which fills last* and angle before
                    // calling load.
                    setPos(lastX, lastY, lastScaleX, lastScaleY, angle);
                }
            }
        }

        /**
         * When decoding throws, the trace is printed and b may stay null, yet the drawable is
         * still built from it.
         */
        public void load(Uri uri) {

            if (firstLoad) {

                try {
                    b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                    b = ImageHelper.scaleToFit(b, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
                    smallNativeBitmap = (ImageHelper.scaleToFit(b, (int) (50 * scale + 0.5f), (int) (50 * scale + 0.5f)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                this.drawable = new BitmapDrawable(getResources(), b);

                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                angle = 0.0f;
                float scalex = 1.0f;
                float scaley = 1.0f;

                float xOff = imageWidth / 2;
                float yOff = imageHeight / 2;

                firstInit = true;
                firstLoad = false;

                // Reuses this Img's last* values when the shared flag is set; the flag stays set
                // afterwards.
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = true;

                } else {
                    setPos(xOff, yOff, scalex, scaley, angle);
                }
            }
        }

        /**
         * After this the bitmaps are recycled and cannot be drawn; draw sees the null drawable and
         * only logs.
         */
        public void unload() {
            drawable = null;

            if (b != null) {
                b.recycle();
                b = null;
            }

            if (nativeBitmap != null) {
                nativeBitmap.recycle();
                nativeBitmap = null;
            }

            if (smallNativeBitmap != null) {
                smallNativeBitmap.recycle();
                smallNativeBitmap = null;
            }

            characteristic = null;
        }

        public boolean setPos(MultiTouchControllerForFace.PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), newImgPosAndScale.getScaleX(), newImgPosAndScale.getScaleY(),
                    newImgPosAndScale.getAngle());
        }

        /**
         * After the first placement, only one scale axis follows the gesture and neither does
         * while rotating. Example: last scales 1.0 and 1.2, request 1.5 and 1.5 with scaleByX set
         * gives 1.5 and 1.2.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {


            if (!firstInit) {
                lastX = centerX;
                lastY = centerY;

                lastScaleX = scaleByX && !isRotate ? scaleX : lastScaleX;
                lastScaleY = scaleByX || isRotate ? lastScaleY : scaleY;

                lastAngle = angle;
            } else {
                lastX = centerX;
                lastY = centerY;

                lastScaleX = scaleX;
                lastScaleY = scaleY;

                lastAngle = angle;
            }


            // Out-of-range scales are pulled inside, 2.99 above 3 and 0.16 below 0.15. With an
            // editor activity whose shuffleFaces is false the move is refused at once, leaving the
            // clamped last* values; otherwise it goes on with them.
            if (lastScaleX > 3) {
                lastScaleX = 2.99f;
                if (editorActivity != null) {
                    if (!editorActivity.shuffleFaces) return false;
                }
            }

            if (lastScaleY > 3) {
                lastScaleY = 2.99f;
                if (editorActivity != null) {
                    if (!editorActivity.shuffleFaces) return false;
                }
            }

            if (lastScaleY < 0.15) {
                lastScaleY = 0.16f;
                if (editorActivity != null) {
                    if (!editorActivity.shuffleFaces) return false;
                }
            }

            if (lastScaleX < 0.15) {
                lastScaleX = 0.16f;
                if (editorActivity != null) {
                    if (!editorActivity.shuffleFaces) return false;
                }
            }

            // width / 2 is integer division, so a width of 161 gives a half-width of 80 before
            // scaling.
            float w2 = (width / 2) * lastScaleX;
            float h2 = (height / 2) * lastScaleY;

            float newMinX = lastX - w2;
            float newMinY = lastY - h2;
            float newMaxX = lastX + w2;
            float newMaxY = lastY + h2;

            // firstInit lets the first placement through anywhere; after that the move is accepted
            // only while at least screenMargin of the unrotated box overlaps each view edge. A
            // refused move leaves centre, scale and bounds unchanged.
            if (firstInit ||
                    ((newMinX <= SwapFaceArea.this.getWidth() - screenMargin) && (newMaxX >= screenMargin)
                            && (newMinY <= SwapFaceArea.this.getHeight() - screenMargin) && (newMaxY >= screenMargin))) {
                // keep at least screenMargin of the image inside the view

                firstInit = false;
                this.centerX = this.lastX;
                this.centerY = this.lastY;

                this.scaleX = this.lastScaleX;
                this.scaleY = this.lastScaleY;
                this.angle = angle;

                minX = newMinX;
                minY = newMinY;
                maxX = newMaxX;
                maxY = newMaxY;

                return true;
            }

            return false;

        }

        /**
         * Undoes the rotation about the rectangle's centre, then tests the mapped point. Example:
         * a 100x40 box centred at (50,20) turned 90 degrees maps (50,60) to (90,20), which is
         * inside.
         */
        public boolean pointInRotatedRect(float[] point, RectF rect, float degrees) {
            //this ensures the original data isn't modified.
            float[] mutablePointData = Arrays.copyOf(point, 2);

            Matrix mat = new Matrix();
            // Android rotates clockwise for positive degrees in view coordinates, where y points
            // down.
            mat.setRotate(degrees, rect.centerX(), rect.centerY());

            Matrix inverse = new Matrix();

            //if it isn't invertible-- just treat like point is outside for a failsafe
            if (!mat.invert(inverse)) {
                return false;
            }
            inverse.mapPoints(mutablePointData);
            return inclusiveContains(rect, mutablePointData[0], mutablePointData[1]);
        }

        /**
         * Unlike RectF.contains, which leaves out the right and bottom edges, this counts every
         * edge as inside.
         */
        public boolean inclusiveContains(RectF rectangle, float x, float y) {
            if (x > rectangle.right) {
                return false;
            }
            if (x < rectangle.left) {
                return false;
            }
            if (y > rectangle.bottom) {
                return false;
            }
            if (y < rectangle.top) {
                return false;
            }
            return true;
        }

        /**
         * The stored angle is in radians, while the matrix rotation takes degrees.
         */
        public boolean containsPoint(float x, float y) {
            float angleDegrees = (float) (angle * 180 / Math.PI);

            return pointInRotatedRect(new float[]{x, y}, new RectF(minX, minY, maxX, maxY), angleDegrees);
        }

        /**
         * Bounds are truncated to whole pixels; save and restore stop this image's rotation from
         * affecting the next one.
         */
        public void draw(Canvas canvas) {
            if (null != drawable) {
                canvas.save();
                float cX = (maxX + minX) / 2;
                float cY = (maxY + minY) / 2;

                int x = (int) minX;
                int y = (int) minY;
                int xx = (int) (maxX);
                int yy = (int) maxY;

                drawable.setBounds(x, y, xx, yy);
                // rotate the canvas on center of the object

                canvas.translate(cX, cY);
                // Turning about the box centre matches the pivot used by containsPoint and the
                // mask, so drawing and hit testing agree.
                canvas.rotate(angle * 180 / (float) Math.PI);
                canvas.translate(-cX, -cY);

                drawable.draw(canvas);
                canvas.restore();
            } else {
                Log.v("testLog", "drawable null");
            }
        }

        // Getters
        public Drawable getDrawable() {
            return drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }

    }

    /**
     * onSelectImage receives an image id or -1 for none; onDoubleTap receives the zoom centre and
     * factor, or 0, 0 and 1.0 when zooming out.
     */
    public interface OnSelectInterface {
        void onSelectImage(int imageId);

        void onDoubleTap(float x, float y, float scale);
    }

}
