package cn.lorlemex.netapi.listener;

import cn.lorlemex.netapi.ApiRequest;
import cn.lorlemex.netapi.ApiResponse;

import java.lang.reflect.Type;

/**
 * 接口监听器
 * @param <T> type of the response's res
 */
public interface ApiListener<T> {

    /**
     * err is "ok".
     */
    void onResponseSuccess(ApiRequest<T> request, ApiResponse<T> data);

    /**
     * A failed envelope, or null data when the body did not parse.
     */
    void onResponseError(ApiRequest<T> request, ApiResponse<T> data);

    /**
     * Transport errors: a localized message (null from syncRequestApi on failure).
     */
    void onError(ApiRequest<T> request, String errMsg);

    /**
     * The type the body is parsed into, ApiResponse of T.
     */
    Type getApiResponseType();
}
