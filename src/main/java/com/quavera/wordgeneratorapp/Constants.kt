/*
 * Preference keys, default settings and the process-wide word list, with lastWordsIndex at -1
 * until a language has been loaded.
 */
package com.quavera.wordgeneratorapp

val MyPREFERENCES = "MyPrefs"
val PREF_LANGUAGE = "PREF_LANGUAGE"
val PREF_SORT = "PREF_SORT"
val PREF_MIN_LENGTH = "PREF_MIN_LENGTH"
val PREF_MAX_LENGTH = "PREF_MAX_LENGTH"

val default_language = 1
val default_sort = 0
val default_min_length = 2
val default_max_length = 25

val seekbar_offset = 1

val arrWords = mutableListOf<Word>()
var lastWordsIndex = -1
