// Stand-in endpoints of the wall's server (api.mural.example / upload.mural.example) for reading the
// wall (posting is in WallEndpoints): the posts of the table mural, newest first, and the
// photos of the table fotos.
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MuralEndpoints {

    public static void register() {
        on("/php/mural.php", true, c -> {
            c.need("tipo_mural");
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            List<Map<String, String>> posts = new ArrayList<>();
            for (Map<String, String> row : where("mural", null, null)) {
                Map<String, String> p = pick(row, "id", "id_usuario", "tipo=tt", "url", "postagem", "nome", "sobrenome",
                        "fone", "foto", "username", "comentarios");
                p.put("timeStamp", f.format(new Date((long) num(row, "timeStamp"))));
                posts.add(p);
            }
            Collections.reverse(posts);
            return posts;
        });
        on("/fotos/", false, c -> {
            Map<String, String> foto = find("fotos", "nome", c.path.substring("/fotos/".length()));
            return foto == null ? null : Base64.getDecoder().decode(foto.get("dados"));
        });
    }
}
