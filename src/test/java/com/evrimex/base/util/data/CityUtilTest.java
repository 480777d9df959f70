/*
 * Checks CityUtil against a local HttpServer on a free port. Setting api.base sends ApiRequest's
 * zone request there. Each fetch sets the status and body the handler will serve, starts the
 * lookup, and waits for the callback to be posted to the paused main looper. It then runs that
 * callback and reads current(). tearDown stops the server and puts the earlier api.base back.
 */
package com.evrimex.base.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * getPlayerCity against a zone server on 127.0.0.1 that answers what each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class CityUtilTest {
    private final CityUtil util = CityUtil.getInstance();
    private HttpServer server;
    private String previousBase;
    /**
     * volatile because the test thread writes these and the server's handler thread reads them.
     */
    private volatile int status;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x/web-interface/zone", exchange -> {
            // Read on every request, so each fetch can change the answer.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // setProperty returns the earlier value, and tearDown restores it.
        previousBase = System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
        // The singleton outlives a test: each starts with no city known.
        Field city = CityUtil.class.getDeclaredField("mCity");
        city.setAccessible(true);
        city.set(util, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.setProperty("api.base", previousBase);
    }

    @Test
    public void cityFallsBackToProvinceThenCountry() throws Exception {
        // Fallback order is city, then province, then country. An empty city string still counts
        // as present and gives "".
        assertEquals("上海", fetch(200, zone("\"country\":\"中国\",\"province\":\"上海市\",\"city\":\"上海\"")));
        assertEquals("浙江", fetch(200, zone("\"country\":\"中国\",\"province\":\"浙江\"")));
        assertEquals("中国", fetch(200, zone("\"country\":\"中国\"")));
        assertEquals("", fetch(200, zone("\"country\":\"中国\",\"province\":\"浙江\",\"city\":\"\"")));
    }

    @Test
    public void aFailedLookupLeavesTheCityAsItWas() throws Exception {
        fetch(200, zone("\"city\":\"北京\""));
        // An error code, a reply without data, data without location fields, a non-JSON body and
        // HTTP 500 all keep the last good city.
        assertEquals("北京", fetch(200, "{\"code\":-412,\"message\":\"blocked\"}"));
        assertEquals("北京", fetch(200, "{\"code\":0,\"message\":\"0\"}"));
        assertEquals("北京", fetch(200, zone("\"addr\":\"127.0.0.1\"")));
        assertEquals("北京", fetch(200, "<html>not json</html>"));
        assertEquals("北京", fetch(500, zone("\"city\":\"上海\"")));
    }

    @Test
    public void isHitCityNeedsAnExactMatch() throws Exception {
        assertFalse(util.isHitCity(Collections.singletonList("Shanghai"))); // no city known yet
        fetch(200, zone("\"city\":\"Shanghai\""));
        assertTrue(util.isHitCity(Arrays.asList("Beijing", "Shanghai")));
        // The comparison is case-sensitive.
        assertFalse(util.isHitCity(Arrays.asList("Beijing", "shanghai")));
        // Both a null list and an empty list give false.
        assertFalse(util.isHitCity(null));
        assertFalse(util.isHitCity(Collections.emptyList()));
    }

    private static String zone(String data) {
        // Wraps the given fields in a success reply with code 0, as the real zone endpoint does.
        return "{\"code\":0,\"message\":\"0\",\"data\":{" + data + "}}";
    }

    /** Serves one answer to getPlayerCity, runs its callback on the main looper, and reads the city. */
    private String fetch(int status, String body) throws InterruptedException {
        this.status = status;
        this.body = body;
        util.getPlayerCity();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The request runs on its own thread, so this polls every 10 ms (up to 500 times, about 5
        // s) until the result is posted to the looper.
        for (int i = 0; i < 500 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs the posted callback, which stores the city before current() reads it.
        looper.idle();
        return util.current();
    }
}
