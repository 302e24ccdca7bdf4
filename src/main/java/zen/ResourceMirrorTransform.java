/*
 * A MirroringTransform built from the given Resources, adding nothing of its own.
 */
package zen;

import android.content.res.Resources;

/**
 * The mirroring a similar-article card's style asks for.
 */
public class ResourceMirrorTransform extends MirroringTransform {
    public ResourceMirrorTransform(Resources resources) {
        super(resources);
    }
}
