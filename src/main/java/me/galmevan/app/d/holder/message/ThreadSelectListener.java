package me.galmevan.app.d.holder.message;

import me.galmevan.app.util.AppRequestManager;

public interface ThreadSelectListener {
    /**
     * Passes the request manager along when a thread is chosen.
     */
    void onThreadSelected(AppRequestManager m);
}
