package cn.lorlemex.aquarium.utils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * null 转为 ""
     */
    public static String makeSafe(String str) {
        return str == null ? "" : str;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmptyOrWhitespace(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Splits str at each separator, for example "a,b" with "," gives {"a","b"}. Empty parts are
     * kept only when keepEmpty is true, so "" gives an empty set otherwise.
     */
    public static Set<String> string2Set(String str, String separator, boolean keepEmpty) {
        Set<String> set = new HashSet<String>();
        for (String item : str.split(Pattern.quote(separator), -1)) {
            if (keepEmpty || item.length() > 0) {
                set.add(item);
            }
        }
        return set;
    }

    /**
     * {"a","b"} with "," gives "a,b".
     */
    public static String join(Collection<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * Removes every trailing character that occurs in chars, for example ("http://a.b//", "/")
     * gives "http://a.b".
     */
    public static String rstrip(String str, String chars) {
        int end = str.length();
        while (end > 0 && chars.indexOf(str.charAt(end - 1)) >= 0) {
            end--;
        }
        return str.substring(0, end);
    }
}
