/*
 * Shows a locked reward: its title, its description and its icon, loaded by Glide from the
 * shareCard assets, with one button that closes the dialog. RewardsAdapter builds it from a locked
 * RewardItem, so the icon is the lock image and the description is the achieve text.
 */
package rewards

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R

class LockedRewardDialog(
    context: Context,
    private val title: String,
    private val streakCount: Int,
    private val description: String,
    private val icon: String
) : Dialog(context) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.locked_reward_dialog)
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val titleTextView = findViewById<TextView>(R.id.title)
        val descTextView = findViewById<TextView>(R.id.description)
        val dismissButton = findViewById<TextView>(R.id.dismiss_button)
        val rewardImage = findViewById<ImageView>(R.id.reward_image)

        titleTextView.text = title
        if(description.contains("10")){
            descTextView.text = description.replace("10", streakCount.toString())
        }else{
            descTextView.text = description
        }
        // Asset names resolve under shareCard/assets, and the placeholder shows until the file has
        // loaded.
        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/$icon")
            .placeholder(
                ResourcesCompat.getDrawable(
                    context.resources,
                    R.drawable.ic_avatar_placeholder,
                    null
                )
            ).into(rewardImage)



        dismissButton.setOnClickListener {
            dismiss()
        }
    }
}
