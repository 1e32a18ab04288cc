/*
 * Hosts a web-based anime art generator: it loads a bundled HTML page into a WebView, exposes a
 * JavaScript bridge to it, and answers the page's requests to favorite, share, download and
 * regenerate images. Favorites are written as PNG files to internal storage, and their absolute
 * paths are kept as a JSON array in shared preferences. Downloads and shares copy an image into a
 * new MediaStore entry. Generation is limited by a per-day counter that onCreate resets when the
 * date changes; paid flags raise the cap. Dismissing a rewarded ad makes the WebViewClient
 * generate the current image. Speech-recognition results are pushed back into the page, and a
 * login token is requested on every start.
 */
package com.ixnonor.crafts.animegenerator

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import ads.AdGate
import app.webview.ApiHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.ixnonor.crafts.R
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.StringEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.Path.Companion.toOkioPath
import org.json.JSONArray
import org.json.JSONObject
import permission.PermissionHelper
import permission.PermissionRequestContract
import app.storage.ContentFileSystem
import storage.uriToPath
import app.cyterel.webview.AnimeWebViewClient
import app.cyterel.webview.WebJsBridge
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * The activity owns the WebView, the shared preferences and the rewarded-ad state, and the bridge
 * and WebViewClient call back into it.
 */
class AnimeGeneratorActivity : AppCompatActivity() {

    private  lateinit var webView: WebView
    private  lateinit var apiHelper: ApiHelper
    private lateinit var sharedPreferences: SharedPreferences
     /**
      * While false, the retry dialog's No button finishes the whole activity instead of just
      * closing the dialog.
      */
     private var canDismiss = false
    /**
     * Set to true only in onAdLoaded and cleared whenever the held ad is used up or fails, so it
     * tracks whether rewardedAd holds a loaded ad.
     */
    private var adReady = false
    /**
     * Holds at most one loaded ad; it is nulled after each show or failure, so every ad is shown
     * once at most.
     */
    private var rewardedAd: RewardedAd? = null
    private lateinit var animeWebViewClient: AnimeWebViewClient
    private val permissionHelper = PermissionHelper(this)
    /**
     * Ties the speech request in startVoiceInput to the result check in onActivityResult; both
     * must use the same value.
     */
    private val speechRequestCode = 184


    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity is started.
     */
    private val permissionLauncher =
        registerForActivityResult(PermissionRequestContract()) { result ->
            onPermissionResult(result)

        }

    /**
     * Filled from the launching intent only when the favorites page is opened; it can be read from
     * outside but only set here.
     */
    var favFilePath = ""
        private set

    // Entry point to get the permissions with the correct
    // parameters
    private fun ensureStoragePermission(action: () -> Unit) {
        // Every call checks the same fixed request: read and write access to images and documents
        // in the app's own scope.
        val access = PermissionHelper.Access.READ_AND_WRITE
        val permissionsList =
            listOf(PermissionHelper.Type.Image, PermissionHelper.Type.Document)

        val scope = PermissionHelper.Scope.Self

        // When permission is already held, the action runs right away on the caller's thread.
        // Otherwise the action is not invoked here and the system request is launched instead.
        if (permissionHelper.hasPermission(access, permissionsList, scope)) {
            action()
        } else {
            println(
                "permissionsList " + PermissionHelper.describe(
                    access,
                    listOf(PermissionHelper.Type.Image, PermissionHelper.Type.Document),
                    scope
                )
                    .joinToString()
            )

            permissionLauncher.launch(
                PermissionRequestContract.Request(
                    access = access,
                    types = listOf(
                        PermissionHelper.Type.Image, PermissionHelper.Type.Document
                    ),
                    scope = scope
                )
            )
        }

    }

    private fun onPermissionResult(result: Boolean) {
        // The result is not used
    }


