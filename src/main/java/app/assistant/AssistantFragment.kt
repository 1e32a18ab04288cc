/*
 * Hosts a WebView assistant page and switches it between a signed-in load, a signed-out load
 * behind a login overlay, an offline card and an error card. onViewCreated wires everything: it
 * registers result launchers, configures the WebView and its chrome client, installs the back
 * handler and chooses the first state. The chrome client parks the page's camera/microphone
 * requests and file-chooser callbacks in fields until a launcher result grants, denies or fills
 * them. Page URLs are rebuilt from SharedPreferences on each load, so changed values count at the
 * next load. The public methods read fields that are set only in onViewCreated, so they must not
 * be called before the view exists.
 */
package app.assistant

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.speech.RecognizerIntent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import app.webview.ApiHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.ixnonor.crafts.R
import com.ixnonor.crafts.fragment.newAI.NewLoginActivity
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

class AssistantFragment : Fragment() {

    /**
     * Opened on the activity's package name in private mode. Holds the three candidate page URLs
     * (AiPageUrl, homeSubUrlToLoad, urlSOTAAssistant) and prefsPlan, which are read again each
     * time a URL is built or an origin is checked.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Read only when a fileChooserRequestCode result carries no URI; while it is null the WebView
     * callback receives null, which means no file was chosen.
     */
    private var fallbackUrl: String? = null

    /**
     * The three launchers are registered in onViewCreated, which runs before the fragment reaches
     * STARTED, as registerForActivityResult requires.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var imagePickerLauncher: ActivityResultLauncher<Intent>
    private lateinit var signInLauncher: ActivityResultLauncher<Intent>

    /**
     * Set by onShowFileChooser and answered by the image picker result. It is cleared after each
     * answer so a later result cannot reach a chooser that has already been answered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * The page's camera/microphone request, held while the system permission dialog is open. The
     * permission callbacks answer it with exactly one grant or deny and then clear it.
     */
    private var pendingPermissionRequest: PermissionRequest? = null
    /**
     * Set at the start of saveImageToGallery and consumed by the storage branch of
     * onRequestPermissionsResult, which retries the save with it.
     */
    private var pendingImageUrl: String? = null

    /**
     * These codes identify results in onActivityResult and onRequestPermissionsResult.
     * speechRequestCode is the one passed to startActivityForResult here.
     */
    private val fileChooserRequestCode = 1401
    private val permissionRequestCode = 1077
    private val speechRequestCode = 2378
    private val storageRequestCode = 1001
    /**
     * The wildcard subtype lets the picker offer any image format.
     */
    private val imageMimeType = "image/*"

    /**
     * Only nullness matters. Any non-null value, even an empty one, selects urlSOTAAssistant as
     * the base URL and "ketoNewAssistant" as the sign-in origin page.
     */
    private var openTo: String? = null
    /**
     * Sent as the ai-asks parameter, and only by loadAssistantUrl. Empty means the parameter is
     * left out.
     */
    private var assistantMessage: String = ""

