/*
 * Shows a full-width toast at the top of the screen that reports the result of a publish. A
 * selection of 100 shows the success layout. Every other value shows the failure layout, in the
 * failure text colour, with a click listener that opens the drafts screen.
 */
package secret.app.utils;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import secret.app.R;
import secret.app.settings.DraftsActivity;

public class ToastUtils {
	
	 public static void showPublishToast(final Context context, int selection) {
		 
	        Toast toast = new Toast(context);
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View tips_up_view;
	        
	       
	        
	        // Only 100 selects the success layout; 102, 103 and any other value all inflate the
	        // same failure layout.
	        if(selection == 100)
	        	tips_up_view = inflater.inflate(R.layout.toast_publish_success_top, null);	        	
	        else if(selection == 102)
	        	tips_up_view = inflater.inflate(R.layout.toast_publish_fail_server, null);
	        else if(selection == 103)	        	
	        	tips_up_view = inflater.inflate(R.layout.toast_publish_fail_server, null);
	        else
	        	tips_up_view = inflater.inflate(R.layout.toast_publish_fail_server, null);

	        View tips_layout = tips_up_view.findViewById(R.id.layout);
	        ImageView view = (ImageView)tips_up_view.findViewById(R.id.image_view);
	        TextView toast_hint = (TextView)tips_up_view.findViewById(R.id.toast_hint);
	        ImageView view2 = (ImageView)tips_up_view.findViewById(R.id.image_view_go_to_drafts);
	        
	        // For 103, the failure layout is kept but its hint is replaced with the limit message.
	        if(selection == 103)
	        	toast_hint.setText(context.getString(R.string.limit_hint));
	        
	        if(selection != 100)
	        	toast_hint.setTextColor(context.getResources().getColor(R.color.toast_faile_text_color));

	        if(selection != 100){
	        	tips_up_view.setOnClickListener(new View.OnClickListener(){
	    			@Override
	    			public void onClick(View v) {				
	    				Intent intent = new Intent(context, DraftsActivity.class);
	    				context.startActivity(intent);
	    			}		   		
	       		 });
	        }   
	        
	        toast.setView(tips_up_view);
	        // TOP combined with FILL_HORIZONTAL pins the toast to the top edge across the full
	        // width, with no offset.
	        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 0);
	        toast.setDuration(Toast.LENGTH_LONG);
	        toast.show();
	    }

}
