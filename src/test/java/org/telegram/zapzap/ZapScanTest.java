/*
 * Robolectric tests for the QR scanner reached from LaunchActivity's scan menu. abre opens that
 * row and presses R.id.ok_zqr, which puts ZapScan2 second on the fragment stack. escaneia then
 * drives its camera: it reads the scanner's mCamera field, sets a 320x240 preview and fires the
 * surface callbacks. It then feeds the preview callback one NV21 frame holding a QR code of the
 * given text. "G,ZG1001" must open DescZapGrupos with chat_id 1001, "G,NAOEXISTE" must give the
 * Z_NoGrupo toast, and a URL must give Z_NoCodigo.
 */
package org.telegram.zapzap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.telegram.messenger.R;
import org.telegram.ui.LaunchActivity;
import org.telegram.zapzap.zapgrupos.DescZapGrupos;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ZapScanTest {

    /**
     * Preview size; escaneia sizes and indexes the frame from these.
     */
    private static final int W = 320, H = 240;
    /**
     * Kept so a test can pause and resume the activity.
     */
    private ActivityController<LaunchActivity> controller;
    private LaunchActivity launch;

    @Before
    public void setUp() {
        MapasTeste.inicia();
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        launch = controller.get();
    }

    /** Opens the scanner from the menu and shows the camera a QR code of the text (a grey NV21 frame). */
    private void escaneia(String texto) throws Exception {
        // Opens the scanner only when it is not already on the stack, so a test may call abre
        // itself beforehand.
        if (launch.getFragmentsStack().size() < 2) {
            abre();
        }
        ZapScan2 scan = (ZapScan2) launch.getFragmentsStack().get(1);
        SurfaceView preview = (SurfaceView) ((FrameLayout) scan.getFragmentView().findViewById(R.id.cameraPreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The camera is read from the scanner's private field mCamera, so renaming that field
        // breaks the test.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(W, H);
        camera.setParameters(parameters);
        // Surface callbacks are invoked by hand so the scanner can attach its preview, then
        // surfaceChanged reports the 320x240 size.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, W, H);

        BitMatrix qr = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 holds a full-size luminance plane followed by an interleaved chroma plane of half
        // that size: 320*240*3/2 = 115200 bytes, of which the first 76800 are luminance.
        byte[] frame = new byte[W * H * 3 / 2];
        // Every byte starts at 235, a light background; set QR modules become 16, dark.
        Arrays.fill(frame, (byte) 235);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (qr.get(x, y)) {
                    // Each set module darkens the byte at row y+20, column x+60, so the 200x200
                    // code lies in rows 20..219 and columns 60..259. For example, module (0,0)
                    // lands at index 20*320+60 = 6460.
                    frame[(y + 20) * W + x + 60] = 16;
                }
            }
        }
        // Hands the frame to the preview callback the scanner registered on the camera.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private void abre() {
        launch.openMenuRow(LaunchActivity.MENU_SCAN);
        launch.getFragmentsStack().get(0).getFragmentView().findViewById(R.id.ok_zqr).performClick();
    }

    @Test
    public void scannerBackFromAPauseScansWithTheCameraAgain() throws Exception {
        abre();
        // Pausing and resuming before the scan checks that the scanner gets the camera back and
        // still decodes.
        controller.pause().resume();
        escaneia("G,ZG1001");
        // peekNextStartedActivity leaves the intent queued so getNextStartedActivity can read it
        // next.
        MapasTeste.ate(() -> shadowOf(launch).peekNextStartedActivity() != null);
        assertEquals(1001, shadowOf(launch).getNextStartedActivity().getIntExtra("chat_id", 0));
    }

    @Test
    public void scannedGroupCodeOpensTheGroup() throws Exception {
        escaneia("G,ZG1001");
        MapasTeste.ate(() -> shadowOf(launch).peekNextStartedActivity() != null);
        Intent detalhe = shadowOf(launch).getNextStartedActivity();
        assertEquals(DescZapGrupos.class.getName(), detalhe.getComponent().getClassName());
        assertEquals(1001, detalhe.getIntExtra("chat_id", 0));
        // No 'cleartext' row: the code lookup was not sent with Basic auth over plain HTTP.
        assertNull(BackendServer.find("cleartext", "path", "/zapgrupos_code.php"));
    }

    @Test
    public void unknownGroupCodeIsToldAndOthersCodesAreNotOurs() throws Exception {
        escaneia("G,NAOEXISTE");
        MapasTeste.ate(() -> launch.getString(R.string.Z_NoGrupo).equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code must not start any activity.
        assertNull(shadowOf(launch).getNextStartedActivity());

        // Both fragments are finished so escaneia finds fewer than two on the stack and opens the
        // scanner afresh.
        launch.getFragmentsStack().get(1).finishFragment();
        launch.getFragmentsStack().get(0).finishFragment();
        escaneia("https://example.org");
        // The toast is read right after escaneia, with no wait.
        assertEquals(launch.getString(R.string.Z_NoCodigo), ShadowToast.getTextOfLatestToast());
    }
}
