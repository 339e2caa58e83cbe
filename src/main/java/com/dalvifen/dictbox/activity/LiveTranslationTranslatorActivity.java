/*
 * Provides the settings screen for the floating translator overlay, which starts or stops
 * TranslatorServiceFloating from a switch in the action bar. The flow matches
 * LiveTranslationActivity, and it reads and writes the same LIVE_TRANSLATION_ENABLED_KEY and
 * ASKED_LIVE_TRANSLATION_KEY preferences, so a change on either screen affects the stored state
 * seen by the other. Overlay permission is checked through canDrawOverlays. The switch is
 * reconciled with preferences and permission on every onResume. The demo button is hidden, and
 * there is no checkbox option.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import app.dict.AppConstants;
import app.dict.BannerAdActivity;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.service.TranslatorServiceFloating;

import org.json.JSONException;

import voice.translate.speak.translation.R;

public class LiveTranslationTranslatorActivity extends BannerAdActivity {

	SwitchCompat liveSwitch;
	Button demoButton;
	Button tryInChromeButton;
	AlertDialog permissionDialog;


	/**
	 * Shows a dialog that the user must answer. Cancel turns the switch off when permission is
	 * still missing. Go to settings opens the overlay permission page for this package, and
	 * onResume re-checks the permission on return.
	 */
	private void showOverlayPermissionDialog() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case AlertDialog.BUTTON_NEGATIVE: {// cancel
						if (!canDrawOverlays()) {
							liveSwitch.setChecked(false);
						}
						break;
					}
					// Positive button clicked
					case AlertDialog.BUTTON_POSITIVE:
						// goto settings page
						Intent myIntent = new Intent(
								Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
								Uri.parse("package:" + getPackageName()));
						startActivityForResult(myIntent, 106);
					default:
						break;
				}
			}
		};
		permissionDialog = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.text_ask_live_translation_permission))
				.setTitle("")
				.setPositiveButton(getString(R.string.text_go_to_settings),
						clickListener).setCancelable(false)
				.setNegativeButton(getString(R.string.cancel), clickListener)
				.show();
	}

	/**
	 * Below API 23, overlay permission comes with installation, so the method returns true. From
	 * API 23 on, the answer comes from Settings.canDrawOverlays.
	 */
	private boolean canDrawOverlays(){
		return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(this));
	}

	void openDemoVideo() {
		 
		String video = "https://youtu.be/9_LHfim0yiE";
		try {
			video = DictBoxApp.getConfig().optString("and-live-translate-video", video);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse(video));

		this.startActivity(i);

	}

	/**
	 * Example: the key is missing, the user had asked (asked flag true), and permission now
	 * exists. enabled=true is stored and the switch is turned on. Unlike the other screen, this
	 * method changes no other view.
	 */
	void updateSwitchState() {
		if (DictBoxApp.getPrefs().has(AppConstants.LIVE_TRANSLATION_ENABLED_KEY)) {
			boolean enabled = DictBoxApp.getPrefs().optBoolean(AppConstants.LIVE_TRANSLATION_ENABLED_KEY, false);
			if (!enabled || !canDrawOverlays()) {// disabled even if the switch is set on
				liveSwitch.setChecked(false);
			} else {
				//go ahead to start a service
				startTranslatorService();
				liveSwitch.setChecked(true);
			}
		} else {
			if (canDrawOverlays() && DictBoxApp.getPrefs().optBoolean(AppConstants.ASKED_LIVE_TRANSLATION_KEY, false)) {// turn on
				try {
					DictBoxApp.getPrefs().put(AppConstants.LIVE_TRANSLATION_ENABLED_KEY, true);
					DictBoxApp.savePreferences();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Checking an unchecked switch starts the service through the listener. If the
				// switch is already checked, no callback fires, so the service is started here
				// directly.
				if (liveSwitch.isChecked()) {
					startTranslatorService();
				} else {
					liveSwitch.setChecked(true);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translator_settings);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflater = getLayoutInflater();
			View actionBarSwitch = inflater.inflate(
					R.layout.actionbar_live_translation, null);
			liveSwitch = (SwitchCompat) actionBarSwitch
					.findViewById(R.id.switchButton);
			actionBar.setCustomView(actionBarSwitch,
					new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}


		liveSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
												 boolean isChecked) {
						// The state is stored as the enabled flag only while permission is held.
						// Otherwise it is stored as the asked flag and the dialog is shown, so
						// updateSwitchState can turn the service on later.
						if (canDrawOverlays()) {
							try {
								DictBoxApp.getPrefs().put(AppConstants.LIVE_TRANSLATION_ENABLED_KEY, isChecked);
								DictBoxApp.savePreferences();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (isChecked) {
								startTranslatorService();
							}
						} else {
							try {
								DictBoxApp.getPrefs().put(AppConstants.ASKED_LIVE_TRANSLATION_KEY, isChecked);
								DictBoxApp.savePreferences();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (isChecked) {
								// show permission dialog
								showOverlayPermissionDialog();
							}
						}
						// Turning the switch off stops the floating service whether or not
						// permission is held.
						if (!isChecked ) {
							stopTranslatorService();
						}

					}
				});

		demoButton = (Button)findViewById(R.id.btnDemo);
		// The button starts out hidden but keeps its click listener.
		demoButton.setVisibility(View.GONE);
		demoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDemoVideo();
			}
		});
		tryInChromeButton = (Button)findViewById(R.id.btnTryInChrome);
		tryInChromeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When the switch is on, a web page opens in a browser. Otherwise the service is
				// started and the switch turned on, or permission is requested first.
				if(liveSwitch.isChecked()){
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://en.wikipedia.org"));
					startActivity(i);
				}else{
					if (canDrawOverlays()) {
						startTranslatorService();
						liveSwitch.setChecked(true);
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://en.wikipedia.org"));
						startActivity(i);
					} else {
						try {
							DictBoxApp.getPrefs().put(AppConstants.ASKED_LIVE_TRANSLATION_KEY, true);
							DictBoxApp.savePreferences();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// show permission dialog
						showOverlayPermissionDialog();
					}
				}
			}
		});

		// The screen's image comes from code rather than from the layout.
		ImageView img = findViewById(R.id.imgView);
		img.setImageResource(R.drawable.speak_live_translate);




	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Without permission, the switch is forced off, and the listener then stops the service.
		if (!canDrawOverlays()) {
			liveSwitch.setChecked(false);
		} else {
			updateSwitchState();
		}

	}

	/**
	 * The intent is built on the application context so that it targets TranslatorServiceFloating.
	 */
	void startTranslatorService(){

		startService(new Intent(getApplicationContext(),
				TranslatorServiceFloating.class));


	}

	void stopTranslatorService(){

		stopService(new Intent(getApplicationContext(),
				TranslatorServiceFloating.class));
	}




}
