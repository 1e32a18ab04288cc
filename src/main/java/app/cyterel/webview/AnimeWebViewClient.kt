/*
 * Routes navigation requests from the generator web page to native actions by testing each
 * requested URL for substrings, and pushes state back into the page through javascript: URLs.
 * Premium status comes from four stored purchase flags. It is weighed against the daily and
 * free-limit counters in shared preferences to choose between generating, showing a rewarded ad,
 * an upgrade dialog or a limit dialog. The model parsed from the last "create" request is kept in
 * a field so "regenerate" and generateCurrent can reuse it. generateCurrent also depends on
 * onPageFinished having run at least once with a non-null view, because the view field is
 * lateinit.
 */
package app.cyterel.webview

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixnonor.crafts.R
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity
import com.ixnonor.crafts.animegenerator.favorite.AnimeFavoriteActivity
import com.ixnonor.crafts.fragment.settings.SettingsActivity
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity
import java.net.URLDecoder
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class AnimeWebViewClient(
    sharedPreferences: SharedPreferences,
    private val activity: AnimeGeneratorActivity
) : WebViewClient() {

    private val prefs: SharedPreferences = sharedPreferences
    /**
     * Assigned only in onPageFinished when the view is non-null; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mWebView: WebView
    /**
     * Empty until a "create" URL is parsed, so a "regenerate" or generateCurrent before any create
     * passes an empty model.
     */
    private var model: String = ""

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (view != null) {
            mWebView = view
        }

        // When the premium page finishes loading, the values stored under "lifetime" and "monthly"
        // are handed to the page's setIAPValues; a missing value is sent as an empty string.
        if (url!=null && url.contains("anime-premium-page/premium.html")){
            view?.loadUrl(
                "javascript:setIAPValues('lifetime', '" +
                        prefs.getString("lifetime","") + "')"
            )
            view?.loadUrl(
                "javascript:setIAPValues('monthly', '" +
                        prefs.getString("monthly","")  + "')"
            )
        }
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // A null request is consumed without loading anything.
        val loadedUrl: Uri = request?.url ?: return true
        var decodedResult = ""

        Log.d("loadedUrl", loadedUrl.toString())

        // Branches are tested in order with contains, so the first matching substring anywhere in
        // the URL wins; a URL containing both "share" and "download/" is handled as a share.
        // Branches that do not return fall through to the final return true, so the web view never
        // navigates on its own.
        when {

            loadedUrl.toString().contains("load-home") -> {
                val isPremium = prefs.getBoolean("purchased", false) ||
                        prefs.getBoolean("monthlySubscribed", false) ||
                        prefs.getBoolean("sixMonthSubscribed", false) ||
                        prefs.getBoolean("ConsumablePremiumFullApp", false)

                // loadPage takes three arguments: whether the user is ad-eligible (under the free
                // limit with showAds on), whether the user is premium, and whether this is the
                // first home visit. For example, a non-premium user with count 2, limit 5 and ads
                // on gets loadPage(true,false,true) on the first visit.
                if (prefs.getBoolean("AnimeGeneratePageOpened", false)) {
                    if (isPremium) {
                        view?.loadUrl("javascript:loadPage(false,true,false)")
                    } else if (
                        prefs.getInt("DailyImageGenerateCount", 0) < prefs.getInt("AnimeImageGenerateCount", 5) &&
                        prefs.getBoolean("showAds", false) == true
                    ) {
                        view?.loadUrl("javascript:loadPage(true,false,false)")
                    } else {
                        view?.loadUrl("javascript:loadPage(false,false,false)")
                    }
                } else {
                    if (isPremium) {
                        view?.loadUrl("javascript:loadPage(false,true,true)")
                    } else if (
                        prefs.getInt("DailyImageGenerateCount", 0) < prefs.getInt("AnimeImageGenerateCount", 5) &&
                        prefs.getBoolean("showAds", false) == true
                    ) {
                        view?.loadUrl("javascript:loadPage(true,false,true)")
                    } else {
                        view?.loadUrl("javascript:loadPage(false,false,true)")
                    }
                }

                // Written after loadPage is called, so the first home load still sees false and
                // passes true as the third argument.
                prefs.edit().putBoolean("AnimeGeneratePageOpened", true).apply()
            }

            // Consumed with no action, so matching URLs are never loaded in the view.
            loadedUrl.toString().contains("https://content.example") -> {
                return true
            }

            loadedUrl.toString().contains("anime-aiart-result") -> {
                // Reloaded explicitly because the final return true would otherwise block this
                // navigation.
                view?.loadUrl(loadedUrl.toString())
            }

            loadedUrl.toString().contains("exit-app") -> {
                activity.finish()
            }

            loadedUrl.toString().contains("go-back") -> {
                activity.finish()
            }

            loadedUrl.toString().contains("premium-page") -> {
                // Non-premium paths reuse this same onboarding intent and extra, in the download
                // branches as well.
                val onBoardingIntent = Intent(
                    activity,
                    OnBoardingMainActivity::class.java
                )
                onBoardingIntent.putExtra("fromCardView", "fromCardView")
                activity.startActivity(onBoardingIntent)
            }

            loadedUrl.toString().contains("settings") -> {
                val settingsIntent = Intent(
                    activity,
                    SettingsActivity::class.java
                )
                activity.startActivity(settingsIntent)
            }

            loadedUrl.toString().contains("speech") -> {
                // Hands off to the activity's voice input and consumes the URL.
                activity.startVoiceInput()
                return true
            }

            loadedUrl.toString().contains("result-generated") -> {
                // The whole URL is decoded and the text after the marker is parsed as JSON. If the
                // marker is missing, the remainder is empty and the JSONObject constructor throws
                // JSONException, which this method does not catch.
                decodedResult = URLDecoder.decode(loadedUrl.toString(), "UTF-8")
                Log.d("decodedResultGenerate", decodedResult)
                decodedResult = decodedResult.substringAfter("result-generated/", "")
                // A missing imageCount counts as one image.
                val imageCount = JSONObject(decodedResult).optInt("imageCount", 1)

                // Daily
                var dailyCount = prefs.getInt("DailyImageGenerateCount", 0)
                // For example, daily 3 plus imageCount 2 gives 5, which at the default free limit
                // of 5 blocks further free generations. generateImage never increments this
                // counter; only this branch does.
                dailyCount += imageCount
                prefs.edit().putInt("DailyImageGenerateCount", dailyCount).apply()

                // Total
                var totalCount = prefs.getInt("TotalImageGenerateCount", 0)
                // The running total is stored but never compared against any limit in this class.
                totalCount += imageCount
                prefs.edit().putInt("TotalImageGenerateCount", totalCount).apply()
            }

            loadedUrl.toString().contains("share") -> {
                decodedResult = URLDecoder.decode(loadedUrl.toString(), "UTF-8")
                Log.d("decodedStringFav", decodedResult)
                decodedResult = decodedResult.substringAfter("share/", "")
                val link = JSONObject(decodedResult).optString("link", "")

                // The retry dialog captures the parsed link, so a later retry shares the same
                // image.
                if (activity.isNetworkAvailable()) {
                    activity.onShareImageClicked(link)
                } else {
                    activity.showRetryDialog { activity.onShareImageClicked(link) }
                }
                return true
            }

            loadedUrl.toString().contains("download/") -> {
                // Download requires any one of the four premium flags; otherwise onboarding opens
                // and nothing is parsed.
                if (!prefs.getBoolean("purchased", false) &&
                    !prefs.getBoolean("monthlySubscribed", false) &&
                    !prefs.getBoolean("sixMonthSubscribed", false) &&
                    !prefs.getBoolean("ConsumablePremiumFullApp", false)
                ) {
                    val onBoardingIntent = Intent(
                        activity,
                        OnBoardingMainActivity::class.java
                    )

                    onBoardingIntent.putExtra("fromCardView", "fromCardView")

                    activity.startActivity(onBoardingIntent)
                } else {
                    decodedResult = URLDecoder.decode(loadedUrl.toString(), "UTF-8")
                    Log.d("decodedStringFav", decodedResult)
                    decodedResult = decodedResult.substringAfter("download/", "")
                    val link = JSONObject(decodedResult).optString("link", "")

                    // Network availability is checked when the user confirms, not when the URL
                    // arrives.
                    activity.showConfirmDialog {
                        if (activity.isNetworkAvailable()) {
                            activity.onDownloadImageClicked(link)
                        } else {
                            activity.showRetryDialog { activity.onDownloadImageClicked(link) }
                        }
                    }
                }
                return true
            }

            loadedUrl.toString().contains("download-all") -> {
                if (!prefs.getBoolean("purchased", false) &&
                    !prefs.getBoolean("monthlySubscribed", false) &&
                    !prefs.getBoolean("sixMonthSubscribed", false) &&
                    !prefs.getBoolean("ConsumablePremiumFullApp", false)
                ) {
                    val onBoardingIntent = Intent(
                        activity,
                        OnBoardingMainActivity::class.java
                    )

                    onBoardingIntent.putExtra("fromCardView", "fromCardView")

                    activity.startActivity(onBoardingIntent)
                } else {
                    decodedResult = URLDecoder.decode(loadedUrl.toString(), "UTF-8")
                    Log.d("decodedStringFav", decodedResult)
                    decodedResult = decodedResult.substringAfter("download-all/", "")

                    // Unlike the optString lookups elsewhere, getJSONArray throws if "images" is
                    // absent.
                    val links: JSONArray =
                        JSONObject(decodedResult).getJSONArray("images")

                    activity.showConfirmDialog {
                        // Each link is checked separately, so being offline opens one retry dialog
                        // per link.
                        for (i in 0 until links.length()) {
                            val link = links.getString(i)
                            if (activity.isNetworkAvailable()) {
                                activity.onDownloadImageClicked(link)
                            } else {
                                activity.showRetryDialog { activity.onDownloadImageClicked(link) }
                            }
                        }
                    }
                }
                return true
            }

            loadedUrl.toString().contains("regenerate") -> {
                if (activity.isNetworkAvailable()) {
                    // Reuses the model stored by the last create request, together with the view
                    // from this request.
                    activity.onGenerateRequested(model, view)
                } else {
                    activity.showRetryDialog { activity.onGenerateRequested(model, view) }
                }
                return true
            }

            loadedUrl.toString().contains("fav-list") -> {

                val favoritesIntent = Intent(
                    activity,
                    AnimeFavoriteActivity::class.java
                )
                activity.startActivity(favoritesIntent)

            }

            loadedUrl.toString().contains("load-favimage") -> {
                // The favourite file path and the access-token string resource are placed inside
                // single-quoted JavaScript arguments without escaping.
                view?.loadUrl(
                    "javascript:loadFavImage('${activity.favFilePath}','${activity.getString(R.string.access_token)}')"
                )
                return true
            }

            loadedUrl.toString().contains("give-token") -> {
                // Any failure building the payload is swallowed and the URL is still consumed.
                try {
                    val tokenFromPrefs: String? =
                        prefs.getString("AnimeGeneratorToken", "")
                    // A fresh random id is generated on every request, so it does not identify the
                    // device across calls.
                    val deviceId: String = UUID.randomUUID().toString()
                    val payload = JSONObject().apply {
                        put("device_id", deviceId)
                        put("token", tokenFromPrefs)
                    }
                    // String interpolation serializes the JSONObject, so triggerEncryption
                    // receives an object literal rather than a string.
                    view?.loadUrl("javascript:triggerEncryption($payload)")
                } catch (ex: Exception) {
                }
                return true
            }

            loadedUrl.toString().contains("create") -> {
                decodedResult = URLDecoder.decode(loadedUrl.toString(), "UTF-8")
                Log.d("decodedStringFav", decodedResult)
                decodedResult = decodedResult.substringAfter("create/", "")
                // The model is stored before any gating, so it is kept for regenerate and
                // generateCurrent even when this request ends in an ad or an upgrade dialog.
                model = JSONObject(decodedResult).optString("model", "")

                if (prefs.getBoolean("purchased", false) ||
                    prefs.getBoolean("monthlySubscribed", false) ||
                    prefs.getBoolean("sixMonthSubscribed", false) ||
                    prefs.getBoolean("ConsumablePremiumFullApp", false)
                ) {

                    if (activity.isNetworkAvailable()) {
                        generateImage(model, view)
                    } else {
                        activity.showRetryDialog { generateImage(model, view) }
                    }

                } else {
                    // Non-premium users under the free limit see a rewarded ad when showAds is on.
                    // Otherwise they generate directly, and at or above the limit they get the
                    // upgrade dialog.
                    if (prefs.getInt("DailyImageGenerateCount", 0) <
                        prefs.getInt("AnimeImageGenerateCount", 5)
                    ) {
                        if (prefs.getBoolean("showAds", false) == true) {
                            activity.showRewardedAd()
                        } else {
                            if (activity.isNetworkAvailable()) {
                                generateImage(model, view)
                            } else {
                                activity.showRetryDialog { generateImage(model, view) }
                            }
                        }
                    } else {
                        activity.showUpgradeDialog()
                    }
                }
                return true
            }
        }
        // Reached by every branch that does not return early.
        return true
    }

    /**
     * Checks premium/daily limits and loads the result page if allowed.
     */
    private fun generateImage(model: String, view: WebView?) {
        // Limits are read again here, so a call delayed by the retry dialog sees the current
        // counters rather than those at request time.
        val isPremium = prefs.getBoolean("purchased", false) ||
                prefs.getBoolean("monthlySubscribed", false) ||
                prefs.getBoolean("sixMonthSubscribed", false) ||
                prefs.getBoolean("ConsumablePremiumFullApp", false)

        if (isPremium) {
            // Premium users have a fixed cap of 50 per day instead of the stored free limit; at a
            // count of 50, showLimitDialog opens.
            if (prefs.getInt("DailyImageGenerateCount", 0) < 50) {
                // The result page is opened before analytics runs, so an analytics failure, which
                // is caught and printed, cannot block navigation.
                view?.loadUrl("javascript:gotoResultPage()")
                try {
                    val bundle = Bundle().apply {
                        // The event is tagged with the stored language, defaulting to "en".
                        putString("language", prefs.getString("languageset", "en"))
                    }
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                    firebaseAnalytics.logEvent("AnimeImageGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                activity.showLimitDialog()
            }
        } else {
            val dailyCount = prefs.getInt("DailyImageGenerateCount", 0)
            // The free limit defaults to 5 when nothing is stored.
            val freeLimit = prefs.getInt("AnimeImageGenerateCount", 5)
            if (dailyCount < freeLimit) {
                view?.loadUrl("javascript:gotoResultPage()")
                try {
                    val bundle = Bundle().apply {
                        putString("language", prefs.getString("languageset", "en"))
                    }
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                    firebaseAnalytics.logEvent("AnimeImageGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                activity.showUpgradeDialog()
            }
        }
    }

    /**
     * Generates an image for the current model in the last finished web view,
     * going through the retry dialog when the network is unavailable.
     */
    fun generateCurrent() {
        // Uses the view saved by onPageFinished rather than a request's view, and throws if no
        // page has finished yet.
        if (activity.isNetworkAvailable()) {
            generateImage(model, mWebView)
        } else {
            activity.showRetryDialog {
                generateImage(model, mWebView)
            }
        }
    }
}
