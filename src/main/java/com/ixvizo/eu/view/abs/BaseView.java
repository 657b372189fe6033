package com.ixvizo.eu.view.abs;

/**
 * Base of the views of the contract screens: the presenter is handed to the view, and command
 * failures come back to it as their code.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);

    void showErrorDialog(int code);
}
