/*
 * Builds the settings screen from an XML preference resource. Tapping the "changepassword" item
 * opens ChangePasswordActivity, and tapping "clearstorage" shows a DataClearBottomSheet in the
 * child fragment manager.
 */
package com.valvirix.sactin.Settings

import android.content.Intent
import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.valvirix.sactin.R

class SettingsFragment:PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
       setPreferencesFromResource(R.xml.settings_preferences,rootKey)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference.key == "changepassword") {
            startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
        if (preference.key == "clearstorage") {
            val bottomSheetFragment = DataClearBottomSheet.newInstance()
            bottomSheetFragment.show(childFragmentManager, "dialog")
        }

        // Both keys still fall through to the superclass handler, so its return value decides
        // whether the click counts as handled.
        return super.onPreferenceTreeClick(preference)
    }
}
