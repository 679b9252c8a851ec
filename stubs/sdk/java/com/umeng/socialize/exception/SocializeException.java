// Stand-in for the old Umeng social SDK: the error a failed sign-in reports (the stand-in's sign-in never fails).
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
}
