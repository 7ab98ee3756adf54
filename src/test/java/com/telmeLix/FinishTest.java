/*
 * Checks the finish screen with a known picture handed over through TelmeLix.finishBitmap. It
 * saves to the test media, including one save that fails, and shares to an installed and a missing
 * app. It then starts a new image with Resources.isMultiDerivats both on and off. TestMedia.refuse
 * and Resources.isMultiDerivats are static, so the test sets each and restores it before it ends.
 * save and newImage each press a button and then run the main looper until the outcome shows.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.share.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

    @Test
    public void finishScreenSavesSharesAndStartsANewImage() throws Exception {
        TestMedia.install();
        Bitmap picture = TestMedia.solid(30, 20, Color.RED);
        // One blue corner pixel makes sameAs fail on any copy that is flipped or shifted, not only
        // on a wrong colour.
        picture.setPixel(29, 19, Color.BLUE);
        TelmeLix.finishBitmap = picture;
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        EndActivity.setEditor(editor);
        ActivityController<EndActivity> screen = Robolectric.buildActivity(EndActivity.class).setup();
        EndActivity end = screen.get();
        assertSame(picture, ((BitmapDrawable) end.finishImageView.getDrawable()).getBitmap());

        // Save: a new photo in MediaStore holding the picture, then the toast.
        assertEquals(end.getString(R.string.ImageSavedToGalleryMessage), save(end));
        assertEquals(1, TestMedia.files.size());
        assertTrue(picture.sameAs(BitmapFactory.decodeFile(TestMedia.files.get(0).getPath())));
        // Storage that takes nothing: the failure is told, not "saved".
        TestMedia.refuse = true;
        assertEquals(end.getString(R.string.ImageNotSavedMessage), save(end));
        TestMedia.refuse = false;

        // Share to an installed app: ACTION_SEND to it, with the picture as the stream.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(end.getPackageManager()).installPackage(facebook);
        end.mainOption2.performClick();
        ShadowActivity.IntentForResult share = shadowOf(end).getNextStartedActivityForResult();
        assertEquals(ShareManager.REQUEST_SHARE_APP, share.requestCode);
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("com.facebook.katana", share.intent.getPackage());
        Uri stream = share.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = end.getContentResolver().openInputStream(stream)) {
            assertTrue(picture.sameAs(BitmapFactory.decodeStream(in)));
        }
        // Back from the share: no message.
        ShadowToast.reset();
        // Result code 0 is RESULT_CANCELED; the pause and resume cycle then replays the return
        // from the share app.
        shadowOf(end).receiveResult(share.intent, 0, null);
        screen.pause().resume();
        assertNull(ShadowToast.getTextOfLatestToast());

        // An app that is not installed: the failure toast, nothing started.
        end.mainOption3.performClick();
        assertEquals(end.getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(end).getNextStartedActivityForResult());

        // New image, asked first. This build's home (several tools) is still below: the editor
        // and the finish screen close, and no other screen starts.
        Resources.isMultiDerivats = true;
        shadowOf(end).clearNextStartedActivities();
        newImage(end);
        assertNull(shadowOf(end).getNextStartedActivity());
        assertTrue(editor.isFinishing());
        assertTrue(end.isFinishing());
        // A build with a single tool has no home: the app starts over.
        Resources.isMultiDerivats = false;
        // A fresh finish screen is built once the flag is off.
        end = Robolectric.buildActivity(EndActivity.class).setup().get();
        newImage(end);
        assertEquals(BasicActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        Resources.isMultiDerivats = true;
    }

    /**
     * Clicks save and polls up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5 s,
     * until a toast appears. It returns null if none came.
     */
    private static String save(EndActivity end) throws InterruptedException {
        ShadowToast.reset();
        end.mainOption5.performClick();
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void newImage(EndActivity end) {
        end.buttonNew.performClick();
        // The confirmation dialog must be the latest one shown; its message is checked before the
        // positive button is pressed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(end.getString(R.string.CreateNewImageMessage), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
