package edu.duke.dukemobile3;

/**
 * Base view interface for all MVP views
 * @param <T> Presenter type
 */
public interface BaseView<T> {

    /**
     * Connects a view to its presenter, which has type T.
     */
    void setPresenter(T presenter);

}
