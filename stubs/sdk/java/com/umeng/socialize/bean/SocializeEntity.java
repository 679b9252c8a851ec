// Stand-in for the old Umeng social SDK: the record a share answers with; the app only receives it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
