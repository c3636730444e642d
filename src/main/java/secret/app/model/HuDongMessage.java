/*
 * Models interaction notifications (replies, appends, follows, hugs, thanks) and keeps a list of
 * them as a JSON array string in the "secret_app" SharedPreferences under HUDONG_MESSAGE_CACHE.
 * addToMessageList is the write path. It parses an incoming JSONObject with Gson and folds hug and
 * follow-article notices for the same article into one entry whose users list grows. It puts new
 * or updated entries at the front. removeFromMessageList and removeAllMessage shrink the same
 * array, and both getMessageList overloads read it back with Gson. The instance methods turn one
 * stored entry into display text, decoding content through Base64.decodeIfNeeded and choosing
 * phrases by type.
 */
package secret.app.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import secret.app.R;
import secret.app.profile.ProfileActivity;
import secret.app.settings.ThemeSettingActivity;
import secret.app.utils.Base64;
import secret.app.utils.DataUtil;

public class HuDongMessage {
	public int article_id;
	public String content;
	public int comment_id;
	public int at_comment_id;
	public int commented;// 1 表示自己评论过
	public int type;
	public long created_at;
	public int sender_id;
	public String sender_login;
	public String reference_content;
	public String sender_avatar;

	/**
	 * Senders folded into an aggregated hug or follow-article entry; addToMessageList fills it and
	 * getUserNames renders it.
	 */
	public ArrayList<HuDongMessageUser> users = new ArrayList<HuDongMessageUser>();

	/**
	 * Returns false for follow-me, follow-article, hug and thank notices (types 5, 7, 6, 8); every
	 * other type value, including unknown ones, gets a comment button.
	 */
	public boolean hasCommentButton() {
		if (type == TYPE_FOLLOW_ME || type == TYPE_FOLLOW_MY_ARTICLE ||
				type == TYPE_HUG_ME || type == TYPE_THANK_ME) {
			return false;
		}
		return true;
	}

	/**
	 * Concatenates the type and the article id as text, e.g. type 6 and article 123 give "6123".
	 */
	public String getUniqueId() {
		return (type + "") + article_id;
	}
	
	/**
	 * Returns true for types 1, 2, 3, 4, 6 and 7; follow-me (5), thank (8) and unknown types
	 * return false.
	 */
	public boolean isOpenDetail(){
		if (type == TYPE_REPLY_MY_ARTICLE || type == TYPE_APPEND_MY_FOLLOW_ARTICLE
				|| type == TYPE_APPEND_MY_REPLY_ARTICLE
				|| type == TYPE_REPLY_MY_COMMENT
				|| type == TYPE_HUG_ME || type == TYPE_FOLLOW_MY_ARTICLE){
			return true;
		}
		return false;
	}

	/**
	 * Checks the direct sender first, then scans the aggregated users by uid; addToMessageList
	 * uses the answer to choose between adding a user and updating one that is already listed.
	 */
	public boolean hasUser(int uid) {
		if (sender_id == uid) {
			return true;
		}
		boolean has = false;
		for (int m = 0; m < users.size(); m++) {
			if (users.get(m).uid == uid) {
				has = true;
				break;
			}
		}
		return has;
	}

	public static final String HUDONG_MESSAGE_CACHE = "hudong_message_cache2"; 
	
	/**
	 * Overwrites the cache with an empty JSON array instead of removing the key, so readers still
	 * parse a valid list; commit writes synchronously.
	 */
	public static void removeAllMessage(Context context) {
		SharedPreferences userInfo = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putString(HUDONG_MESSAGE_CACHE, "[]");
		editor.commit();
	}

