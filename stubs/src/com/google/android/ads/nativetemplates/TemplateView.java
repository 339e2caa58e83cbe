// Stand-in for Google's native-ads template module, which is published on no registry.
// It shows the ad's headline as a plain "Ad" row; a tap on it opens the ad.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    private final TextView headline;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headline = new TextView(context);
        headline.setTextColor(Color.BLACK);
        headline.setBackgroundColor(Color.rgb(255, 213, 79));
        headline.setPadding(20, 20, 20, 20);
        addView(headline);
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.mainBackgroundColor != null) {
            setBackground(styles.mainBackgroundColor);
        }
    }

    public void setNativeAd(final NativeAd nativeAd) {
        headline.setText(nativeAd.getHeadline());
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                nativeAd.performClick(null);
            }
        });
    }
}
