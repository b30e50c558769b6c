// Stand-in for the unserved Firebase Storage library (com.google.firebase.storage), with only the
// members the app calls. Files put under a reference are copied into the app's files dir
// (firebase-storage/<path>); a reference's download URL is that copy's file:// URI.
package com.google.firebase.storage

import android.content.Context
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executors

class FirebaseStorage private constructor(private val context: Context) {
    internal val root: File get() = File(context.filesDir, "firebase-storage")

    @get:JvmName("reference")
    val reference: StorageReference get() = StorageReference(this, "")
    fun getReference(): StorageReference = reference

    internal fun read(uri: Uri): ByteArray =
        (context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())).use { it.readBytes() }

    companion object {
        private var instance: FirebaseStorage? = null
        internal val executor = Executors.newSingleThreadExecutor()

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseStorage =
            instance ?: FirebaseStorage(FirebaseApp.getInstance().applicationContext).also { instance = it }
    }
}

class StorageReference internal constructor(private val storage: FirebaseStorage, val path: String) {
    private val file: File get() = File(storage.root, path)

    fun child(pathString: String): StorageReference =
        StorageReference(storage, (path.split('/') + pathString.split('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /** Uploads (copies) the content at [uri] to this location. */
    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = Tasks.call(FirebaseStorage.executor) {
        val bytes = storage.read(uri)
        file.parentFile?.mkdirs()
        file.writeBytes(bytes)
        UploadTask.TaskSnapshot(this, bytes.size.toLong())
    }

    /** The URL of the stored file; fails when nothing was put here. */
    val downloadUrl: Task<Uri>
        get() = Tasks.call(FirebaseStorage.executor) {
            if (!file.isFile) throw FileNotFoundException("Object does not exist at location: $path")
            Uri.fromFile(file)
        }
}

class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val storage: StorageReference, val bytesTransferred: Long) {
        val totalByteCount: Long get() = bytesTransferred
    }
}
