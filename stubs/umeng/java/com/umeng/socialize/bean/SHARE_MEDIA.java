/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), a vendor SDK that no package registry
 * serves: the platforms the app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, RENREN
}
