/*
 * Shows the installed app's versionName formatted into the vs string. The terms button opens
 * AuthorizeActivity with the FROM_ABOUT flag set in its bundle.
 */
package com.ixvizo.eu.aty;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvizo.eu.R;
import com.ixvizo.eu.aty.base.BaseEuActivity;

/**
 * 关于: the app version and the terms, which AuthorizeActivity shows read-only when opened with
 * FROM_ABOUT.
 */
public class AboutActivity extends BaseEuActivity {

    private TextView versionTxt;
    private Button termsBtn;

    @Override
    public void initTitleBar() {
        setLeftButtonDefaultClick();
        setTitle(getString(R.string.about));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_about);
        versionTxt = (TextView) findViewById(R.id.about_version_txt);
        termsBtn = (Button) findViewById(R.id.about_terms_btn);
    }

    @Override
    public void initData() {
        super.initData();
        // Same text as the welcome screen: vs takes the installed versionName.
        versionTxt.setText(String.format(getString(R.string.vs), getVersionName()));
    }

    @Override
    public void initEvent() {
        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle carries only this flag, set to true; no other extras go to the terms
                // screen.
                Bundle bundle = new Bundle();
                bundle.putBoolean(AuthorizeActivity.FROM_ABOUT, true);
                forward(AuthorizeActivity.class, bundle);
            }
        });
    }

    /**
     * Reads the versionName of this app's own package with no extra flags. The catch returns an
     * empty string, so the version line then shows the vs text with an empty slot.
     */
    private String getVersionName() {
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
