/*
 * Callbacks for JSON HTTP results: success, network failure, logical error, completion.
 */
package secret.app.utils;

import org.json.JSONObject;

/**
 * 通用JSONHTTP回复结果处理器
 */
public interface SimpleJSONResponseHandler {
    void success(JSONObject response);
    void networkFail();
    void logicalFail(int errCode);
    void onFinish();
}
