/*
 * Celebrates a reached milestone. It plays a sound, runs a five-second confetti burst along the
 * top edge, shows the milestone's title, badge and success text, and offers a share button that
 * opens StreakRewardActivity. The sound plays only after SoundPool reports the clip loaded. The
 * pool is released either when the share button is pressed or when the dialog stops, and the field
 * is then set to null, so a second release or a late play call does nothing.
 */
package rewards

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.SoundPool
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R
import com.ixnonor.crafts.fragment.streak.StreakRewardActivity
import nl.dionsegijn.konfetti.core.PartyFactory
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.core.models.Shape
import nl.dionsegijn.konfetti.core.models.Size
import nl.dionsegijn.konfetti.xml.KonfettiView
import java.util.concurrent.TimeUnit

class RewardDialog(
    context: Context,
    private val activity: Activity,
    private val title: String,
    private val streakCount: Int,
    private val icon: String
) : Dialog(context) {


    /**
     * Created in onCreate, released in the share handler or in onStop, and null after release.
     */
    private var soundPool: SoundPool? = null
    private var soundId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.reward_dialog)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val titleTextView = findViewById<TextView>(R.id.title)
        val descTextView = findViewById<TextView>(R.id.description)
        val shareButton = findViewById<TextView>(R.id.dismiss_button)
        val rewardImage = findViewById<ImageView>(R.id.reward_image)
        val konfetti = findViewById<KonfettiView>(R.id.konfetti)

        // One stream is enough for the single reward clip.
        soundPool = SoundPool.Builder().setMaxStreams(1).build()
        soundId = soundPool!!.load(context, R.raw.reward, 1)
        // load is asynchronous, so playback waits for this callback. The ?. call skips playback if
        // the pool was released before loading finished.
        soundPool!!.setOnLoadCompleteListener { _, _, _ ->
            // Play the sound when loaded
            soundPool?.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f)
        }



        // Launch the animation for 5 seconds
        konfetti.start(
            PartyFactory(Emitter(5, TimeUnit.SECONDS).perSecond(50))
                .spread(270)
                .angle(90)
                .colors(
                    listOf(
                        0xFCE18A,
                        0xFF726D,
                        0xF4306D,
                        0xB48DEF
                    )
                )
                .setSpeedBetween(3f, 5f)
                .fadeOutEnabled(true)
                .timeToLive(3000L)
                .shapes(Shape.Rectangle(0.2f), Shape.Square)
                .sizes(Size(12, 5f, 0.2f))
                .position(0.0, 0.0, 1.0, 0.0)
                .build()
        )


        // The icon passed from AchievementsFragment is the numbered badge file, which is loaded
        // from the shareCard assets.
        titleTextView.text = title
        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/$icon")
            .placeholder(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_avatar_placeholder,
                    null
                )
            ).into(rewardImage)
        // This holds the same fifteen milestones, in the same order, as AchievementsFragment. A
        // streak of 30 sits at index 6 and so takes success_Desc_7. A streakCount that is not a
        // milestone leaves the layout's own description text.
        var milestones = listOf(1,2,3,5,7,10,30,45,60,90,120,180,250,300,365)
        if(milestones.contains(streakCount)){
            val positionOfNumber = milestones.indexOf(streakCount)
            val descriptionId = context.resources.getIdentifier("success_Desc_${positionOfNumber +1}", "string", context.packageName)
            descTextView.text = context.resources.getString(descriptionId)
        }

        // The view with id dismiss_button is the share action here. It sends the same
        // "writerPageName" and "writerPageCount" extras that RewardsAdapter sends for an unlocked
        // badge.
        shareButton.setOnClickListener {
            val intent = Intent(activity, StreakRewardActivity::class.java)
            intent.putExtra("writerPageName", "openSharePage")
            intent.putExtra("writerPageCount", streakCount)
            activity.startActivity(intent)
            // Releases the sound before dismissing; onStop's release then finds null and does
            // nothing.
            soundPool?.release()
            soundPool = null
            dismiss()
        }
    }

    /**
     * Frees the sound pool when the dialog stops, which covers closes that do not go through the
     * share button.
     */
    override fun onStop() {
        super.onStop()
        soundPool?.release()
        soundPool = null

    }
}
