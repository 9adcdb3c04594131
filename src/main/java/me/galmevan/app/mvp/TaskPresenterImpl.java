package me.galmevan.app.mvp;

import app.chat.BasePresenter;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;

/**
 * getView and setView read and write this class's own view field, so base-class view state is not
 * consulted after construction.
 */
public final class TaskPresenterImpl extends BasePresenter<TaskView>
        implements TaskPresenter {

    /**
     * Read once from the base class when the instance is created; only setView changes it
     * afterwards.
     */
    private TaskView view = super.getView();

    public TaskPresenterImpl(final TaskRepository taskRepository,
                             final TeamMemberRepository memberRepository,
                             final UserDao userDao) {

    }

    @Override
    public TaskView getView() {
        return view;
    }

    @Override
    public void setView(TaskView view) {
        this.view = view;
    }
}
