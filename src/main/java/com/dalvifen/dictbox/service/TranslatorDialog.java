/*
 * Reports each touch on the popup to an optional listener before the dialog handles it as usual.
 */
package com.dalvifen.dictbox.service;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

/**
 * The floating translator's popup; it hands every touch to its listener.
 */
public class TranslatorDialog extends Dialog {

    public interface DialogTouchListener {
        void onDialogTouch(MotionEvent event);
    }

    DialogTouchListener touchListener;

    public TranslatorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setDialogTouchListener(DialogTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no listener set, touches go straight to the normal dispatch.
        if (touchListener != null) {
            touchListener.onDialogTouch(event);
        }
        // The listener only observes, so the return value always comes from the default dispatch.
        return super.dispatchTouchEvent(event);
    }
}
