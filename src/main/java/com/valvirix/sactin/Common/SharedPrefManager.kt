/*
 * Stores the signed-in user's profile, auth token, onboarding flag and per-newsletter hidden flags
 * in Android SharedPreferences, and handles logout. Callers get the single instance from
 * getInstance, which keeps the first Context it receives, and every method reads or writes one of
 * two preference files through that context. userLogin writes the fields that the user getter
 * reads back, and any key never written comes back as -1 or null. logout wipes the main file but
 * not the onboarding file, then starts LoginActivity in a fresh task.
 */
package com.valvirix.sactin.Common

import android.content.Context
import android.content.Intent

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Startup.LoginActivity
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SharedPrefManager(context:Context) {
    /**
     * Main file: user fields, token and newsletter flags all live here, so logout's clear removes
     * every one of them.
     */
    private val SHARED_PREF_NAME = "BuyukFathima"

    //the keys for user data
    private val KEY_ID = "keyid"
    /**
     * Changing any key string leaves values saved under the old key unreadable, so reads fall back
     * to their defaults.
     */
    private val KEY_USERNAME = "keyusername"
    private val KEY_EMAIL = "keyemail"
    private val KEY_NAME = "keyname"
    private val KEY_PROFILE_PIC = "keyprofilepic"
    private val KEY_NUMBER="keynumber"
    private val KEY_STATUS="keyuserstatus"
    private val KEY_TOKEN="keytoken"
    private val KEY_ROLE="keyrole"
    private val KEY_IMAGE="keyimage"
    private val KEY_DESIGNATION="keydesignation"
    private val KEY_CLASS_TEACHER_ID="keyclassteacher_id"
    private val KEY_CLASS_NAME="keyclass_name"
    private val KEY_DIVISION_NAME="keydivision_name"
    private val KEY_CLASS_ID="keyclass_id"
    private val KEY_DIVISION_ID="keydedivision_id"

    /**
     * Kept in a separate file so the onboarding choice survives the clear done by logout.
     */
    private val SHARED_PREF_FIRSTTIME_NAME="Onboardsharedpref"
    private val KEY_SHOW_ONBOARD="keyonboard"



    var mCtx:Context

    val isLoggedIn: Boolean
        get() {
            val sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            // Only the username key decides login state. putString with a null value removes the
            // key, so a user saved with a null username counts as logged out.
            return sharedPreferences.getString(KEY_USERNAME, null) != null
        }

    val user: User
        get() {
            val sharedPreferences =
                mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
            // Missing int keys read as -1 and missing strings as null. Right after logout, for
            // example, user.id is -1 and user.name is null.
            return User(
                id = sharedPreferences.getInt(KEY_ID, -1),
                role = sharedPreferences.getInt(KEY_ROLE, -1) ,
                name = sharedPreferences.getString(KEY_NAME, null),
                username = sharedPreferences.getString(KEY_USERNAME, null),
                email = sharedPreferences.getString(KEY_EMAIL, null),
                number = sharedPreferences.getString(KEY_NUMBER, null),
                photo = sharedPreferences.getString(KEY_IMAGE,null),
                designation = sharedPreferences.getString(KEY_DESIGNATION,null),
                class_teacher_id = sharedPreferences.getInt(KEY_CLASS_TEACHER_ID, -1),
                class_name = sharedPreferences.getString(KEY_CLASS_NAME,null),
                divname_name = sharedPreferences.getString(KEY_DIVISION_NAME,null),
                class_id = sharedPreferences.getInt(KEY_CLASS_ID, -1),
                div_id = sharedPreferences.getInt(KEY_DIVISION_ID, -1),
                status = sharedPreferences.getInt(KEY_STATUS, -1)
            )
        }


    //this method will store the user data in shared preferences
    fun userLogin(user:User) {
        val sharedPreferences =
            mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt(KEY_ID, user.id)
        editor.putInt(KEY_ROLE, user.role)
        editor.putString(KEY_USERNAME, user.username)
        editor.putString(KEY_NAME, user.name)
        editor.putString(KEY_EMAIL, user.email)
        editor.putString(KEY_NUMBER,user.number)
        editor.putInt(KEY_STATUS,user.status)
        editor.putString(KEY_IMAGE,user.photo)
        editor.putString(KEY_DESIGNATION,user.designation)
        editor.putInt(KEY_CLASS_TEACHER_ID,user.class_teacher_id)
        editor.putString(KEY_CLASS_NAME,user.class_name)
        editor.putString(KEY_DIVISION_NAME,user.divname_name)
        editor.putInt(KEY_CLASS_ID,user.class_id)
        editor.putInt(KEY_DIVISION_ID,user.div_id)

        // apply updates the in-memory copy at once and writes to disk in the background, so reads
        // in this process see the new values immediately.
        editor.apply()

    }

    fun saveToken(token:String){
        val sharedPreferences =
            mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        editor.putString(KEY_TOKEN, token)

        editor.apply()
    }

    fun getToken():String?{
        val sharedPreferences =
            mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.getString(KEY_TOKEN,null)
    }

    fun SetShowOnBoardScreens(value:Boolean){
        val sharedpreferences = mCtx.getSharedPreferences(SHARED_PREF_FIRSTTIME_NAME, Context
            .MODE_PRIVATE)
            val editor = sharedpreferences.edit()
            editor.putBoolean(KEY_SHOW_ONBOARD, value)
            editor.apply()

        }

    fun getShowOboadScreens():Boolean{
        val preferences =mCtx.getSharedPreferences(SHARED_PREF_FIRSTTIME_NAME, Context.MODE_PRIVATE)
        // Defaults to true, so onboarding shows on first launch until SetShowOnBoardScreens(false)
        // is stored.
        return preferences.getBoolean(KEY_SHOW_ONBOARD, true)
    }


    //this method will update the stored photo of the user
    fun updatePhoto(photo:String){
        val sharedPreferences =
            mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        editor.putString(KEY_IMAGE, photo)

        editor.apply()
    }


    //this method will logout the user
    fun logout() {
        // Runs before the preferences are cleared and the login screen is started.
        APIClient.clean()
        val sharedPreferences =
            mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // clear also drops the token and every newsletter_ flag, but not the onboarding file.
        editor.clear()
        editor.apply()
        val intent = Intent(mCtx, LoginActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes the existing activities, so Back cannot return to
        // signed-in screens. NEW_TASK is also required when mCtx is not an Activity.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        mCtx.startActivity(intent)
    }

    companion object {
        private var mInstance: SharedPrefManager? = null
        /**
         * Synchronized so that two threads making the first call cannot create two instances.
         * Later calls ignore their context argument and return the first instance.
         */
        @Synchronized
        fun getInstance(context: Context): SharedPrefManager {
            if (mInstance == null) {
                mInstance = SharedPrefManager(context)
            }
            return mInstance as SharedPrefManager
        }
    }

    init {
        mCtx = context
    }


    /**
     * SerializedName maps the listed properties to Gson JSON names. Serializable allows the object
     * to be put into a Bundle or Intent extra.
     */
    data class User(
        val id:Int,
        val role:Int,
        val name: String?,
        val username:String?,
        val email:String?,
        val number:String?,
        val photo:String?,
        @SerializedName("vchr_designation") val designation:String?,
        @SerializedName("class_teacher_id")val class_teacher_id:Int,
        @SerializedName("class_name") val class_name:String?,
        @SerializedName("divname_name") val divname_name:String?,
        @SerializedName("class_id") val class_id:Int,
        @SerializedName("div_id") val div_id:Int,
        val status:Int) :Serializable{

        val isUserPrincipal: Boolean get() {
            // The designation is trimmed and lowercased with the default locale, then compared
            // with five SMSUtils constants. A null designation makes every comparison false, so
            // the result is false.
            if(designation?.trim()?.toLowerCase() == SMSUtils.PRINCIPAL_DESINATION ||
                designation?.trim()?.toLowerCase() == SMSUtils.ADMIN_DESINATION ||
                designation?.trim()?.toLowerCase() == SMSUtils.VICE_PRINCIPAL_DESINATION ||
                designation?.trim()?.toLowerCase() == SMSUtils.MANAGER_DESINATION ||
                designation?.trim()?.toLowerCase() == SMSUtils.HEADMISTRESS_DESINATION
            ) {
                return true
            }
            return false
        }
    }

    fun saveNewLetter(newsletter_id: Int){
        val sharedPreferences =
            mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // One key per newsletter id, for example id 42 gives newsletter_42. Because it sits in the
        // main file, logout resets it.
        editor.putBoolean("newsletter_${newsletter_id}", true)
        editor.apply()
    }

    fun checkNewsLetterHidden(newsletter_id: Int): Boolean{
        // Returns false for any id never passed to saveNewLetter, and for every id after logout.
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("newsletter_${newsletter_id}",false)
    }

}
