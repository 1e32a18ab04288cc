/*
 * Binds the RewardItem list into a grid of badge cards and routes taps. An unlocked badge opens
 * StreakRewardActivity for sharing, and a locked one opens LockedRewardDialog. Each card loads its
 * numbered badge image from the shareCard assets with Glide, whether locked or not. Each card also
 * gets margins that depend on its column, which assumes the two-column GridLayoutManager from
 * AchievementsFragment.
 */
package rewards

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R
import com.ixnonor.crafts.fragment.streak.StreakRewardActivity

/**
 * context loads images and resources. activity starts StreakRewardActivity, so it must be a live
 * Activity.
 */
class RewardsAdapter(
    private val items: List<RewardItem>,
    private val context: Context,
    private val activity: Activity
)
    : RecyclerView.Adapter<RewardsAdapter.RewardViewHolder>() {

    /**
     * Looks up the card's views once per inflated view, so each later bind reuses them.
     */
    class RewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        val title: TextView = itemView.findViewById(R.id.title)
        val container: RelativeLayout = itemView.findViewById(R.id.main_container)
        val overlay:View = itemView.findViewById(R.id.overlay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reward, parent, false)
        return RewardViewHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        val pos = holder.bindingAdapterPosition
        val rewardItem = items[position]
        val backgroundRes = R.drawable.ic_avatar_placeholder
        holder.title.text = rewardItem.title
        // Uses image rather than icon, so locked cards also show the numbered badge; the lock icon
        // appears only inside LockedRewardDialog.
        Glide.with(context)
            .load("file:///android_asset/shareCard/assets/${rewardItem.image}")
            .placeholder(ResourcesCompat.getDrawable(context.resources, backgroundRes, null))
            .into(holder.image)
        holder.container.setOnClickListener {
            // Unlocked cards start the share page with the milestone's day count as
            // "writerPageCount".
            if (items[position].isUnlocked) {
                val intent = Intent(activity, StreakRewardActivity::class.java)
                intent.putExtra("writerPageName", "openSharePage")
                intent.putExtra("writerPageCount", rewardItem.streakCount)
                activity.startActivity(intent)
            } else {
                // Locked items carry the lock icon and the achieve_Desc text built in
                // AchievementsFragment.
                val dialog = LockedRewardDialog(
                    context,
                    rewardItem.title,
                    rewardItem.streakCount,
                    rewardItem.description,
                    rewardItem.icon
                )
                dialog.create()
                dialog.show()
            }
        }

        // In a two-column grid, even positions sit on the left: positions 0 and 2 take the left
        // margins, and 1 and 3 take the right. Margins are set on every bind because a recycled
        // view can move between columns.
        val start: Int
        val end: Int
        // Apply different margins for left and right columns
        if (pos % 2 == 0) {
            // Left column
            start = context.resources.getDimensionPixelSize(R.dimen._28sdp)
            end = context.resources.getDimensionPixelSize(R.dimen._12sdp)
        } else {
            // Right column
            start = context.resources.getDimensionPixelSize(R.dimen._29sdp)
            end = context.resources.getDimensionPixelSize(R.dimen._13sdp)
        }
        val marginLayoutParams = holder.container.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.marginStart = start
        marginLayoutParams.marginEnd = end
        // Every card gets the same top margin.
        marginLayoutParams.topMargin = context.resources.getDimensionPixelSize(R.dimen._46sdp)

        // Reassigning layoutParams makes the view request a new layout with the changed margins.
        holder.container.layoutParams = marginLayoutParams

    }
}
