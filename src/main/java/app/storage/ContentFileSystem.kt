package app.storage

import android.content.Context
import android.net.Uri
import okio.FileSystem
import okio.ForwardingFileSystem
import okio.Path
import okio.Sink
import okio.sink
import java.io.FileNotFoundException

/**
 * The device's file system, where a path made from a content: Uri (storage.uriToPath) is written
 * through the content resolver, so that copy(file, contentPath) fills that content entry.
 */
class ContentFileSystem(private val context: Context) : ForwardingFileSystem(FileSystem.SYSTEM) {

    override fun sink(file: Path, mustCreate: Boolean): Sink {
        val segments = file.segments
        if (file.isAbsolute || segments.firstOrNull() != "content:") {
            return super.sink(file, mustCreate)
        }
        val uri = Uri.parse("content://" + segments.drop(1).joinToString("/"))
        val stream = context.contentResolver.openOutputStream(uri) ?: throw FileNotFoundException(uri.toString())
        return stream.sink()
    }
}
