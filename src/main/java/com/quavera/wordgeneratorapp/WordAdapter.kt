/*
 * WordAdapter shows Word items as one of three row kinds: header, ad or plain word. Header rows
 * are disabled for clicks. getView inflates a new view on every call and ignores convertView. An
 * ad row therefore builds and loads a new AdRequest each time it is bound.
 */
package com.quavera.wordgeneratorapp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.util.ArrayList

class WordAdapter internal constructor(context: Context, textViewResourceId: Int, private val items: ArrayList<Word>) : ArrayAdapter<Word>(context, textViewResourceId, items) {

    /**
     * List clicks are blocked only for headers; ad rows and word rows stay clickable.
     */
    override fun isEnabled(position: Int): Boolean {
        return !items[position].header
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vi: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        val word = items[position]

        // Header is checked before ad, so an item with both flags set is drawn as a header.
        val v: View = when {
            word.header -> vi.inflate(R.layout.list_header, null)
            word.ad -> vi.inflate(R.layout.list_ad, null)
            else -> vi.inflate(R.layout.list_row, null)
        }

        when {
            word.header -> {
                val headerText = v.findViewById<TextView>(R.id.headerTxt)
                headerText.text = word.word
            }
            word.ad -> {
                val mAdView = v.findViewById<AdView>(R.id.adView)

                // Each bind sends a new request, because the view is never recycled.
                val adRequest = AdRequest.Builder().build()
                mAdView.loadAd(adRequest)
            }
            else -> {
                val rowText = v.findViewById<TextView>(R.id.rowText)
                rowText.text = word.word
            }
        }

        return v
    }
}
