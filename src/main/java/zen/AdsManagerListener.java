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

/** Zen kit: AdsManagerListener. */
public class AdsManagerListener {
}
