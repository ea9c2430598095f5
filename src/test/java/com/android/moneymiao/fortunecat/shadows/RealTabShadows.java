package com.android.moneymiao.fortunecat.shadows;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * HomeAty is a TabActivity. Robolectric's own shadows of TabActivity, ActivityGroup, TabHost and
 * TabHost.TabSpec fake the framework code, so no tab activity would ever start. These shadows have
 * no @Implementation methods and so call through to the real framework code; they are named in
 * robolectric.properties.
 */
public final class RealTabShadows {
    private RealTabShadows() {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * On SDK 35 LocalActivityManager's start of a tab asks whether the intent is an SDK sandbox
     * activity, which fails under Robolectric. No activity of this app is one.
     */
    @Implements(
            className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