    /**
     * Used here only for getAppendParams, whose output is appended directly after the userId value
     * in every URL built.
     */
    private lateinit var apiHelper: ApiHelper

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    private lateinit var subtitleText: TextView
    private lateinit var loginImageView: ImageView
    private lateinit var signInButton: TextView
    private lateinit var loginLayout: CardView
    private lateinit var checkInternetLayout: CardView
    private lateinit var errorMessageLayout: CardView
    private lateinit var paneLayout: View
    private lateinit var retryButton: TextView
    private lateinit var tryAgainButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_assistant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sharedPreferences = requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE)

        // Both arguments are optional. Without arguments, openTo stays null and assistantMessage
        // falls back to an empty string.
        apiHelper = ApiHelper(requireContext(), null, null)
        openTo = arguments?.getString("openTo")
        assistantMessage = arguments?.getString("assistantMessage") ?: ""

        // All-or-nothing: if any requested Android permission is refused, the whole page request
        // is denied, including resources that were already allowed. Example: the page asks for
        // audio and video, camera is already granted, and the user refuses the microphone, so
        // deny() is sent for both.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            val allGranted = permissions.values.all { it }
            Log.d("PermissionCheck", "checking permission")
            if (allGranted) {
                // Grants the full resource list the page asked for, not only the permissions that
                // were requested just now.
                pendingPermissionRequest?.grant(pendingPermissionRequest?.resources)
            } else {
                Log.d("PermissionCheck", "Permissions denied")
                pendingPermissionRequest?.deny()
            }
            pendingPermissionRequest = null
        }

        // The WebView callback gets a single URI on RESULT_OK with data. Otherwise it gets null,
        // which tells the page that no file was picked.
        imagePickerLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val data: Uri? = result.data?.data
                filePathCallback?.onReceiveValue(arrayOf(data!!))
            } else {
                filePathCallback?.onReceiveValue(null)
            }
            filePathCallback = null
        }

        // The language is read from "languageset" and defaults to "en". Any failure is caught so
        // that view setup continues without the analytics event.
        try {
            val bundle = Bundle()
            bundle.putString("language", requireActivity().getSharedPreferences(requireActivity().packageName, Context.MODE_PRIVATE).getString("languageset", "en"))
            FirebaseAnalytics.getInstance(requireActivity()).logEvent("newWebAiCaloriePageOpened", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // All lookups must run before the back handler, the sign-in result and the state choice
        // below, because those touch these views.
        loginLayout = view.findViewById(R.id.login_layout)
        checkInternetLayout = view.findViewById(R.id.check_internet_layout)
        errorMessageLayout = view.findViewById(R.id.error_message_layout_card)

        progressBar = view.findViewById(R.id.progress_bar)
        retryButton = view.findViewById(R.id.retry_button)
        tryAgainButton = view.findViewById(R.id.try_again_button)
        subtitleText = view.findViewById(R.id.subtitle_text)
        paneLayout = view.findViewById(R.id.pane_layout)

        loginImageView = view.findViewById(R.id.login_img)
        signInButton = view.findViewById(R.id.sign_in_button)
        webView = view.findViewById(R.id.assistantWebView)
        // JavaScript and DOM storage are enabled for the page. With
        // mediaPlaybackRequiresUserGesture off, media can start without a tap, which matches the
        // "&autoPlay" flag added to each URL.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.databaseEnabled = true
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {
                request?.let {
                    Log.d("PermissionCheck", "Requested: ${it.resources.joinToString()}")
                    // A request from an origin that matches none of the configured pages is denied
                    // at once, before any Android permission is checked or requested.
                    if (!isAssistantOrigin(it.origin)) {
                        it.deny()
                        return
                    }
                    // Collects only the Android permissions that are still missing. Resources
                    // whose permission is already held add nothing, so an empty list means
                    // everything can be granted without a dialog.
                    val permissionsToRequest = mutableListOf<String>()

                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE in it.resources) {
                        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO)
                        }
                    }

                    if (PermissionRequest.RESOURCE_VIDEO_CAPTURE in it.resources) {
                        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            permissionsToRequest.add(Manifest.permission.CAMERA)
                        }
                    }

                    // The request is stored before launching because the launcher answers later in
                    // its own callback, which reads pendingPermissionRequest.
                    if (permissionsToRequest.isNotEmpty()) {
                        pendingPermissionRequest = it
                        permissionLauncher.launch(permissionsToRequest.toTypedArray())
                    } else {
                        it.grant(it.resources)
                    }
                }
            }

            // fileChooserParams is ignored, so every chooser becomes an image picker. Returning
            // true tells WebView the callback will be answered later.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Stored on the fragment because the picker result arrives in
                // imagePickerLauncher's callback, not here.
                this@AssistantFragment.filePathCallback = filePathCallback

                val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = imageMimeType
                }

                // Wrapping the intent in ACTION_CHOOSER shows the app list with the "Select Image"
                // title on every pick instead of reusing a default app.
                val chooser = Intent(Intent.ACTION_CHOOSER).apply {
                    putExtra(Intent.EXTRA_INTENT, intent)
                    putExtra(Intent.EXTRA_TITLE, "Select Image")
                }

                imagePickerLauncher.launch(chooser)
                return true
            }
        }

        // Receives the activity, this fragment and the progress bar.
        webView.webViewClient = AssistantWebViewClient(requireActivity(), this@AssistantFragment, progressBar)

        // Bound to viewLifecycleOwner, so the callback is removed with the view. The page's
        // backButtonClickedOnDevice handles back, except while the offline or error card is shown:
        // then no page answers, so back goes on to the activity.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (checkInternetLayout.visibility == View.VISIBLE || errorMessageLayout.visibility == View.VISIBLE) {
                        // Disabling this callback first makes the dispatcher skip it and pass back
                        // to the next handler or the activity. Without this, onBackPressed would
                        // call this same callback again.
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        // Re-enabled so that later back presses come here again once the card is
                        // hidden.
                        isEnabled = true
                    } else if (this@AssistantFragment::webView.isInitialized) {
                        // The result is ignored. If the page defines no such function, the script
                        // fails inside the page and back does nothing natively.
                        webView.evaluateJavascript("javascript:backButtonClickedOnDevice()", null)
                    }
                }
            }
        )

        // After sign-in returns RESULT_OK, the signed-in state is read from FirebaseAuth, not from
        // the "status" extra. A success with no current user leaves the login overlay in place.
        signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val status = result.data?.extras?.getString("status")
                Log.e("sajfkhldf", status.toString())
                val currentUser = FirebaseAuth.getInstance().currentUser
                if (currentUser != null) {
                    loginLayout.visibility = View.GONE
                    // Removes the touch-swallowing listener set for the signed-out state and
                    // restores clicks, so the page accepts input again.
                    webView.setOnTouchListener(null)
                    webView.isClickable = true
                    paneLayout.visibility = View.GONE
                    if (isNetworkAvailable(requireContext())) {
                        checkInternetLayout.visibility = View.GONE
                        loadAssistantUrl()
                    } else {
                        paneLayout.visibility = View.VISIBLE
                        checkInternetLayout.visibility = View.VISIBLE
                    }
                }
            }
        }

        // Starts the login screen for a result; the sign-in result callback registered above
        // handles the outcome.
        signInButton.setOnClickListener {
            val intent = Intent(requireContext(), NewLoginActivity::class.java)
            intent.putExtra("dataAction", "signIn")

            // The source page sent to the login screen depends only on whether openTo was given.
            if (openTo != null) {
                intent.putExtra("fromWhichPage", "ketoNewAssistant")
            } else {
                intent.putExtra("fromWhichPage", "foodLogger")
            }
            signInLauncher.launch(intent)
        }

        // Glide.with(this) ties the request to the fragment's lifecycle, so the load is cleared
        // when the fragment stops.
        Glide.with(this)
            .load("https://media.example/images/secure_data.jpeg")
            .into(loginImageView)

        // The signed-in state is read once here to choose the first state; the retry buttons and
        // the sign-in result read it again later.
        val currentUser = FirebaseAuth.getInstance().currentUser
        var url: String

        // Signed-out but online: the page still loads, with an empty userId, under the login
        // overlay.
        if (currentUser == null) {
            loginLayout.visibility = View.VISIBLE
            // Returning true consumes every touch, so the page behind the overlay cannot be used
            // until sign-in removes this listener.
            webView.setOnTouchListener { _, _ -> true }
            paneLayout.visibility = View.VISIBLE

            if (isNetworkAvailable(requireContext())) {
                checkInternetLayout.visibility = View.GONE
                url = sharedPreferences.getString("AiPageUrl", "https://ai-page.example") + "?userId="
                if (sharedPreferences.getString("homeSubUrlToLoad", "").toString().trim().isNotEmpty()) {
                    url = sharedPreferences.getString("homeSubUrlToLoad", "") + "?userId="
                }
                try {
                    if (openTo != null)
                        url = sharedPreferences.getString("urlSOTAAssistant", "https://assistant-chat.example/") + "?userId="
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                url += apiHelper.getAppendParams(requireContext())
                url += "&camera=true&mic=true"

                // These flags report the OS permission state at the moment the URL is built. A
                // grant made later is reflected only in a URL built after it.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    url += "&cameraPermissionGranted=true"
                }

                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    url += "&audioPermissionGranted=true"
                }
                url += "&autoPlay"
                // Unlike ai-asks, this value is not passed through Uri.encode, so it is appended
                // exactly as stored.
                if (sharedPreferences.getString("prefsPlan", "") != "") {
                    url = url + "&prefs=" + sharedPreferences.getString("prefsPlan", "")
                }
                try {
                    // Only the night bits of uiMode are compared. Example: uiMode 0x21 masked with
                    // 0x30 gives 0x20, which is UI_MODE_NIGHT_YES, so "&dark" is added.
                    if ((resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                        == android.content.res.Configuration.UI_MODE_NIGHT_YES
                    ) {
                        url = "$url&dark"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                webView.visibility = View.VISIBLE
                webView.loadUrl(url)
            } else {
                loginLayout.visibility = View.GONE
                webView.setOnTouchListener(null)
                paneLayout.visibility = View.VISIBLE
                checkInternetLayout.visibility = View.VISIBLE
            }
        } else {
            loginLayout.visibility = View.GONE
            webView.setOnTouchListener(null)
            paneLayout.visibility = View.GONE
            if (isNetworkAvailable(requireContext())) {
                checkInternetLayout.visibility = View.GONE
                loadAssistantUrl()
            } else {
                paneLayout.visibility = View.VISIBLE
                checkInternetLayout.visibility = View.VISIBLE
            }
        }

        // Reads the current user at the tap, so a sign-in made since the view was created counts.
        // The error card is hidden before the network check, so it stays hidden while offline.
        tryAgainButton.setOnClickListener {
            errorMessageLayout.visibility = View.GONE
            // When online, this repeats the same signed-in or signed-out choice as the first load,
            // so a state changed since then is picked up.
            if (isNetworkAvailable(requireContext())) {
                if (FirebaseAuth.getInstance().currentUser == null) {
                    loginLayout.visibility = View.VISIBLE
                    webView.setOnTouchListener { _, _ -> true }
                    paneLayout.visibility = View.VISIBLE

                    var url = sharedPreferences.getString("AiPageUrl", "https://ai-page.example/") + "?userId="
                    if (sharedPreferences.getString("homeSubUrlToLoad", "").toString().trim().isNotEmpty()) {
                        url = sharedPreferences.getString("homeSubUrlToLoad", "") + "?userId="
                    }
                    try {
                        if (openTo != null)
                            url = sharedPreferences.getString("urlSOTAAssistant", "https://assistant-chat.example/") + "?userId="
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    url += apiHelper.getAppendParams(requireContext())
                    url += "&camera=true&mic=true"

                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        url += "&cameraPermissionGranted=true"
                    }

                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        url += "&audioPermissionGranted=true"
                    }
                    url += "&autoPlay"
                    if (sharedPreferences.getString("prefsPlan", "") != "") {
                        url = url + "&prefs=" + sharedPreferences.getString("prefsPlan", "")
                    }
                    try {
                        if ((resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                            == android.content.res.Configuration.UI_MODE_NIGHT_YES
                        ) {
                            url += "&dark"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    webView.visibility = View.VISIBLE
                    webView.loadUrl(url)
                } else {
                    loginLayout.visibility = View.GONE
                    webView.setOnTouchListener(null)
                    paneLayout.visibility = View.GONE
                    loadAssistantUrl()
                }
            } else {
                // Offline: the offline card appears after 500 ms on the main thread, so it is
                // hidden for that half second before it shows again.
                Handler(Looper.getMainLooper()).postDelayed({
                    checkInternetLayout.visibility = View.VISIBLE
                }, 500)
            }
        }

        // Mirrors tryAgainButton but starts by hiding the offline card. The error card's
        // visibility is left as it is.
        retryButton.setOnClickListener {
            checkInternetLayout.visibility = View.GONE
            if (isNetworkAvailable(requireContext())) {
                if (FirebaseAuth.getInstance().currentUser == null) {
                    loginLayout.visibility = View.VISIBLE
                    webView.setOnTouchListener { _, _ -> true }
                    paneLayout.visibility = View.VISIBLE

                    var url = sharedPreferences.getString("AiPageUrl", "https://ai-page.example") + "?userId="
                    if (sharedPreferences.getString("homeSubUrlToLoad", "").toString().trim().isNotEmpty()) {
                        url = sharedPreferences.getString("homeSubUrlToLoad", "") + "?userId="
                    }
                    try {
                        if (openTo != null)
                            url = sharedPreferences.getString("urlSOTAAssistant", "https://assistant-chat.example/") + "?userId="
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    url += apiHelper.getAppendParams(requireContext())
                    url += "&camera=true&mic=true"

                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        url += "&cameraPermissionGranted=true"
                    }

                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        url += "&audioPermissionGranted=true"
                    }
                    url += "&autoPlay"
                    if (sharedPreferences.getString("prefsPlan", "") != "") {
                        url = url + "&prefs=" + sharedPreferences.getString("prefsPlan", "")
                    }
                    try {
                        if ((resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                            == android.content.res.Configuration.UI_MODE_NIGHT_YES
                        ) {
                            url += "&dark"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    webView.visibility = View.VISIBLE
                    webView.loadUrl(url)
                } else {
                    loginLayout.visibility = View.GONE
                    webView.setOnTouchListener(null)
                    paneLayout.visibility = View.GONE
                    loadAssistantUrl()
                }
            } else {
                Handler(Looper.getMainLooper()).postDelayed({
                    checkInternetLayout.visibility = View.VISIBLE
                }, 500)
            }
        }
    }

    private fun isAssistantOrigin(origin: Uri?): Boolean {
        // A request whose origin has no host is treated as foreign.
        val host = origin?.host ?: return false
        val pages = listOf(
            sharedPreferences.getString("AiPageUrl", "https://ai-page.example"),
            sharedPreferences.getString("homeSubUrlToLoad", ""),
            sharedPreferences.getString("urlSOTAAssistant", "https://assistant-chat.example/")
        )
        return pages.any { page ->
            val pageUri = Uri.parse(page.orEmpty().trim())
            pageUri.host != null &&
                pageUri.host.equals(host, ignoreCase = true) &&
                pageUri.scheme.equals(origin.scheme, ignoreCase = true) &&
                pageUri.port == origin.port
        }
    }

    /**
     * Reports whether a network claims internet capability; it does not prove the page server is
     * reachable.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // On Q and later, the active network's capabilities are checked. Earlier releases use
            // the deprecated NetworkInfo, where "connecting" also counts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val network = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                @Suppress("DEPRECATION")
                val networkInfo = connectivityManager.activeNetworkInfo
                @Suppress("DEPRECATION")
                networkInfo != null && networkInfo.isConnectedOrConnecting
            }
        } catch (e: Exception) {
            // A failing check is treated as connected
            true
        }
    }

    /**
     * Does nothing when no user is signed in. Otherwise it builds the signed-in URL with the same
     * base-URL priority as the signed-out URLs, and makes the WebView visible before loading it.
     */
    fun loadAssistantUrl() {
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            // The base ends with "?" because the encoded userId follows as the first parameter.
            var url = sharedPreferences.getString("AiPageUrl", "https://ai-page.example") + "?"
            if (sharedPreferences.getString("homeSubUrlToLoad", "").toString().trim().isNotEmpty()) {
                url = sharedPreferences.getString("homeSubUrlToLoad", "") + "?"
            }
            try {
                if (openTo != null)
                    url = sharedPreferences.getString("urlSOTAAssistant", "https://assistant-chat.example/") + "?"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The uid is passed through UserIdEncoder.encode together with the package name before
            // it is appended.
            url += "userId=" + UserIdEncoder.encode(user.uid, requireActivity().packageName)
            url += apiHelper.getAppendParams(requireContext())

            // Only signed-in loads carry the message. Uri.encode escapes it, so "how are you?" is
            // sent as "how%20are%20you%3F".
            if (assistantMessage.isNotEmpty()) {
                url += "&ai-asks=" + Uri.encode(assistantMessage)
            }
            url += "&camera=true&mic=true"

            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                url += "&cameraPermissionGranted=true"
            }

            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                url += "&audioPermissionGranted=true"
            }

            url += "&autoPlay"
            if (sharedPreferences.getString("prefsPlan", "") != "") {
                url = url + "&prefs=" + sharedPreferences.getString("prefsPlan", "")
            }

            try {
                if ((resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                    == android.content.res.Configuration.UI_MODE_NIGHT_YES
                ) {
                    url += "&dark"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            webView.visibility = View.VISIBLE
            webView.loadUrl(url)
        }
    }

    /**
     * Shows the error card alone over the pane: the WebView is hidden and the offline card and
     * login overlay are cleared. While the card is visible, back goes to the activity, and
     * tryAgainButton hides it again.
     */
    fun showErrorMessage() {
        webView.visibility = View.GONE
        loginLayout.visibility = View.GONE
        webView.setOnTouchListener(null)
        paneLayout.visibility = View.VISIBLE
        checkInternetLayout.visibility = View.GONE
        errorMessageLayout.visibility = View.VISIBLE
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    fun closeActivity() {
        requireActivity().finish()
    }

    /**
     * Downloads the image as a bitmap, writes it to the app cache, and shares it through a content
     * URI. If requireContext fails or the authority has no matching provider, an exception is
     * thrown and the catch shows a toast.
     */
    fun shareImage(imageUrl: String) {
        Glide.with(requireContext())
            .asBitmap()
            .load(imageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        // The fixed name means each share overwrites the previous file in the
                        // cache directory.
                        val file = File(requireContext().cacheDir, "shared_image.png")
                        val fos = FileOutputStream(file)
                        resource.compress(Bitmap.CompressFormat.PNG, 100, fos)
                        fos.flush()
                        fos.close()

                        // The authority is the package name plus a fixed suffix. It must equal a
                        // FileProvider authority declared for the app, or getUriForFile throws
                        // IllegalArgumentException.
                        val uri = FileProvider.getUriForFile(
                            requireContext(),
                            "${requireContext().packageName}.my.package.name.provider",
                            file
                        )

                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "image/png"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            putExtra(Intent.EXTRA_TEXT, "\uD83D\uDC87\u200D\u2640\uFE0F Preview perfect hairstyles with AI! \n\nhttps://play.google.com/store/apps/details?id=${context?.packageName}")
                            // This flag lets the receiving app read the content URI without
                            // holding its own storage permission.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }

                        startActivity(Intent.createChooser(shareIntent, "Share Image"))

                    } catch (e: Exception) {
                        Toast.makeText(context, "Share failed: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }

                // The bitmap is not kept beyond onResourceReady, so there is nothing to release
                // when the load is cleared.
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    Toast.makeText(requireContext(), "Failed to load image for sharing.", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Builds a free-form speech intent in the device locale. The transcript returns in
     * onActivityResult under speechRequestCode and is handed to submitVoiceQuery.
     */
    fun startVoiceInput(promptText: String) {
        val speechRecognizerIntent: Intent
        try {
            speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            speechRecognizerIntent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
            // Asks the recognizer to wait 10000 ms of silence before it treats input as complete.
            speechRecognizerIntent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 10000)
            // An empty prompt falls back to the i_am_listening string resource.
            speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, if (promptText.isEmpty()) getString(R.string.i_am_listening) else promptText)
        } catch (exception: Exception) {
            exception.printStackTrace()
            return
        }

        try {

            // Without a speech-recognition activity, this throws, and the catch shows
            // voice_not_supported instead.
            startActivityForResult(speechRecognizerIntent, speechRequestCode)
        } catch (exception: Exception) {
            // The toast has its own try because requireActivity throws if the fragment has already
            // detached.
            try {
                Toast.makeText(requireActivity(), getString(R.string.voice_not_supported), Toast.LENGTH_SHORT).show()
                exception.printStackTrace()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * Writes the image as a PNG under the public Pictures/MyApp folder and then registers it with
     * MediaStore so gallery apps list it. Any write or insert failure is caught and shown as a
     * "Download failed" toast with the exception message.
     */
    fun saveImageToGallery(imageUrl: String) {
        // Stored first so the storage-permission result can call this method again with the same
        // URL.
        pendingImageUrl = imageUrl

        Glide.with(requireContext())
            .asBitmap()
            .load(imageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        val timeStamp = System.currentTimeMillis()
                        val fileName = "shared_image_${timeStamp}.png"

                        // mkdirs creates the folder and any missing parents on the first save. The
                        // millisecond timestamp keeps names distinct, for example
                        // shared_image_12345.png.
                        val imagesDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp").apply {
                            if (!exists()) mkdirs()
                        }

                        val imageFile = File(imagesDir, fileName)
                        val fos = FileOutputStream(imageFile)
                        resource.compress(Bitmap.CompressFormat.PNG, 100, fos)
                        fos.flush()
                        fos.close()

                        // insertImage reads the saved file and adds it to the media store under
                        // the file name as title, with no description.
                        MediaStore.Images.Media.insertImage(
                            requireContext().contentResolver,
                            imageFile.absolutePath,
                            fileName,
                            null
                        )

                        Toast.makeText(context, "Image saved", Toast.LENGTH_LONG).show()

                    } catch (e: Exception) {
                        Toast.makeText(context, "Download failed: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }

                // The toast appears as soon as the load begins, before any file is written.
                override fun onLoadStarted(placeholder: Drawable?) {
                    super.onLoadStarted(placeholder)
                    Toast.makeText(requireContext(), "Downloading image...", Toast.LENGTH_SHORT).show()
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    Toast.makeText(requireContext(), "Failed to download image.", Toast.LENGTH_SHORT).show()
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })

    }

    /**
     * The WebView is destroyed together with the view hierarchy. If the fragment later creates a
     * new view, onViewCreated looks up and configures a new WebView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        webView.destroy()
    }

    /**
     * Handles results that arrive through requestPermissions under this class's request codes,
     * separately from the launcher callbacks.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            permissionRequestCode -> {
                // Same all-or-nothing rule as permissionLauncher. An empty results array also
                // counts as granted, because all() is true for an empty array.
                val granted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                pendingPermissionRequest?.let {
                    if (granted) {
                        it.grant(it.resources)
                    } else {
                        it.deny()
                        Toast.makeText(requireContext(), "Camera/Microphone permission denied", Toast.LENGTH_SHORT).show()
                    }
                    pendingPermissionRequest = null
                }
            }

            storageRequestCode -> {
                // Only the first result is checked. On a grant, the stored URL is saved and then
                // cleared; on a denial, the URL stays stored.
                if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingImageUrl?.let {
                        saveImageToGallery(it)
                        pendingImageUrl = null
                    }
                } else {
                    Toast.makeText(context, "Storage permission denied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reads the speech result whenever data is present, without checking resultCode.
        if (requestCode == speechRequestCode && data != null) {
            // The recognizer lists candidates most-likely first, so index 0 is taken as the spoken
            // text.
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
            val voiceText = result[0]
            Log.d("speeachinput", "voiceText: " + voiceText)
            submitVoiceQuery(voiceText)
        }

        // With no returned URI, fallbackUrl decides the answer; null tells the page that no file
        // was chosen.
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            val result = if (data == null || data.data == null) {
                fallbackUrl?.let { arrayOf(Uri.parse(it)) }
            } else {
                arrayOf(data.data!!)
            }
            filePathCallback?.onReceiveValue(result)
            filePathCallback = null
        }

        // super runs after both branches.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends the transcript to the page's askQuestion function. Each single quote becomes \' so it
     * does not close the quoted JavaScript string, for example don't becomes don\'t.
     */
    private fun submitVoiceQuery(voiceText: String) {
        try {
            val cleanText = voiceText.replace("'", "\\'")
            val jsCommand = "javascript:askQuestion('$cleanText')"
            Log.e("webviewurl", jsCommand)
            // post queues the script on the WebView's thread after pending UI work, instead of
            // running it inside the result callback.
            webView.post {
                try {
                    webView.evaluateJavascript("javascript:askQuestion('$cleanText')", null)
                } catch (e: Exception) {
                    Log.e("webviewurl", e.message!!)
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            Log.e("webviewurl", e.message!!)
            e.printStackTrace()
        }
    }

    /**
     * Opens the system details screen for this package, where the user can change permissions that
     * were refused.
     */
    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivity(intent)
    }
}
