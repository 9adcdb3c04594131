/*
 * Contact picker presenter that keeps its own view field, seeded from the base class's view at
 * construction and replaced by setView, which getView then returns.
 */
package me.galmevan.app.threads.contacts.picker;

import app.chat.BasePresenter;
import me.galmevan.core.database.team.TeamMemberRepository;

public final class ContactPickerPresenterImpl extends BasePresenter<ContactPickerView> implements ContactPickerPresenter {

    /**
     * Shadows the base's view: getView reads this field, not the base's, so only setView changes
     * what callers get.
     */
    private ContactPickerView view;

    public ContactPickerPresenterImpl(TeamMemberRepository teamMemberRepository) {
        view = super.getView();
    }

    @Override
    public ContactPickerView getView() {
        return view;
    }

    @Override
    public void setView(ContactPickerView view) {
        this.view = view;
    }

    @Override
    public void pickContact(final String name, final String number) {

    }
}
