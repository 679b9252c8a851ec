package cn.lorlemex.netapi;

import cn.lorlemex.netapi.utils.GsonUtil;
import cn.lorlemex.netapi.utils.MD5;

import java.util.Map;
import java.util.TreeMap;

/**
 * 接口参数。Kept sorted by key, so equal sets iterate (and sign) alike; values are strings and a
 * null value is kept as "".
 */
public class ParamBuild {

    private final TreeMap<String, String> mParams = new TreeMap<>();

    public static ParamBuild create() {
        return new ParamBuild();
    }

    public ParamBuild add(String key, String value) {
        mParams.put(key, value == null ? "" : value);
        return this;
    }

    public ParamBuild add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public Map<String, String> get() {
        return mParams;
    }

    public String get(String key) {
        return mParams.get(key);
    }

    /**
     * MD5 hex of the params as JSON: the same for the same params, and a valid disk cache key.
     */
    public String getCacheKey() {
        return MD5.md5Hex(GsonUtil.toJson(mParams));
    }
}
