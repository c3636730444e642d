/*
 * Shows a full-screen preview of the image file whose path arrives in the "image_preview" intent
 * extra, and closes when the preview layout is tapped.
 */
package secret.app.driftbottle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import secret.app.R;

public class ImageActivity extends Activity {
    ImageView image_preview;
    RelativeLayout layout_preview;
    private static final int SCALE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        image_preview = (ImageView) findViewById(R.id.image_preview);
        layout_preview = (RelativeLayout) findViewById(R.id.layout_preview);
        String res = getIntent().getStringExtra("image_preview");
        // decodeFile gives null for a missing or undecodable path, and then nothing is shown.
        // Otherwise the decoded bitmap is recycled once zoomBitmap has returned, and only the
        // returned bitmap is kept for display.
        Bitmap bm = BitmapFactory.decodeFile(res);
        if (bm != null) {
            Bitmap newBitmap = ImageTools.zoomBitmap(bm);
            bm.recycle();
            image_preview.setImageBitmap(newBitmap);
        }
        layout_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
