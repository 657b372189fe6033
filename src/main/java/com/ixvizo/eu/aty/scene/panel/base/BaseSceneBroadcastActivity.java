package com.ixvizo.eu.aty.scene.panel.base;

import com.ixvizo.eu.aty.BaseBroadcastProgressActivity;

/**
 * A step of the panel-button scene flow that shows the progress details the SDK broadcasts while a
 * command runs: the same contract as BaseBroadcastProgressActivity (the subclass sets its layout,
 * calls super.initView() and receives each "progress_detail" in broadCastReceiveProgress).
 */
public abstract class BaseSceneBroadcastActivity extends BaseBroadcastProgressActivity {
}
