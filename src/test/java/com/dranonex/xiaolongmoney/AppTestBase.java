/*
 * Before each test it starts BackendServer and points StringUtil's base addresses at it. After
 * each test it tears down every launched activity, stops the server, closes held sockets, and
 * clears the static state of EventBus and FileProvider so tests do not leak into one another.
 * Helpers sign a user in the way the session is stored, launch screens, pump the main looper until
 * replies arrive, and read what views show. Through holdRequests, next, answer and cancelled, a
 * test controls exactly when and how a backend reply lands.
 */
package com.dranonex.xiaolongmoney;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonex.xiaolongmoney.utils.SpUtils;
import com.dranonex.xiaolongmoney.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.BackendServer;

/** Starts the replacement backend on the app's port for each test and drives the real screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;
    /**
     * Controllers of launched screens, walked in stopBackend to pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Copy-on-write, because the accept thread adds sockets while teardown on the test thread may
     * be walking the list.
     */
    private final List<Closeable> held = new CopyOnWriteArrayList<>();

    @Before
    public void startBackend() throws Exception {
        // The app's setting names port 18080; -Dbackend.port lets parallel runs use another local port.
        int port = Integer.getInteger("backend.port", 18080);
        server = BackendServer.start(port);
        // Both addresses go to the same local server.
        StringUtil.baseUrl = StringUtil.baseQiNiu = "http://localhost:" + port;
    }

    @After
    public void stopBackend() throws Exception {
        for (ActivityController<?> c : started) {
            // A screen the test already finished may throw on a lifecycle step. That is ignored so
            // the rest of teardown still runs.
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        server.stop();
        // Closing the holder's ServerSocket makes its accept throw, which ends the accept thread.
        for (Closeable c : held) c.close();
        // Nulling the default instance drops the subscribers this test's screens registered, so
        // the next EventBus.getDefault builds a fresh bus.
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
        // FileProvider keeps the folders of the first test it served; each test has its own.
        f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in on the backend and stores the token as the login screen does; returns the user id. */
    protected String signIn(String openid, String mobile) {
        String token = server.login(openid);
        BackendServer.User user = server.user(token);
        // The mobile is set on the user returned by the server, so a screen that needs a bound
        // phone finds one without going through the bind flow.
        user.mobile = mobile;
        // token() reads back the same access_token key.
        SpUtils.put(context(), "access_token", token);
        SpUtils.put(context(), "userID", user.id);
        return user.id;
    }

    protected String token() {
        return (String) SpUtils.get(context(), "access_token", "");
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // The stored token is also passed as the access_token extra.
        return launch(type, new Intent(context(), type).putExtra("access_token", token()));
    }

    /** Runs the main looper until the condition holds, letting the backend's replies arrive. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // There is a 15-second budget in all. Each round idles the main looper, tests the
        // condition, then sleeps 20 ms so network threads can post their replies.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs whatever the network threads posted since the last round, before
            // the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static void click(View v) {
        v.performClick();
        // Idling after the click runs what the click posted, so the caller sees its effects at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All texts a view tree shows, for checks of what a screen displays. */
    protected static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Invisible or gone views are skipped together with all their children, so the result
        // matches what the user sees. Each text is followed by a bar, so a title and a button give
        // "Title|OK|".
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The view of a support DialogFragment shown under the tag, once it is there. */
    protected static View supportDialog(FragmentActivity a, String tag) {
        // DialogFragment.show commits its transaction later, so the tag is awaited rather than
        // looked up at once.
        waitUntil(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    protected static Fragment fragment(FragmentActivity a, Class<?> type) {
        // Returns the first attached fragment of the type, and throws AssertionError when there is
        // none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError(type);
    }

    /** Lays a list out tall enough for all its rows and returns what they show. */
    protected static String rows(RecyclerView rv) {
        // Exactly 1080 by 20000 pixels, so the RecyclerView binds rows for the whole list instead
        // of only one screenful.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return shown(rv);
    }

    /** Posts a form to the backend as the app does, for state the test needs beforehand. */
    protected static String api(String name, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        // Arguments are read as pairs: ("a","1","b","2") gives &a=1&b=2, and the leading & is cut
        // by substring(1). Values are sent without URL-encoding, and at least one pair is needed.
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(kv[i + 1]);
        // The current baseUrl is used, so after holdRequests these posts also go to the holding
        // socket.
        HttpURLConnection c = (HttpURLConnection) new URL(StringUtil.baseUrl + "/api/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(b.substring(1).getBytes(StandardCharsets.UTF_8));
        // Reading the response sends the request; the reply body is returned as UTF-8 text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Points the app at a local port that holds each request until the test answers it. */
    protected BlockingQueue<Socket> holdRequests() throws IOException {
        // Port 0 lets the system pick a free port.
        ServerSocket holder = new ServerSocket(0);
        held.add(holder);
        BlockingQueue<Socket> requests = new LinkedBlockingQueue<>();
        // Accepting on its own thread lets the app's requests connect while the test thread blocks
        // on the queue or the looper.
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = holder.accept();
                    held.add(s);
                    requests.add(s);
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        // Only baseUrl moves, so baseQiNiu still points at the backend server.
        StringUtil.baseUrl = "http://localhost:" + holder.getLocalPort();
        return requests;
    }

    /** The next held request for the path, read to its end; requests for other paths stay unanswered. */
    protected static Socket next(BlockingQueue<Socket> requests, String path) throws Exception {
        while (true) {
            // Waits up to 15 seconds for each connection.
            Socket s = requests.poll(15, TimeUnit.SECONDS);
            if (s == null) fail("no request for " + path);
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            // Reads byte by byte up to the blank line that ends the headers, so nothing of the
            // body is read early.
            for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0; ) head.append((char) c);
            Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
            // Consumes the body by its Content-Length so the request is fully read before the
            // reply. A request without that header has no body read.
            if (length.find()) in.readNBytes(Integer.parseInt(length.group(1)));
            // The second word of the request line is the path: "POST /api/login HTTP/1.1" gives
            // /api/login. A socket for another path leaves the queue but stays open until
            // teardown.
            if (head.toString().split(" ")[1].startsWith(path)) return s;
        }
    }

    /** Answers a held request with the body, whole or cut off halfway as when the connection drops. */
    protected static void answer(Socket s, String body, boolean whole) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = s.getOutputStream();
        // Content-Length always states the full body, so a cut answer looks like a connection
        // dropped mid-body. For example, a 10-byte body sends only 5 bytes when whole is false.
        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + b.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(b, 0, whole ? b.length : b.length / 2);
        out.flush();
        // Closing ends the connection either way, and the client sees the end of the stream.
        s.close();
    }

    /** Whether the app gives the held request up, closing its connection as a cancelled call does. */
    protected static boolean cancelled(Socket s) throws IOException {
        // If the client closes its side within 5 seconds, the read gives -1 and this returns true.
        // Silence until the timeout, or any byte arriving, counts as not cancelled.
        s.setSoTimeout(5000);
        try {
            return s.getInputStream().read() < 0;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    /** Waits until a reply handed over by another thread waits on the main looper, then runs it. */
    protected static void runArrivedReply() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity a) {
        // Takes the next intent the activity started off Robolectric's queue, or null when there
        // is none.
        return shadowOf(a).getNextStartedActivity();
    }
}
