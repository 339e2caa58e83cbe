package com.dalvifen.dictbox.service;

import com.dalvifen.dictbox.DictBoxApp;

import app.dict.AppConstants;

/**
 * The floating translator for the live-translation screen. With the one-step option a copied text
 * opens the popup at once instead of the icon first.
 */
public class LiveTranslationService extends TranslatorServiceFloating {

    @Override
    void showFloatingIcon() {
        if (DictBoxApp.getPrefs().optBoolean(AppConstants.SHOW_LIVE_TRANSLATION_ONE_STEP_KEY, false)) {
            showDialog();
        } else {
            super.showFloatingIcon();
        }
    }
}
