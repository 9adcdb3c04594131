package app.chat;

/**
 * The presenter side of a screen's MVP pair. Each screen's presenter contract extends it with the
 * screen's view type, and BasePresenter implements it for every presenter.
 *
 * <p>The screen bases see their presenter only as a Presenter of some view, so they hand
 * themselves over as a plain object or ChatScreen; the presenter takes it as its V.
 *
 * @param <V> the view contract of the screen this presenter drives
 */
public interface Presenter<V extends ChatScreen> {

    /**
     * The attached screen, or null while none is attached.
     */
    V getScreen();

    /**
     * Attaches the screen, which must be a V; tag names the caller.
     */
    void attach(Object view, String tag);

    /**
     * Same as {@link #attach(Object, String)}.
     */
    void attachView(ChatScreen view, String tag);

    /**
     * Detaches the screen: the presenter stops addressing it and drops its subscriptions.
     */
    void detachView();
}
