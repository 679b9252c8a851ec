// Stand-in for the old Umeng social SDK: the QZone share content.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
