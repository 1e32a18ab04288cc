/*
 * Shows articles fetched from a JSON feed as a swipeable pager, one page per article, and can read
 * each article's paragraphs aloud with the platform text-to-speech engine. onCreateView builds
 * everything once: it creates the speech engine, the pager adapter and a page listener, then calls
 * fetchArticles. The HTTP success handler fills the shared articles list and reverses it, and
 * LoadArticlesTask then hides the loading view, schedules the swipe hint and asks for the first
 * short share link. The page listener, every page's buttons and the speech progress listener all
 * read and write the same articles, sentenceIndex and articleIndex fields. sentenceIndex is a
 * single reading cursor for the whole fragment, and any page scroll resets it to 0.
 */
package com.ixnonor.crafts.fragment;

import app.webview.ApiHelper;

import androidx.core.content.res.ResourcesCompat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.CustomViewPager;
import com.ixnonor.crafts.R;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.ArticleItem;

import cz.msebera.android.httpclient.Header;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;

/**
 * One instance holds the state for all pages, and each page's listeners reach that state through
 * the enclosing instance.
 */
public class ArticleSlidingFragment extends Fragment {

    /**
     * Public so code outside the fragment can reach the pager; here it is assigned once, when the
     * root view is first built.
     */
    public CustomViewPager viewPager;
    
