package rewards

/**
 * One streak milestone: the days it takes, its name and text, whether the streak has reached it,
 * the picture its dialogs show (icon: the lock while locked) and its numbered picture (image), both
 * file names under assets/shareCard/assets.
 */
data class RewardItem(
    val streakCount: Int,
    val title: String,
    val description: String,
    val isUnlocked: Boolean,
    val icon: String,
    val image: String
)
