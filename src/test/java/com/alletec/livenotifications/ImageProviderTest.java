/*
 * Checks that ImageProvider serves the day image, switches to the night image when the
 * configuration turns to night, and serves nothing when the day URL is blank. The provider is
 * registered under the app's liveactivities authority. Each image is told apart by the size read
 * through the content resolver.
 */
package com.alletec.livenotifications;

import static com.melrarex.lavasdk.LavaTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.melrarex.lavasdk.LavaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The size of the image served for the uri, -1 while there is none. */
    private long size(Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            int column = cursor.getColumnIndex(OpenableColumns.SIZE);
            // No row, or no SIZE column, gives -1, which is the value the blank-URL check expects.
            return cursor.moveToFirst() && column >= 0 ? cursor.getLong(column) : -1;
        }
    }

    @Test
    public void servesTheDayOrNightImageAndNoneForABlankDayUrl() throws Exception {
        LavaServer.start();
        Robolectric.setupContentProvider(ImageProvider.class, app.getPackageName() + ".liveactivities.provider");
        Uri uri = ImageProvider.Companion.getUri(app, "http://127.0.0.1:18082/img/day", "http://127.0.0.1:18082/img/night");
        // await retries until the provider serves the day image; the expected size is the length
        // of the day path string.
        await(() -> size(uri) == "/img/day".length());
        // The night qualifier changes the configuration, after which the same uri must serve the
        // night image.
        RuntimeEnvironment.setQualifiers("+night");
        await(() -> size(uri) == "/img/night".length());
        // A blank day URL gives a uri with no image, even though the night URL is valid.
        assertEquals(-1, size(ImageProvider.Companion.getUri(app, " ", "http://127.0.0.1:18082/img/night")));
    }
}
