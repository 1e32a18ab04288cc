/*
 * An activity-result contract that launches the system's multiple-permission request for the names
 * describe gives, and answers true only when every one is granted. The framework consults
 * getSynchronousResult before launching anything. A request whose permissions are already held,
 * including one that needs none, therefore returns true without starting the request.
 */
package permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/** Asks for the permissions PermissionHelper names for a request; true when all are granted. */
class PermissionRequestContract : ActivityResultContract<PermissionRequestContract.Request, Boolean>() {

    data class Request(
        val access: PermissionHelper.Access,
        val types: List<PermissionHelper.Type>,
        val scope: PermissionHelper.Scope
    ) {
        /**
         * Recomputed on every read, so the intent and the synchronous check both use the names for
         * the current SDK level.
         */
        val permissions: List<String> get() = PermissionHelper.describe(access, types, scope)
    }

    private val multiple = ActivityResultContracts.RequestMultiplePermissions()

    override fun createIntent(context: Context, input: Request): Intent =
        multiple.createIntent(context, input.permissions.toTypedArray())

    override fun getSynchronousResult(context: Context, input: Request): SynchronousResult<Boolean>? =
        if (input.permissions.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }) SynchronousResult(true) else null

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        val granted = multiple.parseResult(resultCode, intent)
        // A cancelled request gives an empty map, which counts as refused even with RESULT_OK, and
        // one denied name makes the whole result false.
        return resultCode == Activity.RESULT_OK && granted.isNotEmpty() && granted.values.all { it }
    }
}
