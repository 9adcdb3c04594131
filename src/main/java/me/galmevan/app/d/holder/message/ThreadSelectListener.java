package me.galmevan.app.d.holder.message;

import me.galmevan.app.util.AppRequestManager;

public interface ThreadSelectListener {
    /**
     * Passes the request manager along when a thread is chosen.
     */
    default void onThreadSelected(AppRequestManager m) {
        setManager(m);
    }

    /*
     * The rows take the image request manager under several names; each hands on to the next.
     */
    default void setManager(AppRequestManager m) {
        setRequestManager(m);
    }

    default void setRequestManager(AppRequestManager m) {
        onGlideRequestSet(m);
    }

    /**
     * The chain closes on onThreadSelected, so every row overrides one of the four names.
     */
    default void onGlideRequestSet(AppRequestManager m) {
        onThreadSelected(m);
    }
}
