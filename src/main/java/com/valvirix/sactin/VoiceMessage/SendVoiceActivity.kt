/*
 * Records a voice message from the microphone into one fixed file under the app's external files
 * directory. Once recording stops cleanly, the file's URI goes to a navigation graph that takes
 * over the screen. The record button toggles between startRecording and stopRecording depending on
 * whether recorder is null. recorder and audioFile are the shared state, and Next does nothing
 * until audioFile is set. A permission granted after a request restarts recording from
 * onRequestPermissionsResult, and onDestroy releases any recorder still open.
 */
package com.valvirix.sactin.VoiceMessage

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.io.File

// Records the voice message, then hands it as "output_uri" to SelectUserFragment (nav_voice),
// which chooses the recipients and sends the call.
class SendVoiceActivity : AppCompatActivity() {
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private val REQUEST_RECORD_AUDIO = 21
    /**
     * Non-null only while recording; its nullness is what the record button toggles on.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Set when recording starts and cleared when stop fails.
     */
    private var audioFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_voice)
        findViewById<Button>(R.id.buttonRecord).setOnClickListener {
            if (recorder == null) startRecording() else stopRecording()
        }
        findViewById<Button>(R.id.buttonNext).setOnClickListener {
            // Before any usable recording, audioFile is null, so a tap returns here without
            // navigating.
            val file = audioFile ?: return@setOnClickListener
            // The recording controls are hidden so the graph's start destination has the screen.
            findViewById<View>(R.id.layout_record).visibility = View.GONE
            val bundle = Bundle()
            bundle.putString("output_uri", Uri.fromFile(file).toString())
            val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            // setGraph with the bundle passes output_uri as the start destination's arguments.
            navHost.navController.setGraph(R.navigation.nav_voice, bundle)
        }
    }

    private fun startRecording() {
        // Without the permission this only asks for it and returns; recording starts later from
        // onRequestPermissionsResult if it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
            return
        }
        val dir = File(getExternalFilesDir(null), SMSUtils.FILE_DIRECTORY_NAME + File.separator + "Voice")
        dir.mkdirs()
        // The same file name is reused each time, so a new take replaces the previous one.
        val file = File(dir, "AUD_temp.m4a")
        // Deleting first drops any earlier take before the recorder writes.
        file.delete()
        file.createNewFile()
        // MediaRecorder needs this order: source, output format, encoder, file, then prepare
        // before start. If prepare or start throws, recorder stays null and audioFile is left
        // unchanged.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.absolutePath)
            prepare()
            start()
        }
        // Next stays disabled while recording, so an unfinished file can't be handed on.
        findViewById<Button>(R.id.buttonNext).isEnabled = false
        findViewById<Button>(R.id.buttonRecord).setText(R.string.stop_recording)
        findViewById<TextView>(R.id.textViewRecordStatus).setText(R.string.recording)
        audioFile = file
    }

    private fun stopRecording() {
        // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
        // example when stopped right after starting. The unusable file is then deleted and Next
        // stays disabled.
        try {
            recorder?.stop()
        } catch (e: RuntimeException) {
            audioFile?.delete()
            audioFile = null
        }
        // Release runs whether or not stop succeeded, freeing the recorder before the next take.
        recorder?.release()
        recorder = null
        findViewById<Button>(R.id.buttonRecord).setText(R.string.record_again)
        findViewById<TextView>(R.id.textViewRecordStatus).setText(R.string.recorded)
        findViewById<Button>(R.id.buttonNext).isEnabled = audioFile != null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for this request code restarts recording; a denial leaves the screen idle.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording()
        }
    }

    override fun onDestroy() {
        // Frees a recorder left running if the activity goes away mid-recording; the partial file
        // stays on disk.
        recorder?.release()
        recorder = null
        super.onDestroy()
    }
}
