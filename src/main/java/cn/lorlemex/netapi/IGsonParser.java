package cn.lorlemex.netapi;

import com.google.gson.JsonObject;

/**
 * Gson 解析之后，用返回数据的 ext 补全模型（由 ApiResultParser 调用）。
 */
public interface IGsonParser {

    void afterGsonParse(JsonObject ext);
}
