/*
 * Exposes methods to page JavaScript through @JavascriptInterface. One method encrypts a JSON
 * string with a key read from an app asset and posts the Base64 result back to the page's
 * handleEncryptedPayload; the other two forward image data to callbacks supplied by the owner. The
 * encrypted output is a 16-byte IV, then a 32-byte HMAC-SHA256 tag over the ciphertext, then the
 * ciphertext. Interface methods run off the UI thread, so the result is posted to the web view
 * before evaluateJavascript is called.
 */
package app.cyterel.webview

import android.content.Context
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class WebJsBridge(
    private val context: Context,
    private val webView: WebView,
    private val onImageFavAction: (String, String) -> Unit, // (action, base64Image)
    private val onImageShareAction: (String) -> Unit // (base64Image)
) {

    private val cipherTransformation = "AES/CBC/PKCS7Padding"
    private val macAlgorithm = "HmacSHA256"

    /**
     * Loads an asset file into a byte array.
     */
    private fun readAsset(fileName: String): ByteArray = try {
        // use closes the asset stream; any failure yields an empty array, which makes the
        // SecretKeySpec constructor in encryptPayload throw IllegalArgumentException.
        context.assets.open(fileName).use { it.readBytes() }
    } catch (e: Exception) {
        e.printStackTrace()
        ByteArray(0)
    }

    /**
     * Escapes a string for use inside a JavaScript string literal.
     */
    private fun escapeJs(s: String): String {
        // Each character is mapped on its own, so a backslash is doubled without affecting the
        // escapes added for quotes and control characters.
        return buildString {
            for (c in s) {
                append(
                    when (c) {
                        '\\' -> "\\\\"
                        '\'' -> "\\'"
                        '"' -> "\\\""
                        '\n' -> "\\n"
                        '\r' -> "\\r"
                        '\t' -> "\\t"
                        else -> c.toString()
                    }
                )
            }
        }
    }

    /**
     * Encrypts JSON payload with AES/CBC + HMAC and sends the Base64 result to the page.
     */
    @JavascriptInterface
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encryptPayload(jsonPayload: String, pemFileName: String) {
        val keyBytes = readAsset(pemFileName)
        // The asset bytes are used raw as the AES key, so their length must be 16, 24 or 32 or
        // cipher init throws InvalidKeyException.
        val aesKey = SecretKeySpec(keyBytes, "AES")
        // A new random IV for each call makes repeated payloads produce different output.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(cipherTransformation).apply {
            init(Cipher.ENCRYPT_MODE, aesKey, IvParameterSpec(iv))
        }
        // Kotlin's toByteArray encodes as UTF-8.
        val plaintext = jsonPayload.toByteArray()
        val ciphertext = cipher.doFinal(plaintext)

        // Compute HMAC over ciphertext
        val mac = Mac.getInstance(macAlgorithm).apply {
            // The same key bytes serve as the HMAC key.
            init(SecretKeySpec(keyBytes, macAlgorithm))
        }
        val hmac = mac.doFinal(ciphertext)

        // Concatenate the random IV, HMAC, and ciphertext
        val combined = iv + hmac + ciphertext
        // NO_WRAP keeps the string on one line inside the JavaScript literal. For example, a
        // 20-byte plaintext pads to 32 bytes, giving 16+32+32=80 bytes and 108 Base64 characters.
        val base64 = Base64.encodeToString(combined, Base64.NO_WRAP)
        sendPayload(base64)
    }

    /**
     * Sends an encrypted Base64 string back to JavaScript.
     */
    private fun sendPayload(encryptedBase64: String) {
        // Moves the call onto the web view's thread, since evaluateJavascript must run on the UI
        // thread.
        webView.post {
            webView.evaluateJavascript(
                "javascript:handleEncryptedPayload('${escapeJs(encryptedBase64)}');",
                null
            )
        }
    }

    /**
     * Passes an image action and its Base64 image from the page to the fav callback.
     */
    @JavascriptInterface
    fun imageAction(action: String, base64ImageString: String) {
        try {
            // Exceptions from the callback are printed rather than propagated back across the
            // JavaScript bridge.
            onImageFavAction(action, base64ImageString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes a Base64 image from the page to the share callback.
     */
    @JavascriptInterface
    fun imageShareAction(base64ImageString: String) {
        try {
            // Same handling as imageAction, for the share callback.
            onImageShareAction(base64ImageString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
