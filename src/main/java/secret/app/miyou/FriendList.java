/*
 * Shows the user's friend list by filling in the hooks of AbstractFriendListActivity: the request
 * URL for the current user, the cache key, an empty-list hint and a blacklist button on the right.
 * A receiver registered in onCreate and removed in onDestroy reloads the list whenever the
 * friend-list reset broadcast arrives, which ConversationSettingActivity sends after a deletion or
 * rename.
 */
package secret.app.miyou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.utils.Contants;

public class FriendList extends AbstractFriendListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_reset_friend_list_main_activity");
        // The receiver field is initialised before onCreate runs, so it exists to register here;
        // it must be unregistered in onDestroy to avoid leaking it.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 是否展示右边按钮
     */
    @Override
    public boolean isRightButtonVisibile() {
        return true;
    }

    /**
     * 获得右边的文本
     */
    @Override
    public String getRightButtonText() {
        return getString(R.string.blacklist);
    }

    /**
     * 右边按钮点击时的回调
     */
    @Override
    public void onRightButtonClicked() {
        openActivity(BlackListActivity.class);
    }

    /**
     * 缓存键
     */
    @Override
    public String getCacheTag() {
        // The same constant is public and static, so other code can refer to this cache key
        // without an instance.
        return TAG_FRIEND_LIST_CACHE;
    }

    /**
     * 获得URL
     */
    @Override
    public String getURL() {
        return Contants.getFriendListUrl(SecretApp.getUserId(getContext()));
    }

    /**
     * 获得没有任何消息的时候的提示语
     */
    @Override
    public String getEmptyHint() {
        return getString(R.string.system_message_empty_hint);
    }

    public static final String TAG_FRIEND_LIST_CACHE = "friend_list_cache";

    /**
     * @return 获得类型
     */
    @Override
    public int getType() {
        return 100;
    }

    // reloads the friend list when it is reset elsewhere
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches with the inherited loader; the intent contents are not read.
            getFriendList();
        }
    };
}
