/*
 * A list row holding a native ad that can never be selected. Its order is 6 when it holds an ad
 * and 1 when the ad is null.
 */
package com.dalvifen.dictbox.model;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdEntry extends ListEntry  {
    public NativeAd nativeAd;
    public AdEntry(NativeAd ad){
        nativeAd = ad;
    }
    @Override
    public int getOrder() {
        if (nativeAd != null) {
            return 6;
        }

        return 1;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
