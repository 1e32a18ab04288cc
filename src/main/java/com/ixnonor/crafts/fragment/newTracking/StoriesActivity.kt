/*
 * Shows a tap-through story screen: it fetches stories with Retrofit, flattens every page of every
 * story into parallel per-page lists, and drives a segmented progress bar with one segment per
 * page. Each page has three texts, three bold flags and two image URLs. StoriesProgressView calls
 * back into onNext, onPrev and onComplete, which move pageIndex through those lists and redraw the
 * texts, fonts and images. onCreate binds the views, checks connectivity and starts the load, and
 * the bar gets its segment count and starts only inside the response callback. Holding the skip or
 * reverse area pauses the bar, and a long hold swallows the tap.
 */
package com.ixnonor.crafts.fragment.newTracking

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixnonor.crafts.R
import com.ixnonor.crafts.fragment.newTracking.model.Base

import jp.shts.android.storiesprogressview.StoriesProgressView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own StoriesListener, so page changes are driven by the progress bar's callbacks
 * rather than by the tap handlers directly.
 */
class StoriesActivity : AppCompatActivity(), StoriesProgressView.StoriesListener {
    /**
     * Bound in onCreate and destroyed in onDestroy. Several handlers assert it non-null, so it
     * must be bound before any touch or destroy happens.
     */
    private var progressView: StoriesProgressView? = null
    /**
     * Position in the flattened page lists. It starts at 0 and is moved only by onNext and onPrev,
     * which keep it within 0 to firstTexts.size - 1. With two stories of 3 and 2 pages, index 3 is
     * the first page of the second story.
     */
    private var pageIndex = 0
    private var textColor: String? = null
    /**
     * Number of progress segments. It stays null until a successful response has been parsed, and
     * while it is null setStoriesCount is skipped.
     */
    private var count: Int? = null
    private var firstTextView: TextView? = null
    private var secondTextView: TextView? = null
    private var thirdTextView: TextView? = null
    private var topImageView: ImageView? = null
    private var bottomImageView: ImageView? = null
    private var loadingBar: ProgressBar? = null
    /**
     * These six lists grow together by one entry per page, so a single pageIndex addresses the
     * same page in each of them. Any new add path must add to all six, or the lists fall out of
     * step.
     */
    private var firstTexts: ArrayList<String?> = arrayListOf()
    private var secondTexts: ArrayList<String> = arrayListOf()
    private var firstBolds: ArrayList<String> = arrayListOf()
    private var secondBolds: ArrayList<String> = arrayListOf()
    private var thirdBolds: ArrayList<String> = arrayListOf()
    private var thirdTexts: ArrayList<String> = arrayListOf()
    /**
     * Filled in the same story-then-page order as the text lists, one entry per page. An entry can
     * be null when the page has no URL.
     */
    private var topImageUrls: ArrayList<String?> = arrayListOf()
    private var bottomImageUrls: ArrayList<String?> = arrayListOf()
    /**
     * Refilled from the JSON copies stored in preferences whenever a page with three or more texts
     * is parsed.
     */
    private var restoredTopImages : ArrayList<String> = arrayListOf()
    private var restoredBottomImages : ArrayList<String> = arrayListOf()
    /**
     * Time of the last ACTION_DOWN on a tap area, in milliseconds since the epoch, as read back on
     * release.
     */
    var pressTime = 0L
    /**
     * Hold threshold in milliseconds. A press held longer than this counts as a pause-only hold,
     * not a tap.
     */
    var longPressDelay = 500L
    /**
     * Checks Wi-Fi first, then mobile, then the active network, and returns true as soon as any of
     * them reports connected. It returns false when none is connected or the service returns null
     * info for all three.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (network != null && network.isConnected) {
            return true
        }
        val mobileNetwork =
            connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        if (mobileNetwork != null && mobileNetwork.isConnected) {
            return true
        }
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }
    /**
     * Shared by the skip and reverse areas. Returning false on DOWN lets the view's own touch
     * handling go on, so its click listener can still fire on release.
     */
    private val touchListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressTime = System.currentTimeMillis()
                // Pausing on press keeps the current segment from running out while the finger is
                // held down. Release, or a cancelled gesture, resumes it on either outcome.
                progressView!!.pause()
                return@OnTouchListener false
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val now = System.currentTimeMillis()
                progressView!!.resume()
                // Returning true consumes the release, so the click listener does not run. A 200
                // ms press gives 500 < 200, which is false, so the click still skips or reverses.
                // An 800 ms hold gives 500 < 800, which is true, so it only pauses and resumes.
                return@OnTouchListener longPressDelay < now - pressTime
            }
        }
        false
    }
    /**
     * Shows the loading bar, then builds and enqueues the stories request. Parsing and the first
     * page's display both happen later, in onResponse.
     */
    private fun loadStories(dietData: String?) {
        val rootView = findViewById<ConstraintLayout>(R.id.rootView)

        loadingBar?.visibility = View.VISIBLE
        // Colours, the page count and the image lists are written to this file as the pages are
        // parsed.
        val sharedPreferences = getSharedPreferences("prefs.xml", MODE_PRIVATE)

        // Fallback used only when the package lookup below throws. The value is sent to the
        // request unchanged.
        var versionCode = "241"
        try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            versionCode = pInfo.versionCode.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The language is read from a separate preferences file named after the package, and is
        // "en" when the key is absent.
        val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
        val languageCode = prefs.getString("languageset", "en")

        // Stays null when dietData is null. enqueue is then skipped by the safe call, no callback
        // ever runs, and the loading bar stays visible.
        var responseCall : Call<Base?>?= null
        if (dietData != null) {
            responseCall = ApiClient.INSTANCE.retrofit
                ?.create(StoryApi::class.java)
                ?.getStories(dietData,"story",packageName!!,languageCode!!,versionCode)
        }

        // enqueue returns at once. The lists and the progress bar are only filled once onResponse
        // runs.
        responseCall?.enqueue(object : Callback<Base?> {

            override fun onResponse(call: Call<Base?>, response: Response<Base?>) {
                // On an unsuccessful response the lists stay empty. The try block below still
                // runs, hides the loading bar and sets the colours, then throws at firstTexts[0].
                // The catch swallows that, so nothing is shown and the bar never starts.
                if (response.isSuccessful) {
                    val mainObj = response.body()
                    // Parsing asserts non-null on home, stories and pages. A null anywhere throws out
                    // of onResponse before the try block below. A page without texts has none.
                    val countStories = mainObj!!.home!!.stories!!.size
                    // Outer loop over stories, inner loop over their pages. The order is what maps
                    // a flat index back to a story and page.
                    for (i in 0 until countStories) {
                        val countPages = mainObj.home!!.stories!![i]!!.pages!!.size
                        for (j in 0 until countPages) {
                            // A fresh editor per page. Each put below is applied on its own.
                            val editor = sharedPreferences.edit()
                            val topImageUrl = mainObj.home!!.stories!![i].pages!![j].topImageUrl
                            topImageUrls.add(topImageUrl)
                              val bottomImageUrl =mainObj.home!!.stories!![i].pages!![j].bottomImageUrl
                              bottomImageUrls.add(bottomImageUrl)
                               // The background and text colours are overwritten on every page, so
                               // after the loops the stored values are those of the last page
                               // parsed.
                               val backgroundColor =  mainObj.home!!.stories!![i].pages!![j].backgroundColor
                               // This field is read back only for logging. The text views get a
                               // fixed colour further down.
                               textColor =  mainObj.home!!.stories!![i].pages!![j].textColor
                               Log.d("textColor1",textColor.toString())
                              editor.putString("backgroundColor",backgroundColor).apply()
                              editor.putString("textColor",textColor).apply()
                             // One segment per page of every story: the pages read so far.
                             count =  topImageUrls.size
                              // The same running total is stored under "count". It ends as the
                              // total number of pages across all stories.
                              editor.putInt("count",topImageUrls.size).apply()
                             // A null texts list counts as zero texts, so the page takes the
                             // all-padding branch.
                             val textCount = mainObj.home!!.stories!![i].pages!![j].texts?.size ?: 0
                            // A page carries 1, 2 or 3 texts; beyond three only the first three
                            // are shown. Slots the page lacks, and null texts, are padded with
                            // " ", so every list keeps one entry per page. Bold flags are kept as
                            // strings, so only the exact value "true" selects the bold font. A
                            // padding " " always renders light.
                            if(textCount == 0){
                                firstTexts.add(" ")
                                secondTexts.add(" ")
                                thirdTexts.add(" ")
                                firstBolds.add(" ")
                                secondBolds.add(" ")
                                thirdBolds.add(" ")
                            }
                            if(textCount == 1){
                                // With one text a null text is added as null, not padded. The
                                // TextView then shows nothing for it.
                                val firstText = mainObj.home!!.stories!![i].pages!![j].texts!![0]!!.text
                                // bold is turned into a string, so null becomes "null" and false
                                // becomes "false". Neither equals "true", so both render light.
                                val firstBold =  mainObj.home!!.stories!![i].pages!![j].texts!![0]!!.bold.toString()
                                firstTexts.add(firstText)
                                secondTexts.add(" ")
                                thirdTexts.add(" ")
                                firstBolds.add(firstBold)
                                secondBolds.add(" ")
                                thirdBolds.add(" ")
                            }
                            if(textCount == 2){
                                val firstText = mainObj.home!!.stories!![i].pages!![j].texts!![0]!!.text
                                val secondText = mainObj.home!!.stories!![i].pages!![j].texts!![1]!!.text
                                val firstBold =  mainObj.home!!.stories!![i].pages!![j].texts!![0]!!.bold.toString()
                                val secondBold = mainObj.home!!.stories!![i].pages!![j].texts!![1]!!.bold.toString()
                                firstTexts.add(firstText ?: " ")
                                secondTexts.add(secondText ?: " ")
                                thirdTexts.add(" ")
                                firstBolds.add(firstBold)
                                secondBolds.add(secondBold)
                                thirdBolds.add(" ")
                            }
                            if(textCount >= 3){
                                val firstText = mainObj.home!!.stories!![i].pages!![j].texts!![0]!!.text
                                val secondText = mainObj.home!!.stories!![i].pages!![j].texts!![1]!!.text
                                val thirdText = mainObj.home!!.stories!![i].pages!![j].texts!![2]!!.text
                                val firstBold =  mainObj.home!!.stories!![i].pages!![j].texts!![0]!!.bold.toString()
                                val secondBold = mainObj.home!!.stories!![i].pages!![j].texts!![1]!!.bold.toString()
                                val thirdBold = mainObj.home!!.stories!![i].pages!![j].texts!![2]!!.bold.toString()
                                firstTexts.add(firstText ?: " ")
                                secondTexts.add(secondText ?: " ")
                                thirdTexts.add(thirdText ?: " ")
                                firstBolds.add(firstBold)
                                secondBolds.add(secondBold)
                                thirdBolds.add(thirdBold)


                             // Only pages with three or more texts re-serialize the image URL
                             // lists and restore them from prefs.
                             val gson = Gson()
                             val bottomImagesJson = gson.toJson(bottomImageUrls)
                             editor.putString("bottomImages", bottomImagesJson).apply()
                             val topImagesJson = gson.toJson(topImageUrls)
                             editor.putString("topImages", topImagesJson).apply()


                            val topImages = sharedPreferences.getString("topImages", "")
                            val bottomImages = sharedPreferences.getString("bottomImages", "")
                             val type = object : TypeToken<ArrayList<String>>() {}.type
                             // The TypeToken keeps the generic element type, so Gson rebuilds an
                             // ArrayList<String> rather than a raw list.
                             restoredTopImages = gson.fromJson<ArrayList<String>>(topImages, type)
                             restoredBottomImages = gson.fromJson<ArrayList<String>>(bottomImages, type)

                            }
                        }

                    }
                }

                // Everything from here on runs in one try. The first exception stops all later
                // steps, including starting the progress bar, with no log.
                try {
                    loadingBar?.visibility = View.GONE
                    Log.d("textColor1",textColor.toString())
                    // The three texts use one fixed hex colour on every page.
                    firstTextView?.setTextColor(Color.parseColor("#364e5f"))
                    thirdTextView?.setTextColor(Color.parseColor("#364e5f"))
                    secondTextView?.setTextColor(Color.parseColor("#364e5f"))
                    // The first page is shown before the bar starts, matching pageIndex 0.
                    firstTextView?.text = firstTexts[0]
                    secondTextView?.text = secondTexts[0]
                    thirdTextView?.text = thirdTexts[0]
                    for (i in bottomImageUrls.indices)
                    {
                    topImageView?.let {
                        Glide.with(applicationContext)
                            .load(bottomImageUrls[i])
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(ImageOptionsProvider.get().key)
                            .dontAnimate()
                            .into(it)
                    }
                }

                    for (i in topImageUrls.indices)
                    {
                    bottomImageView?.let {
                        Glide.with(applicationContext)
                            .load(bottomImageUrls[i])
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .signature(ImageOptionsProvider.get().key)
                            .dontAnimate()
                            .into(it)
                    }
                }


                    topImageView?.let {
                    Glide.with(applicationContext)
                        .load(bottomImageUrls[0])
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(ImageOptionsProvider.get().key)
                        .dontAnimate()
                        .into(it)
                }
                    bottomImageView?.let {
                    Glide.with(applicationContext)
                        .load(topImageUrls[0])
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(ImageOptionsProvider.get().key)
                        .dontAnimate()
                        .into(it)
                }

                    // A last page without a background colour keeps the layout's own.
                    val background = sharedPreferences.getString("backgroundColor","")
                    // Color.parseColor throws on a malformed string. The catch then skips the
                    // segment count and start below, so the stories never advance.
                    if (!background.isNullOrEmpty()) rootView?.setBackgroundColor(Color.parseColor(background))
                    // The segment count has to be set before startStories.
                    count?.let { progressView?.setStoriesCount(it) }
                    // Each segment lasts 5000 ms, after which the bar calls onNext.
                    progressView?.setStoryDuration(5000)
                    // Starting at segment 0 matches the page drawn above and pageIndex 0.
                    progressView?.startStories(0)
                    // English uses 30 for bold and 23 for light. Every other language uses 28 and
                    // 20. Each of the three views is styled on its own from its bold flag.
                    if (languageCode == "en") {
                        if (firstBolds[0] == "true") {
                            firstTextView?.typeface = ResourcesCompat.getFont(applicationContext, R.font.graphik_bold)
                            firstTextView?.textSize = 30.toFloat()


                        } else
                        {
                            firstTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_light)
                            firstTextView?.textSize =
                                23.toFloat()
                        }
                        if (secondBolds[0] == "true") {
                            secondTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_bold)
                            secondTextView?.textSize =
                                30.toFloat()
                        } else {
                            secondTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_light)
                            secondTextView?.textSize =
                                23.toFloat()
                        }
                        if (thirdBolds[0] == "true") {
                            thirdTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_bold)
                            thirdTextView?.textSize =
                                30.toFloat()
                        } else {
                            thirdTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_light)
                            thirdTextView?.textSize =
                                23.toFloat()
                        }
                    }else {
                        // pageIndex is still 0 here unless onNext or onPrev has already moved it.
                        if (firstBolds[pageIndex] == "true") {
                            firstTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_bold)
                            firstTextView?.textSize =
                                28.toFloat()
                        } else {
                            firstTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_light)
                            firstTextView?.textSize =
                                20.toFloat()
                        }
                        if (secondBolds[pageIndex] == "true") {
                            secondTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_bold)
                            secondTextView?.textSize =
                                28.toFloat()
                        } else {
                            secondTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_light)
                            secondTextView?.textSize =
                                20.toFloat()
                        }
                        if (thirdBolds[pageIndex] == "true") {
                            thirdTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_bold)
                            thirdTextView?.textSize =
                                28.toFloat()
                        } else {
                            thirdTextView?.typeface =
                                ResourcesCompat.getFont(applicationContext, R.font.graphik_light)
                            thirdTextView?.textSize =
                                20.toFloat()
                        }
                    }
                } catch (e: Exception) {
                }
            }


            // Only logs the error. The loading bar stays visible and the bar is never started.
            override fun onFailure(call: retrofit2.Call<Base?>, t: Throwable) {
               Log.d("TAG", t.message.toString())
            }


        })
    }

    /**
     * Called after the last segment finishes, and closes the screen through the back-press path.
     */
    override fun onComplete() {
        onBackPressed()
    }

    /**
     * Called by the bar when a segment ends or skip is tapped. It redraws the next page's texts,
     * images and fonts in the same way the response handler drew the first page.
     */
    override fun onNext() {
        try {
            val sharedPreferences = getSharedPreferences("prefs.xml", MODE_PRIVATE)



            // On the last page nothing changes. Otherwise the pre-increment happens before the read.
            if (pageIndex + 1 >= firstTexts.size) return
            // With 4 pages and pageIndex 3, 3 + 1 >= 4, so it returns. With pageIndex 2 the index
            // becomes 3 before firstTexts is read.
            firstTextView?.text = firstTexts[++pageIndex]


            // The other lists are read at the index just advanced, which keeps all three texts on
            // the same page.
            secondTextView?.text = secondTexts[pageIndex]

            thirdTextView?.text = thirdTexts[pageIndex]



            // Glide.with(this) ties the load to this activity's lifecycle, unlike the
            // applicationContext used in onResponse.
            topImageView?.let {
                Glide.with(this)
                    .load(bottomImageUrls[pageIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(ImageOptionsProvider.get().key)
                    .dontAnimate()
                    .into(it)
            }

           bottomImageView?.let {
                Glide.with(this)
                    .load(topImageUrls[pageIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(ImageOptionsProvider.get().key)
                    .dontAnimate()
                    .into(it)
            }
            // The language is read again on every page change, so a change to the setting applies
            // from the next page on.
            val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
            val languageCode = prefs.getString("languageset", "en")
            // Same sizes as in onResponse: 30 and 23 for English, 28 and 20 otherwise.
            if (languageCode == "en") {
                if (firstBolds[pageIndex] == "true") {
                    firstTextView?.typeface = ResourcesCompat.getFont(this, R.font.graphik_bold)
                    firstTextView?.textSize = 30.toFloat()
                } else {
                    firstTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    firstTextView?.textSize =
                        23.toFloat()
                }
                if (secondBolds[pageIndex] == "true") {
                    secondTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    secondTextView?.textSize =
                        30.toFloat()
                } else {
                    secondTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    secondTextView?.textSize =
                        23.toFloat()
                }
                if (thirdBolds[pageIndex] == "true") {
                    thirdTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    thirdTextView?.textSize =
                        30.toFloat()
                } else {
                    thirdTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    thirdTextView?.textSize =
                        23.toFloat()
                }
            } else {
                if (firstBolds[pageIndex] == "true") {
                    firstTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    firstTextView?.textSize =
                        28.toFloat()
                } else {
                    firstTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    firstTextView?.textSize =
                        20.toFloat()
                }
                if (secondBolds[pageIndex] == "true") {
                    secondTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    secondTextView?.textSize =
                        28.toFloat()
                } else {
                    secondTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    secondTextView?.textSize =
                        20.toFloat()
                }
                if (thirdBolds[pageIndex] == "true") {
                    thirdTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    thirdTextView?.textSize =
                        28.toFloat()
                } else {
                    thirdTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    thirdTextView?.textSize =
                        20.toFloat()
                }
            }
            // Colours are reset after each redraw. Changing the colour in only one of the three
            // redraw paths would make pages differ.
            firstTextView?.setTextColor(Color.parseColor("#364e5f"))
            thirdTextView?.setTextColor(Color.parseColor("#364e5f"))
            secondTextView?.setTextColor(Color.parseColor("#364e5f"))
        } catch (e: Exception) {
        }
    }


    /**
     * The reverse of onNext: it does nothing on the first page, otherwise it steps back one page
     * and redraws texts, images and fonts.
     */
    override fun onPrev() {
        try {
            // At pageIndex 0, 0 - 1 < 0, so it returns before the pre-decrement below can make the
            // index -1.
            if (pageIndex - 1 < 0) return
            val sharedPreferences = getSharedPreferences("prefs.xml", MODE_PRIVATE)

            //Setting Text
                firstTextView?.text = firstTexts[--pageIndex]


            // Read at the index already lowered by the pre-decrement above.
            secondTextView?.text = secondTexts[pageIndex]

            thirdTextView?.text = thirdTexts[pageIndex]



            //End Setting Text
            sharedPreferences.getString("topImages", "")
            sharedPreferences.getString("bottomImages", "")



            // Loads for the lowered index, the same way onNext does.
            topImageView?.let {
                Glide.with(this)
                    .load(bottomImageUrls[pageIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(ImageOptionsProvider.get().key)
                    .dontAnimate()
                    .into(it)
            }

            bottomImageView?.let {
                Glide.with(this)
                    .load(topImageUrls[pageIndex])
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .signature(ImageOptionsProvider.get().key)
                    .dontAnimate()
                    .into(it)
            }


            // As in onNext, the language is read on each call.
            val prefs = getSharedPreferences(packageName, MODE_PRIVATE)
            val languageCode = prefs.getString("languageset", "en")
            // Same size rules as onNext, so stepping forward and back gives the same styling for a
            // page.
            if (languageCode == "en") {
                if (firstBolds[pageIndex] == "true") {
                    firstTextView?.typeface = ResourcesCompat.getFont(this, R.font.graphik_bold)
                    firstTextView?.textSize = 30.toFloat()
                } else {
                    firstTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    firstTextView?.textSize =
                        23.toFloat()
                }
                if (secondBolds[pageIndex] == "true") {
                    secondTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    secondTextView?.textSize =
                        30.toFloat()
                } else {
                    secondTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    secondTextView?.textSize =
                        23.toFloat()
                }
                if (thirdBolds[pageIndex] == "true") {
                    thirdTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    thirdTextView?.textSize =
                        30.toFloat()
                } else {
                    thirdTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    thirdTextView?.textSize =
                        23.toFloat()
                }
            } else {
                if (firstBolds[pageIndex] == "true") {
                    firstTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    firstTextView?.textSize =
                        28.toFloat()
                } else {
                    firstTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    firstTextView?.textSize =
                        20.toFloat()
                }
                if (secondBolds[pageIndex] == "true") {
                    secondTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    secondTextView?.textSize =
                        28.toFloat()
                } else {
                    secondTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    secondTextView?.textSize =
                        20.toFloat()
                }
                if (thirdBolds[pageIndex] == "true") {
                    thirdTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_bold)
                    thirdTextView?.textSize =
                        28.toFloat()
                } else {
                    thirdTextView?.typeface =
                        ResourcesCompat.getFont(this, R.font.graphik_light)
                    thirdTextView?.textSize =
                        20.toFloat()
                }
            }
            // Same fixed text colour as the other redraw paths.
            firstTextView?.setTextColor(Color.parseColor("#364e5f"))
            thirdTextView?.setTextColor(Color.parseColor("#364e5f"))
            secondTextView?.setTextColor(Color.parseColor("#364e5f"))

        } catch (e: Exception) {
        }
    }

    /**
     * Binds the views before anything can use them, then starts loading or shows the offline
     * dialog, and finally wires the listeners and tap areas.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story)
        val rootView = findViewById<ConstraintLayout>(R.id.rootView)
        firstTextView = findViewById(R.id.first_text)
        secondTextView = findViewById(R.id.second_text)
        thirdTextView = findViewById(R.id.third_text)
        topImageView = findViewById(R.id.top_image)
        loadingBar = findViewById(R.id.loading_bar)
        bottomImageView = findViewById(R.id.bottom_image)
        progressView = findViewById(R.id.stories)

        // Apply the bold style programmatically
        firstTextView?.let {
            // This bold style lasts only until the response is drawn, because the typeface is then
            // replaced with one of the two fonts.
            it.setTypeface(it.typeface, Typeface.BOLD)
        }

        val sharedPreferences = getSharedPreferences("prefs.xml", MODE_PRIVATE)
        // Passed straight to loadStories. When it is absent no request is made.
        val dietData = intent.getStringExtra("dietData")
        val check = getString(R.string.check_internet_connection)
        val noInternet = getString(R.string.no_internet)
        // When online, the request is enqueued at once. When offline, the dialog's button is the
        // only way a load gets started.
        if (isNetworkAvailable()) {
            loadStories(dietData)
        } else {
                try {
                    val alertDialog = AlertDialog.Builder(this).create()
                    alertDialog.setTitle(check)
                    alertDialog.setMessage(noInternet)
                    // The OK button calls loadStories without checking connectivity again. A
                    // failed request then reaches onFailure.
                    alertDialog.setButton(getString(R.string.ok)) { _, _ -> loadStories(dietData) }
                    alertDialog.show()
                } catch (e: java.lang.Exception) {
                    Log.d("Constants.TAG", "Show Dialog: " + e.message)
                }
            }
        val colorText = sharedPreferences.getString("textColor","")


        // Registered after loadStories has been called. This is still before any segment runs,
        // because startStories is only called from the response callback.
        progressView?.setStoriesListener(this)

        try {
            // The !! throws if the layout lacks the view. The empty catch then leaves both tap
            // areas unwired, since skip is set up after reverse.
            val reverse = findViewById<View>(R.id.reverse)!!
            // Click and touch listeners sit on the same view. The touch listener's return value on
            // release decides whether this click fires.
            reverse.setOnClickListener { progressView?.reverse() }
            reverse.setOnTouchListener(touchListener)
            val skip = findViewById<View>(R.id.skip)!!
            // skip moves the bar to the next segment, which then calls onNext.
            skip.setOnClickListener { progressView?.skip() }
            skip.setOnTouchListener(touchListener)
        } catch (e: Exception) {
        }
    }


    override fun onDestroy() {
        // Destroys the progress view before super.onDestroy. The !! throws if onCreate never bound
        // it.
        progressView!!.destroy()
        super.onDestroy()
    }

}
