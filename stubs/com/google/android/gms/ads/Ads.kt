// A plain stand-in for the ad service's classes that the app calls: no ad service is reached here.
// The AdView shows a solid banner where an ad would be and keeps the last request that it was given.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var request: AdRequest? = null

    init {
        setBackgroundColor(0xFFFFC107.toInt())
    }

    /**
     * This only keeps the request; the real AdView fetches and shows an ad.
     */
    fun loadAd(request: AdRequest) {
        this.request = request
    }
}

object MobileAds {
    fun initialize(context: Context, appId: String) {
    }
}
