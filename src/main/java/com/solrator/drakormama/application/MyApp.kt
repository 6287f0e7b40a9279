/*
 * Starts the mobile ads SDK with the app id from resources and sets up OneSignal notifications
 * once, when the application is created.
 */
package com.solrator.drakormama.application

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal
import com.solrator.drakormama.R

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        MobileAds.initialize(this, this.getString(R.string.admob_app_id))
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
    }
}
