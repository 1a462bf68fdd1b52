/*
 * Helpers that drive MainActivity as a user would, shared with MainActivityTest. startApp and
 * awaitLoad wait out the list read, type and search fill the field and press Search, and rows
 * reads the adapter back as strings.
 */
package com.quavera.wordgeneratorapp

import android.content.Context
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=LaunchApp -Dletters=tea`
 * types the letters, clicks Search and prints the language and the rows of the list.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        val activity = startApp()
        // Without -Dletters the search gets an empty string.
        search(activity, System.getProperty("letters", ""))
        println(activity.findViewById<TextView>(R.id.textViewLanguageName).text)
        rows(activity).forEach(::println)
    }
}

/** Builds MainActivity as Android would and waits until its word list is read. */
fun startApp(): MainActivity {
    // -1 matches no language, so awaitLoad cannot pass on a value left from an earlier run in the
    // same process.
    lastWordsIndex = -1
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    awaitLoad(activity)
    return activity
}

/** Waits for the background read of the saved language's list, then runs what it posted. */
fun awaitLoad(activity: MainActivity) {
    val language = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).getInt(PREF_LANGUAGE, default_language)
    val looper = shadowOf(Looper.getMainLooper())
    val end = System.currentTimeMillis() + 10000
    // Sleeps while the index is not yet the saved language or nothing is queued on the main
    // looper, so the posted result is waiting when idle() runs; after 10 s it goes on without
    // failing.
    while ((lastWordsIndex != language || looper.isIdle) && System.currentTimeMillis() < end)
        Thread.sleep(5)
    looper.idle()
}

/** Types the letters into the field, which a user has focused. */
fun type(activity: MainActivity, letters: String): EditText {
    val editText = activity.findViewById<EditText>(R.id.editText)
    shadowOf(activity).setCurrentFocus(editText)
    editText.setText(letters)
    return editText
}

/** Types the letters and clicks Search, as a user does. */
fun search(activity: MainActivity, letters: String) {
    type(activity, letters)
    activity.findViewById<Button>(R.id.buttonSearch).performClick()
}

/** The list's rows as shown: "# a" for a header, "[ad]" for an ad row, else the word. */
fun rows(activity: MainActivity): List<String> {
    // With no adapter yet, as before any search, this gives an empty list.
    val adapter = activity.findViewById<ListView>(R.id.listView).adapter ?: return emptyList()
    return (0 until adapter.count).map { adapter.getItem(it) as Word }
        .map { if (it.header) "# ${it.word}" else if (it.ad) "[ad]" else it.word }
}
