/*
 * Shows a picture whose path arrives in the "pathPicture" extra, appends a banner drawable below
 * it, and overwrites the file with the combined JPEG. The user can then share that file through a
 * chooser. onCreate does the image work only on first creation. sharePicture builds a FileProvider
 * URI for pictureFile, so sharing does nothing while pictureFile is null. The screen also loads a
 * banner ad and routes clicks on the share area through onClick.
 */
package com.jalsalio.lloyd.ghostobserver.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jalsalio.lloyd.ghostobserver.f.BannerAdManager;
import com.jalsalio.lloyd.ghostobserver2.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends GhostBaseActivity {

    private RelativeLayout shareButton, bodyLayout;
    private ImageView pictureView;

    private String picturePath = null;
    private File pictureFile;

    private boolean sharing = false;

    private final String tag = this.getClass().getSimpleName();

    /**
     * The result is as wide as the wider input and as tall as both inputs together, with b2 drawn
     * starting at b1's height. For example, 1080x1920 plus 1080x180 gives 1080x2100. A narrower
     * input leaves a transparent strip on its right.
     */
    public Bitmap combineVertically(Bitmap b1, Bitmap b2) {
        int width;
        if (b1.getWidth() > b2.getWidth())
            width = b1.getWidth();
        else
            width = b2.getWidth();
        Bitmap result = Bitmap.createBitmap(width, b1.getHeight()
                + b2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        c.drawBitmap(b1,0,0,null);
        c.drawBitmap(b2,0,b1.getHeight(),null);
        return result;
    }

    public void sharePicture() {
        if (pictureFile != null) {
            // The authority string must match the provider declared in the manifest, or
            // getUriForFile fails.
            Uri uri = FileProvider.getUriForFile(
                    this,
                    "com.jalsalio.lloyd.ghostobserver.provider",
                    pictureFile);
            Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                    .setType("image/*").setStream(uri).createChooserIntent();
            startActivity(shareIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // With finishAllOnBack set, the activity broadcasts and skips the normal back handling.
        // With backEnabled false, Back does nothing.
        if (finishAllOnBack) {
            broadcastFinishAll();
            return;
        }
        if (backEnabled) {
            super.onBackPressed();
            overridePendingTransition(R.anim.animation_leave_enter,
                    R.anim.animation_leave_leave);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share area acts here. bodyLayout is also routed to this method but matches no
        // case.
        switch (v.getId()) {
            case R.id.relativelayout_share:
                sharePicture();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        MobileAds.initialize(this.getApplicationContext(),
                this.getString(R.string.ad_unit_id_init));
        AdView mAdView = (AdView) findViewById(R.id.ad_view_share_banner);
        BannerAdManager.loadBannerAd(mAdView, this);

        pictureView = (ImageView) findViewById(R.id.activity_share_imageView_picture);

        bodyLayout  = (RelativeLayout) findViewById(R.id.relativelayout_body);
        bodyLayout.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            picturePath = extras.getString("pathPicture");
        shareButton = (RelativeLayout) findViewById(R.id.relativelayout_share);
        shareButton.setOnClickListener(this);

        if (picturePath != null) {
            ImageLoader.getInstance().displayImage(
                    "file://" + picturePath, pictureView);
            File file = new File(picturePath);
            // A recreated screen (rotation) shares the file as it is: its banner was added the first
            // time.
            if (savedInstanceState != null) {
                pictureFile = file;
                return;
            }

            Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());

            // The banner drawable is looked up by name. If it does not decode to a bitmap, the
            // picture is rewritten without a banner.
            int ref = getResources().getIdentifier("ref_sharing_image", "drawable", getPackageName());

            Bitmap bm_ref = BitmapFactory.decodeResource(getResources(), ref);
            if(bm_ref != null) {
                int biHeight = bm_ref.getHeight();
                int biWidth = bm_ref.getWidth();
                int iWidth = source.getWidth();
                // The banner is scaled to the picture's width while keeping its aspect ratio. For
                // example, a 600x100 banner over a 1080-wide picture becomes 1080x180. Multiplying
                // before dividing keeps integer precision.
                int iHeight = iWidth* biHeight/biWidth;
                bm_ref = Bitmap.createScaledBitmap(bm_ref, iWidth, iHeight, true);
                source = combineVertically(source, bm_ref);
            }
            // pictureFile is set before the write, and the inner catch clears it again if writing
            // fails.
            pictureFile = file;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Quality 90 re-encodes the image.
            source.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            try {
                FileOutputStream fo = new FileOutputStream(file);
                try {
                    fo.write(bytes.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                    // The file was truncated when opened: there is no picture left to share.
                    pictureFile = null;
                } finally {
                    // An IOException from opening or closing the stream reaches the outer catch,
                    // which leaves pictureFile set.
                    fo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
