/*
 * Stand-in endpoints of the app's backend for the comments of a public group or channel
 * (TimelineDotCard): the list of one msgID ("<chat_id>-GRUPO") and posting one. They share the table
 * comentarios with the comment count of GroupsEndpoints; the author's name comes with the comment or
 * from the table usuarios.
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GroupCommentsEndpoints {

    public static void register() {
        on("/getComentariosGrupo.php", false, c -> {
            List<Map<String, String>> rows = pick(where("comentarios", "msgid", c.need("msgID")),
                    "id_usuario", "nome", "comentario=mensagem", "timeStamp");
            rows.sort(Comparator.comparingDouble(r -> num(r, "timeStamp")));
            for (Map<String, String> r : rows) {
                Map<String, String> user = find("usuarios", "id", r.get("id_usuario"));
                if ("0".equals(r.get("nome"))) r.put("nome", user == null ? r.get("id_usuario") : user.get("nome"));
            }
            return rows;
        });
        on("/setComentarioGrupo.php", false, c -> {
            String msgId = c.need("msgID");
            if (find("grupos", "id_app", msgId.replace("-GRUPO", "")) == null) throw new Refused(404, "no group " + msgId);
            add("comentarios", "msgid", msgId, "id_usuario", c.need("user_id"), "nome", c.get("nome", c.need("user_id")),
                    "mensagem", c.need("comentario"), "timeStamp", String.valueOf(System.currentTimeMillis()));
            return "OK";
        });
    }
}
