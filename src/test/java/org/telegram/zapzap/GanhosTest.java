/*
 * Robolectric tests of the earnings screen Ganhos, signed in as user 1: it lists earnings, shows
 * the amount owed and pays it out after a confirmation. open waits for the list's adapter, which
 * is set once the backend answers; confirmAndGetAnswer clicks transfer, confirms the question and
 * returns the text of the next SweetAlertDialog. Tests change backend rows, before or after
 * opening, to steer what the screen or the payout sees.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbenix.zapzap.R;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GanhosTest extends MoneyTestBase {

    private Ganhos open() throws Exception {
        final Ganhos a = Robolectric.buildActivity(Ganhos.class).setup().get();
        final ListView list = a.findViewById(R.id.list);
        // The adapter is set only when the backend's answer arrives on the main looper.
        waitFor(() -> list.getAdapter() != null);
        return a;
    }

    private static String confirmAndGetAnswer(View transfer) throws Exception {
        transfer.performClick();
        final Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The answer must be a different dialog from the question, otherwise the question's own
        // text would be returned.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    @Test
    public void listsEarningsAndPaysOut() throws Exception {
        Ganhos a = open();
        ListView list = a.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView builds the second row fresh, without the ListView having
        // been laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Notícias Já", ((TextView) row.findViewById(R.id.nome)).getText().toString());
        assertEquals("A receber: $7.95", ((TextView) a.findViewById(R.id.receber)).getText().toString());

        View transfer = a.findViewById(R.id.tranferir);
        assertEquals(View.VISIBLE, transfer.getVisibility());
        assertTrue(confirmAndGetAnswer(transfer).startsWith("O valor foi enviado"));
        Map<String, String> saque = BackendServer.find("saques", "id", "1");
        // The payout row holds the same 7.95 the screen showed as owed.
        assertEquals("7.95", saque.get("valor"));
    }

    @Test
    public void payoutRefusedWhenNothingIsLeftToPay() throws Exception {
        Ganhos a = open();
        // Backend rows are edited under the server's lock since its threads read them while
        // answering; marking all earnings as paid leaves nothing owed. This happens after open, so
        // only the payout request sees the change.
        synchronized (BackendServer.lock()) {
            for (Map<String, String> g : BackendServer.where("ganhos", "id", "1")) {
                g.put("ganhos_pagos", g.get("ganhos"));
            }
        }
        assertEquals("Saldo insuficiente para o saque.", confirmAndGetAnswer(a.findViewById(R.id.tranferir)));
        // A refused payout writes no "saques" row.
        assertEquals(0, BackendServer.where("saques", "id", "1").size());
    }

    @Test
    public void noPayoutWithoutWalletAddress() throws Exception {
        // Changed before open, since the screen decides on the transfer button while loading.
        BackendServer.find("carteiras", "id", "1").put("carteira", "0");
        Ganhos a = open();
        assertEquals(View.GONE, a.findViewById(R.id.tranferir).getVisibility());
    }
}
