/*
 * Base activity that adds a bottom-sheet text-size adjuster to home screens. The seek bar's
 * midpoint stands for no change, and the saved offset from that midpoint is persisted through
 * SPUtil. Every step the user takes posts a TextSizeChange event on EventBus with only the delta
 * since the previous progress, so listeners apply sizes incrementally. On cancel, the gap between
 * the saved and the current offset is posted back. The dialog is built lazily in the first
 * onResume and opened once when another screen sets showTextSizeSet beforehand.
 */
package com.lorvetro.module.ui.activity

import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvetro.module.R
import com.lorvetro.module.base.BaseActivity
import com.lorvetro.module.util.SPUtil
import org.greenrobot.eventbus.EventBus

abstract class AbstractHomeActivity:BaseActivity()  {

    companion object{
        private const val SAVE_TEXT_SIZE_KEY = "save_text_size"

        /**
         * One-shot flag read and cleared by onResume to open the dialog automatically.
         */
        var showTextSizeSet = false

        /**
         * Offset from the seek bar midpoint, loaded at class init with default 0; the setter
         * writes every new value straight back to preferences.
         */
        var saveTextSizeRelative: Int = SPUtil.getInstance().getInt(SAVE_TEXT_SIZE_KEY,0)
            set(value) {
                field = value
                SPUtil.getInstance().putInt(SAVE_TEXT_SIZE_KEY,field)
            }

    }

    private lateinit var bottomSheetDialog: BottomSheetDialog

    private lateinit var seekBar: SeekBar

    override fun onResume() {
        super.onResume()
        // Builds the dialog only once per activity instance, so listeners are not attached twice
        // on repeated resumes.
        if (!::bottomSheetDialog.isInitialized) initBottomDialog()
        // Resyncs the delta baseline so the first drag after resuming posts a correct difference.
        previousProgress = seekBar.progress
        if (showTextSizeSet) {
            showBottomDialog()
            // Cleared after showing so later resumes do not reopen the sheet.
            showTextSizeSet = false
        }
    }

    private fun initBottomDialog() {
        bottomSheetDialog  = BottomSheetDialog(this)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.setContentView(R.layout.dialog_home_bottom)
        seekBar = bottomSheetDialog.findViewById(R.id.seekBar)?:return

        bottomSheetDialog.findViewById<View>(R.id.button1)?.setOnClickListener {
            dismissBottomDialog()
        }

        bottomSheetDialog.findViewById<View>(R.id.button2)?.setOnClickListener {
            val progress = seekBar.progress
            // Stores the position relative to the midpoint: with max 10 and progress 7, the saved
            // value is 2.
            saveTextSizeRelative = progress -seekBar.max / 2
            dismissBottomDialog()
        }

        bottomSheetDialog.findViewById<View>(R.id.text1)?.setOnClickListener {
            // Step down is refused at 0, the seek bar minimum, with a toast instead of an event.
            if (seekBar.progress >  0) {
                seekBar.progress = seekBar.progress-1
                EventBus.getDefault().post(TextSizeChange(-1))
                previousProgress = seekBar.progress
            } else {
                Toast.makeText(this,"已经是最小的了",Toast.LENGTH_SHORT)
                    .show()
            }
        }

        bottomSheetDialog.findViewById<View>(R.id.text2)?.setOnClickListener {
            val progress = seekBar.progress
            if (progress < seekBar.max) {
                seekBar.progress = seekBar.progress+1
                EventBus.getDefault().post(TextSizeChange(1))
                previousProgress = seekBar.progress
            } else {
                Toast.makeText(this,"已经是最大的了",Toast.LENGTH_SHORT)
                    .show()
            }
        }


        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Posts only the difference: moving from 7 to 4 posts -3, then 4 becomes the
                    // new baseline.
                    EventBus.getDefault().post(TextSizeChange(this@AbstractHomeActivity.seekBar.progress- previousProgress))
                    previousProgress = this@AbstractHomeActivity.seekBar.progress
                }
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

    }

    /**
     * Last progress already reported to listeners, used to turn absolute positions into deltas.
     */
    private var previousProgress : Int = 0

    private fun showBottomDialog() {
        // Converts the saved offset back to a position: offset 2 with max 10 gives progress 7.
        seekBar.progress = saveTextSizeRelative + seekBar.max / 2
        // Resets the baseline so the programmatic jump is not reported as a user change.
        previousProgress = seekBar.progress
        bottomSheetDialog.show()
    }

    /**
     * Event carrying a signed relative size step, not an absolute size.
     */
    class TextSizeChange(val change: Int)

    private fun dismissBottomDialog() {

        /**
         * Example: saved offset 2, user dragged to 4 with max 10 (offset -1), so 3 is posted to
         * undo the preview; after Save the two match and nothing is posted.
         */
        val savedRelative  = saveTextSizeRelative
        val currentRelative  = seekBar.progress - (seekBar.max / 2)

        // Revert any unsaved size change
        val change = savedRelative - currentRelative
        if (change != 0) {
            EventBus.getDefault().post(TextSizeChange(change))
        }
        bottomSheetDialog.dismiss()
    }

}
