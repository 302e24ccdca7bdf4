package org.telegram.zapzap;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SmokeTmpTest {
    void run(Class<? extends Activity> c, Intent i) {
        try {
            Robolectric.buildActivity(c, i).setup();
            ShadowLooper.idleMainLooper();
            System.out.println("OK " + c.getName());
        } catch (Throwable t) {
            System.out.println("FAIL " + c.getName() + " " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void all() {
        org.telegram.tgnet.TLRPC.User u = new org.telegram.tgnet.TLRPC.User(); u.id = 1; u.first_name = "Ana"; u.phone = "5511990000001";
        org.telegram.messenger.UserConfig.setCurrentUser(u);
        run(Ganhos.class, null);
        run(GanhosNew.class, null);
        run(GanhosGrafico.class, new Intent().putExtra("chat_id", "5").putExtra("title", "x"));
        run(ZapAfiliadosLogin.class, null);
        run(ZapAfiliadosCadastroNew.class, null);
        run(ZapMarket.class, null);
        run(ZapMarketNew.class, null);
        run(ZapMoney.class, new Intent().putExtra("chat_id", 5));
        run(org.telegram.zapzap.go.ZapSlides.class, null);
        run(info.androidhive.navigationdrawer.activity.LoginActivity.class, null);
        run(info.androidhive.navigationdrawer.activity.MainActivity.class, null);
        run(com.google.adsensequickstart.MainActivity.class, null);
        run(ZapMoneyTab1.class, null);
    }
}
