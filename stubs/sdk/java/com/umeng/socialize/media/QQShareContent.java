// Stand-in for the old Umeng social SDK: the QQ share content.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
