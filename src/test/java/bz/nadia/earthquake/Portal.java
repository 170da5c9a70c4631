package bz.nadia.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import bz.nadia.earthquake.utils.Util;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * The app's web servers, replaced by two MockWebServers that the JVM's proxy properties reach
 * (one for http, one tunnelling https), so that the host names in the code stay as they are. Each
 * page answers with HTML naming its own URL; URLs put in {@link #failing} drop the connection.
 * After {@link #hold}, pages wait to answer.
 * Also the tests' waiting and field helpers.
 */
public class Portal extends ExternalResource {

    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    public final Set<String> failing = new CopyOnWriteArraySet<>();
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();

    public static String page(String url) {
        return "<html><body>" + url + "</body></html>";
    }

    public static String url(RecordedRequest request) {
        String target = request.getRequestLine().split(" ")[1];
        return target.startsWith("/") ? "https://" + request.getHeader("Host") + target : target;
    }

    @Override
    protected void before() throws Exception {
        final Dispatcher pages = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                requests.add(request);
                gate.await();
                String url = url(request);
                return failing.contains(url)
                        ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                        : new MockResponse().setBody(page(url));
            }
        };
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("app.quakeweekly.example")
                .addSubjectAlternativeName("app.quakeinfo.example")
                .addSubjectAlternativeName("app.quake-info.example")
                .addSubjectAlternativeName("portal.example")
                .addSubjectAlternativeName("app.guide-host.example")
                .addSubjectAlternativeName("app.example").build();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("portal", certificate.certificate());
        File trustStore = File.createTempFile("portal", ".p12");
        trustStore.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, "portal".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "portal");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                .sslSocketFactory(), true);
        // HTTP/1.1 as on http: over HTTP/2 the client would retry a dropped connection forever
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        final MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        https.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                return tunnel; // each connection opens with the tunnel's CONNECT
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return request.getMethod().equals("CONNECT") ? tunnel : pages.dispatch(request);
            }
        });
        http.setDispatcher(pages);
        http.start();
        https.start();
        System.setProperty("http.proxyHost", http.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(http.getPort()));
        System.setProperty("https.proxyHost", https.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(https.getPort()));
    }

    @Override
    protected void after() {
        gate.countDown();
        for (String property : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost",
                "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
                "javax.net.ssl.trustStoreType"}) {
            System.clearProperty(property);
        }
        try {
            http.shutdown();
            https.shutdown();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The requests made so far for this URL. */
    public long count(String url) {
        long n = 0;
        for (RecordedRequest request : requests) {
            n += url(request).equals(url) ? 1 : 0;
        }
        return n;
    }

    /** Checks that the request is a POST signed with the date headers and the auth keys of that date. */
    public static void assertSigned(RecordedRequest request) {
        assertEquals("POST", request.getMethod());
        String date = request.getHeader("request_date");
        assertTrue(date.matches("\\d{14}"));
        assertEquals(date, request.getHeader("X-Request_date"));
        assertEquals(Util.getAuthKey(date), request.getHeader("auth_key"));
        assertEquals(Util.getAuthKey(date), request.getHeader("X-Auth_key"));
    }

    /** Makes the pages wait to answer until {@link #answerAfter}. */
    public void hold() {
        gate = new CountDownLatch(1);
    }

    /**
     * Waits until the app has made requestCount requests, runs leave while the held pages wait,
     * then lets them answer; fails if an answer crashes a thread, as it would crash the app.
     */
    public void answerAfter(final int requestCount, Runnable leave) throws Exception {
        await(() -> requests.size() == requestCount);
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            leave.run();
            gate.countDown();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Runs the main looper until the condition holds, for answers that come on other threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** A request as the WebView hands it to its client. */
    public static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    /** Waits until the WebView is given the page that the server answers for this URL. */
    public static void awaitShown(final WebView web, final String url) throws Exception {
        await(() -> {
            ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
            return loaded != null && page(url).equals(loaded.data);
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }
}
