/*
 * Downloads ad assets over HTTP into the SDK cache folder from Bootstrap and records the results
 * on the ad objects. Native assets are named by the URL's hash and written to a ".part" file
 * first, then renamed, so a half-written download is not taken as stored. Popup pages go under a
 * random cache key and videos under their video id, while playable pages are fetched as text and
 * kept in memory.
 */
package ly.persona.sdk;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import ly.persona.sdk.util.Bootstrap;

/**
 * Stores ad assets (images, videos, pages) in the app's cache folder so that ads show without
 * waiting for the network.
 */
final class NativeCacheManager {

    private static File dir() {
        return Bootstrap.cacheDir();
    }

    static File videoFile(String videoId) {
        return Bootstrap.videoFile(videoId);
    }

    static String generateCacheKey() {
        return UUID.randomUUID().toString();
    }

    /** Downloads url into file; true when the whole body arrived. */
    static boolean download(String url, File file) {
        if (url == null) {
            return false;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            // Any status other than 200 fails before anything is written.
            if (c.getResponseCode() != 200) {
                return false;
            }
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // Copies in 8 KB blocks until the stream ends.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            Logger2.error("download " + url, e);
            // A failed or broken transfer deletes the partial file, so the next try starts fresh.
            file.delete();
            return false;
        }
    }

    private static String store(String url, int attempts) {
        if (url == null) {
            return null;
        }
        // The same URL always gives the same file name, so a non-empty stored file is reused
        // without downloading; two entries sharing an icon URL download it once.
        File file = new File(dir(), Integer.toHexString(url.hashCode()));
        File tmp = new File(dir(), file.getName() + ".part");
        // Each round first checks for a stored file, then tries download and rename; after
        // attempts failed rounds it gives null, and attempts 0 gives null at once.
        for (int i = 0; i < attempts; i++) {
            if (file.length() > 0 || (download(url, tmp) && tmp.renameTo(file))) {
                return Uri.fromFile(file).toString();
            }
        }
        return null;
    }

    /** Stores the entry's icon, image, video and privacy image; preCached when the icon is there. */
    static void cache(NativeAdData.NativeEntry entry, int attempts) {
        entry.iconFilePath = store(entry.getIconUrl(), attempts);
        entry.imageFilePath = store(entry.getImageUrl(), attempts);
        entry.videoFilePath = store(entry.getVideoUrl(), attempts);
        entry.privacyPolicyFilePath = store(entry.getPrivacyPolicyImageUrl(), attempts);
        // An entry without an icon URL counts as pre-cached; the image, video and privacy files do
        // not affect the flag.
        entry.preCached = entry.getIconUrl() == null || entry.iconFilePath != null;
    }

    /** Stores the offer's page under the key and points the offer at the stored copy. */
    static boolean cache(String cacheKey, PopupOffer offer) {
        // The page is saved directly, without a .part file; on success the offer's url becomes the
        // file URI, so later loads read the local copy.
        File file = new File(dir(), "popup_" + cacheKey);
        if (PopupOffer.isValid(offer) && download(offer.campaign.getUrl(), file)) {
            offer.campaign.url = Uri.fromFile(file).toString();
            return true;
        }
        return false;
    }

    static boolean downloadVideo(Campaign.CampaignEntry entry) {
        // videoFilePath gets a plain path here, unlike the file URI strings that store returns for
        // native assets.
        File file = videoFile(entry.getVideoId());
        File tmp = new File(file.getPath() + ".part");
        if (download(entry.getVideoUrl(), tmp) && tmp.renameTo(file)) {
            entry.videoFilePath = file.getPath();
            return true;
        }
        return false;
    }

    static boolean downloadPlayable(Campaign.CampaignEntry entry) {
        // Nothing goes to disk; a null text leaves playableHtml null and reports failure.
        String html = ApiClient.getText(entry.getPlayableUrl());
        entry.playableHtml = html;
        return html != null;
    }
}
