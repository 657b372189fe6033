/*
 * Declares a view that displays a sensibility value and a presenter that turns seek-bar progress
 * into sensibility and saves it.
 */
package com.ixvizo.eu.contract;

import com.ixvizo.eu.presenter.BasePresenter;
import com.ixvizo.eu.view.abs.BaseView;

public class ParamSensibilityContract {

    public interface View extends BaseView<Presenter>{
        void showSensibility(int sensibility);
    }

    public interface Presenter extends BasePresenter{
        void saveSensibility(int seekValue);

        void progressToSensibility(int progress);
    }
}
