/*
 * Abstract base for feed animations; subclasses implement hide, pause and resume for the feed to
 * call.
 */
package zen;

/**
 * An animation running over the feed (a card opening): hidden, paused and resumed with it.
 */
public abstract class CardAnimation implements CardAnimationHost {
    public abstract void hide();

    public abstract void pause();

    public abstract void resume();
}