    /**
     * rootView is cached so that a second onCreateView call returns the same hierarchy and makes
     * no second fetch. progressView is the swipe hint overlay that the load timer shows and that
     * selecting any page after the first hides.
     */
    View rootView,progressView;
    private ArrayList<ArticleItem> articles;
    ApiHelper articleHelper;
    ArticlePagerAdapter pagerAdapter;
    private View loadingView;
    /**
     * Set by the first page whose scroll view reaches its bottom; since the field is shared, the
     * swipe snackbar appears at most once per fragment instance.
     */
    boolean swipeHintShown = false;
    boolean speaking = false, ready = false;
    boolean scrolled = false;
    /**
     * An empty string requests the general feed; a non-empty value from the arguments requests the
     * feed for that id instead.
     */
    String articleId = "";
    /**
     * Static, so one value is shared by every instance of this class; onCreateView sets it to true
     * each time it runs.
     */
    public static boolean pageLoaded ;
    /**
     * Assigned synchronously in initTextToSpeech, so it is non-null by the time pages are built,
     * even though the engine may still be initializing.
     */
    public TextToSpeech tts = null;
    /**
     * Points one past the paragraph being spoken, because every speak call passes
     * get(sentenceIndex++). For example, while paragraph 2 is playing the value is 3; the back,
     * play and forward handlers rely on this offset.
     */
    int sentenceIndex = 0;
    /**
     * The article whose paragraphs the shared onDone chain continues with. The page listener sets
     * it on selection and the read button sets it on tap, so it can differ from the page that
     * built the active listener.
     */
    int articleIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment receive onOptionsItemSelected calls; a failure is only printed.
        try {
        setHasOptionsMenu(true);} catch (Exception e){
            e.printStackTrace();
        }
        pageLoaded = true;
        // The guard makes all setup below, including the network fetch, happen once for this
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.viewpager_main, container, false);
            try{
            // Reuses the hosting activity's helper. If the host is not that activity class, the
            // cast throws, and if its helper is null, a fresh helper is created instead; both
            // paths leave articleHelper non-null.
            articleHelper = ((SecondMainActivity) getActivity()).apiHelper;
            if (articleHelper == null) {
                articleHelper = new ApiHelper(getActivity(), null, null);
            }}
            catch (Exception e){
                articleHelper = new ApiHelper(getActivity(), null, null);
            }

            try {
                // The loading view covers the pager until data arrives. Its empty click listener
                // makes it clickable, so it takes taps that would otherwise reach the views
                // beneath it.
                loadingView = rootView.findViewById(R.id.loadingView);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Runs before the adapter exists, so every page that instantiateItem builds can
                // attach a progress listener to the engine.
                initTextToSpeech();
            }catch(Exception e){
                e.printStackTrace();
            }
            try{
                Bundle bundle = new Bundle();
                // The language code comes from the languageset preference, with "en" used when it
                // is absent; later speech and URL choices read the same key.
                bundle.putString("language",  getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageLoaded", bundle);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            try {
                // With no arguments this throws a NullPointerException, which is caught, and
                // articleId stays empty, so the general feed is requested.
                articleId = getArguments().getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                articles = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                pagerAdapter = new ArticlePagerAdapter(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ApiHelper.logEvent("Articles page", "Loaded", ApiHelper.analyticsSource,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Reads back the flag that onPageSelected stores once the reader reaches the third
                // article.
                scrolled = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getBoolean("scrolled", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Not wrapped like the lookups around it, so a layout without this id fails here with
            // an exception.
            viewPager = rootView.findViewById(R.id.view_pager);

            try {
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // At this point the article list is empty, so the pager shows no pages until the fetch
            // notifies the adapter.
            viewPager.setAdapter(pagerAdapter);

            viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    try {
                        // Any reported scroll movement sends reading back to the first paragraph
                        // and cuts off speech, so reading never carries over from one article into
                        // another.
                        sentenceIndex = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (tts != null && tts.isSpeaking()) {
                            tts.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        // Recorded so that the speech chain in onDone continues with the article
                        // now on screen.
                        articleIndex = position;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        try {
                            // Share links are requested lazily for the selected page and the one
                            // after it. On the last page, the lookup of position + 1 throws
                            // IndexOutOfBoundsException, which is caught after the selected page's
                            // own request has already gone out.
                            if (articles.get(position).getShareLink() == null || articles.get(position).getShareLink().isEmpty()) {
                                createShareLink(position, getActivity());
                            }
                            if (articles.get(position + 1).getShareLink() == null || articles.get(position + 1).getShareLink().isEmpty()) {
                                createShareLink(position + 1, getActivity());
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception f) {
                                f.printStackTrace();
                            }
                        }
                        // The flag is stored in preferences once the reader reaches the third
                        // article. Later page loads read it back when the view is set up. In the
                        // timer after loading, it decides between showing the swipe hint (progressView) and
                        // sometimes showing the swipe toast.
                        if (position > 1) {
                            // Kept in memory as well, so the timer in LoadArticlesTask sees the
                            // change without reading preferences again.
                            scrolled = true;
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("scrolled", true).apply();
                            try{
                                Bundle bundle = new Bundle();
                                bundle.putString("language",  getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                                FirebaseAnalytics.getInstance(getActivity()).logEvent("articlePageSwipedforNext", bundle);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The swipe hint only makes sense on the first page, so it is hidden as
                        // soon as any later page is selected; returning to page 0 does not show it
                        // again.
                        if (position > 0) {
                            try {
                                progressView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Without a network no fetch is made. Because of the rootView guard it is not
            // attempted again, so the loading view is hidden and the reader told why.
            if (ApiHelper.isNetworkAvailable(getContext(), true)) {
                // The helper's second argument is passed as true; this check happens once, because
                // of the rootView guard.
                fetchArticles();
            } else {
                loadingView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.No_internet_connection_21, Toast.LENGTH_SHORT).show();
            }
        }
        return rootView;
    }

    /**
     * Builds a long dynamic link for the article at index, then asks the service to shorten it.
     * The result arrives asynchronously and is written into the article only on success. Until
     * then the share link stays null or empty, so the next onPageSelected for that page asks
     * again. The listener is scoped to the activity, so the Tasks API drops it when that activity
     * stops.
     */
    void createShareLink(final int index, final Activity activity) {

        // The long link's target is a fixed path followed by the article's id, so two articles
        // with the same id get the same link.
        Uri shareLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://content.example/article/" + articles.get(index).getId()))
                .setDomainUriPrefix("links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .setMinimumVersion(13)
                        .build())
                .buildDynamicLink().getUri();
        // The long URI from the first builder becomes the link inside the short-link request.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(shareLink)
                .setDomainUriPrefix("links.example")
                .buildShortDynamicLink()
                .addOnCompleteListener(activity,
                        new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                try {
                                    if (task.isSuccessful()) {
                                        // Short link created
                                        Uri shortLink = task.getResult().getShortLink();
                                        // Concatenating with an empty string stores the Uri's
                                        // string form; index was captured at call time, so the
                                        // result lands on whichever article is at that position
                                        // when the task completes.
                                        articles.get(index).setShareLink("" + shortLink);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Compares against the app's own R.id.home resource, not the platform's home id, and
        // consumes that item without doing anything.
        if (item.getItemId() == R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Only stops speech and keeps the engine. sentenceIndex is left unchanged, so the play
        // button can later repeat the interrupted paragraph.
        try {
            if (tts != null) {
                tts.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Speech is stopped and the engine, made once with the view, is shut down.
        try {
            // The field keeps the shut-down engine reference; nothing in the shown code assigns it
            // again.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * QUEUE_FLUSH discards whatever is playing or queued, so each call replaces the current
     * paragraph. Null or empty text is not spoken at all, so no onDone follows and the paragraph
     * chain stops there.
     */
    private void speak(String text) {

        try {
            Log.e("tts callback text", text);
            // Every utterance uses the same id, so the progress listener cannot tell paragraphs
            // apart and relies on sentenceIndex instead.
            if (tts != null && text != null && !text.isEmpty()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "article_speak");
            } else {
                Log.e("tts", "tts is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The engine reports readiness later, through onInit. For the "en" preference it uses the
     * device's default locale; for any other code it builds a Locale from the lowercased
     * preference value. For example, "FR" becomes the locale "fr".
     */
    public void initTextToSpeech() {
        try {
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        if (status == TextToSpeech.SUCCESS) {

                            // Starts at 0, the value of TextToSpeech.LANG_AVAILABLE, so if reading
                            // the preference throws, the check below logs success.
                            int result1 = 0;
                            try {
                                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("en")) {
                                    result1 = tts.setLanguage(Locale.getDefault());
                                } else {
                                    result1 = tts.setLanguage(new Locale(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").toLowerCase()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // An unsupported or missing language is only logged; speech still
                                // proceeds with whatever language the engine has selected.
                                if (result1 == TextToSpeech.LANG_MISSING_DATA
                                        || result1 == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    Log.e("TTS", "This Language is not supported");
                                } else {

                                    Log.e("TTS", "Initilization Success!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Log.e("TTS", "Initilization Failed!");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception f) {
                f.printStackTrace();
            }
        }


    }

    /**
     * Builds the request URL in three steps: the base path plus either the encoded id with the
     * helper's append parameters or the helper's query parameters alone; an extra appname
     * parameter for two listed package names; and, for two other packages, an appname suffix
     * chosen by language. It then issues a GET through the helper's asynchronous client. Any
     * exception while building the URL skips the request entirely and leaves the loading view
     * showing.
     */
    public void fetchArticles() {
        try {
            String url = "";
            if (articleId != null && !articleId.isEmpty()) {
                try {
                    if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                        // The single-argument URLEncoder.encode uses the platform default charset.
                        url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + articleHelper.getAppendParams(getActivity()) + "&appname=com.ixnonor.crafts";
                    } else {
                        url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + articleHelper.getAppendParams(getActivity());
                    }
                } catch (Exception e) {
                    // Reached when the package check throws; it builds the same URL without the
                    // extra appname parameter.
                    url = "https://content.example/otherapps/videoFeeds/article_json.php?id=" + URLEncoder.encode(articleId) + articleHelper.getAppendParams(getActivity());
                    e.printStackTrace();
                }
            } else {
                try {
                    if (getActivity().getPackageName().equals("com.ixnonor.kidscrafts") || getActivity().getPackageName().equals("rstream.diy.papercrafts")) {
                        url = "https://content.example/otherapps/videoFeeds/article_json.php" + articleHelper.getQueryParams(getActivity()) + "&appname=com.ixnonor.crafts";
                    } else {
                        url = "https://content.example/otherapps/videoFeeds/article_json.php" + articleHelper.getQueryParams(getActivity());
                    }
                } catch (Exception e) {
                    url = "https://content.example/otherapps/videoFeeds/article_json.php" + articleHelper.getQueryParams(getActivity());
                    e.printStackTrace();
                }

            }
            // Appends a language-specific appname only for the listed codes. For example,
            // preference "ru" adds the value ending in "_ru", while "en" or any unlisted code adds
            // nothing, so the URL keeps whatever the earlier steps produced.
            if (getActivity().getPackageName().equals("com.ixnonor.ketorecipes")) {
                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                    url += "&appname=com.ixnonor.ketorecipes_ar";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ru")) {
                    url += "&appname=com.ixnonor.ketorecipes_ru";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                    url += "&appname=com.ixnonor.ketorecipes_fr";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("es")) {
                    url += "&appname=com.ixnonor.ketorecipes_es";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("pl")) {
                    url += "&appname=com.ixnonor.ketorecipes_pl";
                }
            } else if(getContext().getPackageName().equals("learn.all.anime.drawing")){
                if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("ar")) {
                    url += "&appname=learn.all.anime.drawing_ar";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("fr")) {
                    url += "&appname=learn.all.anime.drawing_fr";
                }
                else if (getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en").equals("th")) {
                    url += "&appname=learn.all.anime.drawing_th";
                }
            }
            // Created on the main thread, so the library posts onSuccess and onFailure back to
            // that thread, which lets both handlers touch the adapter and views directly.
            articleHelper.getHttpClient().get(getActivity(), url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Decodes the body with the platform default charset.
                        String response = new String(responseBody);
                        // The body must be a top-level JSON array. If parsing throws, the catch
                        // below skips the adapter refresh and LoadArticlesTask, so the loading
                        // view stays visible and any items already added remain in the list.
                        JSONArray articleArray = new JSONArray(response);
                        for (int i = 0; i < articleArray.length(); i++) {
                            ArticleItem article = new ArticleItem();
                            // The Title, Author, id, img and hastags keys, read as spelled, are
                            // all required. A missing key throws and ends the parse for this item
                            // and every item after it; element 0 of img becomes the cover.
                            article.setTitle(articleArray.getJSONObject(i).getString("Title"));
                            article.setAuthor(articleArray.getJSONObject(i).getString("Author"));
                            article.setId(articleArray.getJSONObject(i).getString("id"));
                            article.setImage(articleArray.getJSONObject(i).getJSONArray("img").getString(0));
                            // Stores the hashtags array as its JSON text, not as separate strings.
                            article.setHashtags(articleArray.getJSONObject(i).getJSONArray("hastags").toString());

                            // If the decsription array is missing, the description stays null.
                            // Page building and every speech handler then throw at
                            // getDescription().size(), and each catch only prints the error.
                            ArrayList<String> desc = null;
                            try {

                                JSONArray descriptionArray = articleArray.getJSONObject(i).getJSONArray("decsription");
                                desc = new ArrayList<>();
                                for (int j = 0; j < descriptionArray.length(); j++) {

                                    desc.add(descriptionArray.getString(j));


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // the first image is the cover, the rest belong to the paragraphs
                            ArrayList<String> imageslist = null;
                            try {

                                JSONArray imageArray = articleArray.getJSONObject(i).getJSONArray("img");
                                imageslist = new ArrayList<>();
                                // Starts at 1, so entry k of this list is img[k + 1].
                                // instantiateItem pairs paragraph j with entry j. For example,
                                // with three img entries, paragraph 0 gets img[1], paragraph 1
                                // gets img[2], and later paragraphs get no image.
                                for (int j = 1; j < imageArray.length(); j++) {

                                    imageslist.add(imageArray.getString(j));


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            article.setDescription(desc);
                            article.setImages(imageslist);
                            articles.add(article);
                        }
                        // The last element of the feed becomes page 0; for example, a feed of A,
                        // B, C shows C, B, A.
                        Collections.reverse(articles);
                        // The pager must hear of the change before its next layout, or it throws.
                        pagerAdapter.notifyDataSetChanged();
                        // The task does no background work, so its only effect is running
                        // onPostExecute on the main thread after this callback returns.
                        new LoadArticlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failure hides the loading view and says so; the article list stays empty.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    try {
                        // Runs only after a failed request, so the article list stays empty and no
                        // retry is made.
                        loadingView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), R.string.check_connection_22, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes loading on the main thread once the fetched articles are in place: hides the
     * loading view, refreshes the pager, starts the hint timer and requests page 0's share link.
     */
    public class LoadArticlesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                loadingView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // A second refresh after the one in onSuccess; because getItemPosition returns
                // POSITION_NONE, every live page is rebuilt.
                pagerAdapter.notifyDataSetChanged();
                // Runs once about 1.5 seconds after start; the one-second tick interval does
                // nothing because onTick is empty.
                new CountDownTimer(1500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        try {
                            Random r = new Random();
                            if (!scrolled) {
                                progressView.setVisibility(View.VISIBLE);
                            } else {
                                // nextInt(5) returns 0 to 4, so a reader who has already swiped
                                // sees the toast roughly one load in five.
                                if(r.nextInt(5)==1) {
                                    Toast.makeText(getActivity(), "Swipe to read more articles", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                try {
                    // Page 0 appears without the reader selecting it, so the page listener would
                    // not request its link; it is requested here instead.
                    createShareLink(0, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds one inflated page per article, each with its own speech controls. Every page's
     * listeners share the fragment's tts, sentenceIndex and articleIndex.
     */
    private class ArticlePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private Context context;

        public ArticlePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            try {
                // The pager builds neighbouring pages ahead of time, so these events are logged
                // when a page is created, which can be before the reader sees it.
                ApiHelper.logEvent("Article loaded", articles.get(position).getId(), ApiHelper.analyticsSource,true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ApiHelper.logEvent("Article loaded name", articles.get(position).getTitle(), ApiHelper.analyticsSource,true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (position > 0) {
                try {
                    ApiHelper.logEvent("Article swiped", articles.get(position).getId(), ApiHelper.analyticsSource,true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ViewGroup layout = null;
            try {
                layout = (ViewGroup) LayoutInflater.from(context)
                        .inflate(R.layout.article_layout, container, false);
                // The page is attached before it is filled, so if a later step throws, the partly
                // built page stays in the container and is still returned.
                container.addView(layout);
                TextView title = layout.findViewById(R.id.txv);

                final TextView tag = layout.findViewById(R.id.txv_date);
                final TextView desc = layout.findViewById(R.id.txv_description);
                ImageView img = layout.findViewById(R.id.imgvw);
                final LinearLayout layout_ttscontrols = layout.findViewById(R.id.ttsControls);
                final LinearLayout layout_ttsbuttons = layout.findViewById(R.id.ttsButtons);
                final CardView cardContBack = layout.findViewById(R.id.cardContBack);
                final ImageView playbtn = layout.findViewById(R.id.ply_pause);
                final ImageView back = layout.findViewById(R.id.btnd_back_bar);
                final ImageView cancel = layout.findViewById(R.id.btnd_cross_bar);
                ImageView forward = layout.findViewById(R.id.btnd_frwd_bar);
                try {
                    if (tts != null) {
                        // The engine holds a single progress listener, so each page built here
                        // replaces the one set by the page built before it. The page keeps its own
                        // as the read button's tag, and its buttons set it again when they speak.
                        layout_ttsbuttons.setTag(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                            }

                            @Override
                            public void onDone(String utteranceId) {

                                try {
                                    if (tts != null) {
                                        // Called after each paragraph finishes. It speaks the next
                                        // paragraph of articles[articleIndex] until the index
                                        // reaches the paragraph count. For three paragraphs: the
                                        // read button speaks 0 (index 1), onDone speaks 1 (index
                                        // 2), then 2 (index 3), and the next onDone finds 3 not
                                        // below 3 and resets the controls.
                                        if (sentenceIndex < articles.get(articleIndex).getDescription().size()) {
                                            speak(articles.get(articleIndex).getDescription().get(sentenceIndex++));
                                        } else {
                                            // onDone runs on the engine's thread: the views are changed on the main thread.
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                            try {
                                                if (tts != null && tts.isSpeaking()) {
                                                    tts.stop();
                                                }
                                                layout_ttsbuttons.setVisibility(View.VISIBLE);
                                                layout_ttscontrols.setVisibility(View.INVISIBLE);
                                                Animation anim_enter = AnimationUtils.loadAnimation(getContext(),R.anim.enter_from_bottom);
                                                layout_ttsbuttons.startAnimation(anim_enter);
                                                Log.d("articleTtsPos","1 bottom: ");
                                            } catch (Exception e) {
                                                Log.d("articleTtsPos","error one: " + e.getMessage());
                                                e.printStackTrace();
                                            }
                                            try {
                                                Animation anim_cross = AnimationUtils.loadAnimation(getContext(),R.anim.slide_down);
                                                cardContBack.startAnimation(anim_cross);
                                                cardContBack.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            });
                                            // Runs on the engine's thread immediately, before the
                                            // posted runnable changes the views.
                                            sentenceIndex = 0;
                                        }

                                    }
                                } catch (Exception e) {
                                    Log.d("articleTtsPos","main error: " + e.getMessage());
                                    e.printStackTrace();
                                }
                                Log.d("articleTtsPos", "tts ended");
                            }

                            @Override
                            public void onError(String utteranceId) {

                            }
                        });
                        // Attached as soon as the page is built, so the most recently built page,
                        // possibly an offscreen neighbour, owns the listener until one of this
                        // page's buttons sets it again.
                        tts.setOnUtteranceProgressListener((UtteranceProgressListener) layout_ttsbuttons.getTag());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Loads the cover image, showing the logo drawable until it arrives.
                com.bumptech.glide.Glide.with(context).load(articles.get(position)
                        .getImage())
                        .placeholder(ResourcesCompat.getDrawable(getResources(),R.drawable.logo, null)).into(img);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Because the index points one past the current paragraph, going back
                            // one paragraph means subtracting 2. For example, while paragraph 3
                            // plays the index is 4; it becomes 2, paragraph 2 is spoken, and the
                            // index ends at 3. At index 1 the first paragraph restarts, and at 0
                            // nothing happens.
                            if (sentenceIndex > 1) {
                                sentenceIndex = sentenceIndex - 2;
                                if (tts != null && sentenceIndex < articles.get(position).getDescription().size()) {
                                    speak(articles.get(position).getDescription().get(sentenceIndex++));
                                    // The forward1 drawable marks the speaking state on the play
                                    // button; the play handler swaps in play1 when speech stops.
                                    com.bumptech.glide.Glide.with(context).load(ResourcesCompat.getDrawable(getResources(),R.drawable.forward1, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(),R.drawable.forward1, null)).into(playbtn);

                                }
                            } else if(sentenceIndex==1){
                                sentenceIndex = 0;
                                if (tts != null && articles.get(position).getDescription().size() > 0) {
                                    speak(articles.get(position).getDescription().get(sentenceIndex++));
                                    com.bumptech.glide.Glide.with(context).load(ResourcesCompat.getDrawable(getResources(),R.drawable.forward1, null))
                                            .placeholder(ResourcesCompat.getDrawable(getResources(),R.drawable.forward1, null)).into(playbtn);

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Stops speech and returns to the read button, hiding the back card at once.
                // sentenceIndex is left pointing past the stopped paragraph, so the next tap on
                // the read button continues with the following one.
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (tts != null && tts.isSpeaking()) {
                                tts.stop();
                            }
                            layout_ttsbuttons.setVisibility(View.VISIBLE);
                            layout_ttscontrols.setVisibility(View.INVISIBLE);
                            Animation anim_enter = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_bottom);
                            layout_ttsbuttons.startAnimation(anim_enter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            cardContBack.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
                // Skips to the next paragraph. The index already points at it, so no adjustment is
                // needed, and QUEUE_FLUSH cuts off the current one. When the index equals the
                // paragraph count, nothing happens.
                forward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (tts != null && sentenceIndex < articles.get(position).getDescription().size()) {
                                tts.setOnUtteranceProgressListener((UtteranceProgressListener) layout_ttsbuttons.getTag());
                                speak(articles.get(position).getDescription().get(sentenceIndex++ ));
                                com.bumptech.glide.Glide.with(context).load(ResourcesCompat.getDrawable(getResources(),
                                        R.drawable.forward1, null))
                                        .placeholder(ResourcesCompat.getDrawable(getResources(),R.drawable.forward1, null)).into(playbtn);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                try{
                    // Toggles speech. While speaking it stops and shows the play drawable.
                    // Otherwise it re-attaches this page's listener and resumes. For example,
                    // stopped during paragraph 2 the index is 3; it becomes 2 and paragraph 2 is
                    // repeated.
                    playbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null) {
                                    if (tts.isSpeaking()) {
                                        tts.stop();
                                        com.bumptech.glide.Glide.with(context).load(ResourcesCompat.getDrawable(getResources(),
                                                R.drawable.play1, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(),R.drawable.play1, null)).into((ImageView) v);
                                    } else {
                                        tts.setOnUtteranceProgressListener((UtteranceProgressListener) layout_ttsbuttons.getTag());
                                        com.bumptech.glide.Glide.with(context).load(ResourcesCompat.getDrawable(getResources(),
                                                R.drawable.forward1, null))
                                                .placeholder(ResourcesCompat.getDrawable(getResources(),R.drawable.forward1, null)).into((ImageView) v);
                                        // resume from the sentence that was interrupted
                                        if (sentenceIndex > 0) {
                                            sentenceIndex = sentenceIndex - 1;
                                            if (tts != null && sentenceIndex < articles.get(position).getDescription().size()) {
                                                speak(articles.get(position).getDescription().get(sentenceIndex++));

                                            }
                                        } else if (sentenceIndex == 0) {
                                            // A cursor at 0 means nothing has been read yet, or a
                                            // scroll reset it, so reading starts at the first
                                            // paragraph.
                                            if (tts != null && sentenceIndex < articles.get(position).getDescription().size()) {
                                                speak(articles.get(position).getDescription().get(sentenceIndex++));

                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Starts reading this page from the current cursor, which is 0 after any
                    // scroll. It slides the button strip away and swaps in the controls after 470
                    // ms. The card is shown even when no paragraph is spoken, for example after
                    // the last one.
                    layout_ttsbuttons.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null && sentenceIndex < articles.get(position).getDescription().size()) {
                                    tts.setOnUtteranceProgressListener((UtteranceProgressListener) layout_ttsbuttons.getTag());
                                    speak(articles.get(position).getDescription().get(sentenceIndex++));
                                    Animation anim_cross = AnimationUtils.loadAnimation(getContext(),R.anim.slide_up);
                                    layout_ttsbuttons.startAnimation(anim_cross);
                                    // Created on the main thread in a click handler, so the
                                    // delayed swap runs on the main thread.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            layout_ttsbuttons.setVisibility(View.INVISIBLE);
                                            layout_ttscontrols.setVisibility(View.VISIBLE);
                                        }
                                    }, 470);

                                }
                                try {
                                    // Set after speaking starts, but before the first onDone can
                                    // arrive, so the chain continues with this page's article.
                                    articleIndex = position;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                cardContBack.setVisibility(View.VISIBLE);
                                Animation anim_cross = AnimationUtils.loadAnimation(getContext(),R.anim.slide_down_out);
                                cardContBack.startAnimation(anim_cross);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Tapping the control strip works like the cancel button, except that the card
                    // is hidden only after 470 ms so its slide_down animation can play first.
                    layout_ttscontrols.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (tts != null && tts.isSpeaking()) {
                                    tts.stop();
                                }
                                layout_ttsbuttons.setVisibility(View.VISIBLE);
                                layout_ttscontrols.setVisibility(View.INVISIBLE);
                                Animation anim_enter = AnimationUtils.loadAnimation(getContext(),R.anim.enter_from_bottom);
                                layout_ttsbuttons.startAnimation(anim_enter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try{
                                Animation anim_cross = AnimationUtils.loadAnimation(getContext(),R.anim.slide_down);
                                cardContBack.startAnimation(anim_cross);
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        cardContBack.setVisibility(View.GONE);
                                    }
                                }, 470);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The view named title receives the author and is hidden a few lines below, and
                // the article's title goes into the view named desc.
                title.setText(articles.get(position).getAuthor());
                desc.setText(articles.get(position).getTitle());
                desc.setLineSpacing(0.1f, 1.0f);
                // Both typefaces are loaded from assets again for every page that is built.
                title.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));
                tag.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));

                title.setVisibility(View.GONE);


                LinearLayout imglayout = layout.findViewById(R.id.imglayout);
                // Each paragraph becomes one inflated row holding its text and, when one exists,
                // its image.
                for (int j = 0; j < articles.get(position).getDescription().size(); j++) {
                    LinearLayout wallpaper_article = (LinearLayout) View.inflate(getContext(), R.layout.wallpaper_article, null);
                    try {
                        TextView description = wallpaper_article.findViewById(R.id.txv_wallpaper_description);
                        description.setTypeface(Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf"));
                        if (j == 0) {
                            // drop cap on the first paragraph
                            String txv = articles.get(position).getDescription().get(j).substring(0, 1).toUpperCase() + articles.get(position).getDescription().get(j).substring(1);
                            SpannableString ss = new SpannableString(txv);
                            // Enlarges only the first character, to 2.5 times the surrounding text
                            // size.
                            ss.setSpan(new RelativeSizeSpan(2.5f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            description.setText(ss, TextView.BufferType.SPANNABLE);
                        } else {
                            description.setText(articles.get(position).getDescription().get(j));
                        }
                        Log.d("articledata",articles.get(position).getDescription().get(j));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Paragraphs beyond the size of the image list get no image, and their
                        // image view keeps its layout default.
                        if (articles.get(position).getImages().size() > j) {
                            com.bumptech.glide.Glide.with(context).load(articles.get(position).getImages().get(j))
                                    .placeholder(ResourcesCompat.getDrawable(getResources(), R.drawable.logo, null)).into((ImageView) wallpaper_article.findViewById(R.id.article_image));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imglayout.addView(wallpaper_article);
                }

                ScrollView scroll = layout.findViewById(R.id.scroll);
                final BottomNavigationView navigation = layout.findViewById(R.id.Global_bottom_bar);
                // The listener goes on the window's observer; the page keeps it as the scroll view's
                // tag so that destroyItem can take it off again.
                scroll.setTag(new ViewTreeObserver.OnScrollChangedListener() {
                    public void onScrollChanged() {
                        try {
                            // The observer reports scroll changes anywhere in the window, so each
                            // page tests only its own scroll view. The bottom is reached when the
                            // content's bottom is at most the visible height plus the scroll
                            // offset; for example, with 2000 px of content in an 800 px view, it
                            // fires once scrollY reaches 1200.
                            if (scroll != null && !swipeHintShown) {
                                if (scroll.getChildAt(0).getBottom() <= (scroll.getHeight() + scroll.getScrollY())) {
                                    Snackbar
                                            .make(navigation, "Swipe to read more articles", Snackbar.LENGTH_SHORT)
                                            .show();
                                    swipeHintShown = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Uses the same listener instance stored in the tag, so destroyItem can remove
                // exactly this one.
                scroll.getViewTreeObserver().addOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) scroll.getTag());

                return layout;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when an exception was caught: it returns the partly built page, or null
            // if inflation itself failed.
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the view that instantiateItem added to the container, and its scroll
            // listener from the window's observer.
            try {
                View scroll = ((View) object).findViewById(R.id.scroll);
                scroll.getViewTreeObserver().removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) scroll.getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Shrinks or grows only when the adapter is notified after the fetch; before that it
            // is 0.
            return articles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // pages are always recreated when the data changes
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself, so the page object and its view are the same
            // instance.
            return view == object;
        }

    }
}
