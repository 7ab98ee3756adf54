package com.telmeLix.helpers;

import android.view.MotionEvent;

/**
 * Moves, scales and rotates the objects of a {@link MultiTouchObjectCanvas} by touch. One finger
 * drags the object found under it when the gesture starts; with two fingers the object follows
 * their midpoint, scales with their distance (uniform scale) or their spread along x and y
 * (x/y scale), and turns with the line through them. Angles are in radians. Every change in the
 * number of fingers starts a new gesture from the object's current position and scale.
 */
public class MultiTouchControllerForFace<T> {

    /** Finger distances below this many pixels are treated as this, so ratios stay stable. */
    private static final float MIN_SPAN = 20;

    private final MultiTouchObjectCanvas<T> objectCanvas;
    private final PointInfo current = new PointInfo();
    private final PointInfo start = new PointInfo();
    private final PositionAndScale startPos = new PositionAndScale();
    private final PositionAndScale newPos = new PositionAndScale();
    private T dragged;

    public MultiTouchControllerForFace(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    /**
     * Always consumes the event: the canvas decides on ACTION_DOWN, through
     * getDraggableObjectAtPoint, whether anything is dragged.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The finger going up in ACTION_POINTER_UP is still in the event, so it is left out.
        current.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Null when nothing lies under the finger. Moves are then ignored until the next
                // ACTION_DOWN.
                dragged = objectCanvas.getDraggableObjectAtPoint(current);
                objectCanvas.selectObject(dragged, current);
                startGesture();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Rebasing here keeps the object from jumping, since the midpoint of two fingers
                // differs from the position of one.
                startGesture();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    move();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // null tells the canvas the gesture is over.
                dragged = null;
                objectCanvas.selectObject(null, current);
                break;
        }
        return true;
    }

    private void startGesture() {
        // Copied rather than shared, because current is overwritten by every event.
        start.set(current);
        if (dragged != null) {
            objectCanvas.getPositionAndScale(dragged, startPos);
        }
    }

    private void move() {
        // Every move is worked out from the gesture start, not from the last event, so small
        // errors do not add up.
        float scale = startPos.scale;
        float scaleX = startPos.scaleX;
        float scaleY = startPos.scaleY;
        float angle = startPos.angle;
        // With one finger only the position follows; scales and angle keep their start values.
        if (current.count > 1 && start.count > 1) {
            if (startPos.updateScale) {
                // Example: fingers 100 px apart at the start and 150 px now multiply the scale by
                // 1.5.
                scale *= span(current.getDistance()) / span(start.getDistance());
            }
            if (startPos.updateScaleXY) {
                // The spread along an axis may be 0 or change sign when fingers cross. span makes
                // it positive and at least MIN_SPAN, so a 10 px start spread counts as 20.
                scaleX *= span(current.x2 - current.x) / span(start.x2 - start.x);
                scaleY *= span(current.y2 - current.y) / span(start.y2 - start.y);
            }
            if (startPos.updateAngle) {
                // atan2 jumps by 2π when the line points straight left. The angle then jumps by a
                // full turn, which looks the same.
                angle += current.getAngle() - start.getAngle();
            }
        }
        // With one finger the midpoint is that finger, so the object moves by the finger's travel.
        newPos.set(startPos.xOff + current.getMidX() - start.getMidX(), startPos.yOff + current.getMidY() - start.getMidY(),
                startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY, startPos.updateAngle, angle);
        objectCanvas.setPositionAndScale(dragged, newPos, current);
    }

    private static float span(float d) {
        // Example: span(-5) = 20 and span(-50) = 50.
        return Math.max(Math.abs(d), MIN_SPAN);
    }

    /**
     * The view holding the objects. getDraggableObjectAtPoint returns the object under the first
     * finger (or null); selectObject gets it on ACTION_DOWN and null when the gesture ends.
     */
    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);
    }

    /**
     * Up to two touch points; getX/getY give the first one.
     */
    public static class PointInfo {
        private float x, y, x2, y2;
        private int count;

        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
            x2 = other.x2;
            y2 = other.y2;
            count = other.count;
        }

        /** Takes the first two pointers of the event, leaving out the one at skipIndex. */
        private void set(MotionEvent event, int skipIndex) {
            count = 0;
            // At most two pointers are kept; a third and later ones are not read.
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                // A skipIndex of -1 matches no pointer, so nothing is left out.
                if (i == skipIndex) continue;
                if (count == 0) {
                    x = event.getX(i);
                    y = event.getY(i);
                } else {
                    x2 = event.getX(i);
                    y2 = event.getY(i);
                }
                count++;
            }
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        private float getMidX() {
            return count > 1 ? (x + x2) / 2 : x;
        }

        private float getMidY() {
            return count > 1 ? (y + y2) / 2 : y;
        }

        private float getDistance() {
            // Meaningful only when count is 2, as is getAngle.
            return (float) Math.hypot(x2 - x, y2 - y);
        }

        private float getAngle() {
            return (float) Math.atan2(y2 - y, x2 - x);
        }
    }

    /**
     * Centre, scales and angle (radians) of an object; the update flags say which of them a
     * two-finger gesture may change.
     */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        /**
         * The update flags are passed back out, so the canvas sees which values the gesture was
         * allowed to change.
         */
        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
                        float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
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
    }
}
