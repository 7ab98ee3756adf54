/*
 * Home screen that narrows the app's tool flags down to one tool and opens that tool's gallery,
 * and that also runs the consent and ads setup. onCreate binds the views and shows a loading
 * overlay until the consent helper calls back. The callback then configures the ads SDK from the
 * stored user age and starts app-open and banner ads. When an interstitial closes or fails, init
 * reads the enabled tool flags from the shared Constants singleton. With one tool enabled it
 * adjusts the shared format and aspect lists and launches that tool's gallery at once; with
 * several it shows a button per tool and any configuration warnings. A button tap clears the other
 * tools' flags in Constants so toolGallery resolves to the tapped tool, except collage, which
 * opens its own chooser.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.EditorGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.AdsHelper;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.UMPHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

import java.util.Arrays;
import java.util.List;

public class OldHomeActivity extends HomeActivity {

    /**
     * Shared click handler for all eight tool buttons. Each case turns off the flags that would
     * compete in toolGallery, which tests mirror, splash and face swap, then the editor tools, in
     * that order. That way the gallery launched below belongs to the tapped tool. The clicked flag
     * stops a second tap from launching another screen once one has been started.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!clicked) {
                switch (view.getId()) {
                    // Clearing every flag that toolGallery tests makes it fall through to the
                    // background eraser gallery; single-photo mode is also switched on.
                    case R.id.backgroundEraser:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        break;
                    // Blender leaves the single-photo flag as it was; with free edit and
                    // picture-in-picture off, the blender flag alone sends toolGallery to the
                    // editor gallery.
                    case R.id.blender:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        break;
                    // toolGallery checks face swap only after mirror and splash, so both must be
                    // cleared here for the face swap gallery to be picked.
                    case R.id.faceSwap:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        break;
                    // Mirror also switches the background flag off and drops the background output
                    // format, besides clearing the other tools.
                    case R.id.mirror:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Constants.getInstance(getApplicationContext()).setBackground(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);

                        // Removes only the first format entry tagged BACKGROUND and lowers
                        // formatCount by one, keeping the count in step with the list; the break
                        // stops after that first match, and if nothing matches neither the list
                        // nor the count changes.
                        for (int i = 0; i < Constants.formatResIDs.size() ;i++) {
                            if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                                Constants.formatResIDs.remove(i);
                                Constants.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }
                        break;
                    // Picture-in-picture keeps only square aspect ratios and drops the background
                    // format, then resolves to the editor gallery.
                    case R.id.pip:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);

                        // Walks the aspect list from its end so removing index i never shifts an
                        // entry not yet visited. Example: ["1:1", "4:3", "16:9"] loses "16:9" at i
                        // = 2 and "4:3" at i = 1, leaving ["1:1"]; a forward loop would skip the
                        // entry right after each removal.
                        for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1 ; i >= 0 ;i--) {
                            if(!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")){
                                Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                            }
                        }

                        for (int i = 0; i < Constants.formatResIDs.size() ;i++) {
                            if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                                Constants.formatResIDs.remove(i);
                                Constants.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }
                        break;
                    // Same preparation as mirror: single photo on, background off, background
                    // format removed; with mirror cleared, toolGallery returns the color splash
                    // gallery.
                    case R.id.splash:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setBackground(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);

                        for (int i = 0; i < Constants.formatResIDs.size() ;i++) {
                            if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                                Constants.formatResIDs.remove(i);
                                Constants.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }
                        break;
                    // Free edit changes only the other tool flags and leaves the single-photo and
                    // background settings untouched.
                    case R.id.freeEdit:
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        break;
                    // Unlike the single-image tools, collage switches single-photo mode off; it
                    // also trims the aspects to 1:1 before opening its chooser.
                    case R.id.collage:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(false);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);

                        for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1 ; i >= 0 ;i--) {
                            if(!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")){
                                Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                            }
                        }

                        // Collage opens its own chooser and returns early, so it never reaches the
                        // shared gallery launch below.
                        Intent intent = new Intent(OldHomeActivity.this, ChoseCollageActivity.class);
                        startActivity(intent);
                        clicked = true;
                        return;
                }
                // Every case except collage ends here; this user-initiated launch passes false,
                // while the automatic single-tool launch in init passes true.
                startNewActivity(toolGallery(), false);
                clicked = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_home);
        // findViews has to run after setContentView, since it looks its views up in that layout.
        findViews();

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // ORs the underline flag into the current paint flags so the flags already set are kept.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyPolicyURL);
                // An empty URL leaves the tap with no effect; any exception from starting the
                // viewer, such as no app handling the intent, is caught, and the tap then does
                // nothing.
                if (url.length() > 0) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        // Get reference to the fake loading view
        RelativeLayout rlFakeLoading = findViewById(R.id.rlFakeLoading);
        // The overlay stays visible until the consent callback below hides it.
        rlFakeLoading.setVisibility(View.VISIBLE);

        // When no age has been saved, 0 is used, which later gives the G rating and child-directed
        // treatment.
        int userAge = PreferencesManager.getInstance(this).getIntValue("userAge", 0);
        // Ads are set up only inside this callback, after the consent flow has finished; the
        // lambda returns null because the callback type expects a return value.
        UMPHelper.INSTANCE.setupGDPRConsent(this, userAge, "", consentResult -> {
            // After consent, initialize AdMob SDK
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // The overlay is hidden only after the immersive flags are applied, so the screen
            // appears in its full-screen layout.
            rlFakeLoading.setVisibility(View.GONE);
            initAdMobSDK(this, userAge);
            return null;
        });
    }

    /**
     * Configures the ads SDK from the user's age and then starts the ad helper, app-open ad and
     * banner. This order matters because the request configuration must be set before any ad is
     * requested.
     */
    private void initAdMobSDK(Context context, int userAge) {
        // Handle the content rating based on the user's age
        String maxAdContentRating;
        // The age bands are 18 and up for MA, 12 to 17 for T, 9 to 11 for PG, and 8 or below
        // (including the default 0) for G. Example: age 12 fails the test against 17 but passes
        // the one against 11, so the rating is T.
        if (userAge > 17) {
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_MA;
        } else if (userAge > 11)  {
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_T;
        } else if (userAge > 8) {
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_PG;
        } else {
            maxAdContentRating = RequestConfiguration.MAX_AD_CONTENT_RATING_G;
        }

// Initialize the SDK with the context
        MobileAds.initialize(context);

// Set test device IDs
        List<String> testDeviceIds = Arrays.asList("375F1A67FD31E1E08BE9A3428D03344B", "CE1BFD1E78EFB87C45346E117D32C942");

// Update the RequestConfiguration with the desired settings
        RequestConfiguration.Builder configurationBuilder = MobileAds.getRequestConfiguration().toBuilder();
        // Child-directed treatment uses its own threshold of 16. Ages 12 to 15 therefore get the T
        // rating and child-directed treatment, while 16 and 17 get T without it.
        configurationBuilder.setTagForChildDirectedTreatment(userAge < 16 ? RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE : RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE);
        configurationBuilder.setMaxAdContentRating(maxAdContentRating);
        configurationBuilder.setTestDeviceIds(testDeviceIds);

        // The builder starts from the current configuration via toBuilder, so settings not touched
        // here carry over. The built configuration applies to ad requests made afterwards, which
        // is why initAppOpen and initBanner run after it.
        MobileAds.setRequestConfiguration(configurationBuilder.build());

        // Initialize ad helper and pass activity instance for ad initialization
        if (AdsHelper.getInstance() == null) {
            // A helper is created only when getInstance returns null, so calling this method again
            // does not make a second one.
            new AdsHelper(this);
        }

        // Initialize ad related stuff after SDK has been initialized
        initAppOpen();
        initBanner();
    }

    @Override
    public void onInterstitialClosed(String interstitialId) {
        // A closed and a failed interstitial both continue into init, so the home setup runs
        // whether or not the ad was shown.
        init();
    }

    @Override
    public void onInterstitialFailed(String interstitialId) {
        // Same continuation as onInterstitialClosed, for the case where the interstitial could not
        // be shown.
        init();
    }

    @Override
    public void onBannerLoaded(AdView adView) {
        RelativeLayout adViewLayout = findViewById(R.id.adView);
        // Places the loaded banner into the adView container; each call adds one more child to it.
        adViewLayout.addView(adView);
    }

    /**
     * The gallery of the tool that the flags in Constants have been narrowed to. No branch clears
     * the background eraser flag, so it is the last choice.
     */
    private Class<?> toolGallery() {
        Constants constants = Constants.getInstance(getApplicationContext());
        if (constants.isMirror()) return MirrorGallery.class;
        if (constants.isSplash()) return ColorSplashGallery.class;
        if (constants.isFaceSwap()) return FaceSwapGallery.class;
        // Free edit, blender and picture-in-picture share the editor gallery. Mirror, splash and
        // face swap are tested first, so any of them wins when set together with an editor tool.
        if (constants.isFreeEdit() || constants.isBlender() || constants.isPip()) return EditorGallery.class;
        return BgdEraserGallery.class;
    }

    /**
     * Binds the home layout's views and gives each of the eight tool buttons the shared listener.
     * The root background and the logo are looked up by drawable name; getIdentifier returns 0
     * when no drawable has that name.
     */
    private void findViews() {

        View rootView = findViewById(R.id.root);
        rootView.setBackgroundResource(getResources().getIdentifier("bg_home", "drawable", getPackageName()));

        ImageView logoImageView = findViewById(R.id.logo);
        logoImageView.setImageResource(getResources().getIdentifier("logo", "drawable", getPackageName()));

        // optionHolder holds the tool buttons; init later sets its weight sum from the number of
        // enabled tools.
        optionHolder = findViewById(R.id.optionHolder);

        freeEdit = findViewById(R.id.freeEdit);
        freeEdit.setOnClickListener(onClickListener);

        blender = findViewById(R.id.blender);
        blender.setOnClickListener(onClickListener);

        mirror = findViewById(R.id.mirror);
        mirror.setOnClickListener(onClickListener);

        pip = findViewById(R.id.pip);
        pip.setOnClickListener(onClickListener);

        faceSwap = findViewById(R.id.faceSwap);
        faceSwap.setOnClickListener(onClickListener);

        splash = findViewById(R.id.splash);
        splash.setOnClickListener(onClickListener);

        collage = findViewById(R.id.collage);
        collage.setOnClickListener(onClickListener);

        backgroundEraser = findViewById(R.id.backgroundEraser);
        backgroundEraser.setOnClickListener(onClickListener);
    }

    /**
     * Runs after the parent init and reads each tool flag from Constants into the matching field,
     * adding one to numberOfEnabled for each enabled tool. The count then decides the path:
     * nothing happens, a single gallery is launched, or a menu of buttons is shown.
     */
    @Override
    public void init() {
        super.init();

        isFreeEdit = Constants.getInstance(getApplicationContext()).isFreeEdit();
        if (isFreeEdit) numberOfEnabled++;

        isBlender = Constants.getInstance(getApplicationContext()).isBlender();
        if (isBlender) numberOfEnabled++;

        isMirror = Constants.getInstance(getApplicationContext()).isMirror();
        if (isMirror) numberOfEnabled++;

        isPip = Constants.getInstance(getApplicationContext()).isPip();
        if (isPip) numberOfEnabled++;

        isFaceSwap = Constants.getInstance(getApplicationContext()).isFaceSwap();
        if (isFaceSwap) numberOfEnabled++;

        isSplash = Constants.getInstance(getApplicationContext()).isSplash();
        if (isSplash) numberOfEnabled++;

        isCollage = Constants.getInstance(getApplicationContext()).isCollage();
        if (isCollage) numberOfEnabled++;

        isBackgroundEraser = Constants.getInstance(getApplicationContext()).isBackgroundEraser();
        if (isBackgroundEraser) numberOfEnabled++;

        // Zero enabled tools leaves every button as laid out; exactly one skips the menu and opens
        // that tool directly; two or more build the menu.
        switch (numberOfEnabled) {
            case 0:
                break;
            case 1:
                // With a single tool, isMultiDerivats is cleared before the tool-specific
                // preparation, which repeats what the matching click case would do.
                Resources.isMultiDerivats = false;
                // Mirror and picture-in-picture are exclusive branches here; each turns
                // single-photo mode on and removes the first BACKGROUND format, and
                // picture-in-picture also trims the aspects to 1:1.
                if (Constants.getInstance(getBaseContext()).isMirror()) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setBackground(false);

                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }

                } else if (isPip) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);

                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }

                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                }
                // Face swap only needs single-photo mode; toolGallery then picks its gallery
                // because no tool tested before it is enabled.
                if (isFaceSwap) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                }
                // A lone collage trims aspects to 1:1 and opens the collage chooser instead of a
                // gallery.
                if (isCollage) {
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    // Collage launches its chooser and returns before the gallery launch
                    // and the weight sum update below.
                    Intent intent = new Intent(OldHomeActivity.this, ChoseCollageActivity.class);
                    startActivity(intent);
                    clicked = true;

                    return;
                }
                else if (isSplash) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setBackground(false);

                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                }
                // Example: with only splash enabled the count is 1, the splash branch trims the
                // formats, and toolGallery returns the color splash gallery. With only the
                // background eraser enabled no branch matches, and the eraser gallery is opened.
                startNewActivity(toolGallery(), true);
                // STILL_ALIVE is cleared once the single tool's gallery has been launched.
                STILL_ALIVE = false;
                break;
            default:
                // With two or more tools, each enabled tool's button is made visible and given its
                // drawable, looked up by name.
                Resources.isMultiDerivats = true;

                if (isFreeEdit) {
                    freeEdit.setVisibility(View.VISIBLE);
                    freeEdit.setImageResource(getResources().getIdentifier("free_edit_btn", "drawable", getPackageName()));
                }
                if (isBlender) {
                    blender.setVisibility(View.VISIBLE);
                    blender.setImageResource(getResources().getIdentifier("blenders_btn", "drawable", getPackageName()));
                }
                if (isMirror) {
                    mirror.setVisibility(View.VISIBLE);
                    mirror.setImageResource(getResources().getIdentifier("mirrors_btn", "drawable", getPackageName()));
                }
                if (isPip) {
                    pip.setVisibility(View.VISIBLE);
                    pip.setImageResource(getResources().getIdentifier("picture_in_picture_btn", "drawable", getPackageName()));
                }
                if (isFaceSwap) {
                    faceSwap.setVisibility(View.VISIBLE);
                    faceSwap.setImageResource(getResources().getIdentifier("face_swap_btn", "drawable", getPackageName()));
                }
                if (isSplash) {
                    splash.setVisibility(View.VISIBLE);
                    splash.setImageResource(getResources().getIdentifier("color_splash_btn", "drawable", getPackageName()));
                }
                if (isCollage) {
                    collage.setVisibility(View.VISIBLE);
                    collage.setImageResource(getResources().getIdentifier("collage_btn", "drawable", getPackageName()));
                }
                if (isBackgroundEraser) {
                    backgroundEraser.setVisibility(View.VISIBLE);
                    backgroundEraser.setImageResource(getResources().getIdentifier("bgd_eraser_btn", "drawable", getPackageName()));
                }

                // The warning text starts with checkSettingsConfiguration's result. proveri
                // results are appended only for free edit, mirror, blender, collage and background
                // eraser; picture-in-picture, face swap and splash add nothing.
                Resources r = new Resources();
                String warning = r.checkSettingsConfiguration(getApplicationContext());
                if (Constants.getInstance(getApplicationContext()).isFreeEdit()) {
                    warning += r.proveri("free_edit_btn");
                }
                if (Constants.getInstance(getApplicationContext()).isMirror()) {
                    warning += r.proveri("mirrors_btn");
                }
                if (Constants.getInstance(getApplicationContext()).isBlender()) {
                    warning += r.proveri("blenders_btn");
                }
                if (Constants.getInstance(getApplicationContext()).isCollage()) {
                    warning += r.proveri("collage_btn");
                }
                if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
                    warning += r.proveri("bgd_eraser_btn");
                }

                // The dialog appears only when some check produced text; its OK button uses
                // dialogClickListener.
                if (!warning.equals("")) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(OldHomeActivity.this);
                    dlgAlert.setMessage(warning);
                    dlgAlert.setNeutralButton("OK", dialogClickListener);
                    dlgAlert.show();
                }
        }

        // The holder's weight sum is set to the count of enabled tools; a lone collage returns
        // before this line and leaves it unchanged.
        optionHolder.setWeightSum(numberOfEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad helper is released only if one exists, since none is created when the consent
        // callback never ran.
        if (AdsHelper.getInstance() != null) {
            AdsHelper.getInstance().release();
        }
    }
}
