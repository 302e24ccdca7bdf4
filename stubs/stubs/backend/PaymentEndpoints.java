/*
 * Stand-in pages of the app's backend that the money screens open in a browser or WebView: the top-up
 * payment page (pay.example; a billing service, so it records the order and answers it unpaid: nothing is
 * ever credited here) and the channel money tutorial (tutorial.example). Table: pagamentos.
 */
package stubs.backend;

import static stubs.backend.BackendServer.*;

import java.util.Map;

public class PaymentEndpoints {

    public static void register() {
        on("/mercadobitcoin/pagseguro", false, c -> {
            Map<String, String> p = add("pagamentos", "user_id", c.need("user_id"), "valor", c.need("valor"), "status", "unpaid");
            return "<html><body><h2>Recarga de R$ " + p.get("valor") + "</h2><p>Pedido " + table("pagamentos").size()
                    + ": aguardando pagamento (não pago).</p></body></html>";
        });
        on("/ajuda/", false, c -> "<html><body><h2>Monetização</h2><p>Escolha os blocos do AdMob do seu canal, "
                + "ligue os anúncios que quer mostrar e compartilhe o link do canal.</p></body></html>");
    }
}
