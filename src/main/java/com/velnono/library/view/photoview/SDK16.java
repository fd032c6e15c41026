package com.velnono.library.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Provides methods to ensure backwards compatibility with Jelly Bean
 */
@TargetApi(16)
public class SDK16 {
    /**
     * View.postOnAnimation exists only from API 16, so call this only on such devices.
     */
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
