package core.mvp.view.base;

/**
 * Implemented by the activities that own their screen's presenters: a fragment asks its host for
 * the presenter by the id it was built with.
 */
public interface ActivityPresenterProvider {

    Object getPresenter(int id);
}
