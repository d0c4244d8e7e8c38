/*
 * Drives MainActivity under Robolectric against an in-process BackendServer on loopback. Each test
 * starts a fresh server, points AppConfig.SERVER_URL at it, and then either prefills the form from
 * a stored user or fills and submits it. Requests run off the main thread and their callbacks are
 * posted to the main Looper, so awaitToast pumps that Looper until a toast appears. The tests then
 * check the toast, the progress dialog, what the server received, the stored user and any
 * WebViewActivity launched.
 */
package com.miderix.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import backend.BackendServer;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system choose a free port. "GOLD" is the only code this server
        // activates, so any other code is answered with status 0.
        backend = new BackendServer(0, "GOLD");
        // This must be set before an activity sends anything, because ApiClientAdManager reads
        // SERVER_URL each time it builds a client.
        AppConfig.SERVER_URL = "http://127.0.0.1:" + backend.getPort() + "/";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Writes a user straight into the database, as if an earlier launch had subscribed, before
     * MainActivity is created.
     */
    private static void storeUser(String name, String email, String code, int status) {
        DatabaseHandler databaseHandler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        databaseHandler.initialize();
        DatabaseHandler.User user = new DatabaseHandler.User();
        user.name = name;
        user.email = email;
        user.code = code;
        user.status = status;
        databaseHandler.addToUser(user);
    }

    private static String text(MainActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static MainActivity submit(String name, String email, String code) {
        // setupActivity runs create, start and resume, so onCreate's prefill and any redirect have
        // already happened before the fields are overwritten.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.editTextName)).setText(name);
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextCode)).setText(code);
        // The click runs the input checks and, if they pass, starts the request; it returns before
        // any answer arrives.
        activity.findViewById(R.id.buttonSave).performClick();
        return activity;
    }

    /** Lets the request run and its callback reach the main Looper. */
    private static String awaitToast() throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about ten seconds, idling the main Looper each round so
        // the posted Retrofit callback can run. It gives null if no toast appeared.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void formIsPrefilledFromStoredUser() {
        storeUser("Alice", "alice@example.com", "GOLD", 0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals("Alice", text(activity, R.id.editTextName));
        assertEquals("alice@example.com", text(activity, R.id.editTextEmail));
        assertEquals("GOLD", text(activity, R.id.editTextCode));
        assertEquals("Name", ((EditText) activity.findViewById(R.id.editTextName)).getHint().toString());
        assertEquals("Subscribe", ((Button) activity.findViewById(R.id.buttonSave)).getText().toString());
        // With status 0 the activity stays on the form and opens no account page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void activeUserReopensAccountPage() {
        // Status 1 makes MainActivity open WebViewActivity at once instead of leaving the user on
        // the form.
        storeUser("Alice", "alice@example.com", "GOLD", 1);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alice@example.com", started.getStringExtra("email"));
    }

    @Test
    public void launchKeepsFcmToken() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DataProcessor dataProcessor = new DataProcessor(activity);

        // getInstance keeps a single instance, so getToken here gives the same token that
        // MainActivity stored at launch.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                dataProcessor.getString(dataProcessor.firebaseTokenKey, null));
    }

    @Test
    public void inputChecksShowOnlyFirstFailureAndSendNothing() {
        // Each row holds a name, email, code and the expected toast. Only the first failing check
        // is toasted: "Al" is rejected as a name before the empty email is examined, and "alice@"
        // is rejected before the code is looked at.
        String[][] cases = {
                {"", "", "", "Please enter your name!"},
                {"Al", "", "", "Please enter valid name!"},
                {"Alice", "", "", "Please enter Email ID!"},
                {"Alice", "alice@", "GOLD", "Please enter valid Email ID!"},
                {"Alice", "alice@example.com", "", "Please enter reference code!"}};
        for (int i = 0; i < cases.length; i++) {
            submit(cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(cases[i][3], ShadowToast.getTextOfLatestToast());
            // The count rises by exactly one per submit, so each failure shows a single toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
        // The absence of a progress dialog and of a subscriber on the server shows that no request
        // was sent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(backend.getSubscriber("alice@example.com"));
    }

    @Test
    public void activatedCodeIsStoredAndOpensAccountPage() throws Exception {
        MainActivity activity = submit("Alice", "alice@example.com", "GOLD");
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must be up straight after the click, before the answer is handled.
        assertTrue(progress.isShowing());

        // GOLD is activated by the server, so the answer carries status 1 and the thank-you toast
        // without the waiting note.
        assertEquals("Thank you for subscribing!", awaitToast());
        assertFalse(progress.isShowing());
        Map<String, String> sent = backend.getSubscriber("alice@example.com");
        assertEquals("Alice", sent.get("name"));
        assertEquals("GOLD", sent.get("code"));
        // Besides the form fields, the request carries the device maker and model from Build and
        // the FCM token.
        assertEquals(Build.MANUFACTURER, sent.get("device"));
        assertEquals(Build.MODEL, sent.get("model"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), sent.get("fcmToken"));
        DatabaseHandler.User user = new DatabaseHandler(activity).getUser();
        // The userId that the server assigned is the one stored locally.
        assertEquals(Integer.parseInt(sent.get("userId")), user.userId);
        assertEquals(1, user.status);
        assertEquals("alice@example.com", user.email);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alice@example.com", started.getStringExtra("email"));
    }

    @Test
    public void codeNotActivatedIsStoredAndStays() throws Exception {
        // TIN is not activated, so the server answers status 0. Bob is the server's first
        // subscriber, so his userId is its map size plus one, which is 1.
        MainActivity activity = submit("Bob", "bob@example.com", "TIN");

        assertEquals("Thank you for subscribing! We will notify you once an account got activated.", awaitToast());
        DatabaseHandler.User user = new DatabaseHandler(activity).getUser();
        assertEquals(1, user.userId);
        assertEquals(0, user.status);
        assertFalse(new DatabaseHandler(activity).isSubscribed());
        // Status 0 keeps the user on the form, with no account page opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noAnswerOrEmptyAnswerIsToasted() throws Exception {
        // With the server stopped the call fails, which must give the connectivity toast and
        // dismiss the dialog.
        backend.stop();
        submit("Alice", "alice@example.com", "GOLD");
        assertEquals("Please check connectivity!", awaitToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A 204 with no body makes Retrofit report success with a null body, which the activity
        // must toast as "Something went wrong!".
        empty.createContext("/", exchange -> exchange.sendResponseHeaders(204, -1));
        empty.start();
        AppConfig.SERVER_URL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        // Clears the earlier toast so that awaitToast waits for the new one instead of returning
        // at once.
        ShadowToast.reset();
        MainActivity activity = submit("Alice", "alice@example.com", "GOLD");
        assertEquals("Something went wrong!", awaitToast());
        empty.stop(0);
        // Neither failure stored a user, so the email read back is still the empty one.
        assertEquals("", new DatabaseHandler(activity).getUser().email);
    }

    @Test
    public void webViewLoadsAccountPageOfItsEmail() throws Exception {
        // Subscribing first puts the address in the server's map; without it account.php answers
        // 404.
        submit("Alice", "alice+1@example.com", "GOLD");
        awaitToast();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("email", "alice+1@example.com");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        // Fetching the URL the WebView was given shows that the + survived encoding, because the
        // server decodes the query and must find the same subscriber.
        String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h1>Alice</h1>") && page.contains("alice+1@example.com"));
    }
}
