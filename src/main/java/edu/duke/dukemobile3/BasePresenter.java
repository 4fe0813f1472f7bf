package edu.duke.dukemobile3;

/**
 * Base presenter interface for all MVP presenters
 */
public interface BasePresenter {

    /**
     * Any initialization necessary for the presenter
     */
    void init();

}
