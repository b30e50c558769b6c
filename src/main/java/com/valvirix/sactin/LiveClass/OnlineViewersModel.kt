package com.valvirix.sactin.LiveClass

import com.google.firebase.database.Exclude
import java.io.Serializable

// A viewer of an online class, kept in Firebase under onlineclass/{code}/viewers/{user_id}.
// Callers use both the property and the Java accessor forms (user_id / getUser_id(), is_online / is_online()).
class OnlineViewersModel() : Serializable {
    /**
     * JvmName keeps the generated accessors from clashing with getUser_id and setUser_id below.
     * Exclude keeps the renamed getter out of Firebase's mapping.
     */
    @get:JvmName("userIdValue") @set:JvmName("userIdValue") @get:Exclude
    var user_id: Int = 0
    var role: Int = 0
    var fcm_key: String? = ""
    var student_name: String? = null
    var photo: String? = null
    var class_name: String? = null
    /**
     * Same renaming as user_id, so the explicit is_online() and set_online() are the accessor
     * forms.
     */
    @get:JvmName("onlineValue") @set:JvmName("onlineValue") @get:Exclude
    var is_online: Boolean = false
    /**
     * The no-argument constructor, which Firebase uses when reading, leaves this 0 until the
     * stored value is set. Only the full constructor stamps the current time in milliseconds.
     */
    var online_since: Long = 0

    constructor(user_id: Int, role: Int, fcm_key: String?, student_name: String?, photo: String?, class_name: String?, is_online: Boolean) : this() {
        this.user_id = user_id
        this.role = role
        this.fcm_key = fcm_key
        this.student_name = student_name
        this.photo = photo
        this.class_name = class_name
        this.is_online = is_online
        this.online_since = System.currentTimeMillis()
    }

    fun getUser_id(): Int = user_id
    fun setUser_id(id: Int) { user_id = id }
    fun is_online(): Boolean = is_online
    fun set_online(online: Boolean) { is_online = online }
}
