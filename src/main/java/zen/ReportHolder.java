/*
 * Holds the FeedController that a card reports to, fixed once the holder is constructed.
 */
package zen;

/**
 * Where a card sends its stats: the feed controller that tracks them.
 */
public class ReportHolder {
    public final FeedController feedController;

    public ReportHolder(FeedController feedController) {
        this.feedController = feedController;
    }
}
