/*
 * Models one feed entry as fromJson parses it. Server fields are spread over nested holders (card,
 * content, data, payload) that different card views read, plus per-item flags the controller sets
 * as the reader acts on the card. The same object serves as a ZenTeaser: its getters read the
 * parsed content and colours, and its click and show callbacks go back to the controller that
 * adopted it. controller must be set after fromJson and before those callbacks run.
 */
package zen;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.yandex.zenkit.ZenTeaser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * One item of the feed (a card) as the server sends it; a teaser is an item too. The sub-objects
 * hold what each kind of card reads.
 */
public class FeedItem implements ZenTeaser {
    /**
     * Null until onLoaded() or the teaser load adopts the item, and the teaser callbacks need it
     * set.
     */
    FeedController controller;
    public Card card = new Card();
    public Content content = new Content();
    public Data data = new Data();
    /**
     * dimmed and liked are set from the browser's feedback broadcast.
     */
    public boolean dimmed;
    public boolean liked;
    public Payload payload = new Payload();
    /**
     * Set when the item is opened.
     */
    public boolean read;
    public boolean sent;
    public boolean shown;
    public boolean skipShowStats;
    /**
     * Becomes BLOCKED on feedback code 17.
     */
    public CardState state = CardState.NORMAL;
    public boolean statsSent;
    public int viewId;
    /**
     * Set by reportShown() and reportImpression(); it guards the one-time show stat.
     */
    public boolean viewed;
    /**
     * No banner is offered for any placement.
     */
    public BannerAd getBannerAd(String placementId) {
        return null;
    }

    /**
     * Reads one item: {"type", "id", "title", "text", "domain", "date", "link", "image", "logo",
     * "stat_show", "pixel_show", "stat_click", "feedback_more", "feedback_less", "colors":
     * {"background", "text", "accent"}}; links are resolved against the URL it came from.
     */
    public static FeedItem fromJson(JSONObject json, String base) {
        FeedItem item = new FeedItem();
        // A missing type defaults to "card", which FeedAdapter shows as a content card.
        String type = json.optString("type", "card");
        item.card.type = type;
        item.data.type = type;
        // A missing id stays null, and so does getUniqueID().
        item.content.id = json.optString("id", null);
        // The text fields default to "", so their getters never return null for a parsed item.
        item.content.title = json.optString("title", "");
        // The title is copied into card, content and data, for whichever holder a view reads.
        item.card.title = item.content.title;
        item.data.title = item.content.title;
        item.content.text = json.optString("text", "");
        item.content.domain = json.optString("domain", "");
        item.content.date = json.optString("date", "");
        // The link is resolved against the page or teaser URL. content.url shares it, and a null
        // link makes open() do nothing.
        item.data.link = FeedController.resolve(base, json.optString("link", null));
        item.content.url = item.data.link;
        // Only the URL is stored; content.image stays null unless the teaser load fetches the
        // picture.
        item.content.imageUrl = FeedController.resolve(base, json.optString("image", null));
        item.content.logo.url = FeedController.resolve(base, json.optString("logo", null));
        item.content.showStat.link = FeedController.resolve(base, json.optString("stat_show", null));
        item.content.showPixel.link = FeedController.resolve(base, json.optString("pixel_show", null));
        item.content.links.clickUrl = FeedController.resolve(base, json.optString("stat_click", null));
        item.content.feedbackMore.text = json.optString("feedback_more", "");
        item.content.feedbackLess.text = json.optString("feedback_less", "");
        JSONObject colors = json.optJSONObject("colors");
        // A missing "colors" object gives NONE, so hasColors() is false. Missing keys default to a
        // white background with black text and accent, and the fourth argument repeats the text
        // colour. Example: {"background":"#202020"} gives background 0xFF202020 with black text. A
        // malformed colour makes Color.parseColor throw, failing the whole page or teaser set.
        item.content.colors = colors == null ? CardColors.NONE : new CardColors(Color.parseColor(colors.optString("background", "#FFFFFF")),
                Color.parseColor(colors.optString("text", "#000000")), Color.parseColor(colors.optString("accent", "#000000")),
                Color.parseColor(colors.optString("text", "#000000")));
        return item;
    }

    // ZenTeaser: a teaser is shown through these.
    @Override
    public int getButtonColor() {
        // The button is drawn in the accent colour with background-coloured text, so its text
        // matches the card behind it.
        return content.colors.accentColor;
    }

    @Override
    public int getButtonTextColor() {
        return content.colors.backgroundColor;
    }

    @Override
    public int getCardColor() {
        return content.colors.backgroundColor;
    }

    @Override
    public String getDate() {
        return content.date;
    }

    @Override
    public String getDomain() {
        return content.domain;
    }

    @Override
    public Bitmap getImage() {
        // Set only for teasers, on the load thread; hasImage() follows this bitmap, not imageUrl.
        return content.image;
    }

