package com.velnono.library.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

public abstract class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置屏幕固定竖屏(手机默认，横纵不固定android:screenOrientation="portrait")
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * After recreation, puts the fragments the system restored, added with the tags "0", "1", ...,
     * in place of the new ones at those positions, so tabs are not doubled.
     */
    protected void useRestoredFragments(List<Fragment> fragments) {
        for (int k = 0; k < fragments.size(); k++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(k));
            if (restored != null) {
                fragments.set(k, restored);
            }
        }
    }
}
