/*
 * Plays one video attachment opened from LocalAttachmentsAdapter. A local video plays straight
 * from the URI in the intent. A remote one plays from a cached copy in the files directory when a
 * file with the derived name exists, and is otherwise downloaded through NetworkAdapter with this
 * activity as the callback. A successful download re-runs playVideo so the cache lookup runs
 * again, and an expired authorization refreshes the token and repeats the download.
 */
package com.branerix.ln.nonconformancereporting.attachments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.network.BDERequest;
import com.branerix.ln.nonconformancereporting.network.BDEResponse;
import com.branerix.ln.nonconformancereporting.network.NetworkAdapter;
import com.branerix.ln.nonconformancereporting.network.OnNetworkResponseCallbacks;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

import java.io.File;
import java.security.cert.X509Certificate;

public class VideoActivity extends BaseActivity implements OnNetworkResponseCallbacks {

    public static final String PID ="PID" ;
    /**
     * The key starts with a space and must match the one LocalAttachmentsAdapter puts. It holds a
     * URI for local videos and a URL for remote ones.
     */
    public static final   String VIDEO_URI = " video_uri";
    public static final   String VIDEO_NAME = "video_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Utils.trackLogThread(" Video Activity Created");

        try{
            // Any exception from playback setup is printed, and the screen stays open.
            playVideo();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void playVideo() {
        try{
            Uri videouri=null;

            boolean isLocalImage = getIntent().getBooleanExtra("is_local", false);
            if (isLocalImage)
            {
                start(Uri.parse(getIntent().getStringExtra(VIDEO_URI)));
            }
            else {
                // Play a previously downloaded copy if present, otherwise download it first
                boolean exists = false;
                // The cached file name is the UUID that Utils.generateUUIDFromString gives for the
                // video URL, plus .mp4.
                String newFileName = Utils.generateUUIDFromString(getIntent().getStringExtra(VIDEO_URI)) + ".mp4";
               File imagedirectory = getFilesDir();

                if (imagedirectory.exists()) {
                    for (File f : imagedirectory.listFiles()) {
                        // Names compare ignoring case, and the first match is played from its
                        // absolute path.
                        if (f.getName().equalsIgnoreCase(newFileName)) {
                            exists = true;
videouri=Uri.parse(f.getAbsolutePath());
                            break;

                        }
                    }
                }
                if(!exists)
                {
                    // Progress shows until a callback below dismisses it.
                    showProgress();
                    NetworkAdapter NA = new NetworkAdapter(this);
                    NA.downloadVideo(getIntent().getStringExtra(VIDEO_URI), getIntent().getStringExtra(PID),VideoActivity.this);
                }
                else
                    start(videouri);

            }




        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private  void start(Uri Uri) {
        try {
            final VideoView videoView = findViewById(R.id.videoView);
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(Uri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback begins only after the player has prepared the source.
                    videoView.start();
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button closes the screen, and the item still goes to the superclass.
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSuccess(BDERequest bdeRequest, BDEResponse bdeResponse) {
        dismissProgress();
        // If the file is now in the files directory under the cache name, this pass plays it;
        // otherwise it starts the download again.
        playVideo();
    }

    @Override
    public void onServerNotTrusted(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate x509Certificate) {
         // Certificate callbacks only hide progress, and nothing plays.
         dismissProgress();
    }

    @Override
    public void onCertAllow(BDERequest bdeRequest, BDEResponse bdeResponse, X509Certificate x509Certificate) {
        dismissProgress();
    }

    @Override
    public void onNullResponse(BDERequest bdeRequest, BDEResponse bdeResponse) {
         dismissProgress();
        // Null and error responses hide progress and offer the send-log alert.
        showSendLogAlert();
    }

    @Override
    public void onAuthorizationFailed(BDERequest bdeRequest, BDEResponse bdeResponse) {
        // With a refreshed token the same download is repeated with this activity as the callback;
        // if the refresh fails, only progress is hidden.
        refreshAccessToken(new OnTokenRefresh() {
            @Override
            public void onTokenReceived() {

                showProgress();
                NetworkAdapter NA = new NetworkAdapter(VideoActivity.this);
               NA.downloadVideo(getIntent().getStringExtra(VIDEO_URI), getIntent().getStringExtra(PID),VideoActivity.this);

            }

            @Override
            public void onTokenReceiveFailed() {
                dismissProgress();
            }
        });
    }

    @Override
    public void onErrorCallback(BDERequest bdeRequest, BDEResponse bdeResponse, String s) {
          dismissProgress();
        showSendLogAlert();

    }
}
