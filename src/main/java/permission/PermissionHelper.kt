/*
 * Works out which storage permissions a request needs and checks them against the activity.
 * describe holds the one rule, which PermissionRequestContract shares, and hasPermission checks
 * every name it returns.
 */
package permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** Which runtime permissions an access to the device's storage needs, and whether they are granted. */
class PermissionHelper(private val activity: Activity) {

    enum class Access { READ_AND_WRITE }

    enum class Type { Image, Document }

    /** Self: only files the app itself creates in the shared collections. */
    enum class Scope { Self }

    /**
     * An empty list from describe makes all return true, so with no types, or on Android 10 and
     * later, this is true without asking the system.
     */
    fun hasPermission(access: Access, types: List<Type>, scope: Scope): Boolean =
        describe(access, types, scope).all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }

    companion object {
        /**
         * The permission names to ask for. From Android 10 an app reads and writes its own images
         * and documents in the media store with none; before, external storage needs both.
         */
        @JvmStatic
        fun describe(access: Access, types: List<Type>, scope: Scope): List<String> =
            if (types.isEmpty() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) emptyList()
            else listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
