package com.ixvizo.eu.callback;

/**
 * Called when the bottom button of the loading dialog of a running command is pressed.
 */
public interface CancelOnclickCallback {
    void onClick();
}
