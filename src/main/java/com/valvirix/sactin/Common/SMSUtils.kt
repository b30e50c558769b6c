/*
 * Provides stateless Android helpers: turning date strings into reformatted or relative text,
 * picking random color or drawable resources, building timestamped files under a SACTIN folder in
 * the app's external files directory and exposing them as Uris, downscaling, rotating and saving
 * photos as JPEG, and reading MIME types and file sizes. The file helpers share one path pattern,
 * externalFilesDir/SACTIN/<dir>/, so clearStorage removes what getUri, getFileUri and
 * getTemporaryFile place in that folder. saveReducedPhotoToFile and saveBitmapImage both write
 * through getUri, so their output becomes IMG_ files. The shared rand is used by both random
 * pickers.
 */
package com.valvirix.sactin.Common

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.text.format.DateUtils
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.gms.common.util.Strings

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import org.apache.commons.io.FileUtils

object SMSUtils {
    /**
     * Numeric role codes; declared var, so any caller can change them at runtime.
     */
    var TEACHER_CODE = 3
    var PARENT_CODE = 5
    var ADMIN_CODE = 1
    var STAFF_CODE = 4
    var LIBRARIAN_CODE = 8
    /**
     * One Random shared by getRandomColor and getRandomRoundedBackgroundDrawable.
     */
    var rand = Random()
    /**
     * Top folder name under the app's external files directory for every file these helpers create
     * or delete; it is also used as the log tag.
     */
    val FILE_DIRECTORY_NAME = "SACTIN"
    var PRINCIPAL_DESINATION = "principal"
    var ADMIN_DESINATION = "administrator"
    var VICE_PRINCIPAL_DESINATION = "vice principal"
    var MANAGER_DESINATION = "manager"
    var HEADMISTRESS_DESINATION = "headmistress"

