/*
 * Shows one newsletter in a dialog with no title bar: its text, plus either its image or a YouTube
 * video when videourl is set. Views are found in onCreateView and filled only in
 * onActivityCreated, so the lateinit fields are used after both have run. The close text dismisses
 * the dialog, and onDismiss stores the newsletter id through SharedPrefManager when the never-show
 * box is ticked. getVideoId extracts the id that the player loads from the URL.
 */
package com.valvirix.sactin.newsletter

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.util.regex.Pattern

class NewsLetterDialogFragment(var newsletter: NewsLetterModel):DialogFragment() {

    lateinit var imageView:ImageView
    lateinit var youtube_player_view:YouTubePlayerView
    lateinit var textViewContent:TextView
    lateinit var textViewClose:TextView
    lateinit var appCompatCheckBoxNeverShow:AppCompatCheckBox
    lateinit var user:SharedPrefManager.User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the Customdialog theme without a title. This has to happen in onCreate, before
        // the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Customdialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.dialog_newsletter, container, false)

        youtube_player_view=view.findViewById(R.id.youtube_player_view)
        textViewContent=view.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewContent)
        imageView=view.findViewById(com.valvirix.sactin.depaulnh.R.id.imageView)
        textViewClose=view.findViewById(R.id.textViewClose)
        appCompatCheckBoxNeverShow=view.findViewById(R.id.appCompatCheckBoxNeverShow)
        return view;
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        user = SharedPrefManager.getInstance(requireContext()).user;

        // Registering the player view as a lifecycle observer ties it to the fragment's lifecycle,
        // so it is paused and released along with the fragment.
        lifecycle.addObserver(youtube_player_view)


        textViewContent.text=newsletter.newsletter_content;

        // Without a video URL the newsletter image is shown instead of the player
        if(newsletter.videourl.isNullOrEmpty())
        {
            youtube_player_view.visibility=View.GONE
            imageView.visibility=View.VISIBLE

            // context is null once the fragment is detached, and in that case the image load is
            // skipped.
            context?.let {
                Glide.with(it)
                    .load(APIClient.BASE_URL.toString()+newsletter.newsletter_image)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(imageView);
            }

        }
        else
        {
            youtube_player_view.addYouTubePlayerListener(object :
                AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    // Runs only once the player reports that it is ready. videourl was non-empty
                    // when this branch was chosen.
                    val videoId = getVideoId(newsletter.videourl!!)
                    if (videoId != null) {
                        youTubePlayer.loadVideo(videoId, 0f);
                    }

                }
            })
        }

        textViewClose.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
               this@NewsLetterDialogFragment.dismiss()
            }
        })


    }

    /**
     * Sets up the created Dialog with cancelable off and no cancel on outside touches, then
     * returns it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog =super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false);
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Nothing is saved if the fragment has no context at this point. super.onDismiss runs
        // after the check either way.
        if(appCompatCheckBoxNeverShow.isChecked) {
            context?.let {
                SharedPrefManager.getInstance(it)
                    .saveNewLetter(newsletter.id)
            }
        }
        super.onDismiss(dialog)
    }


    fun isYoutubeUrl(youTubeURl: String): Boolean {
        var success = false
        val pattern =
            "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+"
        if (!youTubeURl.isEmpty() && youTubeURl.matches(pattern.toRegex())) {
            success = true
        }
        return success
    }

    fun getVideoId(videoUrl: String): String? {
        var videoId = ""
        val regex =
            "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)"
        val compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE)
        val matcher = compiledPattern.matcher(videoUrl)
        if (matcher.find()) {
            videoId = matcher.group(1)
        }
        return videoId
    }

    companion object{
        const val TAG:String="NewLetter"
    }

}
