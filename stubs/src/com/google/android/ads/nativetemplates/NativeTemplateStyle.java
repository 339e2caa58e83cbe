// Stand-in for Google's native-ads template module, which is published on no registry.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public class NativeTemplateStyle {
    ColorDrawable mainBackgroundColor;

    public static class Builder {
        private final NativeTemplateStyle style = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable color) {
            style.mainBackgroundColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return style;
        }
    }
}
