// Stand-in for the Umeng social SDK's platform enum (share and sign-in services are not rebuilt).
package com.umeng.socialize.bean;

/**
 * Only five platforms, far fewer than Umeng's enum.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    SINA,
    QZONE
}
