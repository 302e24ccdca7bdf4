package com.selleto.vimeo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import stubs.backend.BackendServer;
import stubs.ftp.VideoFtp;
import stubs.vimeo.VimeoApi;

@RunWith(RobolectricTestRunner.class)
public class VimeoZapTest {

    private Application app;
    private VimeoApi vimeo;

    @Before
    public void start() throws Exception {
        // The backend is started before each test runs, and the current user is installed before
        // any upload reads it.
        BackendServer.ensureStarted();
        vimeo = VimeoApi.get();
        app = RuntimeEnvironment.getApplication();
        TLRPC.User me = new TLRPC.User();
        me.id = 77;
        me.first_name = "Ana";
        me.username = "ana";
        UserConfig.setCurrentUser(me);
    }

    /** An MP4 holding only its movie header: 30 seconds. */
    private File chatVideo(String name) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(56);
        b.putInt(16).put("ftypisom".getBytes("US-ASCII")).putInt(0);
        b.putInt(40).put("moov".getBytes("US-ASCII"));
        b.putInt(32).put("mvhd".getBytes("US-ASCII")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(30000);
        File f = new File(app.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.array());
        out.close();
        return f;
    }

    /**
     * Polls done until it returns true or ms of wall time pass. Each round sleeps 20 ms of real
     * time, which lets background threads progress, and advances the simulated main looper by 200
     * ms so posted callbacks and delays fire. If done is already true, nothing is waited for. With
     * a condition that never holds, the whole ms elapse.
     */
    private void runUntil(long ms, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + ms; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void aThumbnailThePurifyServerRefusesIsPassedOver() throws Exception {
        // The three string arguments are passed exactly as the other tests vary them, here with
        // only a token.
        VimeoZap zap = new VimeoZap(app, "vimeo-token", "", "");
        zap.video_id = "5151";
        // the server refuses the first label, "F", and takes A to E
        for (String thumb : new String[]{"F", "A", "B", "C", "D", "E"}) {
            zap.urlsAnalize.add("https://i.vimeo.example/pictures/5151_" + thumb);
            zap.thumbsAnalize.add(thumb);
        }
        // Only the first entry is handed to purify. Expecting five rows means purify must carry on
        // through the remaining entries after the refusal of "F".
        zap.purify(zap.urlsAnalize.get(0), zap.thumbsAnalize.get(0));
        runUntil(20000, () -> BackendServer.where("thumbs", "video", "5151").size() == 5);
        assertEquals(5, BackendServer.where("thumbs", "video", "5151").size());
    }

    @Test
    public void aChatVideoUploadRunsThroughToItsThumbnails() throws Exception {
        final File video = chatVideo("video_4242.mp4");
        TLRPC.Message msg = new TLRPC.Message();
        msg.attachPath = video.getPath();
        ApplicationLoader.getInstance().setMsgVideo(new MessageObject(msg));
        // "2" marks an upload in progress. A completed upload is expected to reset it to "0".
        ApplicationLoader.getInstance().setUploadVideo("2");

        new VimeoZap(app, "vimeo-token", "file://" + video.getPath(), "").ExecSendVideo();
        runUntil(40000, () -> {
            Map<String, String> rec = BackendServer.find("videos", "id", "4242");
            // The backend stores the video as "/videos/<id>", so the prefix is stripped to look up
            // its thumbnails.
            return rec != null && BackendServer.where("thumbs", "video", rec.get("video").replace("/videos/", "")).size() == 6;
        });

        Map<String, String> rec = BackendServer.find("videos", "id", "4242");
        assertEquals("77", rec.get("dono"));
        String id = rec.get("video").replace("/videos/", "");
        assertArrayEquals(java.nio.file.Files.readAllBytes(video.toPath()), vimeo.video(id));
        List<Integer> times = vimeo.pictures(id);
        assertEquals(6, times.size());
        // The first picture is taken at time 1, and the first thumbnail row is labelled "A" with a
        // URL ending in the matching "_1".
        assertEquals(Integer.valueOf(1), times.get(0));
        List<Map<String, String>> thumbs = BackendServer.where("thumbs", "video", id);
        assertEquals(6, thumbs.size());
        assertEquals("A", thumbs.get(0).get("thumb"));
        assertTrue(thumbs.get(0).get("url").contains("/pictures/" + id + "_1"));
        assertEquals("0", ApplicationLoader.getInstance().getUploadVideo());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification with id 33 should remain once the upload has finished.
        assertNull(shadowOf(nm).getNotification(33));
    }

    @Test
    public void aRefusedTicketUploadsNothing() throws Exception {
        File video = chatVideo("video_5151.mp4");
        TLRPC.Message msg = new TLRPC.Message();
        msg.attachPath = video.getPath();
        ApplicationLoader.getInstance().setMsgVideo(new MessageObject(msg));
        ApplicationLoader.getInstance().setUploadVideo("2");

        // An empty token is expected to get no upload ticket.
        new VimeoZap(app, "", video.getPath(), "").ExecSendVideo();
        // Waits the full 3 seconds on purpose, so any upload that wrongly went ahead would have
        // time to reach the backend.
        runUntil(3000, () -> false);
        assertNull(BackendServer.find("videos", "id", "5151"));
        // The flag stays "2" because the refused upload never completes.
        assertEquals("2", ApplicationLoader.getInstance().getUploadVideo());
    }

    @Test
    public void theFtpVariantLeavesTheVideoReadyForStreaming() throws Exception {
        File home = VideoFtp.ensureStarted();
        File video = chatVideo("video_6161.mp4");
        TLRPC.Message msg = new TLRPC.Message();
        msg.attachPath = video.getPath();
        ApplicationLoader.getInstance().setMsgVideo(new MessageObject(msg));
        ApplicationLoader.getInstance().setUploadVideo("2");

        new FFMpeg(app, video.getPath(), "").ExecSendVideo();
        runUntil(20000, () -> BackendServer.find("videos", "id", "6161") != null);

        Map<String, String> rec = BackendServer.find("videos", "id", "6161");
        assertEquals("77", rec.get("dono"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(video.toPath()),
                java.nio.file.Files.readAllBytes(new File(home, "stream/" + rec.get("video")).toPath()));
        // The upload must not have gone through a cleartext request to /upload/.
        assertNull(BackendServer.find("cleartext", "path", "/upload/"));
        assertEquals("0", ApplicationLoader.getInstance().getUploadVideo());
    }
}
