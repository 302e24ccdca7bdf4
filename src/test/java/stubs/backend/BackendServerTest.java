package stubs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.zapzap.Variaveis;

/** The stand-in's rules that the app's calls rest on, through the app's own HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    private final SyncHttpClient client = new SyncHttpClient();

    @Before
    public void start() {
        BackendServer.ensureStarted();
        BackendServer.reset();
    }

    private String call(String url, RequestParams params) {
        final String[] out = new String[1];
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                out[0] = status + " " + body;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                out[0] = status + " " + (body != null ? body : error);
            }
        };
        if (params == null) client.get(url, handler);
        else client.post(url, params, handler);
        return out[0];
    }

    @Test
    public void checkInPostedOnItsHostIsListedOnlyWithBasicAuth() {
        String posted = call("http://checkin.example/php/zapmapa_postar.php?id=2&lat=-23.55&lng=-46.63&msg=Ola", null);
        assertEquals("200 {\"postou\":[{\"resposta\":\"OK\"}]}", posted);
        String list = "http://" + Variaveis.LOAD_BALANCE_ZAPZAP + "/zapmapa.php?lat=-23.55&lng=-46.63&proximos=true";
        assertTrue(call(list, null).startsWith("401 "));
        client.setBasicAuth(Variaveis.USUARIO_ZAPZAP, Variaveis.SENHA_ZAPZAP);
        String listed = call(list, null);
        assertTrue(listed, listed.startsWith("200 {\"checkins\":[{\"lat\":\"-23.55\",\"lng\":\"-46.63\",\"username\":\"ana\",\"msg\":\"Ola\""));
        assertTrue(listed, !listed.contains("Praia"));
        assertEquals("400 missing lat", call("http://checkin.example/php/zapmapa_postar.php?id=2&lng=1", null));
    }

    @Test
    public void affiliateSignUpOverTlsIsCheckedAndFoundByPhone() {
        String url = "https://" + Variaveis.AWS_URL_PRIVATEHOST + "/afiliados/cadastro/criav2.php";
        RequestParams p = new RequestParams();
        p.put("name", "Joao");
        p.put("email", "joao@mail.example");
        p.put("cellphone", "5511977776666");
        p.put("birthDate", "01/01/1990");
        p.put("login", "joao");
        p.put("upline", "0");
        p.put("plan", "1");
        p.put("financialPassword", "f1");
        assertEquals("200 {\"status\":\"0\",\"message\":\"Preencha o campo password\"}", call(url, p));
        p.put("password", "s1");
        assertTrue(call(url, p).startsWith("200 {\"status\":\"1\""));
        assertTrue(call(url, p).startsWith("200 {\"status\":\"0\",\"message\":\"Login"));
        assertEquals("200 {\"login\":\"joao\",\"plan_id\":\"1\"}", call("https://affiliates.example/ws/customers/5511977776666", null));
    }
}
