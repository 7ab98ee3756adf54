package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmeLix.components.DoubleTapRelativeLayout;
import com.telmeLix.components.SwapFaceArea;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;

import java.util.ArrayList;

/**
 * Face swap: the photo with every face cut out on the select screen put at the place, size and
 * turn of another face. The faces can still be moved, scaled and turned; next draws the result
 * into FaceSwap.finalImage and opens the face swap editor.
 */
public class SwapFacesActivity extends AdsActivity {

    /**
     * True while the faces are being placed, so SwapFaceArea takes a scale out of its range too.
     */
    public boolean shuffleFaces = false;
    ImageView back, next;
    DoubleTapRelativeLayout container;
    SwapFaceArea swapFaceArea;
    boolean firstIn = true;
    boolean memoryClean = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_faces);
        TelmeLix.getInstance().mSwapFacesActivity = this;

        container = findViewById(R.id.container);
        swapFaceArea = findViewById(R.id.swapFaceArea);
        swapFaceArea.setEditorActivity(this);
        swapFaceArea.setListener(container);

        back = findViewById(R.id.back);
        // The button images are looked up by name at run time.
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        back.setOnClickListener(onClick);

        next = findViewById(R.id.next);
        next.setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        next.setOnClickListener(onClick);
    }

    /**
     * On the first focus the screen is laid out: the face area gets the size the select screen's
     * face area has (the face places are in its pixels), the photo behind it, and the faces.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window focus changes many times; the layout and faces are set up only on the first
        // change, so the faces are never added twice.
        if (firstIn) {
            firstIn = false;
            // The select screen must still be alive and laid out. Its face area gives both the
            // size and the pixel space of the face places.
            View faceArea = TelmeLix.getInstance().mSelectFacesActivity.faceArea;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(faceArea.getWidth(), faceArea.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            container.setLayoutParams(params);
            swapFaceArea.setBackgroundDrawable(new BitmapDrawable(getResources(), FaceSwap.getInstance().backgroundImage));

            // faceProperties.get(i) is the place of another face (shuffled on the select screen).
            shuffleFaces = true;
            for (int i = 0; i < FaceSwap.getInstance().allFaces.size(); i++) {
                // allFaces and faceProperties are parallel lists; faceProperties needs at least as
                // many entries as allFaces.
                swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i), FaceSwap.getInstance().faceProperties.get(i));
            }
            // Cleared right after placing, so the user's own scaling keeps to the range.
            shuffleFaces = false;
        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.next:
                    // The face area draws its background (the photo) and the faces.
                    Bitmap result = Bitmap.createBitmap(swapFaceArea.getWidth(), swapFaceArea.getHeight(), Bitmap.Config.ARGB_8888);
                    swapFaceArea.draw(new Canvas(result));
                    FaceSwap.getInstance().finalImage = result;
                    // No photos for the editor's own list: its only image is finalImage.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("all_path", new ArrayList<Uri>());
                    Intent intent = new Intent(SwapFacesActivity.this, FaceSwapEditorActivity.class);
                    intent.putExtra("extra", bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Set before finish, so the flag is in place when the screen below comes back.
        TelmeLix.backFromSwapFaces = true;
        finish();
    }

    @Override
    protected void onStop() {
        // Only when finishing. When the editor covers this screen, the faces stay loaded so the
        // user can come back to them.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    /**
     * Frees the faces' bitmaps (copies; the shared faces and photo belong to the select screen).
     * Runs once.
     */
    public void stopSelf() {
        if (!memoryClean) {
            swapFaceArea.unloadImages();
            memoryClean = true;
        }
    }
}
