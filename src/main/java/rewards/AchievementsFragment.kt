/*
 * Shows the streak rewards as a two-column grid of badges, one per milestone, and can pop up a
 * celebration for a newly reached milestone. onViewCreated loads the activity's shared preferences
 * first. buildRewardItems then reads "HighestVideoStreakCount" from them to decide which of the
 * fifteen milestones are unlocked, and the resulting list feeds RewardsAdapter. The
 * "streakIncreased" flag in the same preferences is consumed here, so RewardDialog appears once
 * for each rise.
 */
package rewards

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnonor.crafts.R

class AchievementsFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private var prefs: SharedPreferences? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_achievements, container, false)
    }

    /**
     * Builds one RewardItem per milestone. Index i pairs milestone[i] with titles[i], the image
     * "(i+1).png" and string resources suffixed _(i+1), so both lists must keep the same length
     * and order. RewardDialog and ShareWebViewClient rely on that same ordering.
     */
    fun buildRewardItems(): List<RewardItem> {
        val items = mutableListOf<RewardItem>()
        val milestone = listOf(1,2,3,5,7,10,30,45,60,90,120,180,250,300,365)
        val titles = listOf("Radiant Beginnings", "Joyful Success Duet", "Triumphant Harmony", "Ascending Bliss", "Lucky Streak Symphony", "Perfect Ten Euphoria",
            "Marvelous Month Milestone", "Fortune Flourish Fiesta", "Endurance Odyssey of Joy", "Quarter Quest Jubilation", "Century of Cheerful Dedication", "Half-Year Heroic Highs",
            "Tenacious Trail of Happiness", "Triple Century Jubilance", "Yearlong Victory Voyage")
        for (i in milestone.indices) {
            val streakDays = milestone[i]
            val title = titles[i]
            val image = "${i+1}"+".png"
            val highestStreak = prefs?.getInt("HighestVideoStreakCount", 0)
            Log.d("VideoStreak", "VideoStreakCount: $highestStreak, number = ${milestone.get(i)}")
            // A milestone unlocks when the highest streak ever reached is at least its day count.
            // With a highest streak of 8, milestones 1, 2, 3, 5 and 7 unlock, and 10 onward stay
            // locked. This needs prefs to be set first, which onViewCreated does before calling
            // here.
            val unlocked: Boolean = prefs?.getInt("HighestVideoStreakCount", 0)!! >= milestone.get(i)
            val icon: String = if(unlocked){
               "${i+1}.png"
            }else{
                "lock-old.png"
            }
            // Locked items take the achieve_Desc_n text and unlocked ones take share_Desc_n. A
            // missing name gives id 0, and getString then throws, so all fifteen pairs must exist.
            // streakDays fills any format argument in the string.
            var descriptionId: Int = resources.getIdentifier("achieve_Desc_${i+1}", "string", context?.packageName)
            if(unlocked){
                descriptionId = resources.getIdentifier("share_Desc_${i+1}", "string", context?.packageName)
            }
            val description = resources.getString(descriptionId, streakDays)
            items.add(RewardItem(streakDays, title, description, unlocked, icon, image))

        }


        return items
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before buildRewardItems, which reads these preferences.
        prefs = requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE)
        recyclerView = view.findViewById(R.id. recyclerViewRewards)

        // Two columns are used; RewardsAdapter picks left or right margins by whether the position
        // is even.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        val rewardItems = buildRewardItems()
        val rewardsAdapter = activity?.let { RewardsAdapter(rewardItems, requireContext(), it) }
        recyclerView. adapter = rewardsAdapter
        // The video page sets "streakIncreased" when the streak rises: once, show the milestone
        // that the new highest streak reaches, if it reaches one.
        if (prefs!!.getBoolean("streakIncreased", false)) {
            // The flag is cleared before the dialog is shown, so a later view creation does not
            // show it again.
            prefs!!.edit().putBoolean("streakIncreased", false).apply()
            val highest = prefs!!.getInt("HighestVideoStreakCount", 0)
            // Only an exact match counts. A highest streak of 10 shows "Perfect Ten Euphoria",
            // while 8 matches no milestone and shows nothing. The icon passed is the numbered
            // badge, because a matched item is always unlocked.
            rewardItems.firstOrNull { it.streakCount == highest }?.let {
                RewardDialog(requireContext(), requireActivity(), it.title, highest, it.icon).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


}
