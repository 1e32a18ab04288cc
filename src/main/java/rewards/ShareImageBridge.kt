/*
 * Receives a rendered image from page JavaScript as a data URL and hands it to the system share
 * sheet. postMessage decodes the base64 part into a Bitmap, and saveBitmapToCache writes it as a
 * PNG in the app cache. A FileProvider content URI for that file is then sent with ACTION_SEND,
 * along with a randomly chosen promotional line. The constructor's context must be an Activity,
 * because postMessage casts it to start the chooser.
 */
package rewards

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

class ShareImageBridge(private val context: Context) {
    private val flag = 0b10011110010

    @Throws(IOException::class)
    private fun saveBitmapToCache(bitmap: Bitmap): File {
        val cachePath = File(context.cacheDir, "images")
        cachePath.mkdirs() // don't forget to make the directory
        val file = File(cachePath, "shared_image.png")
        val fileOutputStream = FileOutputStream(file)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        fileOutputStream.close()
        return file
    }

    @JavascriptInterface
    @Throws(IOException::class)
    fun postMessage(base64Data: String) {
        Log.d("openButtonTrigger", "Received Base64 data: $base64Data")
        if (base64Data.startsWith("data:image")) {
            val activity = context as Activity
            val payOffLine = listOf(
                "Unlock your writing dreams and creativity with this must-try tool.",
                "It's the key to writing excellence and limitless creativity.",
                "Transform into a professional writer and elevate your journey.",
                "Join legendary writers and let your creative genius shine.",
                "Unlock your inner writer, experience seamless writing, and explore limitless creativity.",
                "Become a prolific writer and achieve your dreams.",
                "Craft your masterpiece effortlessly and explore its potential.",
                "Start writing like a professional and achieve your goals.",
                "Experience writing like never before and let your creativity thrive.",
                "Join the accomplished writers' league and unleash your potential with this app. Your writing journey continues to new horizons."
            )
            // Decode base64 data to bitmap
            val bytes = Base64.decode(base64Data.split(",")[1], Base64.DEFAULT)
            // The text after the first comma is the base64 payload. BitmapFactory returns null for
            // bytes it cannot decode, which leads to the toast below.
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            if (bitmap != null) {
                val imageFile = saveBitmapToCache(bitmap)
                // Ensure a file provider authority is used for Android N+
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    // The authority must match a FileProvider declared for the app, and the cache
                    // images directory must be among its shared paths; otherwise getUriForFile
                    // throws.
                    putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName + ".my.package.name.provider", imageFile))
                    putExtra(Intent.EXTRA_SUBJECT, "Share Image")
                    // Picks one of the ten lines at random on each share.
                    putExtra(Intent.EXTRA_TEXT, "${payOffLine[Random().nextInt(payOffLine.size)]} Try it now! \n\nhttps://play.google.com/store/apps/details?id=${activity.packageName}")
                    // Grants the receiving app read access to the content URI.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The chooser lets the user pick the target app each time.
                val shareIntent = Intent.createChooser(intent, "Share Image")
                activity.startActivity(shareIntent)

            } else {
                Toast.makeText(context, "Image loading failed", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
