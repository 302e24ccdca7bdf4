/*
 * Robolectric tests of the affiliate sign-in and sign-up screens, run against the backend server
 * seeded and signed in as user 1 by MoneyTestBase. The login screen is ready once its username
 * field is filled from the backend; a test then plays the page's script itself, fetching the back
 * office answer over HTTP and passing the HTML straight to the WebView's "HTMLOUT" JavaScript
 * interface. A successful sign-in shows as the activity finishing after starting MainActivity. The
 * sign-up tests check the referrer dialog and the upline stored with a new affiliate.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbenix.zapzap.R;

import info.androidhive.navigationdrawer.activity.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AfiliadosTest extends MoneyTestBase {

    /** What the login page's script hands to the app: the back office's answer to the posted login. */
    private static String backOffice(String id, String password) throws Exception {
        // The form body is plain concatenation with no URL encoding, so an id or password holding
        // '&', '=' or spaces would reach the server as different fields.
        return page("https://backoffice.example/login", "id=" + id + "&password=" + password);
    }

    /** What the page's script hands to the app: the page at url, the form posted to it if not null. */
    private static String page(String url, String form) throws Exception {
        // With a form the request becomes a POST through setDoOutput; with a null form it stays a
        // plain GET, as used for reloading the screen's own URL.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for HTTP error statuses, so a refused page fails the test instead
        // of handing over an error body.
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes the Scanner return the whole body as one token; an empty
            // body makes next() throw.
            return "<html>" + new Scanner(in, "UTF-8").useDelimiter("\\A").next() + "</html>";
        }
    }

    private ZapAfiliadosLogin loginScreen() throws Exception {
        final ZapAfiliadosLogin a = Robolectric.buildActivity(ZapAfiliadosLogin.class).setup().get();
        final EditText user = a.findViewById(R.id.username_edtext);
        // The prefilled username arrives asynchronously, so clicks made before this wait could hit
        // a half-loaded screen.
        waitFor(() -> "maria".equals(user.getText().toString()));
        return a;
    }

    private static void pageSays(ZapAfiliadosLogin a, String html) throws Exception {
        WebView web = a.findViewById(R.id.webViewLogin);
        ((ZapAfiliadosLogin.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT")).processHTML(html);
    }

    @Test
    public void affiliateSignsIn() throws Exception {
        final ZapAfiliadosLogin a = loginScreen();
        ((EditText) a.findViewById(R.id.passwd_edtext)).setText("segredo1");
        a.findViewById(R.id.login_button).performClick();
        pageSays(a, backOffice("maria", "segredo1"));
        waitFor(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // id_zap "1" is the id of the user MoneyTestBase signed in, so the sign-in linked that
        // user to the affiliate row.
        assertEquals("1", BackendServer.find("afiliados", "login", "maria").get("id_zap"));

        // reopened, the screen's back office page of the user's phone shows the sign-in: on to the wallet home
        final ZapAfiliadosLogin again = loginScreen();
        WebView web = again.findViewById(R.id.webViewLogin);
        // The reopened screen picks its URL on its own, so the test waits for it rather than
        // building one.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // A null form fetches that URL with GET, exactly as loaded.
        pageSays(again, page(shadowOf(web).getLastLoadedUrl(), null));
        waitFor(() -> again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Mode 0 is MODE_PRIVATE; the flag must have been stored by the earlier sign-in.
        assertTrue(again.getSharedPreferences("zapzap", 0).getBoolean("logadoAfiliado", false));
    }

    @Test
    public void wrongPasswordKeepsTheLogin() throws Exception {
        ZapAfiliadosLogin a = loginScreen();
        pageSays(a, backOffice("maria", "errada"));
        // The expected outcome is that nothing happens, so there is no condition to poll and a
        // fixed pause stands in for waiting.
        Thread.sleep(300);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void signUpRefusedWithoutReferrer() throws Exception {
        ZapAfiliadosLogin a = loginScreen();
        // Without a referrer stored, the sign-up button shows a MaterialDialog and starts nothing.
        a.findViewById(R.id.cadastrar_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertNull(shadowOf(a).getNextStartedActivity());

        // Opened directly, the form also lacks a referrer: it stays open until its dialog is
        // dismissed and the main looper runs.
        ZapAfiliadosCadastroNew form = Robolectric.buildActivity(ZapAfiliadosCadastroNew.class).setup().get();
        assertFalse(form.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void signUpWithReferrer() throws Exception {
        // apply writes to disk later, but the in-memory value is visible at once, so the form
        // created next reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("UserAff", "maria").apply();
        final ZapAfiliadosCadastroNew form = Robolectric.buildActivity(ZapAfiliadosCadastroNew.class).setup().get();
        // Each pair is a field id and an index into the value array; both password fields share an
        // index so each confirmation matches, e.g. senha1 and senha2 both take index 3, "fin".
        for (int[] f : new int[][]{{R.id.email, 0}, {R.id.data, 1}, {R.id.login, 2}, {R.id.senha1, 3}, {R.id.senha2, 3}, {R.id.senha3, 4}, {R.id.senha4, 4}}) {
            ((EditText) form.findViewById(f[0])).setText(new String[]{"jo@mail.example", "1/2/1990", "joana", "fin", "pass"}[f[1]]);
        }
        form.findViewById(R.id.cadastrar).performClick();
        // The new row appears only after the form's request completes, so the test polls the
        // backend before reading it.
        waitFor(() -> BackendServer.find("afiliados", "login", "joana") != null);
        assertEquals("maria", BackendServer.find("afiliados", "login", "joana").get("upline"));
    }
}
