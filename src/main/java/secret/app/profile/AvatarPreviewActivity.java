/*
 * Shows one user's avatar on its own screen, loaded from a URL passed by the caller and shortened
 * before use, and closes the screen when the root view is tapped.
 */
package secret.app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import secret.app.R;
import secret.app.base.DefaultActivity;
import secret.app.utils.DataUtil;

public class AvatarPreviewActivity extends DefaultActivity{

	public static final String EXTRA_URL = "extra_url";
	
	public static final String EXTRA_UID = "extra_uid";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_preview);
		String old_url = getIntent().getStringExtra(EXTRA_URL);
	    // Drops the last seven characters of the passed URL, so a 20-character URL keeps its first
	    // 13. The extra must be non-null and at least seven characters long.
	    url = old_url.substring(0, old_url.length()-7);
	    uid = getIntent().getIntExtra(EXTRA_UID, 0);
		initViews();
	}
	
	public static final void startInstance(Context context,String url,int uid){
		Intent dIntent = new Intent(context,AvatarPreviewActivity.class);
		dIntent.putExtra(EXTRA_URL, url);
		dIntent.putExtra(EXTRA_UID, uid);
		context.startActivity(dIntent);
	}
	
	ImageView image_view_avatar;
	
	String url;
	
	int uid;
	
	private void initViews(){
		image_view_avatar = (ImageView) findViewById(R.id.image_view_avatar);
		DataUtil.setImageViewAvatar(getContext(), image_view_avatar, url ,uid);
		// A tap anywhere on the root layout closes the preview.
		findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
