/*
 * Drives the share page inside a WebView by intercepting two kinds of navigation and letting every
 * other URL load as usual. A close request calls the activity's back handling. A card request
 * works out the highest milestone reached and builds a JavaScript object literal with its badge,
 * name, description, button text and colours. It then passes that object to the page's
 * openButtonTrigger function. streakCount chooses the milestone, and when it is zero the stored
 * "TotalGenerateCount" is used instead.
 */
package rewards

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.ixnonor.crafts.R

/**
 * activity supplies resources and back handling. With a null activity, the milestone name and
 * image are still chosen, but the description stays empty.
 */
class ShareWebViewClient(private val context: Context, private val activity: Activity?, private val prefs: SharedPreferences?, private val streakCount: Int) : WebViewClient() {


    /**
     * cardData starts with "cardData = {", so the argument is an assignment expression, and its
     * value is the object literal itself. Errors thrown by evaluateJavascript are logged and then
     * dropped.
     */
    private fun triggerOpenButton(view: WebView, cardData: String) {
        try {
            view.evaluateJavascript("javascript:openButtonTrigger($cardData)", null)
        } catch (ex: java.lang.Exception) {
            Log.e("webviewurl", ex.message!!)
            ex.printStackTrace()
        }

    }
    // Intercepts the share page's close and card requests; other URLs load normally
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Matching uses contains, so any URL that holds either marker string is intercepted.
        val url = request?.url?.toString()
        if (url!=null) {
            if (url.contains("https://share.example/shareCloseButton")){
                // Returning true stops the WebView from loading the close URL.
                activity?.onBackPressed()
                return true
            } else if (url.contains("https://share.example/shareImageCard")) {

                try {
                    // These are the same milestones and titles as in AchievementsFragment. Index i
                    // maps to the badge ./assets/(i+1).png and the string share_Desc_(i+1).
                    val milestone = listOf(1,2,3,5,7,10,30,45,60,90,120,180,250,300,365)
                    val titles = listOf("Radiant Beginnings", "Joyful Success Duet", "Triumphant Harmony", "Ascending Bliss", "Lucky Streak Symphony", "Perfect Ten Euphoria",
                        "Marvelous Month Milestone", "Fortune Flourish Fiesta", "Endurance Odyssey of Joy", "Quarter Quest Jubilation", "Century of Cheerful Dedication", "Half-Year Heroic Highs",
                        "Tenacious Trail of Happiness", "Triple Century Jubilance", "Yearlong Victory Voyage")
                    val msgArray = listOf(
                        "I'm taking my first step towards greatness.",
                        "I've brought home the bronze with valor.",
                        "I'm shining bright in silver glory.",
                        "A decade of dominance begins for me.",
                        "I'm mastering the art of fifteen victories.",
                        "A quarter-century of triumph is my achievement.",
                        "I'm conquering the bronze realm with pride.",
                        "I'm radiating golden glory on the battlefield.",
                        "I'm unleashing the power of diamonds.",
                        "I've achieved true platinum excellence.",
                        "I've hit the century mark in style.",
                        "I'm the master of eleven tens.",
                        "The ultimate achievement in gaming is mine.",
                        "I'm the sentinel of silver achievements.",
                        "Legends are born at 150 victories, and I'm one of them."
                    )
                    // These defaults stay when no milestone is reached: the lock image, an empty
                    // name and an empty description.
                    var cardImg = "lock-old.png"
                    var achievementName = ""
                    var achievementDesc = ""
                    Log.d("writerPageCount", "writerPageCount: $streakCount")
                    // Each reached milestone overwrites the previous one, so the last and highest
                    // wins. A streak of 40 reaches 1 through 30 but not 45, so it ends at
                    // "Marvelous Month Milestone" with ./assets/7.png.
                    for (i in milestone.indices) {
                        if (streakCount == 0) {
                            // A zero streakCount switches the source to the total generate count,
                            // which defaults to 1, so with nothing stored the first milestone is
                            // still reached.
                            val totalGenerateCount: Int = (prefs?.getInt("TotalGenerateCount", 1))!!
                            if (totalGenerateCount >= milestone[i]) {
                                achievementName = titles[i]
                                val msgId = activity?.resources?.getIdentifier("share_Desc_${i + 1}", "string", activity.packageName)
                                if(msgId!=null)
                                    // The text is formatted with the generate count rather than a
                                    // streak, so it shows that number.
                                    achievementDesc = activity?.resources?.getString(msgId, prefs?.getInt("TotalGenerateCount", 1)).toString()
                                cardImg = "./assets/${i + 1}.png"
                            }
                        }else{
                            Log.d("streakDayCount", "numbers[i]: ${milestone[i]}")
                            if (streakCount >= milestone[i]) {
                                achievementName = titles[i]
                                val msgId = activity?.resources?.getIdentifier("share_Desc_${i + 1}", "string", activity.packageName)
                                if(msgId!=null)
                                    achievementDesc = activity?.resources?.getString(msgId, streakCount).toString()
                                cardImg = "./assets/${i + 1}.png"
                            }
                        }
                    }

                    Log.d("checkJson", activity?.resources?.getString(R.string.share_button_text).toString())

                    val buttonText = activity?.resources?.getString(R.string.share_button_text)
                    // Values are inserted as they are into JavaScript string literals.
                    // cardBackground and titleBackground are fixed.
                    val cardData = """cardData = {
            badgeImage: "$cardImg",
            achievementName: "$achievementName",
            achivementDescription: "$achievementDesc",
            buttonText: "$buttonText",
            cardBackground: ["#4285f4","#001f3f","#001123"],
            titleBackground: ["#000000"],
          }"""
                    Log.d("checkJson", cardData)

                    // Posting defers the call until after shouldOverrideUrlLoading returns, and
                    // runs it on the view's UI thread.
                    view?.post {
                        triggerOpenButton(view, cardData)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // Card requests are always consumed, even when building the card threw, so the
                // page never navigates to that URL.
                return true
            }
        }

        // Any other URL, or a null request URL, falls back to the default WebViewClient handling.
        return super.shouldOverrideUrlLoading(view,request)
    }


}
