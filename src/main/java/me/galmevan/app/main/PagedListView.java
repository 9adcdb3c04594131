/*
 * The paging cues reuse the confirmation callbacks, so an implementer overrides only confirm,
 * cancel and dismiss. Changing those also changes how loading and the list end appear.
 */
package me.galmevan.app.main;

/**
 * A paged list whose load-more row and list end are shown through the confirmation states.
 */
public interface PagedListView extends ConfirmationView {

    /** Shows the load-more row below the list while a later page loads. */
    default void showLoadingMore() {
        confirm();
    }

    /** Hides the load-more row once a later page has loaded. */
    default void hideLoadingMore() {
        cancel();
    }

    /** Marks that no further page exists. */
    default void showListEnd() {
        dismiss();
    }
}
