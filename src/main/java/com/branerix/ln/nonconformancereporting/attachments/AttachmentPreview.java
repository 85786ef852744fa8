/*
 * Full-screen view of one image attachment, opened from LocalAttachmentsAdapter with its extras. A
 * local image is shown straight from its content URI, a remote one goes through
 * BaseActivity.loadImage with its URL and PID, and tapping the image closes the screen.
 */
package com.branerix.ln.nonconformancereporting.attachments;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branerix.ln.nonconformancereporting.AnalyticsService;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

public class AttachmentPreview extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments_preview);
        Utils.trackLogThread("AttachmentPreview Activity Created  ");
        AnalyticsService analyticsService = AnalyticsService.getInstance();
        analyticsService.trackPage("Attachment Preview Action - Android", getLifecycle());

        ImageView imageview = findViewById(R.id.attachmentsPreview_imageView);

        try {
            // The extra keys must match the ones the adapter puts: is_local, image_uri, image_url
            // and PID. With is_local absent, the image is treated as remote.
            if (getIntent().getBooleanExtra("is_local",false))
                imageview.setImageURI(Uri.parse(getIntent().getStringExtra("image_uri")));
            else {
                loadImage(imageview,getIntent().getStringExtra("image_url"),getIntent().getStringExtra("PID"));
            }
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }catch (Exception e)
        {
            // Any failure is only printed, and the screen stays open.
            e.printStackTrace();
        }


    }
}