	/**
	 * Builds a comma-separated list of the aggregated users, each name carrying a ClickableSpan
	 * and a colour span over the same range, then appends a hug phrase or a follow phrase chosen
	 * by type.
	 */
	public SpannableStringBuilder getUserNames(final Context context) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		for (int i = 0; i < users.size(); i++) {
			// Captured by the anonymous span so that onClick looks up the user at this index when
			// the name is tapped.
			final int finalN = i;
			// Recorded before the separator is appended, so later names take their spans from
			// start + 1, just past the comma. Example: "a" then "bc" gives "a, bc", and the second
			// name's spans cover 2..5.
			int start = builder.toString().length();
			if (i != 0) {
				builder.append(", ");
			}
			// A user with no login gets no name and no spans, although the separator above has
			// already been appended for it.
			if(users.get(i).login == null) {
			    continue;
			}
			builder.append(users.get(i).login);
			ClickableSpan clickSpan = new ClickableSpan() {				
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					// Keeps the clickable behaviour but drops the default underline.
					ds.setUnderlineText(false);
				}
				@Override
				public void onClick(View widget) {
				    // Only users marked as having commented open the profile screen; the others
				    // only show a short toast.
				    if(users.get(finalN).has_commented == 1) {
                        Intent intent = ProfileActivity.getIntent(context, users.get(finalN).uid,
                                        users.get(finalN).login, sender_avatar, 0, 1, "");
                        context.startActivity(intent);
				    } else {
				        Toast.makeText(context, "对方在此之前没有回复过" , Toast.LENGTH_SHORT).show();
				    }
				}
			};
			if (i == 0) {
				builder.setSpan(clickSpan, start, builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				builder.setSpan(clickSpan, start + 1, builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The colour follows has_commented: the title colour for users who replied; otherwise
			// the theme text colour in night mode, or a fixed translucent grey in day mode.
			if (users.get(i).has_commented == 1) {
				if (i == 0) {
					builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title)), start, builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title)), start + 1, builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} else {
				if (ThemeSettingActivity.isNightMode(context)) {
					if (i == 0) {
						builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color)), start, builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color)), start + 1, builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					if (i == 0) {
						builder.setSpan(new ForegroundColorSpan(Color.argb(190, 86, 86, 87)),start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						builder.setSpan(new ForegroundColorSpan(Color.argb(190, 86, 86, 87)),start + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

		}
		// Any type other than hug gets the follow phrase.
		if (type == TYPE_HUG_ME) {
			builder.append(" 在倾诉中拥抱了你");
		} else {
			builder.append(" 关注了你的倾诉");
		}
		return builder;
	}

	/**
	 * Round-trips through Gson's JSON text into org.json so the entry can be stored in the cache
	 * JSONArray; returns null if org.json rejects the text.
	 */
	public JSONObject getJSONObject(){
		Gson gson = new Gson();
		String temp = gson.toJson(this);
		JSONObject json = null;
		try {
			json = new JSONObject(temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public int getArticleId(){
		return article_id;
	}
	
	/**
	 * created_at holds epoch seconds, so it is scaled to milliseconds; formatting uses the
	 * device's default time zone.
	 */
	public String getDataStr() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(created_at * 1000L);
		return dateFormat.format(date);
	}

	public String getSimpleContent(Context context) {
	    String result = Base64.decodeIfNeeded(context, content);
	    return result;
	}
	
	public String getSimpleReferenceContent(Context context) {
        String result = Base64.decodeIfNeeded(context, reference_content);
        return result;
    }

	/**
	 * Returns "" for null content. Otherwise it adds a reply label to the decoded text for types 1
	 * and 4 and an append label for type 3. Thank (8) and follow-me (5) replace the text with a
	 * fixed phrase.
	 */
	public String getMessageContent(Context context) {
		String result = "";
		if (content == null) {
			return result;
		}
		
		result = Base64.decodeIfNeeded(context, content);
		if (type == TYPE_REPLY_MY_ARTICLE || type == TYPE_REPLY_MY_COMMENT) {
			result = "回复了你："+ result;
		} else if (type == TYPE_APPEND_MY_REPLY_ARTICLE) {
			result = "补充了Ta的倾诉："+ getSimpleContent(context);
		} else if(type == TYPE_THANK_ME) {
            result = "感谢了你";
        } else if(type == TYPE_FOLLOW_ME) {
            result = "关注了你";
        }
		return result;
	}

	/**
	 * Null reference content gives ""; otherwise the decoded reference text comes back unchanged
	 * whatever the type.
	 */
	public String getReferenceContent(Context context) {
		String result = "";
		if (reference_content == null) {
			return result;
		}
		
		result = Base64.decodeIfNeeded(context, reference_content);
		if (type == TYPE_HUG_ME || type == TYPE_REPLY_MY_ARTICLE || type == TYPE_REPLY_MY_COMMENT || type == TYPE_FOLLOW_MY_ARTICLE) {
		}else if (type == TYPE_APPEND_MY_FOLLOW_ARTICLE) {
		}else if (type == TYPE_APPEND_MY_REPLY_ARTICLE) {			
		}
		return result;
	}

	/**
	 * Aggregated hug and follow-article entries show a phrase built from users.size(), e.g. three
	 * hugs give a phrase containing 3; all other types show sender_login.
	 */
	public String getUserName(Context context) {
		if (type == TYPE_HUG_ME) {
			return "你的倾诉获得了" + users.size() + "个拥抱";
		} else if (type == TYPE_FOLLOW_MY_ARTICLE) {
			return "你的倾诉获得了" + users.size() + "个关注";
		}
		return sender_login;
	}

	/**
	 * Type codes carried in the "type" field of incoming and cached messages; the predicates above
	 * and the branches in addToMessageList test against them.
	 */
	public static final int TYPE_REPLY_MY_ARTICLE = 1;
	public static final int TYPE_APPEND_MY_FOLLOW_ARTICLE = 2;
	public static final int TYPE_APPEND_MY_REPLY_ARTICLE = 3;
	public static final int TYPE_REPLY_MY_COMMENT = 4;
	public static final int TYPE_FOLLOW_ME = 5;
	public static final int TYPE_HUG_ME = 6;
	public static final int TYPE_FOLLOW_MY_ARTICLE = 7;
	public static final int TYPE_THANK_ME = 8;

	/**
	 * Rebuilds the array without the entry at position, which is an index into the stored order
	 * that getMessageList returns. An out-of-range position leaves the list unchanged; on a parse
	 * error nothing is written.
	 */
	public static void removeFromMessageList(Context context, int position) {
		SharedPreferences userInfo = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		String result_original = userInfo.getString(HUDONG_MESSAGE_CACHE, "[]");
		try {
			JSONArray cache = new JSONArray(result_original);
			JSONArray result = new JSONArray(); // 返回结果
			for (int m=0; m < cache.length(); m++) {
				if(m != position)
				result.put(cache.optJSONObject(m));
			}
			editor.putString(HUDONG_MESSAGE_CACHE, result.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores one incoming notification. The counter is bumped and committed before any parsing, so
	 * it rises even when the JSON step fails. Hug and follow-article notices merge into one entry
	 * per article and type, replies mark their sender inside that article's aggregate, and other
	 * types are inserted as they are.
	 */
	public static void addToMessageList(Context context, JSONObject obj) {
		SharedPreferences userInfo = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		int reminderCount = userInfo.getInt("tag_all_hudong_message_number", 0);
		reminderCount += 1;
		editor.putInt("tag_all_hudong_message_number", reminderCount);
		editor.commit();	

		Gson gson = new Gson();
		// Typed copy of the incoming object, used for its article_id, sender and commented values;
		// the branch below is chosen from obj's raw "type" field.
		HuDongMessage t = gson.fromJson(obj.toString(), HuDongMessage.class);

		String result_original = userInfo.getString(HUDONG_MESSAGE_CACHE, "[]");
		try {
			JSONArray cache = new JSONArray(result_original);
			JSONArray result = new JSONArray();
			// Follow-article merge. Example: the cache holds a type-7 entry for article 9 with
			// user 11. A follow from user 12 on article 9 adds 12 and moves that entry to index 0.
			// A second notice from user 11 only sets its has_commented to 1 and leaves the entry
			// where it was.
			if (obj.optInt("type") == HuDongMessage.TYPE_FOLLOW_MY_ARTICLE) {
				boolean isHasUsers = false;
				for(int i=0; i<cache.length(); i++) {
					JSONObject item = cache.optJSONObject(i);
					HuDongMessage tt = gson.fromJson(item.toString(), HuDongMessage.class);
					if (tt.article_id == t.article_id && tt.type == HuDongMessage.TYPE_FOLLOW_MY_ARTICLE) {
						isHasUsers = true;
						if (!tt.hasUser(t.sender_id)) {
							HuDongMessageUser hdu = new HuDongMessageUser();
							hdu.has_commented = t.commented;
							hdu.login = t.sender_login;
							hdu.uid = t.sender_id;
							tt.users.add(hdu);
							
							// The rebuilt array starts with the updated entry, followed by every
							// other entry in its old order, which moves the merged entry to the
							// front.
							result.put(tt.getJSONObject());
							for(int m=0; m<cache.length(); m++) {
								if(m != i)
								result.put(cache.optJSONObject(m));
							}
							cache = result;
						} else {
							for (int m=0 ; m < tt.users.size(); m++) {
								if (tt.users.get(m).uid == t.sender_id) {
									tt.users.get(m).has_commented = 1;
								}
							}
							cache.put(i, tt.getJSONObject());
						}
						// Only the first matching entry is touched, so each call updates at most
						// one aggregate per article and type.
						break;
					} 	
				}			

				// No aggregate exists yet, so a fresh entry is built from obj with its sender as
				// the first user and placed at the front.
				if (!isHasUsers) {
					HuDongMessage tempMessage = gson.fromJson(obj.toString(), HuDongMessage.class);
					HuDongMessageUser hdu = new HuDongMessageUser();
					hdu.uid = tempMessage.sender_id;
					hdu.login = tempMessage.sender_login;
					hdu.has_commented = tempMessage.commented;
					tempMessage.users.add(hdu);
					cache = DataUtil.insertObjectAtBegin(cache, tempMessage.getJSONObject());
				}
			} else if (obj.optInt("type") == HuDongMessage.TYPE_HUG_ME) {
				boolean isHasUsers = false;
				for(int i=0; i<cache.length(); i++) {
					JSONObject item = cache.optJSONObject(i);
					HuDongMessage tt = gson.fromJson(item.toString(), HuDongMessage.class);
					if (tt.article_id == t.article_id && tt.type == HuDongMessage.TYPE_HUG_ME) {
						isHasUsers = true;
						if (!tt.hasUser(t.sender_id)) {
							HuDongMessageUser hdu = new HuDongMessageUser();
							hdu.login = t.sender_login;
							hdu.uid = t.sender_id;
							hdu.has_commented = t.commented;
							tt.users.add(hdu);
							result.put(tt.getJSONObject());
							for(int m=0; m<cache.length(); m++) {
								if(m != i)
								result.put(cache.optJSONObject(m));
							}
							cache = result;
						} else {
							for (int m=0 ; m < tt.users.size(); m++) {
								if (tt.users.get(m).uid == t.sender_id) {
									tt.users.get(m).has_commented = 1;
								}
							}
							cache.put(i, tt.getJSONObject());
						}
						break;
					} 
				}			
				if (!isHasUsers) {
					HuDongMessage tempMessage = gson.fromJson(obj.toString(), HuDongMessage.class);
					HuDongMessageUser hdu = new HuDongMessageUser();
					hdu.uid = tempMessage.sender_id;
					hdu.login = tempMessage.sender_login;
					hdu.has_commented = tempMessage.commented;
					tempMessage.users.add(hdu);
					cache = DataUtil.insertObjectAtBegin(cache, tempMessage.getJSONObject());
				}
			} else if (obj.optInt("type") == HuDongMessage.TYPE_REPLY_MY_ARTICLE || obj.optInt("type") == HuDongMessage.TYPE_REPLY_MY_COMMENT) {
				// 回复时把对应的拥抱/关注消息中的该用户标记为已回复，并移到最前
				for(int i=0; i<cache.length(); i++) {
					JSONObject item = cache.optJSONObject(i);
					HuDongMessage tt = gson.fromJson(item.toString(), HuDongMessage.class);
					if (tt.article_id == t.article_id && (tt.type == HuDongMessage.TYPE_HUG_ME || tt.type == HuDongMessage.TYPE_FOLLOW_MY_ARTICLE)) {
						boolean hasFindUser = false;
						for (int j=0; j<tt.users.size(); j++) {
							HuDongMessageUser hmu = tt.users.get(j);
							if(hmu.uid == t.sender_id) {
								hasFindUser = true;
								hmu.has_commented = 1;
							}
						}
						
						// A replier who never hugged or followed is still added, already marked as
						// commented, so getUserNames colours and links them.
						if(!hasFindUser) {
							HuDongMessageUser hdu = new HuDongMessageUser();
							hdu.has_commented = 1;
							hdu.login = t.sender_login;
							hdu.uid = t.sender_id;
							tt.users.add(hdu);
						}
						
						result.put(tt.getJSONObject());
						for(int m=0; m<cache.length(); m++) {
							if(m != i)
							result.put(cache.optJSONObject(m));
						}
						cache = result;
						break;
					} 
				}	
				cache = DataUtil.insertObjectAtBegin(cache, obj);
			} else {
			    cache = DataUtil.insertObjectAtBegin(cache, obj);
			}
			// commit is synchronous, so the cache is written before the broadcast below tells
			// listeners to reload.
			editor.putString(HUDONG_MESSAGE_CACHE, cache.toString());
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			// Sent even after a JSONException, so listeners reload whatever the cache holds at
			// that point.
			Intent resetMessageDataIntent = new Intent("action_reset_main_activity_message_data");
			context.sendBroadcast(resetMessageDataIntent);
	}

	/**
	 * Parses the whole cache with Gson into a fresh list in stored order.
	 */
	public static ArrayList<HuDongMessage> getMessageList(Context context) {
		ArrayList<HuDongMessage> result = new ArrayList<HuDongMessage>();
		SharedPreferences userInfo = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);
		userInfo.edit();

		String result_original = userInfo.getString(HUDONG_MESSAGE_CACHE, "[]");
		Gson gson = new Gson();
		List<HuDongMessage> list = gson.fromJson(result_original,
				new TypeToken<List<HuDongMessage>>() {
				}.getType());
		result.addAll(list);
		
		return result;
	}
	
	/**
	 * Returns page number page, 20 entries per page, as a subList view of a freshly parsed list.
	 * Example with 45 entries: page 0 gives 0..20, page 1 gives 20..40, page 2 takes the first
	 * branch and gives 40..45, and page 3 gives an empty list.
	 */
	public static List<HuDongMessage> getMessageList(Context context, int page) {
		ArrayList<HuDongMessage> result = new ArrayList<HuDongMessage>();
		SharedPreferences userInfo = context.getSharedPreferences("secret_app", Context.MODE_PRIVATE);

		String result_original = userInfo.getString(HUDONG_MESSAGE_CACHE, "[]");
		Gson gson = new Gson();
		List<HuDongMessage> list = gson.fromJson(result_original,
				new TypeToken<List<HuDongMessage>>() {
		}.getType());
		result.addAll(list);
		
		List<HuDongMessage> result_2 = null;
		if (page * 20 < result.size() && (page + 1)*20 >= result.size()) {
			result_2 = result.subList(page * 20, result.size());
		} else if(page * 20 >= result.size()){
			result_2 = new ArrayList<HuDongMessage>();
		} else {
			result_2 = result.subList(page * 20, page * 20 + 20);
		}
		return result_2;
	}
}
