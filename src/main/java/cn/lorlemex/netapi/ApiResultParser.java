package cn.lorlemex.netapi;

import cn.lorlemex.netapi.model.ResList;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 解析接口返回数据
 */
public class ApiResultParser {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into type, then hands ext to res, or to each element of a ResList res, that is
     * an IGsonParser. Unparsable text gives null.
     */
    public static <T> ApiResponse<T> parse(String json, Type type) {
        ApiResponse<T> response;
        try {
            response = GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
        Object res = response == null ? null : response.getRes();
        if (res instanceof IGsonParser) {
            ((IGsonParser) res).afterGsonParse(response.getExt());
        } else if (res instanceof ResList && ((ResList<?>) res).getDatas() != null) {
            for (Object data : ((ResList<?>) res).getDatas()) {
                if (data instanceof IGsonParser) {
                    ((IGsonParser) data).afterGsonParse(response.getExt());
                }
            }
        }
        return response;
    }
}
