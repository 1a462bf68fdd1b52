/*
 * show() posts a Runnable to a main-looper Handler that adds the fragment after DELAY_MS. cancel()
 * either removes that Runnable or, if the fragment was already added, dismisses it. pendingShow is
 * lateinit, so cancel() needs an earlier show() on the same instance.
 */
package com.quavera.wordgeneratorapp

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

/**
 * A progress indicator that shows only once DELAY_MS have passed since show(), so that a quick
 * load does not flash it. cancel() takes it away; a cancel() before the delay means it never shows.
 */
class DelayedProgressDialog : DialogFragment() {

    /**
     * The main looper makes the posted show run on the UI thread, where fragment transactions
     * belong.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var pendingShow: Runnable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ProgressBar(inflater.context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One restored after the screen turned waits for the old screen's load; the new screen
        // shows its own while it loads.
        if (savedInstanceState != null)
            dismissAllowingStateLoss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // If the screen has gone by then, the show is dropped; if it has only stopped, the dialog
        // shows when it starts again.
        pendingShow = Runnable { manager.beginTransaction().add(this, tag).commitAllowingStateLoss() }
        handler.postDelayed(pendingShow, DELAY_MS)
    }

    fun cancel() {
        handler.removeCallbacks(pendingShow)
        // isAdded is false while the show has not run yet, so only a dialog that was added is
        // dismissed.
        if (isAdded)
            dismissAllowingStateLoss()
    }

    companion object {
        const val DELAY_MS = 500L
    }
}
