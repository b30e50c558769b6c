/*
 * Shows a bottom sheet that measures the app's cache directory and its "SACTIN" external files
 * directory, then displays each size and their sum. It deletes whichever of the two directories
 * the user ticks. Sizes are computed once in onActivityCreated: getDirSize walks each directory
 * recursively and getReadableFileSize formats the result. Both checkboxes go through checkedclear,
 * which enables the clear button only while at least one of them is ticked. The clear button reads
 * the checkbox states at click time, passes the chosen directories to SMSUtils.clearDirectories,
 * and then dismisses the sheet.
 */
package com.valvirix.sactin.Settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.File
import java.text.DecimalFormat

class DataClearBottomSheet : BottomSheetDialogFragment() {
    /**
     * Sum of the cache and external files sizes. It is set in onActivityCreated and stays 0 until
     * then.
     */
    var totalSize: Long = 0
    lateinit var user: SharedPrefManager.User
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_clear_cache, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user = SharedPrefManager.getInstance(requireContext()).user
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetStyle
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)

        val mBehavior = dialog.behavior
        // Forcing STATE_EXPANDED makes the sheet open at full height instead of at a collapsed
        // peek height.
        mBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sizes are measured once when the sheet opens. They are not refreshed after a clear,
        // because the click handler dismisses the sheet straight away.
        val cacheSize = getCacheSize(requireContext())
        requireView().findViewById<TextView>(R.id.textViewPhotosSize).text = getReadableFileSize(cacheSize)

        val fileSize = getStorageSize(requireContext())
        requireView().findViewById<TextView>(R.id.textViewOthersSize).text = getReadableFileSize(fileSize)
        totalSize= cacheSize+fileSize
        requireView().findViewById<TextView>(R.id.textViewMarks).text = getReadableFileSize(totalSize)

        requireView().findViewById<AppCompatCheckBox>(R.id.checkBoxCache).setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                checkedclear()
            }

        })
        requireView().findViewById<AppCompatCheckBox>(R.id.checkBoxFile).setOnCheckedChangeListener(
            object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    checkedclear()
                }

            })
        requireView().findViewById<Button>(R.id.buttonClear).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // context is null once the fragment is detached; in that case nothing is cleared,
                // but the sheet still dismisses.
                context?.let { clearDataAndCache(it) }

                dismiss()
            }
        })

    }
    /**
     * The clear button is dimmed to 0.7 alpha and disabled only when both checkboxes are unticked;
     * ticking either one restores full opacity and enables it.
     */
    fun checkedclear(){
        if(!requireView().findViewById<AppCompatCheckBox>(R.id.checkBoxCache).isChecked && !requireView().findViewById<AppCompatCheckBox>(R.id.checkBoxFile).isChecked){
            requireView().findViewById<Button>(R.id.buttonClear).alpha=0.7f
            requireView().findViewById<Button>(R.id.buttonClear).isEnabled=false
        }else{
            requireView().findViewById<Button>(R.id.buttonClear).alpha=1f
            requireView().findViewById<Button>(R.id.buttonClear).isEnabled=true
        }

    }
    /**
     * Divides by 1024 at each step while the value exceeds 1024, stopping at GB, and formats with
     * at most one decimal digit. For example, 1536 becomes 1.5 KB, and 3145728 becomes 3072 KB and
     * then 3 MB. Anything of 1024 bytes or less is shown as 0 KB.
     */
    fun getReadableFileSize(size: Long): String {
        val decimalFormat = DecimalFormat("###.#")
        val KB = 1024.toLong()
        var floatSize: Float
        val stringSize: String
        if (size > KB) {
            floatSize = size / 1024f
            if (floatSize > 1024) {
                floatSize = (floatSize / 1024).toFloat()
                if (floatSize > 1024) {
                    floatSize = (floatSize / 1024).toFloat()
                    stringSize = " GB"
                } else {
                    stringSize = " MB"
                }
            } else {
                stringSize = " KB"
            }
        } else {
            floatSize = 0.toFloat()
            stringSize = " KB"
        }
        val floatSizeStr: String = decimalFormat.format(floatSize)
        return "$floatSizeStr$stringSize"
    }
    private fun getCacheSize(context: Context): Long {
        val cacheDir = context.cacheDir
        val dirSize=getDirSize(cacheDir)
        Log.d(dirSize.toString(), "dddd")
        return dirSize
    }
    private fun getStorageSize(context: Context): Long {
        // A null directory, as returned when external storage is unavailable, counts as 0 bytes.
        val fileDir = context.getExternalFilesDir("SACTIN")
        return if (fileDir != null) {
            getDirSize(fileDir)
        } else {
            0
        }
    }
    /**
     * Adds the length of every regular file below dir and recurses into subdirectories. Entries
     * that are neither files nor directories add nothing.
     */
    fun getDirSize(dir: File): Long {
        var size: Long = 0
        for (file in dir.listFiles()) {
            if (file != null && file.isDirectory) {
                size += getDirSize(file)
            } else if (file != null && file.isFile) {
                size += file.length()
            }
        }
        return size
    }
    fun clearDataAndCache(context: Context) {
        // Each directory is cleared only if its checkbox is ticked at the moment of the click, and
        // a null external directory is skipped.
        if (requireView().findViewById<AppCompatCheckBox>(R.id.checkBoxCache).isChecked) {
            SMSUtils.clearDirectories(context.cacheDir)
        }
        if (requireView().findViewById<AppCompatCheckBox>(R.id.checkBoxFile).isChecked) {
            context.getExternalFilesDir("SACTIN")?.let { SMSUtils.clearDirectories(it) }
        }
    }

    companion object{
        fun newInstance(): DataClearBottomSheet {
            return DataClearBottomSheet()
        }
    }
}
