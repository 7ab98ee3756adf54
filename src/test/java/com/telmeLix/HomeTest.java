/*
 * Robolectric tests of the home screen, each reached by starting the launcher activity and
 * following the screen it starts through TestMedia.next. TestMedia.install runs first in every
 * test, so the media provider is registered and the read permissions are granted before any click.
 * The first test checks the tool buttons and the privacy link. The second checks that each tool
 * button starts its own screen. The third walks the denied-permission path through both dialogs to
 * the system settings and back to a working gallery.
 */
package com.telmeLix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.EditorGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.helpers.appHelpers.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds and resumes the launcher, then takes the activity it started as the home screen;
     * TestMedia.next idles the main looper, so work the launcher or home posted has run before the
     * test looks.
     */
    private OldHomeActivity openHome() {
        BasicActivity launcher = Robolectric.buildActivity(BasicActivity.class).setup().get();
        return TestMedia.next(launcher, OldHomeActivity.class);
    }

    @Test
    public void homeShowsEveryToolAfterConsentAndFailedAppOpenAd() {
        // Without this, the read permission is not granted and a tool click asks for permission
        // instead of starting a gallery.
        TestMedia.install();
        OldHomeActivity home = openHome();
        // The stubbed ad loads post their failure on the main looper, which TestMedia.next idles,
        // so by this line the failed load has been handled and the loading cover is gone.
        assertEquals(View.GONE, home.findViewById(R.id.rlFakeLoading).getVisibility());
        int[] tools = {R.id.freeEdit, R.id.blender, R.id.mirror, R.id.pip, R.id.faceSwap, R.id.splash, R.id.collage, R.id.backgroundEraser};
        for (int id : tools) {
            ImageView button = home.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertNotNull(button.getDrawable());
        }
        // A weight sum of 8 matches the eight tool buttons checked above.
        assertEquals(8f, home.optionHolder.getWeightSum(), 0f);

        home.findViewById(R.id.privacyPolicyTextView).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is read
        // once.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(home.getString(R.string.privacyPolicyURL), browser.getDataString());
    }

    @Test
    public void eachToolOpensItsGallery() {
        TestMedia.install();
        OldHomeActivity home = openHome();
        // Three tools share EditorGallery, and the collage tool starts ChoseCollageActivity rather
        // than a gallery.
        Object[][] expected = {{R.id.freeEdit, EditorGallery.class}, {R.id.blender, EditorGallery.class},
                {R.id.pip, EditorGallery.class}, {R.id.mirror, MirrorGallery.class}, {R.id.faceSwap, FaceSwapGallery.class},
                {R.id.splash, ColorSplashGallery.class}, {R.id.backgroundEraser, BgdEraserGallery.class},
                {R.id.collage, ChoseCollageActivity.class}};
        for (Object[] tool : expected) {
            // The same home activity takes all eight clicks, so the settings and the clicked field
            // are reset before each one to give every tool the same starting state.
            com.telmeLix.models.Constants.resetSettings();
            home.clicked = false;
            home.findViewById((Integer) tool[0]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tool[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void deniedReadPermissionAsksAgainThenLeadsToSettings() {
        TestMedia.install();
        OldHomeActivity home = openHome();
        // This undoes the grant made by install, so the next click must ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        home.findViewById(R.id.mirror).performClick();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity as well, and the null
        // that follows shows no gallery was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        String[] permissions = {Manifest.permission.READ_MEDIA_IMAGES};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        // Robolectric does not deliver the answer to a permission request, so the test calls the
        // handler itself with request code 102.
        home.onRequestPermissionsResult(102, permissions, denied);
        assertEquals(home.getString(R.string.permission_storage_gallery), dialogMessage());
        // A build with a single tool stays open for the answer to asking again.
        Resources.isMultiDerivats = false;
        positive();
        assertFalse(home.isFinishing());
        // Drops whatever the positive answer started, so the next read sees only the settings
        // intent.
        shadowOf(home).clearNextStartedActivities();

        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        home.onRequestPermissionsResult(102, permissions, denied);
        assertEquals(home.getString(R.string.permission_storage_gallery_settings), dialogMessage());
        positive();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // ... and for the return from the settings.
        assertFalse(home.isFinishing());
        // The flag is static and outlives this test, so it is put back.
        Resources.isMultiDerivats = true;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[0]);
        home.findViewById(R.id.mirror).performClick();
        assertEquals(MirrorGallery.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks the latest dialog's positive button and idles the main looper so work posted by the
     * click has run.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
