/*
 * Pager adapter that builds one page per Attachment in its list and turns a tap on a page into the
 * right viewer. instantiateItem inflates a page, fills the preview by attachment type and wires a
 * click listener. The owning AttachmentsActivity supplies image loading, video download, progress
 * display and activity starts. Images open in AttachmentPreview and videos in VideoActivity. Other
 * files open in an external app chosen through an ACTION_VIEW chooser, with remote ones first
 * downloaded in the background into the app's files directory.
 */
package com.branerix.ln.nonconformancereporting.attachments;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class LocalAttachmentsAdapter extends PagerAdapter {

    /**
     * The list behind the pages. getAttachments hands out this same object, and its entries are
     * what getCount and instantiateItem read.
     */
    private ArrayList<Attachment> mAttachmentList = new ArrayList<>();

    private AttachmentsActivity activity;
    LocalAttachmentsAdapter(AttachmentsActivity attachmentsActivity) {
        this.activity = attachmentsActivity;
    }

    @Override
    public int getCount() {
        // Guards a null list, which gives zero pages.
        if (mAttachmentList == null) {
            return 0;
        } else {
            return mAttachmentList.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a page matches only its own
        // view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        View layout = inflater.inflate(R.layout.attachment_item, container, false);
        try {
            final Attachment attachment = mAttachmentList.get(position);

            final ImageView preview = layout.findViewById(R.id.attachment_item_imageView_image);
            final ImageView playButton = layout.findViewById(R.id.playButton);
            final TextView unknownPreview = layout.findViewById(R.id.unknownPreview);
            TextView fileName = layout.findViewById(R.id.fileNameText);
            fileName.setText(attachment.fileName);

            // A switch on a null type throws, and the catch below then returns the inflated page
            // without adding it to the container. A type other than the three cases makes no
            // visibility changes.
            switch (attachment.attachmentType) {
                case ("image"):
                    playButton.setVisibility(View.GONE);
                    unknownPreview.setVisibility(View.GONE);
                    // Local images are decoded from the file path; an empty path leaves the
                    // preview blank.
                    if (attachment.isLocal) {
                        if (!TextUtils.isEmpty(attachment.imagePath))
                            preview.setImageBitmap(BitmapFactory.decodeFile(attachment.imagePath));
                    } else {
                        playButton.setVisibility(View.GONE);
                        unknownPreview.setVisibility(View.GONE);

                        // Remote images load through the activity using the attachment's URL and
                        // pID.
                        activity.loadImage(preview, attachment.url, attachment.pID);

                    }

                    break;
                case ("video"):

                    playButton.setVisibility(View.VISIBLE);
                    unknownPreview.setVisibility(View.GONE);
                    // Progress is dismissed before the video preview download starts;
                    // downloadVideo below repeats itself once permission is granted.
                    activity.dismissProgress();
                    downloadVideo(attachment, preview);

                    break;
                case ("unknown"):

                    playButton.setVisibility(View.GONE);
                    unknownPreview.setVisibility(View.VISIBLE);
                    break;
            }

            // The listener captures this page's attachment, so each page opens its own file.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (attachment.attachmentType) {
                        case Attachment.ATTACHMENT_IMAGE:

                            Intent intent = new Intent(activity, AttachmentPreview.class);
                            if (attachment.isLocal){
                                intent.putExtra("is_local", true);
                                // Needs a non-null uri for local attachments; AttachmentPreview
                                // reads these keys back.
                                intent.putExtra("image_uri", attachment.uri.toString());
                            }
                            else {
                                intent.putExtra("is_local", false);
                                intent.putExtra("PID", attachment.pID);
                                intent.putExtra("image_url", attachment.url);
                            }
                            activity.startActivity(intent);

                            break;
                        case Attachment.ATTACHMENT_UNKNOWN:
                            activity.dismissProgress();
                            if (attachment.isLocal) {
                                Intent target = new Intent(android.content.Intent.ACTION_VIEW);
                                target.setType(attachment.fileType);
                                target.setData(attachment.uri);
                                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Local files open directly in an external app picked from a
                                // chooser, and the chosen app gets read permission on the URI.
                                activity.startActivity(Intent.createChooser(target, ""));
                            } else {
                                // Progress stays shown until the download thread finishes or
                                // fails.
                                activity.showProgress();
                                // Download the file into app storage, then open it through the FileProvider
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            File file = activity.getFilesDir();
                                            final File f = new File(file, attachment.fileName);
                                            // The target must resolve inside the files directory.
                                            // A fileName such as ../x resolves to its parent and
                                            // is refused, while report.pdf resolves to
                                            // files/report.pdf and passes.
                                            if (!f.getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator)) {
                                                throw new IOException("File name outside of files directory: " + attachment.fileName);
                                            }
                                            URL fileUrl = new URL(attachment.url);
                                            int bytesRead;
                                            // Copies the response body in 4 KB chunks; read
                                            // returns -1 at end of stream, which ends the loop.
                                            byte[] buffer = new byte[4096];
                                            FileOutputStream outputStream = new FileOutputStream(f);

                                            HttpURLConnection urlConnection = null;

                                            InputStream in = null;
                                            try {
                                                urlConnection = (HttpURLConnection) fileUrl.openConnection();

                                                in = urlConnection.getInputStream();

                                                while ((bytesRead = in.read(buffer)) > 0) {
                                                    outputStream.write(buffer, 0, bytesRead);

                                                }
                                                outputStream.flush();
                                            } finally {
                                                try {
                                                    outputStream.close();
                                                    if (in != null) in.close();
                                                } finally {
                                                    if (urlConnection != null) urlConnection.disconnect();
                                                }
                                            }
                                            // Called once the file is fully written and closed,
                                            // before it is opened.
                                            Utils.checkLimitAndDeleteOldest(activity);

                                            // Starting the viewer touches the UI, so it is posted
                                            // to the main thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    activity.dismissProgress();

                                                    Intent target = new Intent(Intent.ACTION_VIEW);
                                                    target.setType(attachment.fileType);
                                                    // The file is shared through a FileProvider URI with
                                                    // this authority, which must match the provider the
                                                    // app declares. The flag grants read access to the
                                                    // chosen app.
                                                    target.setData(FileProvider.getUriForFile(activity, "com.branerix.LN.NonConformanceReporting.provider", f));
                                                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    activity.startActivity(Intent.createChooser(target, ""));
                                                }
                                            });
                                        } catch (Exception e) {
                                            // A failed download prints the error and hides
                                            // progress; no viewer opens.
                                            e.printStackTrace();
                                            activity.dismissProgress();
                                        }
                                    }
                                }).start();
                            }
                            break;
                        case Attachment.ATTACHMENT_VIDEO:

                            Intent videointent = new Intent(activity, VideoActivity.class);
                            if (attachment.isLocal){
                                videointent.putExtra("is_local", true);
                                videointent.putExtra("PID", attachment.pID);
                                // The key begins with a space and must stay identical to
                                // VideoActivity.VIDEO_URI. For remote videos it carries the URL
                                // instead of a local URI.
                                videointent.putExtra(" video_uri", attachment.uri.toString());
                            }
                            else {
                                videointent.putExtra("is_local", false);
                                videointent.putExtra("PID", attachment.pID);
                                videointent.putExtra("video_name", attachment.fileName);
                                videointent.putExtra(" video_uri", attachment.url);
                            }
                            activity.startActivity(videointent);

                            break;

                    }


                }
            });
            // The page is attached to the pager's container here; destroyItem removes the same
            // view.
            container.addView(layout);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }
    public ArrayList<Attachment> getAttachments() {
        return mAttachmentList;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
 /**
  * Asks the activity to download the video preview. The listener repeats the same call once a
  * permission is granted, so the download resumes after the permission prompt.
  */
 private void downloadVideo(Attachment attachment,ImageView imageView) {
        activity.downloadVideo(imageView,attachment, new BaseActivity.Listener() {
            @Override
            public void onPermissionGranted() {
                downloadVideo(attachment, imageView);
            }
        });
    }
}
