/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), a vendor SDK that no package registry
 * serves: the entry that activity results are handed to.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /**
     * ShareAction's chooser sends back no result, so there is nothing to finish here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
