package com.valvirix.sactin.School

import android.view.View
import android.view.View.MeasureSpec

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.idle

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

// Helpers of the school-records tests (issue 16).

// signs in as another user without resetting the backend's tables (Backend.login resets them)
fun switchUser(username: String, password: String) {
    APIClient.clean()
    val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
    val token = api.user_login(username, password, "aaa").execute().body()!!.access_token
    val prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication())
    prefs.saveToken(token)
    prefs.userLogin(api.user_details("Bearer $token").execute().body()!!)
}

// lays a RecyclerView out so that its rows exist as child views
fun RecyclerView.laidOut(): RecyclerView {
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return this
}

fun RecyclerView.clickRow(position: Int) {
    laidOut().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    idle()
}

fun RecyclerView.rowCount(): Int = adapter?.itemCount ?: 0

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun View.shown() = visibility == View.VISIBLE
