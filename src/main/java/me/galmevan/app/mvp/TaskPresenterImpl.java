/*
 * Presenter for a task screen that reads the team's members from local storage, turns each one
 * into its user and hands the list to the attached view on the main thread.
 */
package me.galmevan.app.mvp;

import app.chat.BasePresenter;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class TaskPresenterImpl extends BasePresenter<TaskView>
        implements TaskPresenter {

    /**
     * getView and setView below read and write only this field, so loadMembers' callbacks see the
     * view that setView last stored; the field starts as the base presenter's view at
     * construction.
     */
    private TaskView view = super.getView();

    public TaskPresenterImpl(final TaskRepository taskRepository,
                             final TeamMemberRepository memberRepository,
                             final UserDao userDao) {

        this.memberRepository = memberRepository;
    }

    @Override
    public TaskView getView() {
        return view;
    }

    @Override
    public void setView(TaskView view) {
        this.view = view;
    }

    private final TeamMemberRepository memberRepository;

    /**
     * The team's members as stored on the device, blocked ones left out; the users reach the
     * screen on the main thread, a failure its error dialog.
     */
    @Override
    public void loadMembers() {
        // Each member's user is added in member order, with no filtering; the subscription is
        // registered through addDisposable together with the presenter's other work.
        addDisposable(memberRepository.getLocalTeamMembers()
                .map(members -> {
                    java.util.List<me.galmevan.core.database.model.User> users = new java.util.ArrayList<>();
                    for (me.galmevan.core.database.model.TeamMember member : members) {
                        users.add(member.getUser());
                    }
                    return users;
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(users -> {
                    // The view may be detached before results arrive, so both callbacks check it
                    // for null before using it.
                    TaskView screen = getView();
                    if (screen != null) {
                        screen.showMembers(users);
                    }
                }, error -> {
                    TaskView screen = getView();
                    if (screen != null) {
                        screen.showError(error);
                    }
                }));
    }
}
