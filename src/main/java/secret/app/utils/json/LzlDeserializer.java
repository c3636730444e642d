/*
 * Gson deserializer for a single reply (Lzl). It reparses the element with org.json, copies the
 * basic fields with opt defaults, and takes the replied-to user from the first entry of the "at"
 * array.
 */
package secret.app.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.model.Lzl;

/**
 * 评论回复 解析
 */
public class LzlDeserializer implements JsonDeserializer<Lzl> {

    @Override
    public Lzl deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String jsonStr = json.toString();
        Lzl lzl = new Lzl();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            lzl.login = jo.optString("login");
            lzl.comment_id = jo.optInt("comment_id");
            lzl.content = jo.optString("content");
            lzl.created_at = jo.optInt("created_at");
            lzl.user_id = jo.optInt("user_id");

            // Only the first "at" entry is used. When the array is absent or empty, at_login
            // becomes "" and at_uid becomes 0.
            JSONArray at = jo.optJSONArray("at");
            if(at != null && at.length() > 0) {
                // Requires the first entry to be a JSON object. optJSONObject(0) returns null
                // otherwise.
                lzl.at_login = at.optJSONObject(0).optString("login");
                lzl.at_uid = at.optJSONObject(0).optInt("id");
            }else{
                lzl.at_login = "";
                lzl.at_uid = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lzl;
    }
}
