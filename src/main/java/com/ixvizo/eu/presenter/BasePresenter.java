package com.ixvizo.eu.presenter;

/**
 * Base of the presenters of the contract screens: getData loads what the view shows.
 */
public interface BasePresenter {
    void getData();
}
