package zen;

import android.animation.*;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.util.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import java.util.HashMap;
import java.util.List;
import java.util.Iterator;
import com.yandex.zenkit.*;
import com.yandex.zenkit.config.*;
import com.yandex.zenkit.feed.*;
import com.yandex.zenkit.feed.views.*;
import com.yandex.zenkit.feed.anim.*;
import com.yandex.zenkit.feed.feedlistview.*;
import com.yandex.zenkit.feed.feedlistview.onecolumn.*;
import com.yandex.zenkit.feed.adaptivetextview.*;
import com.yandex.zenkit.webBrowser.*;
import com.yandex.common.ads.*;
import com.yandex.common.ads.admob.*;
import com.yandex.common.ads.direct.*;
import com.yandex.common.ads.facebook.*;
import com.yandex.common.metrica.*;
import com.yandex.mobile.ads.*;
import com.yandex.mobile.ads.nativeads.*;

/** Zen kit: PlayerController. */
public class PlayerController {
    public LogoLoader logoLoader = new LogoLoader();
    public int pendingSeekPosition;
    public PhotoLoader photoLoader = new PhotoLoader();
    public PlayerState state;
    public void attach(VideoActivity a0) {}
    public void detach(VideoActivity a0) {}
    public void execute(Ad a0) {}
    public static PlayerController getInstance(Context a0) { return null; }
    public Ad getPlayer(VideoActivity a0) { return null; }
    public void loadVideo(String a0, String a1, String a2) {}
    public void pause() {}
    public void play() {}
    public void register(VideoActivity a0) {}
    public void release() {}
    public void reset() {}
    public void seekTo(int a0) {}
    public void setVolume(int a0) {}
    public void unregister(VideoActivity a0) {}
    public static class LogoLoader {
        public void load(String a0, ImageRequest a1, Object a2) {}
    }
    public static class PhotoLoader {
        public void load(String a0, ImageRequest a1, Object a2) {}
    }
}
