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

/** Zen kit: MetricaApi. */
public interface MetricaApi {
    default void addListener(Ad a0) {}
    default void awaitUuid() {}
    default String getDeviceId(Context a0) { return null; }
    default int getErrorCode() { return 0; }
    default String getUuid(Context a0) { return null; }
    default void init(Context a0) {}
    default void logMessage(String a0) {}
    default void onPause(Context a0) {}
    default void onResume(Context a0) {}
    default void refreshUuid(Context a0) {}
    default void removeListener(Ad a0) {}
    default void reportError(String a0, Throwable a1) {}
    default void reportEvent(String a0) {}
    default void reportEvent(String a0, String a1) {}
    default void reportEventWithValue(String a0, String a1, Object a2) {}
    default void reportException(String a0) {}
}
