// Stand-in for Ant Media's LiveVideoBroadcaster camera size (io.antmedia.android.broadcaster.utils).
package io.antmedia.android.broadcaster.utils

import java.io.Serializable

data class Resolution(@JvmField val width: Int, @JvmField val height: Int) : Serializable
