/*
 * Extends Presenter over a SignupView with loading and error reporting, a settable team id and a
 * checkable, clearable item list.
 */
package me.galmevan.app.main;

import java.util.List;

public interface TeamView extends app.chat.Presenter<SignupView> {

    void showError(String title);

    void showProgress();

    void hideProgress();

    void showResult(app.message.processor.ChatSocketManager.CloseReason closeReason);

    void showTeamAction(String name, int event_board);

    String getInviteCode();

    /**
     * The wildcard parameter accepts a list of any element type.
     */
    boolean containsAll(List<? extends Object> mutableList);

    List<Object> getItems();

    void clearItems();

    boolean isEditable();

    TeamDependencies getPresenter();

    String getTeamId();

    void setTeamId(String data);

    void showLoading();

    void hideLoading();
}
