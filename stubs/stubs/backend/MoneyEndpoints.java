/*
 * Stand-in endpoints of the app's backend for money: earnings per group or channel, the wallet and
 * payout requests, graphs, a channel's ad settings, the market and coins, and the plain sign-in
 * stand-in of the affiliate network, which checks the stored accounts; after a good sign-in the back office
 * page of the affiliate's phone says logged=1 (0 before one and after a bad one).
 * Tables: ganhos, carteiras, saques, graficos, admob, market, market_cliques, afiliados.
 * Amounts are dollars; a wallet's cotacao is dollars per bitcoin and tarifa the payout fee.
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MoneyEndpoints {

    public static void register() {
        on("/v2/getCarteira", false, c -> {
            Map<String, String> w = find("carteiras", "id", c.need("id"));
            if (w == null) return new ArrayList<>();
            double ganhos = owed(w.get("id")), tarifa = num(w, "tarifa"), cotacao = num(w, "cotacao");
            Map<String, String> out = pick(w, "carteira", "saque", "mensagem", "msgGanhos", "recarga", "tarifa", "tipo_tarifa");
            out.put("ganhos", money(ganhos));
            out.put("fat_ganho", money(ganhos + paid(w.get("id"))));
            out.put("old_ganho", money(paid(w.get("id"))));
            out.put("saque", canPayOut(w, ganhos) ? "1" : "0");
            out.put("btc", btc(ganhos / cotacao));
            out.put("btc_sem_tarifa", btc(Math.max(0, ganhos - tarifa) / cotacao));
            out.put("btc_tarifa", btc(tarifa / cotacao));
            return Collections.singletonList(out);
        });
        on("/getCarteira.php", false, c -> {
            Map<String, String> w = find("carteiras", "id", c.need("id"));
            Map<String, String> out = pick(w == null ? Collections.emptyMap() : w, "recarga", "mensagem", "id", "address=carteira");
            out.put("ganhos", money(owed(c.need("id"))));
            out.put("old_ganho", money(paid(c.need("id"))));
            return Collections.singletonList(out);
        });
        Endpoint earnings = c -> pick(where("ganhos", "id", c.need("id")), "id_app", "nome", "ganhos", "ganhos_pagos", "bitcoins", "msg", "isChannel");
        on("/v2/getGanhos", false, earnings);
        on("/getGanhos.php", false, earnings);
        on("/v2/setSaqueOk", false, c -> {
            Map<String, String> w = find("carteiras", "id", c.need("id"));
            double ganhos = w == null ? 0 : owed(w.get("id"));
            if (w == null || "0".equals(w.get("carteira"))) return "Cadastre sua carteira antes de pedir o saque.";
            if (!canPayOut(w, ganhos)) return "Saldo insuficiente para o saque.";
            add("saques", "id", w.get("id"), "valor", money(ganhos), "carteira", w.get("carteira"),
                    "timeStamp", String.valueOf(System.currentTimeMillis()));
            for (Map<String, String> g : where("ganhos", "id", w.get("id"))) g.put("ganhos_pagos", g.get("ganhos"));
            return "s";
        });
        on("/v2/getGrafCanalHits", false, c -> pick(graph(c, "hits"), "dia", "mes", "ano", "total"));
        on("/v2/getGrafCanalInstall", false, c -> pick(graph(c, "install"), "dia", "mes", "ano", "total"));
        on("/bots/monetize/graf.php", false, c -> pick(graph(c, "monetize"), "dia", "mes", "ano", "hits", "total"));
        on("/admob/dados.php", false, c -> Collections.singletonList(pick(ads(c),
                "banner", "click_media", "click_url", "click_share", "admob_name", "admob_i_name", "admob_n_name", "admob_ind_name", "install", "url")));
        on("/admob/dados_c.php", false, c -> {
            String campo = c.need("campo");
            if (!campo.matches("banner|click_url|click_media|click_share")) throw new Refused(400, "campo " + campo);
            ads(c).put(campo, "1".equals(c.need("valor")) ? "1" : "0");
            return "OK";
        });
        on("/admob/dados_salva.php", false, c -> {
            Map<String, String> a = ads(c);
            a.put("admob_i_name", c.get("i", ""));
            a.put("admob_name", c.get("b", ""));
            return "OK";
        });
        on("/admob/dados_salva_new.php", false, c -> {
            String tipo = c.need("tipo");
            if (!tipo.matches("b|i|n|ind")) throw new Refused(400, "tipo " + tipo);
            String prefix = "b".equals(tipo) ? "admob_" : "admob_" + tipo + "_";
            ads(c).put(prefix + "name", c.need("uni_nome"));
            ads(c).put(prefix + "id", c.need("uni_id"));
            return "OK";
        });
        on("/v2/getMarketNew", false, c -> pick(table("market"), "id", "title", "description", "link"));
        on("/v2/setMarket", false, c -> {
            if (find("market", "id", c.need("id")) == null) throw new Refused(404, "no item " + c.need("id"));
            add("market_cliques", "id", c.need("id"), "ip", c.get("ip", ""), "user_id", c.need("user_id"));
            return "OK";
        });
        on("/zapmoedas.php", true, c -> {
            Map<String, String> w = find("carteiras", "id", c.need("ieu"));
            return "<html><body><h2>ZapMoedas</h2><p>" + (w == null ? "0" : w.get("moedas")) + "</p></body></html>";
        });
        on("/afiliados/cadastro/criav2.php", false, MoneyEndpoints::signUp);
        on("/ws/customers/", false, c -> {
            String[] parts = c.path.substring("/ws/customers/".length()).split("/");
            if (parts.length > 1 && "id".equals(parts[1])) {
                Map<String, String> a = affiliate(parts[0]);
                return status(a == null ? "0" : "1", "id", a == null ? "0" : a.get("id"));
            }
            Map<String, String> a = find("afiliados", "cellphone", parts[0]);
            return a == null ? status("0", "message", "not found") : pick(a, "login", "plan_id", "logged");
        });
        on("/login", false, c -> {
            Map<String, String> a = affiliate(c.need("id"));
            boolean ok = a != null && a.get("password").equals(c.need("password"));
            if (a != null) a.put("logged", ok ? "1" : "0");
            return Collections.singletonMap("logged", ok ? "1" : "0");
        });
        on("/sync_af.php", false, c -> {
            Map<String, String> a = find("afiliados", "login", c.need("login"));
            if (a == null) return "0";
            a.put("id_zap", c.need("id"));
            return "OK";
        });
    }

    /** Affiliate sign-up: every field is needed, login and e-mail are unique, the upline must exist. */
    private static Object signUp(Call c) {
        String[] fields = {"name", "email", "cellphone", "birthDate", "login", "password", "financialPassword"};
        for (String f : fields) if (c.get(f, "").trim().isEmpty()) return status("0", "message", "Preencha o campo " + f);
        if (find("afiliados", "login", c.get("login", "").trim()) != null) return status("0", "message", "Login já existe");
        if (find("afiliados", "email", c.get("email", "").trim()) != null) return status("0", "message", "E-mail já cadastrado");
        String upline = c.get("upline", "0");
        if (!"0".equals(upline) && affiliate(upline) == null) return status("0", "message", "Indicação não existe");
        Map<String, String> a = add("afiliados", "id", String.valueOf(table("afiliados").size() + 1), "upline", upline,
                "plan_id", c.get("plan", "1"));
        for (String f : fields) a.put(f, c.get(f, "").trim());
        return status("1", "message", "Cadastro feito: " + a.get("login"));
    }

    private static Map<String, String> status(String status, String key, String value) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        out.put("status", status);
        out.put(key, value);
        return out;
    }

    /** An affiliate by login or id. */
    private static Map<String, String> affiliate(String loginOrId) {
        Map<String, String> a = find("afiliados", "login", loginOrId);
        return a != null ? a : find("afiliados", "id", loginOrId);
    }

    private static double owed(String id) {
        double sum = 0;
        for (Map<String, String> g : where("ganhos", "id", id)) sum += num(g, "ganhos") - num(g, "ganhos_pagos");
        return sum;
    }

    private static double paid(String id) {
        double sum = 0;
        for (Map<String, String> g : where("ganhos", "id", id)) sum += num(g, "ganhos_pagos");
        return sum;
    }

    private static boolean canPayOut(Map<String, String> w, double ganhos) {
        return !"0".equals(w.get("carteira")) && ganhos > num(w, "tarifa");
    }

    private static List<Map<String, String>> graph(Call c, String tipo) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> g : where("graficos", "id", c.need("id"))) if (tipo.equals(g.get("tipo"))) rows.add(g);
        return rows;
    }

    /** A channel's ad settings, made with everything off on first use. */
    private static Map<String, String> ads(Call c) {
        Map<String, String> a = find("admob", "id", c.need("id"));
        return a != null ? a : add("admob", "id", c.need("id"), "banner", "0", "click_media", "0", "click_url", "0",
                "click_share", "0", "admob_name", "", "admob_i_name", "", "admob_n_name", "", "admob_ind_name", "", "install", "0", "url", "");
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String btc(double v) {
        return String.format(Locale.US, "%.8f", v);
    }
}