    /**
     * Parses dateString with currentFormat and renders it with requiredFormat, both in the default
     * locale. Blank input or a parse failure returns an empty string instead of throwing.
     */
    fun changeDateFormat(currentFormat: String, requiredFormat: String, dateString: String): String {
        if (!Strings.isEmptyOrWhitespace(dateString)) {
            val sdf = SimpleDateFormat(currentFormat, Locale.getDefault())
            val dateFormat = SimpleDateFormat(requiredFormat, Locale.getDefault())
            var convertedDate: Date? = null
            try {
                convertedDate = sdf.parse(dateString)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return if (convertedDate != null) dateFormat.format(convertedDate) else ""
        }
        return ""
    }

    /**
     * Returns text relative to now at minute resolution, such as "5 minutes ago". A parse failure
     * returns an empty string.
     */
    fun getTimeAgo(format: String, dateString: String): String {
        val timeAgoFormat = SimpleDateFormat(format, Locale.getDefault())
        try {
            val date = timeAgoFormat.parse(dateString)
            // SimpleDateFormat.parse throws ParseException rather than returning null, so the !!
            // is reached only after a successful parse.
            val time = date!!.time
            val now = Calendar.getInstance()
            val timeAgo = DateUtils.getRelativeTimeSpanString(time, now.timeInMillis, DateUtils.MINUTE_IN_MILLIS)
            return timeAgo.toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Same as getTimeAgo but at day resolution, so results read like "Yesterday" or "2 days ago".
     */
    fun getTimeAgoInDays(format: String, dateString: String): String {
        val timeAgoFormat = SimpleDateFormat(format, Locale.getDefault())
        try {
            val date = timeAgoFormat.parse(dateString)
            val time = date!!.time
            val now = Calendar.getInstance()
            return DateUtils.getRelativeTimeSpanString(time, now.timeInMillis, DateUtils.DAY_IN_MILLIS).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns null when dateString does not match format.
     */
    fun getDate(format: String, dateString: String): Date? {
        val simpleDateFormat = SimpleDateFormat(format, Locale.getDefault())
        try {
            return simpleDateFormat.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Uses day resolution and a one-day transition, so the result pairs a relative day with the
     * time of day. A parse failure returns an empty string.
     */
    fun getFormatedTime(context: Context, format: String, dateString: String): String {
        val timeAgoFormat = SimpleDateFormat(format, Locale.getDefault())
        try {
            val date = timeAgoFormat.parse(dateString)
            val time = date!!.time
            return DateUtils.getRelativeDateTimeString(context, time,
                DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * timestamp must hold a Long of epoch milliseconds, because it is cast with as Long.
     */
    fun getFormatedTime(context: Context, timestamp: Any): String {
        try {
            val time = Date(timestamp as Long).time
            return DateUtils.getRelativeDateTimeString(context, time, DateUtils.DAY_IN_MILLIS,
                DateUtils.DAY_IN_MILLIS, 0).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * nextInt(7) yields 0 to 6, matching the seven entries, so adding a color also means raising
     * the bound.
     */
    fun getRandomColor(): Int {
        val color = rand.nextInt(7)
        val colorList = intArrayOf(R.color.g_blue, R.color.g_brown, R.color.g_green, R.color.g_orange, R.color.g_pink, R.color.g_violet, R.color.g_yellow)
        return colorList[color]
    }

    /**
     * Same uniform pick over seven drawables; the bound and the array size must stay equal.
     */
    fun getRandomRoundedBackgroundDrawable(): Int {
        val color = rand.nextInt(7)
        val colorList = intArrayOf(
            R.drawable.button_green_gradient_rounded_rect_12dp,
            R.drawable.button_red_gradient_rounded_rect_12dp,
            R.drawable.button_violet_gradient_rounded_rect_12dp,
            R.drawable.button_yellow_gradient_rounded_rect_12dp,
            R.drawable.button_orange_gradient_rounded_rect_12dp,
            R.drawable.button_darkgreen_gradient_rounded_rect_12dp,
            R.drawable.button_blue_gradient_rounded_rect_12dp
        )
        return colorList[color]
    }

    /**
     * Create a file Uri for saving an image
     */
    fun getUri(context: Context?, path: String): Uri {
        return if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(
                context!!,
                "com.valvirix.sactin.depaulnh.provider",
                getOutputMediaFile(context, path)!!
            )
        } else {
            getOutputMediaFileUri(context, path)
        }
    }

    /**
     * Create a file Uri for saving an image
     */
    fun getOutputMediaFileUri(context: Context?, path: String): Uri {
        return Uri.fromFile(getOutputMediaFile(context, path))
    }

    /**
     * Builds externalFilesDir/SACTIN/<path>/IMG_<yyyyMMdd_HHmmss>.jpg and creates the folder
     * first, returning null if the folder can't be made. Only the path is made, not the file, and
     * calls within the same second get the same name.
     */
    private fun getOutputMediaFile(context: Context?, path: String): File? {
        val mediaStorageDir = File(
            context!!.getExternalFilesDir(null),
            FILE_DIRECTORY_NAME + File.separator + path
        )

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(FILE_DIRECTORY_NAME, "Oops! Failed create " + FILE_DIRECTORY_NAME + " directory")
                return null
            }
        }

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val mediaFile = File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
        return mediaFile
    }

    /**
     * Starts from image/jpeg and replaces it with the MimeTypeMap lookup once an extension is
     * taken from url.
     */
    fun getMimeType(url: String): String {
        var mType = "image/jpeg"
        val mExtension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (mExtension != null) {
            mType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mExtension).toString()
        }
        return mType
    }

    /**
     * Content Uris ask the ContentResolver for their type; any other scheme maps the lowercased
     * extension of the Uri text through MimeTypeMap.
     */
    fun getMimeType(context: Context, uri: Uri): String {
        val mimeType: String = if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cr = context.contentResolver
            cr.getType(uri).toString()
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase()).toString()
        }
        return mimeType
    }

    /**
     * For content Uris, the resolver's MIME type is mapped back to an extension with no dot;
     * otherwise the extension is read from the Uri's path.
     */
    fun getExtensionFromUri(context: Context, uri: Uri): String? {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val cr = context.contentResolver
            val mime = MimeTypeMap.getSingleton()
            mime.getExtensionFromMimeType(cr.getType(uri))
        } else {
            MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
        }
    }

    /**
     * Recomputed on each read: takes the host of a fixed URL and returns the part before its first
     * dot.
     */
    val school_Id: String get() {
        val url = URL("https://school.portal.example")
        val host = url.host
        return host.split(".").toTypedArray()[0]
    }

    /**
     * Compresses to JPEG at quality 80 in memory and returns the bytes.
     */
    fun getFileDataFromDrawable(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream)
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Scales so the longer side equals maxSize and keeps the aspect ratio. For example, 4000x3000
     * with maxSize 1000 gives a ratio of 1.333 and a result of 1000x750, while 3000x4000 gives
     * 750x1000. Square images take the else branch, and smaller images are scaled up.
     */
    fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
        var width = image.width
        var height = image.height
        val bitmapRatio = width.toFloat() / height.toFloat()
        if (bitmapRatio > 1) {
            width = maxSize
            height = (width / bitmapRatio).toInt()
        } else {
            height = maxSize
            width = (height * bitmapRatio).toInt()
        }
        return Bitmap.createScaledBitmap(image, width, height, true)
    }

    /**
     * Returns a new bitmap whose bounds fit the rotated image, so 90 or 270 degrees swap width and
     * height.
     */
    fun rotateImage(img: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        return Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
    }

    /**
     * Reads the EXIF orientation, decodes the image at a power-of-two sample size, rotates it
     * upright and writes it as JPEG quality 100 to a new IMG_ file under SACTIN/Resized-Images,
     * returning that Uri. Any exception, including one from a null file_uri, makes it return null.
     */
    fun saveReducedPhotoToFile(context: Context, file_uri: Uri?): Uri? {
        val file_name = "Resized-Images"
        var returnUri: Uri? = null
        try {
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds, the first decode returns no bitmap and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true
            options.inSampleSize = 6

            var orientation: Int
            // The stream is opened three times because each read consumes it: once for EXIF, once
            // for the bounds and once for the pixels.
            var inputStream = context.contentResolver.openInputStream(file_uri!!)

            try {
                // ExifInterface(InputStream) needs API 24 and works for content Uris; older
                // versions read from the Uri's path. An IOException falls back to normal
                // orientation.
                val exif: ExifInterface = if (Build.VERSION.SDK_INT >= 24) {
                    ExifInterface(inputStream!!)
                } else {
                    ExifInterface(file_uri.path.toString())
                }
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            } catch (e: IOException) {
                orientation = ExifInterface.ORIENTATION_NORMAL
                e.printStackTrace()
            }
            inputStream!!.close()

            inputStream = context.contentResolver.openInputStream(file_uri)
            var origBitmap = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream!!.close()

            // Largest power-of-two sample size that keeps both sides at least 75px
            var scale = 1
            // For example, with bounds of 600x400: at scale 1 the halves are 300 and 200, so scale
            // becomes 2; then 150 and 100, so it becomes 4; then 75 and 50, so it stops at 4 and
            // the decode is about 150x100.
            while (options.outWidth / scale / 2 >= 75 &&
                options.outHeight / scale / 2 >= 75
            ) {
                scale *= 2
            }

            val options2 = BitmapFactory.Options()
            options2.inSampleSize = scale
            inputStream = context.contentResolver.openInputStream(file_uri)
            origBitmap = BitmapFactory.decodeStream(inputStream, null, options2)
            inputStream!!.close()
            // Makes the target Uri for a file that does not exist yet; the compress below creates
            // it.
            val file = getUri(context, file_name)
            // Only the 90, 180 and 270 EXIF rotations are applied; other orientation values are
            // written as decoded.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_180 -> origBitmap = rotateImage(origBitmap!!, 180)
                ExifInterface.ORIENTATION_ROTATE_90 -> origBitmap = rotateImage(origBitmap!!, 90)
                ExifInterface.ORIENTATION_ROTATE_270 -> origBitmap = rotateImage(origBitmap!!, 270)
            }

            // Writing through the ContentResolver accepts both the FileProvider content Uri and
            // the file Uri that getUri can return.
            var outputStream = context.contentResolver.openOutputStream(file)
            origBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream!!.close()
            returnUri = file
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return returnUri
    }

    /**
     * Writes bitmap as JPEG quality 100 to a new IMG_ file under SACTIN/Images. The Uri is
     * returned even when writing fails, because the error is only logged.
     */
    fun saveBitmapImage(context: Context, bitmap: Bitmap): Uri {
        val file_name = "Images"
        val path: Uri = getUri(context, file_name)
        try {
            val pictureFile = File(path.path)
            val fos = context.contentResolver.openOutputStream(path)!!
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return path
    }

    /**
     * Returns the last student whose id matches, or the first element when none match. An empty
     * list throws at the index 0 read.
     */
    fun findSelectedStudent(studentList: ArrayList<StudentModel>, id: Int): StudentModel {
        var selectedStudent = studentList[0]
        for (student in studentList) {
            if (student.id == id) selectedStudent = student
        }
        return selectedStudent
    }

    /**
     * Lowercases the whole sentence, capitalises each space-separated word and rejoins them, so
     * "good MORNING class" becomes "Good Morning Class". Extra inner spaces are kept, and outer
     * ones are trimmed.
     */
    fun CapitaliseFirst(sentence: String): String {
        val wordArray = sentence.toLowerCase().split(" ").toMutableList()
        var capitalisedWord: String
        var correctedSentence = ""
        for (word in wordArray) {
            capitalisedWord = word.capitalize()
            correctedSentence += "$capitalisedWord "
        }
        return correctedSentence.trim()
    }

    /**
     * Returns true when uri is null or the size exceeds 5,000,000 bytes. Content Uris take the
     * size from available() on a new stream, which counts bytes readable without blocking; file
     * Uris use File.length. Other schemes and read errors leave the size at 0, which reports not
     * too large.
     */
    fun checkFilesizemore(uri: Uri?, applicationContext: Context): Boolean {
        if (uri == null) {
            return true
        }
        var fileSizeInBytes = 0.toLong()

        val scheme = uri.scheme
        System.out.println("Scheme type $scheme")
        if (ContentResolver.SCHEME_CONTENT == scheme) {
            try {
                fileSizeInBytes = applicationContext.getContentResolver().openInputStream(uri)!!.available().toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            val path = uri.path
            try {
                val file = File(path)
                fileSizeInBytes = file.length()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d("data", fileSizeInBytes.toString())
        return fileSizeInBytes > (5 * 1000000)
    }

    /**
     * Same test with a caller-chosen limit in units of 1,000,000 bytes, so size 2 means more than
     * 2,000,000 bytes. The product is Int arithmetic and overflows for sizes above 2147.
     */
    fun checkFilesize(uri: Uri?, applicationContext: Context, size: Int): Boolean {
        if (uri == null) {
            return true
        }
        var fileSizeInBytes = 0.toLong()

        val scheme = uri.scheme
        System.out.println("Scheme type $scheme")
        if (ContentResolver.SCHEME_CONTENT == scheme) {
            try {
                fileSizeInBytes = applicationContext.getContentResolver().openInputStream(uri)!!.available().toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            val path = uri.path
            try {
                val file = File(path)
                fileSizeInBytes = file.length()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.d("data", fileSizeInBytes.toString())
        return fileSizeInBytes > (size * 1000000)
    }

    /**
     * Produces name/version (Linux;Android <release>) followed by a fixed player library token.
     * The version falls back to "?" when the package can't be found.
     */
    fun getUserAgent(context: Context, applicationName: String): String {
        var applicationVersion: String
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            applicationVersion = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            applicationVersion = "?"
        }
        return (applicationName + "/" + applicationVersion + " (" + "Linux;" + "Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.11.5")
    }

    /**
     * Recursively deletes SACTIN/<dir> under external files, the folder that getUri and getFileUri
     * use for that dir. FileUtils returns quietly if the folder is absent and throws IOException
     * if a delete fails.
     */
    @Throws(IOException::class)
    fun clearStorage(context: Context, dir: String) {
        val mediaStorageDir = File(context.getExternalFilesDir(null), "$FILE_DIRECTORY_NAME${File.separator}$dir")
        FileUtils.deleteDirectory(mediaStorageDir)
    }

    /**
     * Recursively deletes dir and does nothing if it does not exist.
     */
    fun clearDirectories(dir: File) {
        FileUtils.deleteDirectory(dir)
    }

    /**
     * Same FileProvider-or-file-Uri split as getUri, but for DOC_ files with a caller-given
     * extension.
     */
    fun getFileUri(context: Context?, dir: String, extension: String): Uri {
        return if (Build.VERSION.SDK_INT >= 24) {
            FileProvider.getUriForFile(
                context!!,
                "com.valvirix.sactin.depaulnh.provider",
                getOutputFile(context, dir, extension)!!
            )
        } else {
            getOutputFileUri(context, dir, extension)
        }
    }

    /**
     * Create a file Uri for saving a document
     */
    fun getOutputFileUri(context: Context?, dir: String, extension: String): Uri {
        return Uri.fromFile(getOutputFile(context, dir, extension))
    }

    /**
     * extension is appended as given, so it must include its dot: ".pdf" gives
     * DOC_<timestamp>.pdf. Returns null if the folder can't be created.
     */
    private fun getOutputFile(context: Context?, dir: String, extension: String): File? {
        val mediaStorageDir = File(
            context!!.getExternalFilesDir(null),
            FILE_DIRECTORY_NAME + File.separator + dir
        )

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(FILE_DIRECTORY_NAME, "Oops! Failed create " + FILE_DIRECTORY_NAME + " directory")
                return null
            }
        }

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val mediaFile = File(mediaStorageDir.path + File.separator + "DOC_" + timeStamp + extension)
        return mediaFile
    }

    /**
     * The name comes from the caller, not a timestamp, so repeated calls with the same filename
     * and extension return the same File. The file itself is not created.
     */
    fun getTemporaryFile(context: Context, dir: String, filename: String, extension: String): File? {
        val mediaStorageDir = File(
            context.getExternalFilesDir(null),
            FILE_DIRECTORY_NAME + File.separator + dir
        )

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(FILE_DIRECTORY_NAME, "Oops! Failed create " + FILE_DIRECTORY_NAME + " directory")
                return null
            }
        }

        val mediaFile = File(mediaStorageDir.path + File.separator + filename + extension)
        return mediaFile
    }

}
