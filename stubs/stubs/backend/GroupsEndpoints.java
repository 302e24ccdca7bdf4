/*
 * Stand-in endpoints of the app's backend for public groups and channels: the listings by category,
 * language and order, a group's page, its comment count, reports, invites, QR codes, removal, search,
 * the games list and the placeholder picture that group photos and slides get.
 * Tables: grupos, comentarios, denuncias, convites, jogos.
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupsEndpoints {

    public static void register() {
        on("/getZapGC.php", false, c -> {
            boolean canais = "1".equals(c.get("canais", "0"));
            String lang = c.get("bandeira", ""), categoria = c.get("id_grupo", "0");
            String order = "true".equals(c.get("novos", "")) ? "id_app" : "true".equals(c.get("convites", "")) ? "convites"
                    : "true".equals(c.get("top", "")) ? "qtd" : "true".equals(c.get("pontos", "")) ? "pontos" : null;
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> g : listed(canais))
                if ((lang.isEmpty() || lang.equals(g.get("lang"))) && ("0".equals(categoria) || categoria.equals(g.get("categoria")))
                        && (!"convites".equals(order) || num(g, "convites") > 0)) rows.add(g);
            rows.sort(Comparator.comparingDouble(g -> order == null ? -comments(g.get("id_app")) : -num(g, order)));
            return pick(rows, "qtd", "web", "username", "id_app");
        });
        on("/getZapGrupoData.php", false, c ->
                pick(where("grupos", "id_app", c.need("id")), "web", "descricao_g", "username", "capa", "qtd", "isChannel"));
        on("/getComentariosQtdGrupoGeral.php", false, c -> String.valueOf(comments(c.need("chat_id"))));
        on("/reportZapGrupo.php", false, c -> {
            if (find("grupos", "id_app", c.need("id")) == null) throw new Refused(404, "no group " + c.need("id"));
            add("denuncias", "id", c.need("id"), "user_id", c.need("user_id"), "timeStamp", String.valueOf(System.currentTimeMillis()));
            return "OK";
        });
        on("/invites.php", true, c -> {
            Map<String, String> g = find("grupos", "id_app", c.need("chat_id"));
            if (g == null) throw new Refused(404, "no group " + c.need("chat_id"));
            int qtd = Integer.parseInt(c.need("invites"));
            add("convites", "chat_id", c.need("chat_id"), "id_usuario", c.need("id_usuario"), "invites", String.valueOf(qtd));
            g.put("convites", String.valueOf((long) num(g, "convites") + qtd));
            return "OK";
        });
        on("/zapgrupos_code.php", true, c -> {
            Map<String, String> g = find("grupos", "codigo", c.need("id"));
            if (g == null) return "0###0###0###0###0###0";
            return String.join("###", g.get("web"), g.get("username"), g.get("qtd"), g.get("id_app"), g.get("lang"), g.get("id_app"));
        });
        on("/json_canais_remover.php", true, c -> {
            Map<String, String> g = find("grupos", "id_app", c.need("id"));
            if (g == null) return "0";
            g.put("removido", "1");
            return "OK";
        });
        on("/grupos/grupos_json.php", false, c -> {
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> g : listed("true".equals(c.get("canais", ""))))
                if (g.get("lang").equals(c.get("bandeira", g.get("lang")))) rows.add(g);
            String order = "true".equals(c.get("novos", "")) ? "id_app" : "votados";
            rows.sort(Comparator.comparingDouble(g -> -num(g, order)));
            return pick(rows, "id_app", "web", "administracao=foto", "votados", "qtd", "descricao_g", "link", "video");
        });
        on("/grupos/json_canais_mundo_search.php", false, c -> {
            String busca = c.need("busca").toLowerCase(Locale.ROOT);
            List<Map<String, String>> rows = new ArrayList<>();
            for (Map<String, String> g : listed("true".equals(c.get("isCanal", ""))))
                if ((g.get("web") + " " + g.get("username") + " " + g.get("descricao_g")).toLowerCase(Locale.ROOT).contains(busca)) rows.add(g);
            return pick(rows, "id=id_app", "titulo=web", "img=foto", "qtd", "informacoes=descricao_g", "username");
        });
        on("/v2/getGames", false, c -> pick(table("jogos"), "gameName", "foto", "currentBot", "linkToCopy"));
        Endpoint picture = c -> java.util.Base64.getDecoder().decode(find("imagens", "nome", "placeholder").get("png"));
        on("/image.php", false, picture);
        on("/images/", false, picture);
        on("/slides/", false, picture);
        on("/uploads/images/", false, picture);
    }

    /** Groups or channels still listed. */
    private static List<Map<String, String>> listed(boolean channels) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> g : table("grupos"))
            if (!"1".equals(g.get("removido")) && "1".equals(g.get("isChannel")) == channels) rows.add(g);
        return rows;
    }

    private static int comments(String chatId) {
        return where("comentarios", "msgid", chatId + "-GRUPO").size();
    }
}
