package com.dalvifen.dictbox;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

import app.dict.BannerAdActivity;
import app.dict.DictsFragment;

import voice.translate.speak.translation.R;

/**
 * Hosts one of three screens chosen by the "SHOW_AS" extra: 0 the dictionary list, 1 the language
 * list, 2 the dictionaries of the current language. langCode is shared with the fragments, and
 * menuRes is set by whichever fragment is showing.
 */
public class DictsManagerActivity extends BannerAdActivity implements LanguagesFragment.LanguageSelectListener, DictsOfLangFragment.NavigationListener
{

	public String langCode;
	public boolean hdOnly;
	public int showAs;
    public int menuRes;
	/**
	 * When the app language is "en", the device locale is used instead. An English result becomes
	 * "", which DictsOfLangFragment treats as no language chosen. Example: app "en" with device
	 * "de" gives "de"; app "en" with device "en" gives "".
	 */
	private void loadLangCode() {
		String lang;
		
		if (DictBoxApp.getInstance().getLanguageCode().equals("en"))
		{
			lang = Locale.getDefault().getLanguage();
		}
		else
		{
			lang = DictBoxApp.getInstance().getLanguageCode();
		}
		langCode = lang;
		
		if (langCode.equals("en"))
			langCode = "";
		
		if (langCode == null) langCode = "";
	}

    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        DictBoxApp.logEvent("dict_manager_activity_create", 1.0);
        // Starts with an empty menu. Fragments replace menuRes and invalidate the menu when they
        // show.
        menuRes = R.menu.empty_menu;
        
		Intent intent = getIntent();
		hdOnly = intent.getBooleanExtra("hdonly", false);
		showAs = intent.getIntExtra("SHOW_AS", 0);

		// On recreation the saved selection wins over the locale, so a language picked earlier is
		// kept.
		if (savedInstanceState != null)
		{
			
			String state = savedInstanceState.getString("mSelectedLangCode");
			langCode = state;
		}
		else
		{
			loadLangCode();
		}
		
		// Check that the activity is using the layout version with the fragment container
		if (findViewById(R.id.fragment_dicts_manager) != null && showAs == 0)
		{
			// If we're being restored from a previous state, the fragment is already there
			if (savedInstanceState != null)
				return;
			// Create a new Fragment to be placed in the activity layout
			DictsFragment firstFragment = new DictsFragment();
			// In case this activity was started with special instructions from
			// an
			// Intent,
			// pass the Intent's extras to the fragment as arguments
			firstFragment.setArguments(getIntent().getExtras());
			// Add the fragment to the fragment container
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_dicts_manager, firstFragment)
					.commit();
		}

		// On recreation the restored fragment is already there.
		if (showAs == 1 && savedInstanceState == null)
		{
			
			LanguagesFragment firstFragment = new LanguagesFragment();
			firstFragment.setListener(this);
			// Add the fragment to the fragment container
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_dicts_manager, firstFragment)
					.commit();
		}

		// Mode 2 opens straight on the dictionaries of langCode, as the first fragment with no
		// back stack entry.
		if (showAs == 2 && savedInstanceState == null)
		{
			showDictsOfSelectedLang();
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(menuRes, menu);
        // menuRes is read every time the menu is rebuilt, so a change only shows after
        // supportInvalidateOptionsMenu.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up behaves like back, so it returns through the fragment back stack before leaving.
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_languages:
                showLanguages();
                return true;

            case R.id.action_add:
                showDictsOfSelectedLang();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == 105) {
            hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Must use the same key as onSaveInstanceState and onCreate.
		String state = (String) savedInstanceState.get("mSelectedLangCode");
		langCode = state;
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("mSelectedLangCode", langCode);
	}

	private void showDictsOfSelectedLang() 
	{
		showDictsOfLang(langCode);
		
	}
	
	private void showDictsOfLang(String langCode) 
	{
		DictsOfLangFragment dictsFragment = new DictsOfLangFragment();
		dictsFragment.setListener(this);
		dictsFragment.langCode = langCode;
		dictsFragment.hdOnly = hdOnly;
		Bundle extras = new Bundle();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		
		// In mode 2 this is the first screen, so back leaves the activity. Otherwise, or once
		// another screen is shown, the dictionary list is stacked, and back returns to it.
		if (showAs == 2 && fm.findFragmentById(R.id.fragment_dicts_manager) == null)
		{
			// Add the fragment to the fragment container
			trans.add(R.id.fragment_dicts_manager, dictsFragment);
		}
		else
		{
			// Replace the current fragment
			trans.replace(R.id.fragment_dicts_manager, dictsFragment);
			// Keep the previous fragment on the back stack
			trans.addToBackStack(null);
			
		}
		// Commit the transaction
		trans.commit();
	}

	public String getLangCode() 
	{
		return langCode;
	}
	
	public void showLanguages()
	{
		LanguagesFragment firstFragment = new LanguagesFragment();
		firstFragment.setListener(this);
		// Replace the fragment in the fragment container
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		trans.replace(R.id.fragment_dicts_manager, firstFragment);
		// Keep the previous fragment on the back stack
		trans.addToBackStack(null);
		
		// Commit the transaction
		trans.commit();
	}

	@Override
	public void onLanguageSelected(String languageId) 
	{
		// Only stores the code. The dictionaries view reads it later through getLangCode.
		langCode = languageId;
	}

	@Override
	public void onNavigationRequested() {
		showLanguages();
	}
}
