/*
 * Word holds a list entry's text with header and ad flags and, for entries that are not headers, a
 * count of each character built by makeMap.
 */
package com.quavera.wordgeneratorapp

import java.util.LinkedHashMap

class Word(val word: String, val header: Boolean = false, val ad: Boolean = false) {

    /**
     * Headers skip the counting and get an empty map.
     */
    val mapLetters: Map<Char, Int> = if (!header) makeMap(word) else LinkedHashMap<Char, Int>()
}

// Counts how often each character occurs in the word.
fun makeMap(word: String): Map<Char, Int> {
    val mapLetters: MutableMap<Char, Int> = mutableMapOf<Char, Int>()
    for (i in word.indices) {
        val c = word[i]

        if (!mapLetters.containsKey(c)) {
            mapLetters.put(c, 1)
        } else {
            val countChar = mapLetters[c]

            countChar?.let {
                mapLetters.put(c, countChar+1)
            }
        }
    }

    return mapLetters
}
