/*
 * Provides the settings screen for the live translation overlay, where a switch in the action bar
 * starts or stops LiveTranslationService and its state is kept in DictBoxApp's JSON preferences.
 * Turning the switch on needs overlay permission. Without that permission, the request is stored
 * under the asked key and a dialog sends the user to the system overlay settings. Each onResume
 * calls updateSwitchState, which matches the switch to the stored flag and the current permission,
 * so permission granted while away turns the service on when the user comes back. A checkbox group
 * stores a separate one-step option and is shown only while the switch is on.
 */
package com.dalvifen.dictbox.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import app.dict.AppConstants;
import app.dict.BannerAdActivity;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.service.LiveTranslationService;

import org.json.JSONException;

import voice.translate.speak.translation.R;

public class LiveTranslationActivity extends BannerAdActivity {

	SwitchCompat liveSwitch;
	Button demoButton;
	Button tryInChromeButton;
	AlertDialog permissionDialog;
	/**
	 * Visible exactly while liveSwitch is checked; the switch listener, updateSwitchState and
	 * onResume all set its visibility.
	 */
	ViewGroup checkBoxGroup;
	CheckBox checkBox;
	

	/**
	 * Shows a dialog that the user must answer, because back cannot dismiss it. Cancel puts the
	 * switch back to off unless permission was granted in the meantime. Go to settings opens the
	 * overlay permission page for this package.
	 */
	private void showOverlayPermissionDialog() {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case AlertDialog.BUTTON_NEGATIVE: {// cancel
					// Unchecking fires the switch listener, which stops the service and hides the
					// checkbox group.
					if (!DictBoxApp.hasOverlayPermission()) {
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
					// Coming back from the settings page runs onResume, which reads the permission
					// again and updates the switch.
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
	 * Opens the demo video in whatever app handles a VIEW intent. When the config has a value
	 * under "and-live-translate-video", that value replaces the built-in address.
	 */
	void openDemoVideo() {
		 
		String video = "https://youtu.be/9_LHfim0yiE";
		try {
			// If reading the config throws, the built-in address is kept.
			video = DictBoxApp.getConfig().optString("and-live-translate-video", video);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(Intent.ACTION_VIEW,
				Uri.parse(video));

		this.startActivity(i);

	}

	/**
	 * Matches the switch to the preferences. Example: the enabled key is missing, the asked flag
	 * is true, and permission now exists because the user went to settings after tapping the
	 * switch. In that case enabled=true is written and the switch is turned on. If the enabled key
	 * exists, its value wins, but only while permission is held.
	 */
	void updateSwitchState() {
		if (DictBoxApp.getPrefs().has(AppConstants.LIVE_TRANSLATION_ENABLED_KEY)) {
			boolean enabled = DictBoxApp.getPrefs().optBoolean(AppConstants.LIVE_TRANSLATION_ENABLED_KEY, false);
			if (!enabled || !DictBoxApp.hasOverlayPermission()) {// disabled even if the switch is set on
				liveSwitch.setChecked(false);
			} else {
				//go ahead to start a service
				startLiveService();
				// If this changes the switch, the listener fires and starts the service again.
				// startService on a running service does not create a second instance.
				liveSwitch.setChecked(true);
			}
		} else {
			if (DictBoxApp.hasOverlayPermission() && DictBoxApp.getPrefs().optBoolean(AppConstants.ASKED_LIVE_TRANSLATION_KEY, false)) {// turn on
				try {
					DictBoxApp.getPrefs().put(AppConstants.LIVE_TRANSLATION_ENABLED_KEY, true);
					DictBoxApp.savePreferences();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// setChecked(true) on an unchecked switch fires the listener, which starts the
				// service. A switch that is already checked fires no callback, so the service has
				// to be started directly here.
				if (liveSwitch.isChecked()) {
					startLiveService();
				} else {
					liveSwitch.setChecked(true);
				}
			}
		}
		// The group is set from the final switch state because some paths above leave the switch
		// unchanged and so never run the listener.
		if (liveSwitch.isChecked()) {
			checkBoxGroup.setVisibility(View.VISIBLE);
		} else {
			checkBoxGroup.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_translation);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		checkBoxGroup= (ViewGroup) findViewById(R.id.checkBoxGroup);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		// The saved state is restored before the listener is attached, so restoring it does not
		// write the preference back.
		if (DictBoxApp.getPrefs().optBoolean(AppConstants.SHOW_LIVE_TRANSLATION_ONE_STEP_KEY, false)) {
			checkBox.setChecked(true);
		}
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				try {
					DictBoxApp.getPrefs().put(AppConstants.SHOW_LIVE_TRANSLATION_ONE_STEP_KEY, isChecked);
					DictBoxApp.savePreferences();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// The switch is part of a custom action bar view, so liveSwitch is assigned only when an
		// action bar exists.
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
		
		

		// With permission, the new state is stored as the enabled flag, and on starts the service.
		// Without permission, it is stored as the asked flag, and on opens the permission dialog.
		// In both cases off stops the service.
		liveSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton button,
							boolean isChecked) {
						if (DictBoxApp.hasOverlayPermission()) {
							try {
								DictBoxApp.getPrefs().put(AppConstants.LIVE_TRANSLATION_ENABLED_KEY, isChecked);
								DictBoxApp.savePreferences();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (isChecked ) {
								startLiveService();
							}
						} else {
							try {
								// The asked flag is what lets updateSwitchState switch the service
								// on by itself once permission shows up.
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
						if (!isChecked ) {
							stopLiveService();
							checkBoxGroup.setVisibility(View.GONE);
						} else {
							checkBoxGroup.setVisibility(View.VISIBLE);
						}
			
					}
				});

		demoButton = (Button)findViewById(R.id.btnDemo);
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
							
							// The button opens a web page in a browser so the overlay can be tried
							// there. If the switch is off, it first turns the service on, or asks
							// for permission if none is held.
							if(liveSwitch.isChecked()){
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("https://en.wikipedia.org"));
								startActivity(i);
							}else{
								if (DictBoxApp.hasOverlayPermission()) {
									startLiveService();
									// Turning the switch on also fires its listener, which stores
									// enabled=true and shows the checkbox group.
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
		// Without permission, the switch is forced off; through the listener, that stops the
		// service. The group is hidden here directly in case the switch was already off and no
		// callback fired.
		if (!DictBoxApp.hasOverlayPermission()) {
			liveSwitch.setChecked(false);
			checkBoxGroup.setVisibility(View.GONE);
		} else {
			updateSwitchState();
		}
		
	}

	/**
	 * The intent is built on the application context, so it names the service without depending on
	 * this activity.
	 */
	void startLiveService(){
		startService(new Intent(getApplicationContext(),
				LiveTranslationService.class));
	}
	
	void stopLiveService(){
		stopService(new Intent(getApplicationContext(),
				LiveTranslationService.class));
	}
	
	
}
