/*
 * Reads a language's word file from raw resources into the shared arrWords on a background thread,
 * then lists the words that can be spelled from the letters the user types. Each search reads the
 * length limits and sort order from shared preferences, filters arrWords by letter counts, groups
 * the matches by first letter or by length, and shows them through WordAdapter. Each group gets a
 * header row, and an extra row is added before a group once more than 20 words have been listed
 * since the last one. The settings callback reloads only when the saved language differs from
 * lastWordsIndex.
 */
package com.quavera.wordgeneratorapp

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        loadWords()

        findViewById<Button>(R.id.buttonOptions).setOnClickListener {
            // If the saved language is the one already loaded, only length or sort settings can
            // have changed, so the current letters are searched again. Otherwise the old results
            // are cleared and the new word file is loaded.
            val manager = SettingsManager(this) {
                val sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
                val language = sharedpreferences.getInt(PREF_LANGUAGE, default_language)
                if (lastWordsIndex == language)
                    findWords()
                else {
                    clearScreen()
                    loadWords()
                    showKeyboard()
                }
            }
            manager.showSettingPopup()
        }

        findViewById<Button>(R.id.buttonSearch).setOnClickListener {
            findWords()
            hideKeyboard()
        }

        findViewById<EditText>(R.id.editText).setOnEditorActionListener {_, _, _ ->

            findWords()
            hideKeyboard()

            // Returning true marks every editor action as handled, whatever its id.
            true
        }

        findViewById<Button>(R.id.buttonClear).setOnClickListener {
            clearScreen()
            showKeyboard()
        }

        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000")

        val mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
    }

    internal fun clearScreen() {
        findViewById<EditText>(R.id.editText).setText("", TextView.BufferType.EDITABLE)
        // A new empty adapter replaces the old one instead of clearing the list the old adapter
        // holds.
        val arr = ArrayList<Word>()
        val adapter = WordAdapter(this, R.layout.list_row, arr)
        findViewById<ListView>(R.id.listView).adapter = adapter
    }

    internal fun showKeyboard() {
        val keyboard = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        keyboard.showSoftInput(findViewById<EditText>(R.id.editText), 0)
    }

    private fun hideKeyboard() {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.currentFocus.windowToken, 0)
    }

    internal fun findWords() {

        val userWord = findViewById<EditText>(R.id.editText).text.toString().toLowerCase()

        if (userWord.length == 0)
            // Empty input returns early, so the previous results stay on screen.
            return

        val sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
        val minLength = sharedpreferences.getInt(PREF_MIN_LENGTH, default_min_length)
        val maxLength = sharedpreferences.getInt(PREF_MAX_LENGTH, default_max_length)

        // mapUser is looked up by letter and its value is read as a count. A letter it lacks
        // counts as zero.
        val mapUser = makeMap(userWord)

        val arr = ArrayList<Word>()

        // keep words within the length range that can be built from the user's letters
        for (word in arrWords) {
            val wordLength = word.word.length
            // Both bounds are inclusive. With the defaults 2 and 25, a 1-letter word is skipped,
            // while 2- and 25-letter words are kept.
            if (minLength > wordLength || maxLength < wordLength)
                continue
            var isAnagram = true
            // A word fits when no letter is needed more often than the user typed it, and not
            // every letter has to be used. For "tale", "late" fits, but "tall" needs two l's and
            // is rejected.
            for ((letter, count) in word.mapLetters) {
                val countUser = mapUser[letter]
                if ((countUser ?: 0) < count) {
                    isAnagram = false
                }
            }
            if (isAnagram) 
                arr.add(word)
        }

        val sort = sharedpreferences.getInt(PREF_SORT, default_sort)

        val finalArr = ArrayList<Word>()

        // Sort value 0 groups by first letter; any other value groups by length.
        if (sort == 0) {

            // sortedMapOf keeps keys in ascending Char order, so groups follow character codes and
            // accented letters come after 'z'.
            val mapGrouped = sortedMapOf<Char, MutableList<Word>>()
            for (word in arr) {
                val key = word.word[0]
                if (!mapGrouped.containsKey(key)) {
                    val newGroup = ArrayList<Word>()
                    newGroup.add(word)
                    mapGrouped[key] = newGroup
                } else {
                    mapGrouped[key]?.add(word)
                }
            }

            var counter = 0
            for ((key, value) in mapGrouped) {
                // For groups of 15, 10 and 8 words, the counter reaches 25 after the second group.
                // An extra row then goes before the third header, and the counter restarts at 0
                // before adding 8.
                if (counter > 20) {
                    val ad = Word(key.toString(), false, true)
                    finalArr.add(ad)
                    counter = 0
                }
                val word = Word(key.toString(), true)

                finalArr.add(word)

                // Shorter words come first within a letter group. sortBy is stable, so words of
                // equal length keep their file order.
                value.sortBy({ it.word.length })
                counter += value.size

                finalArr.addAll(value)
            }
        } else {

            val mapGrouped = sortedMapOf<Int, MutableList<Word>>()
            for (word in arr) {
                val key = word.word.length
                if (!mapGrouped.containsKey(key)) {
                    val newGroup = ArrayList<Word>()
                    newGroup.add(word)
                    mapGrouped[key] = newGroup
                } else {
                    mapGrouped[key]?.add(word)
                }
            }

            var counter = 0
            for ((key, value) in mapGrouped) {
                if (counter > 20) {
                    val ad = Word(key.toString(), false, true)
                    finalArr.add(ad)
                    counter = 0
                }
                // For example, a key of 1 gives "1 letter" and a key of 5 gives "5 letters".
                val letterText = if (key == 1) "$key letter" else "$key letters"
                val word = Word(letterText, true)
                finalArr.add(word)

                // Within a length group, words sort by String order, which compares character
                // codes.
                value.sortBy({it.word})
                counter += value.size

                finalArr.addAll(value)
            }
        }

        val adapter = WordAdapter(this, R.layout.list_row, finalArr)
        findViewById<ListView>(R.id.listView).adapter = adapter
    }

    internal fun loadWords() {
        val sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
        // The label is updated on every call, even when the early return below skips the reload.
        val language = sharedpreferences.getInt(PREF_LANGUAGE, default_language)
        val country_array = resources.getStringArray(R.array.country_array)
        // The language index is used directly as an index into country_array.
        findViewById<TextView>(R.id.textViewLanguageName).setText(country_array[language], TextView.BufferType.EDITABLE)

        if (lastWordsIndex == language)
            return

        // The dialog cannot be dismissed by the user and is cancelled on the UI thread once the
        // file is read.
        val progressDialog = DelayedProgressDialog()
        progressDialog.isCancelable = false
        progressDialog.show(supportFragmentManager, "tag")

        thread { synchronized(arrWords) {

            // This runs off the UI thread, one load at a time: one started when the screen turns
            // during a load waits for it. The shared list is emptied before the new file is read
            // into it.
            arrWords.clear()

            // Indexes 0 to 5 pick a file, and any other value falls back to English.
            val inputStream = when (language) {
                0 -> resources.openRawResource(R.raw.bulgarian)
                1 -> resources.openRawResource(R.raw.english)
                2 -> resources.openRawResource(R.raw.french)
                3 -> resources.openRawResource(R.raw.german)
                4 -> resources.openRawResource(R.raw.italian)
                5 -> resources.openRawResource(R.raw.swedish)
                else -> resources.openRawResource(R.raw.english)
            }
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            while (true) {
                // readLine returns null at end of stream, which ends the loop.
                val line = (reader.readLine() ?: break)
                val wrd = Word(line)
                // Lines that give a Word with empty text are not added.
                if (wrd.word.length != 0)
                    arrWords.add(wrd)
            }
            reader.close()

            // This is set only after the whole file is in arrWords. Until then, the settings
            // callback and later loadWords calls still see the previous language as loaded.
            lastWordsIndex = language

            runOnUiThread {
                progressDialog.cancel()
            }
        } }

    }
}
