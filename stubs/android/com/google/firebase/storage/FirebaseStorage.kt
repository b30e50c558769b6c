// Stand-in for the unserved Firebase Storage library (com.google.firebase.storage), written from the
// app's calls: a bucket kept on this device, under the app's files directory (firebase-storage/<path>).
// putFile copies the file's bytes there on a background thread; the download URL of a stored object is
// its file:// URI, which the app's image loader, media player and viewers open. Tasks are Google Play
// services tasks (served), completing on the main thread as the real ones do.
package com.google.firebase.storage

import android.net.Uri

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FirebaseStorage private constructor() {
    /** The root of the bucket. */
    @get:JvmName("reference")
    val reference: StorageReference get() = StorageReference(emptyList())
    fun getReference(): StorageReference = reference

    internal val bucket: File
        get() = File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase-storage")

    companion object {
        private val instance = FirebaseStorage()
        internal val io: Executor = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(private val segments: List<String>) {
    private val file: File get() = File(FirebaseStorage.getInstance().bucket, segments.joinToString(File.separator))

    fun child(pathString: String): StorageReference = StorageReference(segments + pathString.split('/').filter { it.isNotEmpty() && it != "." && it != ".." })

    /** Stores the content [uri] points at under this reference. */
    fun putFile(uri: Uri): UploadTask {
        val source = TaskCompletionSource<UploadTask.TaskSnapshot>()
        val resolver = FirebaseApp.getInstance().applicationContext.contentResolver
        val target = file
        FirebaseStorage.io.execute {
            try {
                val input = resolver.openInputStream(uri) ?: throw FileNotFoundException("Cannot read $uri")
                target.parentFile?.mkdirs()
                val size = input.use { i -> target.outputStream().use { o -> i.copyTo(o) } }
                source.setResult(UploadTask.TaskSnapshot(this, size))
            } catch (e: Exception) {
                source.setException(e)
            }
        }
        return UploadTask(source.task)
    }

    /** The URL of the stored object; fails when nothing is stored here. */
    val downloadUrl: Task<Uri>
        get() = file.let {
            if (it.isFile) Tasks.forResult(Uri.fromFile(it))
            else Tasks.forException(FileNotFoundException("Object does not exist at location: ${segments.joinToString("/")}"))
        }
}

/** The upload of putFile, a task of its snapshot (Task's abstract members and continueWithTask, delegated). */
class UploadTask internal constructor(private val task: Task<TaskSnapshot>) : Task<UploadTask.TaskSnapshot>() {
    class TaskSnapshot internal constructor(val storage: StorageReference, val bytesTransferred: Long) {
        val totalByteCount: Long get() = bytesTransferred
    }

    override fun isComplete(): Boolean = task.isComplete
    override fun isSuccessful(): Boolean = task.isSuccessful
    /**
     * This stays false, since this stub has no cancel(), unlike the real UploadTask.
     */
    override fun isCanceled(): Boolean = task.isCanceled
    override fun getResult(): TaskSnapshot? = task.result
    override fun <X : Throwable?> getResult(exceptionType: Class<X>): TaskSnapshot? = task.getResult(exceptionType)
    override fun getException(): Exception? = task.exception
    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>): Task<TaskSnapshot> = apply { task.addOnSuccessListener(listener) }
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>): Task<TaskSnapshot> = apply { task.addOnSuccessListener(executor, listener) }
    override fun addOnSuccessListener(activity: android.app.Activity, listener: OnSuccessListener<in TaskSnapshot>): Task<TaskSnapshot> = apply { task.addOnSuccessListener(activity, listener) }
    override fun addOnFailureListener(listener: OnFailureListener): Task<TaskSnapshot> = apply { task.addOnFailureListener(listener) }
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener): Task<TaskSnapshot> = apply { task.addOnFailureListener(executor, listener) }
    override fun addOnFailureListener(activity: android.app.Activity, listener: OnFailureListener): Task<TaskSnapshot> = apply { task.addOnFailureListener(activity, listener) }
    override fun <R> continueWithTask(continuation: Continuation<TaskSnapshot, Task<R>>): Task<R> = task.continueWithTask(continuation)
}
