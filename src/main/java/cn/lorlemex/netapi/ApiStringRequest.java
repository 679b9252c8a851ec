package cn.lorlemex.netapi;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * POST of the params whose body (or error) goes to the future; used by BaseApi.syncRequestApi.
 */
public class ApiStringRequest extends StringRequest {

    private final ParamBuild mParams;

    public ApiStringRequest(String url, ParamBuild params, RequestFuture<String> future) {
        super(Method.POST, url, future, future);
        mParams = params;
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams.get();
    }
}
