/*
 * Robolectric tests of MainActivity through the LaunchApp helpers: each starts the app with its
 * list loaded, then searches, changes options or turns the screen, and checks rows, preferences
 * and views against fixed values. Only the screen-turn test adds HeldResources, to hold list reads
 * open while the activity is rebuilt.
 */
package com.quavera.wordgeneratorapp

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.ads.AdView
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Advancing the looper by this much lets any pending delayed dialog show run.
     */
    private val delay = Duration.ofMillis(DelayedProgressDialog.DELAY_MS)

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun openOptions(activity: MainActivity): Dialog {
        activity.findViewById<Button>(R.id.buttonOptions).performClick()
        // Takes the newest dialog Robolectric recorded, the one the Options click opened.
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun startShowsTheSavedLanguageAndLoadsItsList() {
        val activity = startApp()
        assertEquals("English", activity.text(R.id.textViewLanguageName))
        assertTrue(arrWords.any { it.word == "eat" })
        // The stub AdView keeps the request, so non-null means loadAd was called on the banner.
        assertNotNull(activity.findViewById<AdView>(R.id.adView).request)
        // The list was read before the dialog's delay was over, so it never showed.
        shadowOf(Looper.getMainLooper()).idleFor(delay)
        // No fragment is found under "tag", the tag these tests look the dialog up by.
        assertNull(activity.supportFragmentManager.findFragmentByTag("tag"))
    }

    @Test
    @Config(shadows = [HeldResources::class])
    fun slowLoadShowsTheDialogAndTurningTheScreenLoadsTheListOnce() {
        // A count of 1 holds every list read at openRawResource until the countDown below.
        HeldResources.gate = CountDownLatch(1)
        lastWordsIndex = -1
        // The screen turns before the dialog's delay is over, and again while it shows.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().recreate()
        // Passing the delay lets a pending show run, so the current activity's dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(delay)
        assertTrue((controller.get().supportFragmentManager.findFragmentByTag("tag") as DialogFragment).dialog!!.isShowing)
        // The restored dialog dismisses itself in DelayedProgressDialog.onCreate.
        controller.recreate()
        // These are threads not RUNNABLE that have a MainActivity loadWords method on their stack,
        // which here means held at the gate.
        fun loaders() = Thread.getAllStackTraces().filter { (thread, stack) -> thread.state != Thread.State.RUNNABLE &&
            stack.any { it.className == MainActivity::class.java.name && it.methodName.startsWith("loadWords") } }.keys
        val end = System.currentTimeMillis() + 10000
        // Waits until three such threads are held, or 10 s pass.
        while (loaders().size < 3 && System.currentTimeMillis() < end)
            Thread.sleep(5)
        // Taken before the gate opens, since released threads would drop out of the filter.
        val loaders = loaders()
        HeldResources.gate.countDown()
        // Joining lets each finished load post its result before the looper runs it.
        loaders.forEach { it.join(10000) }
        shadowOf(Looper.getMainLooper()).idle()

        val activity = controller.get()
        assertNull(activity.supportFragmentManager.findFragmentByTag("tag"))
        search(activity, "tea")
        // The same rows a single fresh load gives, with no word twice.
        assertEquals(listOf("# a", "at", "ate", "# e", "eat", "# t", "tea"), rows(activity))
    }

    @Test
    fun searchListsWordsTheLettersSpellGroupedByFirstLetter() {
        val activity = startApp()
        // Capitals are matched as lowercase: the rows are the same as for "tea".
        search(activity, "TEA")
        // "tee" needs two e's; "a" is below the default minimum of 2.
        assertEquals(listOf("# a", "at", "ate", "# e", "eat", "# t", "tea"), rows(activity))
    }

    @Test
    fun adRowComesBeforeTheGroupAfterMoreThanTwentyWords() {
        val activity = startApp()
        search(activity, "painters")
        val rows = rows(activity)
        // a, e, i and n bring 20 words, p brings 33 in all: the ad goes before r, not before p.
        assertEquals(listOf("# r"), rows.filterIndexed { i, _ -> i > 0 && rows[i - 1] == "[ad]" })
        val list = activity.findViewById<ListView>(R.id.listView)
        // getView builds the ad row so its banner's request can be checked.
        val adRow = list.adapter.getView(rows.indexOf("[ad]"), null, list)
        assertNotNull(adRow.findViewById<AdView>(R.id.adView).request)
    }

    @Test
    fun editorActionSearchesLikeTheButton() {
        val activity = startApp()
        // The keyboard's Search key gives the same rows as the button.
        type(activity, "tea").onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(listOf("# a", "at", "ate", "# e", "eat", "# t", "tea"), rows(activity))
    }

    @Test
    fun emptySearchLeavesTheListAndClearEmptiesItAndAsksForTheKeyboard() {
        val activity = startApp()
        search(activity, "tea")
        val shown = rows(activity)
        search(activity, "")
        assertEquals(shown, rows(activity))

        activity.findViewById<Button>(R.id.buttonClear).performClick()
        assertEquals("", activity.text(R.id.editText))
        assertEquals(emptyList<String>(), rows(activity))
        val keyboard = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Clear also asks for the soft keyboard, which the shadow records.
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
    }

    @Test
    fun optionsShowTheSavedSettingsAndCancelStoresNothing() {
        val activity = startApp()
        val dialog = openOptions(activity)
        // Position 1 is the default language, English, as words[1] = "eat" below also shows.
        assertEquals(1, dialog.findViewById<Spinner>(R.id.spinner_language).selectedItemPosition)
        assertTrue(dialog.findViewById<RadioButton>(R.id.radioButtonAlpha).isChecked)
        // Lengths show as two digits: the defaults are 2 and 25.
        assertEquals("02", dialog.text(R.id.textMinLength))
        assertEquals("25", dialog.text(R.id.textMaxLength))

        dialog.findViewById<SeekBar>(R.id.seekBar_minLength).progress = 5
        dialog.findViewById<Button>(R.id.button_settings_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Empty: Cancel wrote nothing, and startup wrote nothing either.
        assertTrue(activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun saveWithTheSameLanguageStoresTheSettingsAndSearchesAgainByLength() {
        val activity = startApp()
        search(activity, "east")
        val dialog = openOptions(activity)
        dialog.findViewById<RadioButton>(R.id.radioButtonLength).isChecked = true
        dialog.findViewById<SeekBar>(R.id.seekBar_minLength).progress = 0
        dialog.findViewById<SeekBar>(R.id.seekBar_maxLength).progress = 2
        // The label is progress plus one: progress 0 shows 01 and progress 2 stands for 3.
        assertEquals("01", dialog.text(R.id.textMinLength))
        dialog.findViewById<Button>(R.id.button_settings_save).performClick()

        val prefs = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
        // Sort 1 is the length order picked above; min 1 and max 3 come from progress 0 and 2.
        assertEquals(listOf(1, 1, 3), listOf(prefs.getInt(PREF_SORT, 0), prefs.getInt(PREF_MIN_LENGTH, 0), prefs.getInt(PREF_MAX_LENGTH, 0)))
        // Both bounds are inclusive; east, eats and seat have four letters.
        assertEquals(listOf("# 1 letter", "a", "# 2 letters", "as", "at",
            "# 3 letters", "ate", "eat", "sat", "sea", "set", "tea"), rows(activity))
    }

    @Test
    fun saveWithAnotherLanguageClearsTheScreenAndLoadsThatList() {
        val activity = startApp()
        // One word each list should hold, by spinner position; index 1, English, is left out of
        // the loop.
        val words = listOf("котка", "eat", "été", "grün", "città", "smör")
        for (language in listOf(0, 2, 3, 4, 5)) {
            search(activity, "tea")
            val dialog = openOptions(activity)
            dialog.findViewById<Spinner>(R.id.spinner_language).setSelection(language)
            dialog.findViewById<Button>(R.id.button_settings_save).performClick()
            assertEquals("", activity.text(R.id.editText))
            assertEquals(emptyList<String>(), rows(activity))
            // The label comes from country_array at the chosen position.
            assertEquals(activity.resources.getStringArray(R.array.country_array)[language], activity.text(R.id.textViewLanguageName))

            // The new list is read in the background, so the test waits before searching.
            awaitLoad(activity)
            search(activity, words[language].uppercase())
            assertTrue(rows(activity).contains(words[language]))
        }
    }
}
