/*
 * Builds a settings dialog once per instance, and the dialog is reused for every show. The init
 * block inflates the layout, stretches the window to full width, looks up the widgets, attaches
 * listeners and then loads the stored values into the controls. showSettingPopup only displays it.
 * Save writes the language position, sort choice and both lengths to private shared preferences,
 * closes the dialog and runs the action callback. Each length seek bar feeds its text view through
 * the same offset that saving and loading apply.
 */
package com.quavera.wordgeneratorapp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.Button
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

class SettingsManager(private val activity: Activity, private val action: () -> Unit) {

    private val dialog: Dialog = Dialog(activity)

    private val buttonCancel: Button
    private val buttonSave: Button
    private val seekBarMinLength: SeekBar
    private val seekBarMaxLength: SeekBar
    private val txtViewMinLength: TextView
    private val txtViewMaxLength: TextView
    private val spinnerLanguage: Spinner
    private val radioAlpha: RadioButton
    private val radioLength: RadioButton

    init {
        dialog.setContentView(R.layout.settings_layout)
        // The params copy the window's current attributes and change only the width, height and
        // gravity, so the other window settings stay as they were.
        dialog.window!!.attributes = getLayoutParams(dialog)

        this.buttonCancel = dialog.findViewById<Button>(R.id.button_settings_cancel)
        // Cancel only dismisses. Values are loaded only in init, so unsaved edits stay in the
        // controls the next time the dialog is shown.
        this.buttonCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })

        this.buttonSave = dialog.findViewById<Button>(R.id.button_settings_save)
        this.buttonSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                saveValues()
            }
        })

        this.seekBarMinLength = dialog.findViewById<SeekBar>(R.id.seekBar_minLength)
        this.seekBarMaxLength = dialog.findViewById<SeekBar>(R.id.seekBar_maxLength)

        this.txtViewMinLength = dialog.findViewById<TextView>(R.id.textMinLength)
        this.txtViewMaxLength = dialog.findViewById<TextView>(R.id.textMaxLength)

        this.spinnerLanguage = dialog.findViewById<Spinner>(R.id.spinner_language)

        this.radioAlpha = dialog.findViewById<RadioButton>(R.id.radioButtonAlpha)
        this.radioLength = dialog.findViewById<RadioButton>(R.id.radioButtonLength)

        // The listeners are attached before setDefaultValues so that its progress assignments
        // refresh the labels. This happens only when the assigned progress differs from the bar's
        // current one.
        setListenersSeekBar(seekBarMinLength, txtViewMinLength)
        setListenersSeekBar(seekBarMaxLength, txtViewMaxLength)

        setDefaultValues()
    }

    fun showSettingPopup() {
        this.dialog.show()
    }

    private fun saveValues() {
        val sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)
        val editor = sharedpreferences.edit()

        editor.putInt(PREF_LANGUAGE, this.spinnerLanguage.selectedItemPosition)
        // Sort is stored as 0 when the alphabetical radio is checked and as 1 in every other case.
        editor.putInt(PREF_SORT, if (this.radioAlpha.isChecked) {0} else {1})

        // Lengths are stored as progress plus seekbar_offset and setDefaultValues subtracts it
        // again, so the stored number equals the displayed length.
        editor.putInt(PREF_MIN_LENGTH, this.seekBarMinLength.progress + seekbar_offset)
        editor.putInt(PREF_MAX_LENGTH, this.seekBarMaxLength.progress + seekbar_offset)
        editor.apply()

        this.dialog.dismiss()
        // The callback runs after apply(), and apply() updates the in-memory preferences at once,
        // so the callback reads the new values.
        action()
    }

    private fun setDefaultValues() {
        val sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE)

        val language = sharedpreferences.getInt(PREF_LANGUAGE, default_language)
        val sort = sharedpreferences.getInt(PREF_SORT, default_sort)
        val minLength = sharedpreferences.getInt(PREF_MIN_LENGTH, default_min_length)
        val maxLength = sharedpreferences.getInt(PREF_MAX_LENGTH, default_max_length)

        // The seek bar clamps progress to its own range. With an offset of 2, a stored length of 7
        // becomes progress 5, and the label shows 07.
        this.seekBarMinLength.progress = minLength - seekbar_offset
        this.seekBarMaxLength.progress = maxLength - seekbar_offset

        this.spinnerLanguage.setSelection(language)
        // A stored sort value other than 0 or 1 leaves both radio buttons unchecked.
        this.radioAlpha.isChecked = sort == 0
        this.radioLength.isChecked = sort == 1
    }

    private fun getLayoutParams(dialog: Dialog): WindowManager.LayoutParams {
        val lp = WindowManager.LayoutParams()

        lp.copyFrom(dialog.window!!.attributes)

        lp.width = LayoutParams.MATCH_PARENT
        lp.height = LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER

        return lp
    }

    private fun setListenersSeekBar(seekBar: SeekBar, txtView: TextView) {
        val seekBarChangeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Called both for user drags and for progress set in code, so the label follows
                // every change.
                txtView.text = getProgression(seekBar)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        }
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
    }

    private fun getProgression(seekBar: SeekBar): String {
        val progression = seekBar.progress + seekbar_offset
        // Pads the value to at least two digits: 5 becomes "05", while 12 stays "12".
        return String.format("%02d", progression)
    }
}
