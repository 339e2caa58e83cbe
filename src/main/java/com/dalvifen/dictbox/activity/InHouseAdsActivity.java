package com.dalvifen.dictbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;

import voice.translate.speak.translation.R;

/**
 * Full-screen promotion of another app: its picture, title and description. A tap opens its page
 * (the target URL, else its store page); the close button just closes.
 */
public class InHouseAdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_house_ads);
        final Bundle extras = getIntent().getExtras();
        ((ImageView) findViewById(R.id.imgAd)).setImageBitmap(DictBoxApp.getInstance().bitmap);
        ((TextView) findViewById(R.id.tvTitle)).setText(extras.getString("title"));
        ((TextView) findViewById(R.id.tvDescription)).setText(extras.getString("description"));

        findViewById(R.id.adContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String target = extras.getString("targeturl", "");
                if (target.length() == 0) {
                    target = "market://details?id=" + extras.getString("bundleid");
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
                finish();
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reported as BannerAdActivity's screens report it, so the screen stopped under the popup is
     * not taken for the app leaving the foreground.
     */
    @Override
    protected void onResume() {
        DictBoxApp.getInstance().onActivityResumed(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        DictBoxApp.getInstance().onActivityStopped(this);
        super.onStop();
    }
}
