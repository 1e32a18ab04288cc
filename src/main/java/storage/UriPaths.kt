@file:JvmName("UriPaths")

package storage

import android.net.Uri
import okio.Path
import okio.Path.Companion.toPath

/**
 * The Uri as an okio path ("content://media/x" becomes "content:/media/x"), which
 * app.storage.ContentFileSystem writes through the content resolver.
 */
fun Uri.uriToPath(): Path = toString().toPath()