    /**
     * Reports a connection only when an active network exists and is connected. If the lookup
     * throws, it returns true, so callers go ahead as if online.
     */
    fun isNetworkAvailable(): Boolean {
        return try {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            activeNetworkInfo != null && activeNetworkInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }

    private fun onPermissionYesClicked(
        activity: AnimeGeneratorActivity,
        dialog: AlertDialog?,
        onYes: () -> Unit,
        it: View?
    ) {
        // AdGate.check() runs before the network test, so it runs even when the dialog stays open.
        AdGate.check()
        // With no network the click does nothing, and the dialog stays up because it is not
        // cancelable.
        if (activity.isNetworkAvailable()) {
            dialog?.dismiss()
            onYes()
        }

    }

    private fun onPermissionNoClicked(dialog: AlertDialog?, view: View?) {
        try {
            AdGate.check()
            dialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun dismissDialog(dialog: AlertDialog, it: View?) {
        dialog.dismiss()
    }

    private fun onRetryYesClicked(
        activity: AnimeGeneratorActivity,
        dialog: AlertDialog?,
        onRetry: () -> Unit,
        it: View?
    ) {
        // Same rule as the confirm dialog: the retry callback runs and the dialog closes only when
        // a network is available.
        if (activity.isNetworkAvailable()) {
            dialog?.dismiss()
            onRetry()
        }
    }

    private fun onRetryNoClicked(
        activity: AnimeGeneratorActivity,
        dialog: AlertDialog?,
        it: View?
    ) {
        try {
            // When canDismiss is false, pressing No closes the screen entirely and returns to the
            // previous activity.
            if (activity.canDismiss) {
                dialog?.dismiss()
            } else {
                activity.finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onUpgradeClicked(dialog: AlertDialog, activity: AnimeGeneratorActivity, it: View?) {
        dialog.dismiss()
        // The extra tells the onboarding screen that it was opened from this upgrade card.
        val intent = Intent(activity, OnBoardingMainActivity::class.java)
        intent.putExtra("fromCardView", "fromCardView")
        activity.startActivity(intent)
    }

    private fun onUserEarnedReward(rewardItem: RewardItem) {
        // Handle the reward.
        val rewardAmount = rewardItem.amount
        val rewardType = rewardItem.type
        Log.d("RewardAds", "User earned the reward: $rewardAmount $rewardType")
    }

    /**
     * Loads a single rewarded ad for the unit id in resources. The full-screen callback can only
     * be attached once an ad object exists, which is why it is set in onAdLoaded.
     */
    private fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, getString(R.string.default_rewarded_ad), adRequest, object :
                RewardedAdLoadCallback() {

            override fun onAdLoaded(ad: RewardedAd) {
                Log.d("RewardAds", "Ad was loaded successfully.")
                rewardedAd = ad
                adReady = true
                setFullScreenCallback()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("RewardAds", "Ad failed to load: ${adError.message}")
                rewardedAd = null
                adReady = false
            }
        }
        )
    }

    /**
     * When no ad is held, this starts a load and returns without showing anything. The caller has
     * to ask again once the ad has loaded.
     */
    fun showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd!!.show(this@AnimeGeneratorActivity, OnUserEarnedRewardListener { rewardItem ->
                onUserEarnedReward(rewardItem)
            })
        } else {
            Log.d("RewardAds", "The rewarded ad wasn't ready yet.")
            loadRewardedAd()
        }

    }

    private fun setFullScreenCallback() {
        if (rewardedAd != null) {
            rewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d("RewardAds", "Ad was clicked.")
                }

                // Whether the user watched the ad or closed it early, generation goes ahead. A
                // fresh ad is then loaded for the next request.
                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d("RewardAds", "Ad dismissed fullscreen content.")
                    rewardedAd = null
                    adReady = false
                    animeWebViewClient.generateCurrent()
                    loadRewardedAd()
                }

                // Generation also goes ahead when the ad cannot be shown, but no new ad is loaded
                // on this path.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    super.onAdFailedToShowFullScreenContent(adError)
                    Log.e("RewardAds", "Ad failed to show fullscreen content: ${adError.message}")
                    rewardedAd = null
                    adReady = false
                    animeWebViewClient.generateCurrent()
                }

                override fun onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("RewardAds", "Ad recorded an impression.")
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("RewardAds", "Ad showed fullscreen content.")
                }
            }
        }
    }

    /**
     * Silently does nothing for a path that no longer exists; the result of delete is ignored.
     */
    private fun deleteImageFile(filePath: String) {
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }
    /**
     * The action string comes from the page; updateFavorites acts only on "fav" and "remove-fav"
     * and ignores anything else.
     */
    private fun handleJsAction(action: String, base64: String) {
        Log.d("Action", action)
        updateFavorites(action, base64)
    }

    /**
     * The image is first written to internal storage. The returned path contains the
     * anime_fav_image_ marker, so imageUrl accepts it as a local file when sharing.
     */
    private fun shareImageFromJs(base64: String) {
        Log.d("shareImage", "base 64: $base64")
        onShareImageClicked(saveBase64Image(this, base64))
    }
    /**
     * The result comes back in onActivityResult under speechRequestCode.
     */
    fun startVoiceInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        startActivityForResult(intent, speechRequestCode)
    }

    /**
     * For "fav" the second argument is image data, and the stored entry is the saved file path.
     * For "remove-fav" it must already be a stored path, because it is compared to the array
     * entries word for word.
     */
    private fun updateFavorites(action: String, animeImageUrl: String) {
        // The favorites live as a JSON array string; a missing key starts from an empty array.
        val favoritesJson = sharedPreferences.getString("animeImageFavorites", "[]")
        val favoritesArray = JSONArray(favoritesJson)

        if (action == "fav") {
            val filePath = saveBase64Image(this,animeImageUrl)
            // Because the file name comes from the image bytes, saving the same picture twice
            // gives the same path, and this check stops a duplicate entry.
            if (!containsString(favoritesArray, filePath)) {
                favoritesArray.put(filePath)
                sharedPreferences.edit().putString("animeImageFavorites", favoritesArray.toString())
                    .apply()
            }
        } else if (action == "remove-fav") {
            // Rebuilds the array without every entry that equals the given path, so duplicates are
            // removed too. Each matching file is deleted from disk.
            val updatedArray = JSONArray()
            for (i in 0 until favoritesArray.length()) {
                if (favoritesArray.getString(i) != animeImageUrl) {
                    updatedArray.put(favoritesArray.getString(i))
                }else{
                    val pathToDelete = favoritesArray.getString(i) // Get the file path to delete
                    deleteImageFile(pathToDelete)
                }
            }
            sharedPreferences.edit().putString("animeImageFavorites", updatedArray.toString())
                .apply()
        }
    }
    private fun saveBase64Image(context: Context, base64String: String): String {
        // Decode base64 to byte array
        val decodedBytes = Base64.decode(base64String.substringAfter("base64,"), Base64.DEFAULT)
        // Get the directory for the app's internal storage
        val directory = context.filesDir // This is the app's internal storage directory
        // nameUUIDFromBytes builds a name-based (MD5, version 3) UUID, so identical bytes always
        // map to the same name and the file is simply overwritten.
        val fileName = "anime_fav_image_${UUID.nameUUIDFromBytes(decodedBytes)}.png"  // Same picture, same file name
        val file = File(directory, fileName)

        // Write the byte array to the file
        FileOutputStream(file).use { outputStream ->
            outputStream.write(decodedBytes)
        }

        // Return the file path (this is where the image is stored in the app's local storage)
        return file.absolutePath
    }
    /**
     * Turns a string from the page into a URL that can be opened. Strings carrying the favorites
     * marker must point inside filesDir, and everything else must be http or https.
     */
    private fun imageUrl(url: String): URL {
        if (url.contains("anime_fav_image_")) {
            // Favorites are stored as local files inside the app's internal storage
            val base = filesDir.canonicalFile
            // Canonicalizing resolves ".." and symbolic links before the prefix test. For example,
            // filesDir plus "/../x/anime_fav_image_1.png" resolves outside filesDir and throws.
            val file = File(url).canonicalFile
            // Adding the separator means a sibling directory whose name merely begins with the
            // files directory name does not pass.
            if (!file.path.startsWith(base.path + File.separator)) {
                throw IllegalArgumentException("Image file is outside of the app storage")
            }
            return file.toURI().toURL()
        }
        val scheme = Uri.parse(url).scheme?.lowercase(Locale.ROOT)
        if (scheme != "http" && scheme != "https") {
            throw IllegalArgumentException("Unsupported image URL")
        }
        return URL(url)
    }

    /**
     * Linear scan with exact string equality; it returns false for an empty array.
     */
    private fun containsString(array: JSONArray, value: String): Boolean {
        for (i in 0 until array.length()) {
            if (array.getString(i) == value) {
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == speechRequestCode && resultCode == Activity.RESULT_OK) {
            // Takes the recognizer's first, most likely result; a missing intent or result list
            // yields an empty string.
            val spokenText = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.get(0) ?: ""
            // Quote the text so it is passed as a JS string literal
            webView.loadUrl("javascript:feedText(${JSONObject.quote(spokenText)})")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Does its work on the IO dispatcher and shows exactly one toast on the main thread. The
     * message stays at the failure string unless every step inside the permission block finishes.
     */
    fun onDownloadImageClicked(url: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            var message = R.string.download_picture_failed_message
            try {
                // Without storage permission the block does not run, so the user sees the failure
                // toast while the permission request is shown.
                ensureStoragePermission {

                    val fileSystem = ContentFileSystem(this@AnimeGeneratorActivity)
                    // Builds a millisecond-precision timestamp name, such as
                    // year-month-day-hour-minute-second-millis plus ".jpg", so two quick downloads
                    // rarely collide.
                    val timestamp =
                        SimpleDateFormat(
                            "yyyy-MM-dd-HH-mm-ss-SSS",
                            Locale.US
                        ).format(System.currentTimeMillis()) + ".jpg"


                    // From Android 10 (Q) on, the primary external volume is named explicitly;
                    // older versions use the generic external volume.
                    val imageCollection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // For API level 29 and above
                        // Use the new MediaStore.Images.Media.getContentUri(VOLUME_EXTERNAL_PRIMARY)
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    }else{
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)

                    }
                    val contentValues = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, timestamp)
                    }
                    // insert returns null when the provider refuses the row. The later
                    // contentPath!! then throws, which the catch turns into the failure toast.
                    val fileUri = contentResolver.insert(imageCollection, contentValues)
                    val contentPath = fileUri?.uriToPath()

                    // The image is first written to a file of the same name in internal storage
                    // and then copied out, so the MediaStore entry is filled from a complete local
                    // file.
                    val cachedFile = File(this@AnimeGeneratorActivity.filesDir, timestamp)
                    val destinationPath = cachedFile.toOkioPath()


                    // Favorites are stored as local files
                    imageUrl(url).openStream()
                        .use { input ->
                            cachedFile.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }

                    // Now copy from the cached file to the content path
                    fileSystem.copy(destinationPath, contentPath!!)
                    // Reached only after the copy succeeds; any exception above leaves the failure
                    // message in place.
                    message = R.string.download_picture_success_message

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after every download attempt, whether it succeeded or failed.
            AdGate.check()

            withContext(Dispatchers.Main) {
                Toast.makeText(
                    this@AnimeGeneratorActivity,
                    this@AnimeGeneratorActivity.getString(message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
    /**
     * Works like the download, but decodes the image and re-encodes it as PNG before copying it
     * out, then opens the system share sheet. Only failures show a toast.
     */
    fun onShareImageClicked(url: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                ensureStoragePermission {

                    val fileSystem = ContentFileSystem(this@AnimeGeneratorActivity)
                    val timestamp =
                        SimpleDateFormat(
                            "yyyy-MM-dd-HH-mm-ss-SSS",
                            Locale.US
                        ).format(System.currentTimeMillis()) + ".jpg"


                    val imageCollection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    }else{
                        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)

                    }
                    val contentValues = ContentValues().apply {
                        put(MediaStore.Images.Media.DISPLAY_NAME, timestamp)
                    }
                    val fileUri = contentResolver.insert(imageCollection, contentValues)
                    val contentPath = fileUri?.uriToPath()

                    val cachedFile = File(this@AnimeGeneratorActivity.filesDir, timestamp)
                    val destinationPath = cachedFile.toOkioPath()


                    val text =
                        "Crafted just for you!✨\n" +
                                " \n" +
                                "https://play.google.com/store/apps/details?id=$packageName"
                    // Favorites are stored as local files
                    val sourceUrl = imageUrl(url)
                    // decodeStream returns null for data it cannot read. The safe-call then writes
                    // nothing, and the cached file stays empty.
                    val bitmap = sourceUrl.openStream().use { BitmapFactory.decodeStream(it) }
                    cachedFile.outputStream().use { output ->
                        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, output)
                    }

                    // Now copy from the cached file to the content path
                    fileSystem.copy(destinationPath, contentPath!!)
                    // The authority must match a FileProvider declared in the manifest, and the
                    // cached file must be under one of its configured paths. Otherwise
                    // getUriForFile throws and the failure toast is shown.
                    val imageUri: Uri? = FileProvider.getUriForFile(
                        this@AnimeGeneratorActivity, packageName + ".my.package.name.provider",
                        cachedFile
                    )
                    if(imageUri !=null){
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text)

                        shareIntent.putExtra(
                            Intent.EXTRA_STREAM,
                            imageUri
                        )
                        // The MIME type is taken from the provider, and the read-grant flag lets
                        // the chosen app open the content URI.
                        shareIntent.type = contentResolver.getType(imageUri)
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                    }

                    AdGate.check()

                }
            } catch (e: Exception) {
                // Any failure in the chain, such as a bad URL, a missing MediaStore row or a
                // FileProvider error, ends here with one toast.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        this@AnimeGeneratorActivity,
                        this@AnimeGeneratorActivity.getString(R.string.share_picture_failed_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Decides whether the page may generate again. Four paid flags are checked in order and all
     * share a daily cap of 50. Otherwise a free limit from preferences applies, 5 when unset. This
     * method only reads DailyImageGenerateCount and never increments it.
     */
    fun onGenerateRequested(model: String, view: WebView?) {
        if (sharedPreferences.getBoolean("purchased", false)) {

            val totalImagesGeneratedToday = sharedPreferences.getInt("DailyImageGenerateCount", 0)

            // For example, a purchased user with a count of 49 reloads the page and the event is
            // logged; at 50 the limit dialog is shown instead.
            if (totalImagesGeneratedToday < 50) {
                view?.loadUrl("javascript:reloadPage()")
                try {
                    val bundle = Bundle()
                    bundle.putString(
                        "language",
                        sharedPreferences.getString("languageset", "en")
                    )
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    mFirebaseAnalytics.logEvent("AnimeImageReGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            } else {
                showLimitDialog()
            }
        } else if (sharedPreferences.getBoolean("monthlySubscribed", false)) {

            val totalImagesGeneratedToday = sharedPreferences.getInt("DailyImageGenerateCount", 0)

            if (totalImagesGeneratedToday < 50) {
                view?.loadUrl("javascript:reloadPage()")
                try {
                    val bundle = Bundle()
                    bundle.putString(
                        "language",
                        sharedPreferences.getString("languageset", "en"))
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    mFirebaseAnalytics.logEvent("AnimeImageReGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


            } else {
                showLimitDialog()
            }
        } else if (sharedPreferences.getBoolean("sixMonthSubscribed", false)) {
            val totalImagesGeneratedToday = sharedPreferences.getInt("DailyImageGenerateCount", 0)

            if (totalImagesGeneratedToday < 50) {
                view?.loadUrl("javascript:reloadPage()")
                try {
                    val bundle = Bundle()
                    bundle.putString(
                        "language",
                        sharedPreferences.getString("languageset", "en")
                    )
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    mFirebaseAnalytics.logEvent("AnimeImageReGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                showLimitDialog()
            }
        } else if (sharedPreferences.getBoolean("ConsumablePremiumFullApp", false)) {
            val totalImagesGeneratedToday = sharedPreferences.getInt("DailyImageGenerateCount", 0)

            if (totalImagesGeneratedToday < 50) {
                view?.loadUrl("javascript:reloadPage()")
                try {
                    val bundle = Bundle()
                    bundle.putString(
                        "language",
                        sharedPreferences.getString("languageset", "en"))
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    mFirebaseAnalytics.logEvent("AnimeImageReGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                showLimitDialog()
            }
        } else {
            val totalImagesGeneratedToday = sharedPreferences.getInt("DailyImageGenerateCount", 0)
            // For example, with no stored limit and a count of 5, 5 < 5 is false, so a free user
            // gets the upgrade dialog rather than the limit dialog.
            val anotherFreeUserLimit = sharedPreferences.getInt("AnimeImageGenerateCount", 5)

            if (totalImagesGeneratedToday < anotherFreeUserLimit) {
                view?.loadUrl("javascript:reloadPage()")
                try {
                    val bundle = Bundle()
                    bundle.putString(
                        "language",
                        sharedPreferences.getString("languageset", "en"))
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                    mFirebaseAnalytics.logEvent("AnimeImageReGenerated", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                showUpgradeDialog()

            }
        }

    }

    /**
     * The dialog cannot be cancelled, so only its buttons can close it; Yes acts only while
     * online.
     */
    fun showConfirmDialog(onYesClicked: () -> Unit) {

        val dialogView: View = layoutInflater.inflate(R.layout.confirmation_dialog, null)

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val dialog = builder.show()
        val yesbtn = dialogView.findViewById<Button>(R.id.yes_button)
        val nobtn = dialogView.findViewById<Button>(R.id.no_button)


        yesbtn.setOnClickListener { onPermissionYesClicked(this@AnimeGeneratorActivity, dialog, onYesClicked, it) }
        nobtn.setOnClickListener { onPermissionNoClicked(dialog, it) }

    }

    fun showLimitDialog() {

        val dialogView: View = layoutInflater.inflate(R.layout.dialog_limit_exceeded, null)

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        // The window is sized and made transparent after show(), when dialog.window is available,
        // so the layout's own background is what appears.
        val dialog = builder.show()

        // Set the dialog width to wrap content dynamically
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,  // Width wrap_content
            ViewGroup.LayoutParams.WRAP_CONTENT   // Height wrap_content
        )

        // To make the background transparent, you can use this line
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val okBtn = dialogView.findViewById<LinearLayout>(R.id.ok_button)

        okBtn.setOnClickListener { dismissDialog(dialog, it) }
    }
    /**
     * Retry waits for a connection. No either closes the dialog or ends the activity, depending on
     * canDismiss.
     */
    fun showRetryDialog(onRetryClicked: () -> Unit) {
        val dialogView = layoutInflater.inflate(R.layout.retry_dialog, null)

        // Create the dialog
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val dialog = builder.show()

        // Set click listeners for buttons
        val yesBtn = dialogView.findViewById<Button>(R.id.yes_button)
        val noBtn = dialogView.findViewById<Button>(R.id.no_button)

        yesBtn.setOnClickListener { onRetryYesClicked(this@AnimeGeneratorActivity, dialog, onRetryClicked, it) }
        noBtn.setOnClickListener { onRetryNoClicked(this@AnimeGeneratorActivity, dialog, it) }
    }
    /**
     * Offered to free users who reach their limit; its only button leads to the onboarding screen.
     */
    fun showUpgradeDialog() {

        val dialogView: View = layoutInflater.inflate(R.layout.dialog_premium, null)

        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val dialog = builder.show()

        // Set the dialog width to wrap content dynamically
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,  // Width wrap_content
            ViewGroup.LayoutParams.WRAP_CONTENT   // Height wrap_content
        )
        // To make the background transparent, you can use this line
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val upgradeBtn = dialogView.findViewById<LinearLayout>(R.id.ok_button)

        upgradeBtn.setOnClickListener { onUpgradeClicked(dialog, this@AnimeGeneratorActivity, it) }

    }

    @SuppressLint("AddJavascriptInterface", "WebViewApiAvailability")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anime_generator)
        // These preferences use the package name as the file name and hold the counters,
        // subscription flags, favorites and token read throughout this class.
        sharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)


        try {
            val bundle = Bundle()
            bundle.putString(
                "language",
                getSharedPreferences(packageName, MODE_PRIVATE).getString("languageset", "en")
            )
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            mFirebaseAnalytics.logEvent("AnimeGeneratorPageOpened", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The date key uses the default locale's calendar at day precision, so the counter resets
        // on the first start of each new day.
        val currentDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Date())

        // A missing date compares unequal, so the first launch also resets the count to 0.
        if (currentDate != sharedPreferences.getString("AnimeImageDate", "")) {
            sharedPreferences.edit().putInt("DailyImageGenerateCount", 0).apply()
            sharedPreferences.edit().putString("AnimeImageDate", currentDate).apply()
        }
        apiHelper = ApiHelper(this, null, null)

        // A rewarded ad is preloaded only when online and when showAds is true; otherwise
        // rewardedAd stays null and showRewardedAd starts a load on demand.
        if (isNetworkAvailable()) {
            if (sharedPreferences.getBoolean("showAds", false)) {
                loadRewardedAd()
            }
        }
        webView = findViewById(R.id.web_view)
        var isFromFav = intent.getBooleanExtra("fromFavorites", false)
        val settings: WebSettings = webView.getSettings()
        settings.javaScriptEnabled = true
        settings.allowContentAccess = true
        settings.allowUniversalAccessFromFileURLs = true
        settings.allowFileAccess = true
        settings.domStorageEnabled = true
        settings.blockNetworkLoads = false // Allow images to load from network
        settings.cacheMode = WebSettings.LOAD_NO_CACHE // Don't use the cache

        // The page reaches favorite and share actions through the name "AndroidBridge"; both
        // callbacks end in handleJsAction or shareImageFromJs.
        webView.addJavascriptInterface(
            WebJsBridge(
                context = this,
                webView = webView,
                onImageFavAction = { action, base64 -> handleJsAction(action, base64) },
                onImageShareAction = { base64 -> shareImageFromJs(base64) }
            ),
            "AndroidBridge"
        )

        // This instance is kept in a field because the ad callbacks later call generateCurrent on
        // it.
        animeWebViewClient = AnimeWebViewClient(sharedPreferences,this )
        webView.setWebViewClient(animeWebViewClient)
        val baseUrl =
            "file:///android_asset/ai-anime-art-web/anime-aiart-prompt.html"
        val queryParams = apiHelper.getQueryParams(this)
        // The page gets the helper's query params plus fixed app params and the stored plan, which
        // is empty when not set.
        var urlTemp =
            baseUrl + queryParams + "&nameofapp=AI Anime Generator&appname=ai.anime.art.generator&g=woman&stylesnum=3&prefs=" + sharedPreferences.getString(
                "prefsPlan",
                ""
            )

        // The favorites page swaps in its own asset. favFilePath comes from the intent, and a
        // missing extra makes the template produce the text "null".
        if (isFromFav) {
            val baseUrl =
                "file:///android_asset/ai-anime-art-web/anime-aiart-favpage.html"
            val queryParams = apiHelper.getQueryParams(this)
            urlTemp =
                baseUrl + queryParams + "&nameofapp=AI Anime Generator&appname=ai.anime.art.generator&g=woman&stylesnum=3&prefs=" + sharedPreferences.getString(
                    "prefsPlan",
                    "" )
                favFilePath = "${intent.getStringExtra("favFilePath")}"

        }
        // Remove the term using replace()
        if (urlTemp.contains("&appname=learn.all.anime.drawing")) {
            urlTemp = urlTemp.replace("&appname=learn.all.anime.drawing", "")
        }

        Log.d("WebUrl", urlTemp)
        // The token request is asynchronous, so the page may start loading before a new token is
        // saved.
        fetchToken()
        webView.loadUrl(urlTemp)

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back presses are always handed to the page's goBack(); the activity itself is
                // not finished here.
                webView.loadUrl("javascript:goBack()")
            }
        })
    }

    /**
     * Posts a login request and, on success, saves a non-empty token under AnimeGeneratorToken. An
     * empty or missing token leaves any earlier value in place.
     */
    private fun fetchToken() {
        val client = AsyncHttpClient()
        client.addHeader("Content-Type", "application/json")

        // The current time in milliseconds serves as the user name, so each start sends a
        // different name.
        val username = System.currentTimeMillis()

        val jsonBody =
            JSONObject().apply {
                put("ispremium", false)
                put("operation", "login")
                put("username", username)
            }

        client.post(
            this,
            "https://backend.example/jwtimage/verification2.php",
            StringEntity(jsonBody.toString()),
            "application/json",
            object : JsonHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    response: JSONObject?
                ) {
                    Log.d("WebUrl", "Response: $response")

                    response?.let {
                        val token = it.optString("token", "")
                        if (token.isNotEmpty()) {

                            sharedPreferences.edit().putString("AnimeGeneratorToken", token).apply()
                        }
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    throwable: Throwable?,
                    errorResponse: JSONObject?
                ) {
                    // On failure the error is only logged; nothing is retried and no stored token
                    // is changed.
                    Log.e("API_FAILURE", "Error: ${throwable?.message}")
                }
            }
        )
    }

}