    @Override
    public Bitmap getLogo() {
        // No logo bitmap is offered, and hasLogo() agrees.
        return null;
    }

    @Override
    public String getText() {
        return content.text;
    }

    @Override
    public int getTextColor() {
        return content.colors.textColor;
    }

    @Override
    public String getTitle() {
        return content.title;
    }

    @Override
    public String getUniqueID() {
        return content.id;
    }

    @Override
    public boolean hasColors() {
        // An identity comparison: a CardColors built from JSON always counts as colours, even when
        // the values are the defaults.
        return content.colors != CardColors.NONE;
    }

    @Override
    public boolean hasImage() {
        return content.image != null;
    }

    @Override
    public boolean hasLogo() {
        return false;
    }

    @Override
    public void onTeaserClicked() {
        // Opens through the controller: as a card or in an outside app, as the config decides.
        controller.openTeaser(this);
    }

    @Override
    public void onTeaserShown() {
        // The show stat goes out only on the first call.
        controller.reportImpression(this);
    }
    /**
     * fromJson fills only type and title; the other holders start empty.
     */
    public static class Card {
        public CardBlockTexts blockTexts = new CardBlockTexts();
        public CardEvents events = new CardEvents();
        public CardInfo info = new CardInfo();
        public CardLessTexts lessTexts = new CardLessTexts();
        public CardServerTexts serverTexts = new CardServerTexts();
        public CardStats stats = new CardStats();
        public String title;
        public String type;
        public CardVideo video = new CardVideo();
    }
    public static class CardBlockTexts {
        public String buttonText;
        public String text;
    }
    public static class CardEvents {
        public String endEvent;
        public String pauseEvent;
        public String playEvent;
    }
    public static class CardInfo {
        public String label;
    }
    public static class CardLessTexts {
        public String buttonText;
        public String text;
    }
    public static class CardServerTexts {
        public String text;
    }
    public static class CardStats {
        public String endStat;
        public String pauseStat;
        public String playStat;
    }
    public static class CardVideo {
        public String id;
    }
    /**
     * fromJson fills the text, link, image, logo, stat and feedback fields; the video, meta and
     * domain-logo holders start empty.
     */
    public static class Content {
        public CardColors colors = CardColors.NONE;
        public String date;
        public String domain;
        public ContentDomainLogo domainLogo = new ContentDomainLogo();
        public String eventBulk;
        public ContentFeedbackLess feedbackLess = new ContentFeedbackLess();
        public ContentFeedbackMore feedbackMore = new ContentFeedbackMore();
        public String id;
        public Bitmap image;
        public String imageUrl;
        public ContentLinks links = new ContentLinks();
        public ContentLogo logo = new ContentLogo();
        public ContentMeta meta = new ContentMeta();
        public ContentShowPixel showPixel = new ContentShowPixel();
        public ContentShowStat showStat = new ContentShowStat();
        public ContentStatEvents statEvents = new ContentStatEvents();
        public ContentStatLinks statLinks = new ContentStatLinks();
        public String text;
        public String title;
        public String url;
        public ContentVideo video = new ContentVideo();
        public ContentVideoInfo videoInfo = new ContentVideoInfo();
        public ContentZenLogo zenLogo = new ContentZenLogo();
    }
    public static class ContentDomainLogo {
        public String url;
        public String whiteUrl;
    }
    public static class ContentFeedbackLess {
        public String text;
    }
    public static class ContentFeedbackMore {
        public String text;
    }
    public static class ContentLinks {
        public String clickUrl;
    }
    public static class ContentLogo {
        public String url;
    }
    public static class ContentMeta {
        public String url;
    }
    public static class ContentShowPixel {
        public String link;
    }
    public static class ContentShowStat {
        public String link;
    }
    public static class ContentStatEvents {
        public String end;
        public String pause;
        public String play;
    }
    public static class ContentStatLinks {
        public String end;
        public String pause;
        public String play;
    }
    public static class ContentVideo {
        public String id;
        public String player;
        public String provider;
        public String userAgent;
    }
    public static class ContentVideoInfo {
        public boolean autoplayServer;
        public String source;
        public String sourceId;
        public String videoId;
        public String videoUrl;
    }
    public static class ContentZenLogo {
        public String url;
        public String whiteUrl;
    }
    /**
     * type picks the card view, and a null link stops the item from opening.
     */
    public static class Data {
        public String link;
        public String title;
        public String type;
    }
    /**
     * Not filled by fromJson: its colours start as NONE, and sources starts null.
     */
    public static class Payload {
        public ButtonData button;
        public CardColors colors = CardColors.NONE;
        public String description;
        public String domain;
        public String imageUrl;
        public java.util.HashMap<String,String> images = new java.util.HashMap<>();
        public String licenseLinkText;
        public String licenseText;
        public PayloadOwner owner = new PayloadOwner();
        public List<IceboardSource> sources;
        public String title;
    }
    public static class PayloadOwner {
        public String id;
    }
}
