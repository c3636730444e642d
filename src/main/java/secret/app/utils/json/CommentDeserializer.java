/*
 * Gson deserializer that builds a Comment by reparsing the element with org.json. Each field is
 * copied with opt getters, so missing keys fall back to 0 or an empty string. The "lzl" and "at"
 * arrays become Lzl and At objects through a separate Gson instance.
 */
package secret.app.utils.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.model.At;
import secret.app.model.Comment;
import secret.app.model.Lzl;
import secret.app.utils.SystemUtils;

public class CommentDeserializer implements JsonDeserializer<Comment> {

    @Override
    public Comment deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The element is serialized back to text so org.json's optInt/optString defaults can be
        // used, rather than Gson's tree accessors.
        String jsonStr = json.toString();
        Comment comment = new Comment();
        try {
            JSONObject jo = new JSONObject(jsonStr);
            comment.comment_id = jo.optInt("comment_id");
            comment.article_id = jo.optInt("article_id");
            comment.lz_replied = jo.optInt("lz_replied");
            comment.login = jo.optString("login");
            comment.neg = jo.optInt("neg");
            comment.voted = jo.optInt("voted");
            comment.parent_id = jo.optInt("parent_id");
            comment.content = jo.optString("content");
            comment.pos = jo.optInt("pos");
            comment.created_at = jo.optInt("created_at");
            comment.user_id = jo.optInt("user_id");
            comment.commented = jo.optInt("commented");
            comment.gender = jo.optInt("gender");
            comment.city = jo.optString("city");
            comment.province = jo.optString("province");
            comment.distance = jo.optInt("distance");
            comment.avatar = jo.optString("avatar");
            comment.articles_visibility = jo.optInt("articles_visibility");
            comment.left_permission = jo.optInt("left_permission");

            comment.age = jo.optInt("age");
            comment.is_admin = jo.optInt("is_admin");
            comment.doctor = jo.optInt("doctor");
            comment.stranger_information_switch = jo.optInt("stranger_information_switch");
            comment.level = jo.optInt("level");

            comment.thank = jo.optInt("thank");
            comment.thank_status = jo.optInt("thank_status");

            // Appending requires Comment to have non-null lzl and at lists already. An absent or
            // non-array "lzl" key leaves the list untouched.
            JSONArray jsonArray = jo.optJSONArray("lzl");
            // The IDENTITY policy maps JSON keys to field names unchanged. One Gson instance
            // serves both arrays.
            Gson gson = SystemUtils.getGson(FieldNamingPolicy.IDENTITY);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++)
                    comment.lzl.add(gson.fromJson(jsonArray.optString(i), Lzl.class));

            }
            jsonArray = jo.optJSONArray("at");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    comment.at.add(gson.fromJson(jsonArray.optString(i), At.class));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comment;
    }
}
