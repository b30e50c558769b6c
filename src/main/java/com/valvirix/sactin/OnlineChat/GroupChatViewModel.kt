/*
 * ViewModel that holds only the application context, taken from the Application it is built with.
 */
package com.valvirix.sactin.OnlineChat

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel

class GroupChatViewModel(app: Application): ViewModel() {
    var context: Context = app.applicationContext

}
