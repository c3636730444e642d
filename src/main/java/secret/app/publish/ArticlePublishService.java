/*
 * Publishes articles in the background when asked by broadcast. While the service exists, it
 * listens for ACTION_PUBLISH_ARTICLE from senders holding the app's broadcast permission, takes
 * the Parcelable "extra_article" and passes it to publishArticle. An async task posts the article
 * to the server and maps the reply to one of the RESULT_ codes. When the task finishes, a success
 * triggers cache and profile refresh broadcasts and a notification, a failure saves the article as
 * a draft, and each outcome is announced with ACTION_PUBLISH_FINISHED carrying the code in
 * EXTRA_PUBLISH_RESULT.
 */
package secret.app.publish;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import org.json.JSONObject;

import secret.app.SecretApp;
import secret.app.mine.AboutMyActivity;
import secret.app.model.SimpleArticle;
import secret.app.settings.DraftsActivity;
import secret.app.utils.Contants;
import secret.app.utils.HttpUtils_2;
import secret.app.utils.NetUtil;
import secret.app.utils.SimpleAsyncTask;

public class ArticlePublishService extends Service {

    /**
     * 在本地环境中如果要通过接口访问Service则用LocalBinder
     */
    private final IBinder mBinder = new LocalBinder();

    public final static String ACTION_PUBLISH_ARTICLE = "action_publish_article";

    public final static String ACTION_PUBLISH_FINISHED = "action_publish_finished";

    public final static String EXTRA_PUBLISH_RESULT = "extra_publish_result";

    /**
     * Codes returned by the publish task and sent in EXTRA_PUBLISH_RESULT; failure paths also pass
     * a code to the draft store.
     */
    public final static int RESULT_OK =100 ;
    public final static int RESULT_FAILE_SERVER =101 ;
    public final static int RESULT_FAILE_NETWORK =102 ;
    public final static int RESULT_LIMIT =103 ;

    /**
     * Last article delivered to the receiver.
     */
    SimpleArticle article;



    public BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ACTION_PUBLISH_ARTICLE)){
                article =intent.getParcelableExtra("extra_article");
                publishArticle(article);
            }
        }

    };


    /**
     * The anonymous task reads the final parameter article, which shadows the field of the same
     * name.
     */
    public void publishArticle(final SimpleArticle article){

        SimpleAsyncTask publishTask =new SimpleAsyncTask() {
            @Override
            protected Integer doInBackground(Integer... params) {
                Integer errorcode;
                // Without connectivity the request is skipped and the result is
                // RESULT_FAILE_NETWORK.
                if (!HttpUtils_2.isNetworkConnected(ArticlePublishService.this)) {
                    errorcode = RESULT_FAILE_NETWORK;
                } else {
                    try {
                        // Posts the article's publish JSON to the first base URL. Any exception,
                        // including a reply that does not parse as a JSON object, becomes
                        // RESULT_FAILE_SERVER.
                        String strTemp = NetUtil.doRequest(ArticlePublishService.this, Contants.BASE_URL_ARR[0] + "article/publish",
                                "POST", article.getPublishJSON(getContext()));

                        JSONObject jsonObject = new JSONObject(strTemp);
                        // optInt gives 0 for a missing key, so the reply text must also contain
                        // "err" before 0 counts as success. Professor-only articles succeed here
                        // without entering the local article cache.
                        if(article.only_professor_visibile==1&&jsonObject.toString().contains("err")
                                &&jsonObject.optInt("err") ==0){
                            errorcode =RESULT_OK;
                        }else {
                            if (jsonObject.toString().contains("err")&&jsonObject.optInt("err") == 0) {

                                // Other accepted articles go into the local cache, built from the
                                // author fields in the reply, the article's Base64 title and
                                // content, the new id and the hide-location flag.
                                Publish.addArticleToCache(ArticlePublishService.this, jsonObject.optString("login"),
                                        jsonObject.optString("avatar"), jsonObject.optInt("gender"), jsonObject.optInt("age"),
                                        article.getTitleBase64(), article.getContentBase64(),
                                        jsonObject.optInt("id"),article.hideLocation);
                                errorcode = RESULT_OK;
                            } else {
                                // err 403 maps to RESULT_LIMIT; any other error value is a server
                                // failure.
                                if (jsonObject.optInt("err") == 403) {
                                    errorcode = RESULT_LIMIT;
                                }else{
                                    errorcode = RESULT_FAILE_SERVER;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorcode = RESULT_FAILE_SERVER;
                    }
                }
                return errorcode;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // On success: ask for the cache to be refilled, report RESULT_OK, broadcast
                // AboutMyActivity's refresh action after a 1000 ms delay, and post a success
                // notification.
                if(result.equals(RESULT_OK)){

                    Intent intent = new Intent("latest_fill_cache_data");
                    sendBroadcast(intent);

                    Intent intent1 = new Intent(ACTION_PUBLISH_FINISHED);
                    intent1.putExtra(EXTRA_PUBLISH_RESULT,RESULT_OK);
                    sendBroadcast(intent1);
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent =new Intent(AboutMyActivity.ACTION_REFRESH);
                            sendBroadcast(intent);
                        }
                    },1000);
                    Publish.addPublishSuccessNotification(ArticlePublishService.this);
                }else{
                    // Failures store the article as a draft with its title, content, a status code
                    // and the professor-only flag. The finished broadcast then carries the task's
                    // actual result.
                    if(result.equals(RESULT_LIMIT)){
                        Intent intent1 = new Intent(ACTION_PUBLISH_FINISHED);
                        DraftsActivity.addToDrafts(ArticlePublishService.this,
                                article.title,article.content,RESULT_LIMIT,article.only_professor_visibile);
                        intent1.putExtra(EXTRA_PUBLISH_RESULT,result);
                        sendBroadcast(intent1);
                    }else{
                        Intent intent1 = new Intent(ACTION_PUBLISH_FINISHED);
                        if(result.equals(RESULT_FAILE_NETWORK)){
                            DraftsActivity.addToDrafts(ArticlePublishService.this,
                                    article.title,article.content,RESULT_FAILE_SERVER,article.only_professor_visibile);
                        }else{
                            DraftsActivity.addToDrafts(ArticlePublishService.this,
                                    article.title,article.content,RESULT_FAILE_NETWORK,article.only_professor_visibile);
                        }
                        intent1.putExtra(EXTRA_PUBLISH_RESULT,result);
                        sendBroadcast(intent1);
                    }
                }
            }
        };

        publishTask.execute(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(ACTION_PUBLISH_ARTICLE);
        // The receiver lives as long as the service and accepts only senders holding
        // SecretApp.PERMISSION_BROADCAST; onDestroy unregisters it.
        registerReceiver(receiver, filter, SecretApp.PERMISSION_BROADCAST, null);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Lets clients bound in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder {
        public ArticlePublishService getService() {
            return ArticlePublishService.this;
        }
    }

    /**
     * Gives the anonymous inner classes the service as a Context, since inside them this means the
     * inner object.
     */
    public Context getContext(){
        return this;
    }
}
