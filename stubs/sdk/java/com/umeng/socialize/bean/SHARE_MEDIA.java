// Stand-in for the old Umeng social SDK (no registry serves it): the platforms the app signs in with and shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, WEIXIN, WEIXIN_CIRCLE, QZONE, SMS
}
