package app.assistant

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity

/**
 * The assistant page's client: shows the progress bar while a page loads, the fragment's error
 * card when the page fails, and turns the page's commands into the fragment's calls. A command is
 * a link whose last path segment names it: closeAssistant, shareImage?url=, saveImage?url=,
 * voiceInput?prompt=, appSettings, reloadAssistant.
 */
class AssistantWebViewClient(
    private val activity: FragmentActivity,
    private val fragment: AssistantFragment,
    private val progressBar: ProgressBar
) : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        progressBar.visibility = View.GONE
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request == null || request.isForMainFrame) {
            progressBar.visibility = View.GONE
            fragment.showErrorMessage()
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return handleCommand(request?.url ?: return false)
    }

    /** The form that WebView calls below API 24. */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleCommand(Uri.parse(url ?: return false))
    }

    /** Runs the command the link names; false (the page loads it) when it names none. */
    private fun handleCommand(uri: Uri): Boolean {
        when (uri.lastPathSegment) {
            "closeAssistant" -> fragment.closeActivity()
            "shareImage" -> fragment.shareImage(uri.getQueryParameter("url") ?: return false)
            "saveImage" -> fragment.saveImageToGallery(uri.getQueryParameter("url") ?: return false)
            "voiceInput" -> fragment.startVoiceInput(uri.getQueryParameter("prompt") ?: "")
            "appSettings" -> fragment.openAppSettings()
            "reloadAssistant" -> fragment.loadAssistantUrl()
            else -> return false
        }
        return true
    }
}
