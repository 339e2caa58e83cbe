/*
 * Starts the floating translator service when a broadcast arrives, but only if the floating
 * feature is enabled and the app's package name equals the fixed value from getAppPackage.
 */
package com.dalvifen.dictbox.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.service.TranslatorServiceFloating;

public class OnBoot extends BroadcastReceiver {

    public String getAppPackage() {
        return "voice.translate.speak.translation";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DictBoxApp.isFloatingServiceEnabled() && DictBoxApp.getInstance().getPackageName() != null && DictBoxApp.getInstance().getPackageName().equals(getAppPackage())) {
            // From Android O, background apps must use startForegroundService, and the started
            // service must then call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, TranslatorServiceFloating.class));
            } else {
                context.startService(new Intent(context, TranslatorServiceFloating.class));
            }
        }
    }
}
