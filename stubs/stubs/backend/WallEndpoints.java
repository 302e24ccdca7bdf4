/*
 * Stand-in endpoints of the app's backend for the wall, videos and the social account: wall posts and
 * their photos, video records and thumbnails, the link between a messenger user and a social
 * account, and a plain sign-in stand-in of the social network's account API (sign-up, sign-in,
 * authorize, and the account's position: setGeoLocation) that checks the stored accounts.
 * Tables: mural, fotos (file bytes in Base64), videos, thumbs, social, social_contas.
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WallEndpoints {

    public static void register() {
        on("/php/postar.php", true, c -> {
            c.need("id_usuario");
            if (c.get("postagem", "").trim().isEmpty() && c.get("url", "").trim().isEmpty() && c.get("foto", "").isEmpty())
                throw new Refused(400, "missing postagem");
            Map<String, String> post = add("mural", "id", String.valueOf(table("mural").size() + 1),
                    "timeStamp", String.valueOf(System.currentTimeMillis()), "comentarios", "0");
            for (String k : new String[]{"tt", "postagem", "id_usuario", "nome", "sobrenome", "fone", "username", "url", "pais", "foto"})
                post.put(k, c.get(k, ""));
            return "OK";
        });
        Endpoint photo = c -> {
            byte[] file = c.files.get("file");
            if (file == null || file.length == 0) throw new Refused(400, "missing file");
            add("fotos", "nome", c.params.get("file"), "dados", Base64.getEncoder().encodeToString(file));
            return "OK";
        };
        on("/post_foto_anexo.php", false, photo);
        on("/post_foto.php", false, photo);
        Endpoint video = c -> {
            Map<String, String> v = find("videos", "id", c.need("id"));
            if (v == null) v = add("videos", "id", c.need("id"));
            v.put("dono", c.need("dono"));
            v.put("video", c.need("video"));
            return "OK";
        };
        on("/video_update.php", true, video);
        on("/videos/update.php", true, video);
        on("/video_purify.php", true, c -> {
            if (!c.need("thumb").matches("[A-E]")) throw new Refused(400, "thumb " + c.need("thumb"));
            add("thumbs", "video", c.need("video"), "thumb", c.need("thumb"), "url", c.need("url"));
            return "OK";
        });
        on("/update_social.php", true, c -> {
            Map<String, String> s = find("social", "id_zap", c.need("id_zap"));
            if (s == null) s = add("social", "id_zap", c.need("id_zap"));
            s.put("login", c.need("login"));
            s.put("fullname", c.get("fullname", ""));
            s.put("id_social", c.need("id_social"));
            return "OK";
        });
        on("/get_social.php", true, c -> {
            Map<String, String> s = find("social", "id_zap", c.need("id_zap"));
            return s == null ? "0" : s.get("login");
        });
        on("/api/v2/method/account.signUp", false, c -> {
            if (find("social_contas", "username", c.need("username")) != null) return error(300);
            if (find("social_contas", "email", c.need("email")) != null) return error(301);
            Map<String, String> a = add("social_contas", "accountId", String.valueOf(table("social_contas").size() + 1),
                    "username", c.need("username"), "fullname", c.get("fullname", ""), "password", c.need("password"),
                    "email", c.need("email"), "language", c.get("language", ""), "gcm_regId", c.get("gcm_regId", ""));
            return signedIn(a);
        });
        on("/api/v2/method/account.signIn", false, c -> {
            Map<String, String> a = find("social_contas", "username", c.need("username"));
            return a == null || !a.get("password").equals(c.need("password")) ? error(1) : signedIn(a);
        });
        on("/api/v2/method/account.authorize", false, c -> {
            Map<String, String> a = find("social_contas", "accountId", c.need("accountId"));
            return a == null || !c.need("accessToken").equals(a.get("accessToken")) ? error(1) : signedIn(a);
        });
        on("/api/v2/method/account.setGeoLocation", false, c -> {
            Map<String, String> a = find("social_contas", "accountId", c.need("accountId"));
            if (a == null || !c.need("accessToken").equals(a.get("accessToken"))) return error(1);
            a.put("lat", c.need("lat"));
            a.put("lng", c.need("lng"));
            Map<String, Object> out = error(0);
            out.put("error", false);
            return out;
        });
    }

    private static Map<String, Object> signedIn(Map<String, String> account) {
        account.put("accessToken", UUID.randomUUID().toString());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", false);
        out.put("error_code", 0);
        out.put("accountId", account.get("accountId"));
        out.put("accessToken", account.get("accessToken"));
        out.put("account", Collections.singletonList(pick(account, "id=accountId", "username", "fullname", "email", "state")));
        return out;
    }

    private static Map<String, Object> error(int code) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", true);
        out.put("error_code", code);
        return out;
    }
}
