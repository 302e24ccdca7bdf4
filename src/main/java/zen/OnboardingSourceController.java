/*
 * Drives one onboarding tile's icon through a single image request that the controller owns; the
 * constructor registers a callback that puts each loaded bitmap into the tile's icon view.
 */
package zen;

import com.yandex.zenkit.feed.OnboardingSourceView;

/**
 * Loads the icon of a source tile on the onboarding screen from its card URL; stop() drops a load in flight.
 */
public class OnboardingSourceController implements ZenListener {
    private final OnboardingSourceView view;
    private final FeedController controller;
    private final ImageRequest request = new ImageRequest(true);

    public OnboardingSourceController(OnboardingSourceView view, FeedController controller) {
        this.view = view;
        this.controller = controller;
        request.addListener(new Ad() {
            @Override
            public void onImageLoaded(ImageRequest r, android.graphics.Bitmap bitmap) {
                TextHelper.setImage(OnboardingSourceView.getIconView(OnboardingSourceController.this.view), bitmap);
            }
        });
    }

    @Override
    public void setUrl(String url) {
        // Every URL goes through the same request object, so the callback registered in the
        // constructor receives the result.
        controller.imageLoader.load(url, request, null);
    }

    @Override
    public void stop() {
        // Stopping cancels the request with the loader and then resets it, leaving it ready for
        // the next setUrl.
        controller.imageLoader.cancel(request);
        request.reset();
    }
}
