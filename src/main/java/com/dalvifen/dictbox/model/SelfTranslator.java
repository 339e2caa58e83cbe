/*
 * A translator entry for the user's own translation. translate does no work and notifies no
 * listener; it only sets the state's result to 1.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import voice.translate.speak.translation.R;

public class SelfTranslator extends GoogleTranslator {

    public SelfTranslator(Context context){
        super(context);
        translatorId = 5;
    }

    @Override
    void initState() {
        state = new TranslationStatus("Your Translation", 5, R.drawable.ic_icon_firebase);
    }

    @Override
    public void translate(String text, String from, String to) {
        state.result = 1;
    }


}
