package zen;

import com.yandex.zenkit.feed.OnboardingSourceView;

/**
 * Loads the icon of a source tile of the in-feed source picker from its card URL; stop() drops a load in flight.
 */
public class IceboardingSourceController implements ZenListener {
    private final OnboardingSourceView view;
    private final FeedController controller;
    private final ImageRequest request = new ImageRequest(true);

    public IceboardingSourceController(OnboardingSourceView view, FeedController controller) {
        this.view = view;
        this.controller = controller;
        request.addListener(new Ad() {
            @Override
            public void onImageLoaded(ImageRequest r, android.graphics.Bitmap bitmap) {
                TextHelper.setImage(OnboardingSourceView.getIconView(IceboardingSourceController.this.view), bitmap);
            }
        });
    }

    @Override
    public void setUrl(String url) {
        controller.imageLoader.load(url, request, null);
    }

    @Override
    public void stop() {
        controller.imageLoader.cancel(request);
        request.reset();
    }
}
