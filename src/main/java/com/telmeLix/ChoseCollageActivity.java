/*
 * Shows a four-column grid of every drawable whose name starts with "collages_" and loads an
 * optional banner ad above it. Tapping a tile records the chosen drawable id in the shared
 * TelmeLix instance and opens NewCollageGallery once image-read permission is held. onClick stores
 * the target class in activityToStart, and checkPermissionAndRun either starts it at once or
 * requests the permission. The result comes back in onRequestPermissionsResult, or in
 * onActivityResult after a trip to the app settings screen, and both then call startNextActivity.
 * The banner's measured height is cached in the static Constants.BANNER_SIZE, and the ad view
 * pauses, resumes and is destroyed along with the activity.
 */
package com.telmeLix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.adapters.ChoseCollageAdapter;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ChoseCollageActivity extends AdsActivity implements ChoseCollageAdapter.ChooseCollageAdapterListener{
	
	/**
	 * One request code serves both the runtime permission request and the settings-screen round
	 * trip, so both callbacks recognise it.
	 */
	static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
	
	/**
	 * onCreate swaps this for READ_MEDIA_IMAGES on API 33 and up; every permission check and
	 * request in this class reads this field.
	 */
	String read_permission = Manifest.permission.READ_EXTERNAL_STORAGE;
    
	/**
	 * Neutral button of the configuration-log dialog; its body is empty, so the button only closes
	 * the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    }
	};
	
	
	ChoseCollageAdapter mCollageAdapter;
    
    private RelativeLayout adView;
    
    private RecyclerView collageGridView;
    
    private ImageView back;
    
    TextView privacyPolicyTextView;
    
    /**
     * Drawable ids filled by listDrawables in the same order as names and the adapter, so onClick
     * can index it by adapter position.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;
    
    private AdView admobView;
    
    /**
     * Makes stopSelf clear the lists only once.
     */
    protected boolean memoryClean = false;
    
    private void findViews(){
    	adView = findViewById(R.id.adView);
    	back = findViewById(R.id.back);
    	collageGridView = findViewById(R.id.collageGridView);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_collage);
        // This has to run before any tile can be tapped, since the permission checks read
        // read_permission.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
    		read_permission = Manifest.permission.READ_MEDIA_IMAGES;
        findViews();
        
        addBanner();
        
        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(ChoseCollageActivity.this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.privacyPolicyURL);
		    	if(url.length() > 0){
		    		try {
		            	Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            	startActivity(privacyIntent);
		    		} catch (Exception e) {}
		    	}
			}
		});
        
        back.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
        // Looks the back icon up by name at runtime; getIdentifier returns 0 when no drawable has
        // that name.
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        if(!Resources.isMultiDerivats)
        	back.setVisibility(View.GONE);
        
        // Must run before the adapter is built, because it creates the resources list the adapter
        // receives.
        listDrawables("collages_");
        
        mCollageAdapter = new ChoseCollageAdapter(getApplicationContext(), resources);
        mCollageAdapter.setMyListener(this);
        collageGridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        collageGridView.setAdapter(mCollageAdapter);
        
        // An empty string means the configuration check has nothing to report; any other text is
        // shown in a dialog.
        String log_message = new Resources().checkSettingsConfiguration(this.getApplicationContext());
        if(!log_message.equals("")){
        	new AlertDialog.Builder(this).setMessage(log_message).setNeutralButton("OK", dialogClickListener).show();
        }
    }
    
    private void addBanner(){
    	// A banner is added only when the layout has the container and the banner id string is not
    	// empty.
    	if(adView != null && getString(R.string.banner_id).length() > 0){
    		final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
    		progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
    		progressBar.setIndicator("BallPulseIndicator");
    		adView.setBackgroundColor(Color.BLACK);
    		// In order to keep the banner's dimensions:
        	if(Constants.BANNER_SIZE > 0){
        		// BANNER_SIZE stays 0 until a loaded banner has been measured; after that, the
        		// container starts at that pixel height.
        		ViewGroup.LayoutParams params = adView.getLayoutParams();
        		params.height = Constants.BANNER_SIZE;
        		adView.setLayoutParams(params);
        	}
        	// A 30dp spinner is centred in the container with 15dp of padding above and below, and
        	// stays there until the ad is revealed.
        	RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams((int)ImageHelper.convertDpToPixel(30f, ChoseCollageActivity.this), (int)ImageHelper.convertDpToPixel(30f, ChoseCollageActivity.this));
            mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, mParams);
            adView.setPadding(0, (int)ImageHelper.convertDpToPixel(15f, ChoseCollageActivity.this), 0, (int)ImageHelper.convertDpToPixel(15f, ChoseCollageActivity.this));
    		
    		admobView = new AdView(this);
    		// Kept invisible while loading; the delayed runnable below makes it visible and
    		// removes the spinner.
    		admobView.setVisibility(View.INVISIBLE);
    		admobView.setAdListener(new AdListener() {
    			@Override
    			public void onAdLoaded() {
    				if(adView != null && admobView != null){
    					// The listener is dropped after the first load, so later ad refreshes do
    					// not repeat this setup.
    					admobView.setAdListener(null);
    					
    					ViewGroup.LayoutParams params = adView.getLayoutParams();
    					// WRAP_CONTENT lets the container take the height of the loaded ad instead
    					// of the fixed cached height.
    					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    					adView.setLayoutParams(params);
    					// Only the first measurement is taken: a one-shot layout listener stores
    					// the container height in the static field and then unregisters itself.
    					if(Constants.BANNER_SIZE == 0){
    						ViewTreeObserver vto = adView.getViewTreeObserver();
    					    if(vto.isAlive()){
    					        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
    					            @Override
    					            public void onGlobalLayout() {
    					                if(adView != null){
    					                	adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    					                	Constants.BANNER_SIZE = adView.getHeight();
    					                }
    					            }
    					        });
    					    }
    					}
    					
    					// The delay is picked when this line runs, before the layout listener
    					// fires, so a first load waits 2000 ms and later loads wait 20 ms.
    					// isFinishing is checked because the runnable may fire after the screen
    					// closes.
    					new Handler().postDelayed(new Runnable() {
    		                @Override
    		                public void run() {
    		                	if(!isFinishing() && admobView != null && adView != null){
    		                		admobView.setVisibility(View.VISIBLE);
    		                		adView.removeView(progressBar);
    		                	}
    		                }
    					}, Constants.BANNER_SIZE == 0? 2000:20);
    				}
    			}
    			@Override
    			public void onAdClicked() {
    			}
    			
    			@Override
    			public void onAdOpened() {
    			}
    			@Override
    			public void onAdClosed() {
    			}
    		});
    		
    		admobView.setAdSize(AdSize.SMART_BANNER);
	    	admobView.setAdUnitId(getString(R.string.banner_id));
	    	AdRequest adRequest = new AdRequest.Builder()
	    			.build();
	        admobView.loadAd(adRequest);
	        adView.addView(admobView);
    	}
    }
    
    /**
     * Scans the fields of R.drawable by reflection and keeps those whose name begins with prefix,
     * in the order getFields returns them. The old lists are cleared before being replaced, so
     * anything still holding them sees them empty. If no name matches, both lists end up empty.
     */
    public void listDrawables(String prefix){
    	Field[] fields=R.drawable.class.getFields();
    	if(resources != null)
    		resources.clear();
    	resources = new ArrayList<Integer>();
    	if(names != null)
    		names.clear();
    	names = new ArrayList<String>();
		int resourceId = 0;
		for(Field f:fields){
			
		    if(f.getName().startsWith(prefix)){
			    // The id is resolved through the name with getIdentifier rather than read from the
			    // field's value.
			    resourceId = getResources().getIdentifier(f.getName(), "drawable", getPackageName());
			    names.add(f.getName());
			    resources.add(resourceId);
		    }
		    
		}
    }

	@Override
    public void onClick(int position){
    
    	// The chosen mask's drawable id is stored globally for the gallery screen, which also allows at
    	// most 4 images to be selected.
    	TelmeLix.getInstance().CURRENT_COLLAGE = resources.get(position);
		NewMainActivity.CURRENT_MAX_SELECT = 4;
		// The target is stored in a field because the permission callbacks may start it later,
		// after this method has returned.
		activityToStart = NewCollageGallery.class;
		checkPermissionAndRun();
    	
    	
    }
	
	/**
	 * Set by onClick and read on every path that ends in startNextActivity; it stays null until a
	 * tile is tapped.
	 */
	Class<?> activityToStart;

	/**
	 * Starts the chosen activity if the read permission is granted, otherwise requests it.
	 */
	public void checkPermissionAndRun(){
		if(ContextCompat.checkSelfPermission(ChoseCollageActivity.this, read_permission) !=
				PackageManager.PERMISSION_GRANTED){
			// The user's answer arrives asynchronously in onRequestPermissionsResult with this
			// request code.
			ActivityCompat.requestPermissions(ChoseCollageActivity.this, new String[]{read_permission}, REQUEST_EXTERNAL_STORAGE_CODE);
		}
		else{
			startNextActivity(activityToStart);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// An empty result array, as when the request is interrupted, is ignored; only the first
		// entry is read because one permission is requested.
		if (grantResults.length > 0) {
			int permission_granted = grantResults[0];
			if (permission_granted == PackageManager.PERMISSION_GRANTED) {
				if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
					startNextActivity(activityToStart);
				}
			} else if(permission_granted == PackageManager.PERMISSION_DENIED) {
				if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE){
					//Now, check if you should request again this permission, if it returns false then the user ticked the "Never ask me again":
					if (ActivityCompat.shouldShowRequestPermissionRationale(ChoseCollageActivity.this, read_permission)) {
						// Choosing yes asks for the permission again, which leads back into this
						// method with the new answer.
						AlertDialog.Builder builder = new AlertDialog.Builder(ChoseCollageActivity.this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_storage_gallery));
						builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							@Override
			                public void onClick(DialogInterface dialog, int which) {
								ActivityCompat.requestPermissions(ChoseCollageActivity.this, new String[] {read_permission}, REQUEST_EXTERNAL_STORAGE_CODE);
			                }
			            });
			            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			            builder.show();
					} else {
						//Show popupmessage that the permission is denied and further direct the user to app-settings so that the user can turn on/off the read external storage permission.
						AlertDialog.Builder builder = new AlertDialog.Builder(ChoseCollageActivity.this);
						builder.setTitle(getString(R.string.permission_denied));
						builder.setMessage(getString(R.string.permission_storage_gallery_settings));
						builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
							@Override
			                public void onClick(DialogInterface dialog, int which) {
								// Opens this app's page in the system settings; on return,
								// onActivityResult checks the permission again with the same
								// request code.
								Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		                        i.setData(Uri.fromParts("package", getPackageName(), null));
		                        startActivityForResult(i, REQUEST_EXTERNAL_STORAGE_CODE);
			                }
			            });
			            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });
			            builder.show();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The permission is checked again here, because the settings screen returns no grant
		// result of its own.
		if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
			if (ContextCompat.checkSelfPermission(ChoseCollageActivity.this, read_permission) == PackageManager.PERMISSION_GRANTED) {
				startNextActivity(activityToStart);
			}
		}
    }
	
	private void startNextActivity(Class<?> chooseActivity){
		Intent i = new Intent(ChoseCollageActivity.this, chooseActivity);
    	// Every launch is flagged with "startNewActivity", and "path_share" from the incoming
    	// intent is forwarded only when it is present.
    	i.putExtra("startNewActivity", true);
    	String path_ShareImage = getIntent().getStringExtra("path_share");
		if(path_ShareImage != null)
			i.putExtra("path_share", path_ShareImage);
    	// Keeps a reference to this activity in the shared TelmeLix instance before the next
    	// screen starts.
    	TelmeLix.getInstance().mChoseCollageActivity = this;
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// Sets the static flags before finishing; LOADING_HIDE is reset only in the single-variant
		// setup, where the back button is hidden.
		TelmeLix.backFromMain = true;
		if(!Resources.isMultiDerivats){
			TelmeLix.LOADING_HIDE = false;
		}
		finish();
	}
	
	@Override
	protected void onStop() {
		// The lists are released only when the activity is really closing, not when it just moves
		// to the background.
		if (isFinishing())
			stopSelf();
		super.onStop();
	}
	
	public void stopSelf() {
		if(!memoryClean){
			if (resources != null) {
				resources.clear();
			}
			if (names != null) {
				names.clear();
			}
			memoryClean = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The ad view is destroyed before super.onDestroy tears the activity down.
		if(admobView != null)
			admobView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// The ad is paused together with the activity and resumed in onResume.
		if(admobView != null)
			admobView.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(admobView != null)
			admobView.resume();
	}
    
}
