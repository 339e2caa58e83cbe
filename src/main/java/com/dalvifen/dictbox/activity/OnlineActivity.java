/*
 * Builds the dictionaries for a word from the JSON array stored in preferences under
 * ONLINE_DICT_DATA_KEY, turning each element into a SearchResult2. DictBoxApp.shouldShowAds()
 * picks the layout once in onCreate. When it is false, the screen shows a ListView, and a tap
 * opens the dictionary's URL, with __WORD__ replaced, in an outside app. When it is true, the
 * screen shows a tab strip over a ViewPager with one OnlineDictFragment per dictionary. The field
 * index holds the selected position in both modes: it starts from the intent extra, changes on
 * page selection or tap, and is stored on stop. onResume rebuilds the adapters, so changes made in
 * ReOrderActivity show up on return.
 */
package com.dalvifen.dictbox.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dict.AppConstants;
import app.dict.BannerAdActivity;
import app.dict.SearchResult2;
import app.dialog.OnlineDictFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.astuetz.PagerSlidingTabStrip;
import com.dalvifen.dictbox.DictBoxApp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import voice.translate.speak.translation.R;

/**
 * 
 * Shows the online dictionaries for a word, either as a list or as tabbed pages.
 */
public class OnlineActivity extends BannerAdActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {

	
	ListView listView;
	String word ="";
	/**
	 * Set once in onCreate. When true, only tabStrip and viewPager are assigned; when false, only
	 * listView is.
	 */
	boolean usesPager;
	PagerSlidingTabStrip tabStrip;
	ViewPager viewPager ;
	int index = 0;

