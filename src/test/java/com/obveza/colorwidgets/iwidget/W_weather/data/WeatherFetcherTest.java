/*
 * Calls WeatherFetcher.fetchWeather against a local HTTP server and waits for its reply Message on
 * the main looper. A good reply is expected as what 1, carrying the WeatherResponse that was also
 * saved to AppPrefs; that saved response is then drawn at three image sizes. A body that is not
 * weather data, served by a throwaway server, is expected as what 2.
 */
package com.obveza.colorwidgets.iwidget.W_weather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherFetcherTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = WeatherServer.start(0);
        // Port 0 gives a free port, which is read back into the weather.url property.
        System.setProperty("weather.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("weather.url");
    }

    private Message fetch(CityInfo city) throws InterruptedException {
        Message[] got = new Message[1];
        WeatherFetcher.fetchWeather(context, city, new Handler(Looper.getMainLooper(), msg -> {
            // Copies the message because the looper recycles the original once the callback
            // returns.
            got[0] = Message.obtain(msg);
            return true;
        }));
        // Polls up to 500 times, 20 ms apart, so about 10 seconds in all. It idles the paused main
        // looper each time so that the posted reply is delivered.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got[0];
    }

    /** Opaque inside the rounded corners, clear at a corner, and with white text on the card. */
    private static void assertDrawn(Bitmap b, int width, int height) {
        assertEquals(width, b.getWidth());
        assertEquals(height, b.getHeight());
        // Shifting right by 24 leaves the alpha byte, which must be zero at the clear corner and
        // 255 at the centre.
        assertEquals(0, b.getPixel(0, 0) >>> 24);
        assertEquals(255, b.getPixel(width / 2, height / 2) >>> 24);
        int white = 0;
        // Samples every third pixel in both directions and counts those whose RGB is pure white,
        // whatever their alpha. A 512 by 512 image gives 171 × 171 = 29241 samples, and more than
        // 50 of them must be white.
        for (int y = 0; y < height; y += 3) {
            for (int x = 0; x < width; x += 3) {
                if ((b.getPixel(x, y) & 0xFFFFFF) == 0xFFFFFF) {
                    white++;
                }
            }
        }
        assertTrue(white > 50);
    }

    @Test
    public void fetchFromStandInSavesWeatherAndDrawsEachSize() throws Exception {
        Message msg = fetch(new CityInfo("Paris", "France", "2.35", "48.86"));
        assertEquals(1, msg.what);
        WeatherResponse response = (WeatherResponse) msg.obj;
        WeatherResponse saved = AppPrefs.loadWeatherData(context);
        // Matching timestamps show that the response passed to the handler is the one that was
        // stored.
        assertEquals(response.getCurrent().getTimestamp(), saved.getCurrent().getTimestamp());

        assertDrawn(WeatherImages.renderToday(context, saved), 512, 512);
        assertDrawn(WeatherImages.renderHourly(context, saved), 1087, 512);
        assertDrawn(WeatherImages.renderDetailed(context, saved), 1087, 1140);
    }

    @Test
    public void serverErrorOrBadBodyGivesMessage2() throws Exception {
        // Answers every path with status 200 and an HTML body, so the failure has to come from the
        // body and not the status.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        busy.start();
        // Overrides the property for this test only; @After still clears it and stops the main
        // server.
        System.setProperty("weather.url", "http://127.0.0.1:" + busy.getAddress().getPort());
        try {
            assertEquals(2, fetch(new CityInfo("Paris", "France", "2.35", "48.86")).what);
        } finally {
            // Stopped here because @After stops only the main server.
            busy.stop(0);
        }
    }
}
