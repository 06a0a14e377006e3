package com.belravel.nba.mobile.video;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Media host for the player tests: GET /media/&lt;ms&gt;.wav answers a silent 8 kHz mono WAV of that
 * length (ExoPlayer plays PCM without a decoder, so it reaches READY and ENDED here); GET
 * /redirect?to=&lt;path&gt; redirects to the path after 300 ms; anything else is 404.
 */
public class MediaHost {
    public static MockWebServer start() throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/redirect")) {
                    return new MockResponse().setResponseCode(302).addHeader("Location", request.getRequestUrl().queryParameter("to"))
                            .setHeadersDelay(300, TimeUnit.MILLISECONDS);
                }
                if (path.startsWith("/media/") && path.endsWith(".wav")) {
                    int ms = Integer.parseInt(path.substring(7, path.length() - 4));
                    return new MockResponse().addHeader("Content-Type", "audio/wav").setBody(new Buffer().write(wav(ms)));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        return server;
    }

    static byte[] wav(int ms) {
        int rate = 8000, size = rate * ms / 1000 * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        return b.array();
    }
}
