/*
 * Lets notification views show downloaded images through a content URI. getUri registers a day
 * URL, plus a night URL, under the day URL's hash in a shared map, starts background downloads to
 * temp files and returns a URI ending in that hash. query and openFile parse the hash back and
 * pick the day or night file by the current UI mode, with openFile serving a placeholder JPEG when
 * no file is ready.
 */
package com.alletec.livenotifications

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageProvider : ContentProvider() {

    companion object {
        /**
         * Keyed by the day URL's String.hashCode; entries are never removed.
         */
        private val loadedImages = HashMap<Int, ImageLoader>()

        /**
         * Downloads url to a temp file whose suffix follows the Content-Type header, so image/webp
         * or a missing header still gets png; any failure is reported to Crashlytics and yields
         * null.
         */
        private suspend fun toFile(url: String, context: Context): File? = try {
            val conn  = URL(url).openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = true

            val mime = conn.getHeaderField("Content-Type")
            val suffix = when (mime) {
                "image/png" -> "png"
                "image/jpg" -> "jpg"
                "image/jpeg" -> "jpg"
                else -> "png"
            }
            val tempFile = File.createTempFile("imageProvider", ".$suffix")

            FileOutputStream(tempFile).use { fos ->
                conn.inputStream.use { it.copyTo(fos) }
            }
            tempFile
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }

        fun getUri(context: Context, dayImage: String?, nightImage: String): Uri {
            val image: Int? =
                dayImage?.takeIf { it.isNotBlank() }?.let {
                    val id = it.hashCode()
                    // A URL whose hash is already present keeps its first loader, so a new night
                    // URL for it is ignored.
                    if (!loadedImages.contains(id)) {
                        loadedImages[id] = ImageLoader(context, it, nightImage)
                    }
                    id
                }
            val authority = "content://${context.packageName}.liveactivities.provider"
            // With a null or blank day image the segment is the text null, which getFile cannot
            // parse, so readers get no file.
            return Uri.parse("$authority/$image")
        }

        private fun getFile(context: Context, name: String?): File? {
            if(name.isNullOrBlank()) return null

            val id = name.toIntOrNull() ?: return null
            // The UI mode is read at each lookup, so a theme switch changes which file later reads
            // return.
            val isNightMode = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            return loadedImages[id]?.let { if(isNightMode) it.nightFile else it.dayFile }
        }

        class ImageLoader(context: Context, val dayImage: String, val nightImage: String?) {
            var dayFile: File? = null
            // Falls back to the day image when no night image was loaded
            var nightFile: File? = null
                get() = field ?: dayFile

            /**
             * The download runs after construction returns, so both files stay null until it
             * completes, and the night download starts only after the day one finishes.
             */
            init {
                GlobalScope.launch(Dispatchers.IO) {
                    dayFile = toFile(dayImage, context)
                    nightFile = nightImage?.let { toFile(it, context) }
                }
            }
        }
    }

    /**
     * Made once, on first use, by drawing the placeholder drawable at its intrinsic size into a
     * full-quality JPEG temp file.
     */
    val emptyImage: File by lazy {
        val tempFile = File.createTempFile("imageProvider", ".jpg")
        FileOutputStream(tempFile).use { fos ->
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.live_activities_empty_image)!!
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        }

        tempFile
    }

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val file = getFile(context!!, uri.lastPathSegment)
        // An unknown id yields a cursor with no columns and no rows.
        if(file == null) {
            return MatrixCursor(arrayOf(), 1)
        }

        val cols = if (projection == null) arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
                   else projection

        val names = mutableListOf<String>()
        val values = mutableListOf<Any?>()

        // Requested columns other than display name and size are skipped, so a projection of SIZE
        // and _data gives one column holding only the size.
        for (col in cols) {
            when (col) {
                OpenableColumns.DISPLAY_NAME -> {
                    names.add(OpenableColumns.DISPLAY_NAME)
                    values.add(file.name ?: "image")
                }

                OpenableColumns.SIZE -> {
                    names.add(OpenableColumns.SIZE)
                    values.add(file.length())
                }
            }
        }

        val cursor = MatrixCursor(names.toTypedArray(), 1)
        cursor.addRow(values)
        return cursor
    }

    /**
     * Reports png for every URI, even when the served file has a jpg suffix.
     */
    override fun getType(uri: Uri): String? {
        return "image/png"
    }

    /**
     * The provider is read-only: insert returns null, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        Log.e("ImageProvider", "( ${loadedImages.keys.joinToString()})[$uri] = ${getFile(context!!, uri.lastPathSegment)}")
        // The requested mode is not used; an unknown id, an unfinished download or a missing file
        // all fall back to emptyImage, opened read-only.
        val file = getFile(context!!, uri.lastPathSegment)?.takeIf { it.exists() } ?: emptyImage
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }
}
