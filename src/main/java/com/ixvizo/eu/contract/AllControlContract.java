/*
 * Declares the contract for a control screen: the presenter takes on/off, motor on/off, bright,
 * cct, seek-bar position and angel input and reports the current values, while the view shows a
 * name and values, sets seek-bar progress and toggles seek-bar visibility and the on/off button.
 */
package com.ixvizo.eu.contract;

import com.ixvizo.eu.presenter.BasePresenter;
import com.ixvizo.eu.view.abs.BaseView;

public class AllControlContract {

    /**
     * The view is tied to this contract's own Presenter through the BaseView type argument.
     */
    public interface View extends BaseView<Presenter> {

        void showLightName(String name);

        void showSeekBar(boolean isShow);

        void showSeekBarPositionAndAngel(int positionValue, int angelValue);

        void showBightValue(int brightVale);

        void setBrightSeekBar(final int bright);

        void showCctValue(int cctVale);

        void setCctSeekBar(final int cct);

        void showCctSeekBar(boolean isShow);

        void showBrightSeekBar(boolean isShow);

        void setOnOffBtnState(boolean toOn);
    }

    public interface Presenter extends BasePresenter {

        void ActionSeekbarPosition(int progress);

        void ActionSeekbarAngel(int progress);

        void switchControl(boolean isOn);

        void switchControlMotor(boolean isOn);

        void brightControl(int bright);

        void cctControl(int cct);

        int getAngel();

        int getPosition();

        int getBright();

        int getDefaultCct();

        int getSwitch_state();
    }
}
