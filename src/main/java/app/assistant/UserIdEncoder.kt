package app.assistant

import android.util.Base64

/** The user id that the assistant page receives. */
object UserIdEncoder {
    /** Base64url, without padding, of "uid:packageName". */
    @JvmStatic
    fun encode(uid: String, packageName: String): String =
        Base64.encodeToString("$uid:$packageName".toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