	/**
	 * Resolves "/favicon.ico" against the site's root, so a page at any path on a host gives that
	 * host's root plus /favicon.ico. A malformed URL gives an empty string.
	 */
	private String faviconUrl(String webURL) {

		String result = "";
		try {
			URL url = new URL(webURL);
			result = new URL(url, "/favicon.ico").toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return result;

	}

	/**
	 * Returns a new list on every call, so each adapter holds its own copy in array order. An
	 * empty or missing array gives an empty list.
	 */
	private List loadDictionaries() {
		
		List dicts = new ArrayList();

		JSONArray webDicts = getDictionaryArray();
		for (int i = 0; i < webDicts.length(); i++) {
			JSONObject json = (JSONObject) webDicts.opt(i);
			SearchResult2 dict = new SearchResult2(json);
			
			dicts.add(dict);
		}
		

		return dicts;
		
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
 
	}

	@Override
	public void onPageSelected(int position) {
		index = position;
		Log.d("text", "on Page Selected");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
 
	}

	/**
	 * Any exception, including a missing key, yields an empty array, so callers see zero
	 * dictionaries instead of an error.
	 */
	public JSONArray getDictionaryArray() {
		JSONArray arr = new JSONArray();
		try {
			arr = DictBoxApp.getPrefs().getJSONArray(AppConstants.ONLINE_DICT_DATA_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}
	/**
	 * Holds a copy of the dictionaries taken when it is constructed. onResume builds a new adapter
	 * to pick up changes.
	 */
	public class DictPagerAdapter extends FragmentPagerAdapter  {
		
		List pages;
		
		public DictPagerAdapter(FragmentManager fm) {
			super(fm);
			pages  = loadDictionaries();
			 
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
			SearchResult2 dict = (SearchResult2)pages.get(position);
			return dict.title;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		/**
		 * Each page is known by its dictionary's URL, so a new order brings the right pages back.
		 */
		@Override
		public long getItemId(int position) {
			return ((SearchResult2)pages.get(position)).url.hashCode();
		}

		/**
		 * The fragment receives the raw dictionary url and the current word as arguments.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment fragment = new OnlineDictFragment();
			Bundle bundle = new Bundle();
			
			SearchResult2 dict = (SearchResult2)pages.get(position);
			bundle.putString("url", dict.url);
			bundle.putString("word", word);
			
			
			fragment.setArguments(bundle);
			return fragment;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Without extras, index stays 0 and word stays empty.
		if (intent.getExtras() != null) {
			index = getIntent().getExtras().getInt("index");
			word = getIntent().getExtras().getString("word");
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		usesPager = DictBoxApp.shouldShowAds() ;
		if (!usesPager) {
			
			setContentView(R.layout.activity_new_onlinedicts);
			
			listView = (ListView) findViewById(R.id.listWebDicts);
			// The selection is posted so it runs after the list is attached, which comes after
			// onResume has set the adapter it needs.
			listView.post(new Runnable() {
			    @Override
			    public void run() {
					listView.setSelection(index);
			    }
			});

			
			listView.setOnItemClickListener(this);
			
		}
		else{
			setContentView(R.layout.activity_onlinedicts);
			
			tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			tabStrip.setIndicatorColor(0xff33b5e6);
			viewPager = (ViewPager) findViewById(R.id.viewPager);
			tabStrip.setOnPageChangeListener(this);
			DictPagerAdapter adapter = new DictPagerAdapter(getSupportFragmentManager());
			// An empty dictionary list leaves the pager without an adapter.
			if (adapter.getCount() > 0) {
				viewPager.setAdapter(adapter);
				tabStrip.setViewPager(viewPager);
			}
				int count = adapter.getCount();
			// The index is used only when it is in range. Example: index 3 with three pages (0 to
			// 2) is skipped, and the pager stays on page 0.
			if (count > index) {
				viewPager.setCurrentItem(index, true);
			}
		}
		
		// With no word extra, the title begins with " - ".
		setTitle(word + " - " +  getString(R.string.activity_onlineDict));


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.activity_online_dicts, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The URL template is filled by plain text replacement. A template ending in "/__WORD__"
		// with the word "cat" opens ".../cat".
		SearchResult2 dict = (SearchResult2)parent.getItemAtPosition(position);
		
		index = position;
		try {
			// This only updates the in-memory preferences. onStop decides whether they are written
			// to storage.
			DictBoxApp.getPrefs().put(AppConstants.ONLINE_DICT_INDEX_KEY, index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(dict.url.replace("__WORD__", word)));

		startActivity(intent);
		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == R.id.manage_dict) {
			startActivity(new Intent(this, ReOrderActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!usesPager) {
			WebDictAdapter adapter = new WebDictAdapter(getApplicationContext());
			listView.setAdapter(adapter);
		} else {
			// The adapter is rebuilt so a new order or set of dictionaries is shown. The listener
			// is attached again after tabStrip.setViewPager.
			DictPagerAdapter adapter = new DictPagerAdapter(getSupportFragmentManager());
			if (adapter.getCount() > 0) {
				viewPager.setAdapter(adapter);
				tabStrip.setViewPager(viewPager);
			}
			int count = adapter.getCount();
			if (count > index) {
				viewPager.setCurrentItem(index, true);
			}
			tabStrip.setOnPageChangeListener(this);
		}
		
		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// index is always put into preferences, but savePreferences runs only for premium
			// users, and any error there is just logged.
			DictBoxApp.getPrefs().put(AppConstants.ONLINE_DICT_INDEX_KEY, index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (DictBoxApp.getInstance().premium) {
			try {
				DictBoxApp.savePreferences();
			}
			catch (Exception e) {
				Log.e("", "err");
			}
		}
	}

	private class WebDictAdapter extends BaseAdapter {

		List items;

		LayoutInflater inflater;

		public WebDictAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			items = loadDictionaries();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (items == null) ? 0 : items.size();

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered; otherwise the old row is
			// filled again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_online_dicts_view, parent, false);
			}
			TextView tv = (TextView)convertView.findViewById(R.id.tv_Title);
			tv.setText(((SearchResult2)items.get(position)).title);
			
			final ImageView icon = (ImageView)convertView.findViewById(R.id.imageView);
		    // The favicon loads asynchronously. If it fails, the row falls back to the generic
		    // web-site icon.
		    ImageLoader.getInstance().displayImage(faviconUrl((((SearchResult2)items.get(position)).url)), icon, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String url, View view) {
					
				}

				@Override
				public void onLoadingFailed(String url, View view,
						FailReason reason) {
					icon.setImageResource(R.drawable.ic_action_web_site_light);
					
				}

				@Override
				public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
					
				}

				@Override
				public void onLoadingCancelled(String url, View view) {
					
				}});
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row id is simply its position, so ids follow the current order.
			return position;
		}
	}
}
