/*
 * Shows a full-screen splash animation built frame by frame from bundled PNG assets. A background
 * thread opens MainActivity after a fixed delay, and the splash then finishes itself.
 */
package io.norveRo.norveRo.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import io.norveRo.norveRo.R;

import java.io.IOException;
import java.io.InputStream;

public class Splash extends Activity {

    private ImageView img;
    private AnimationDrawable ad = null;
    private String TAG = "Splash Screen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, so this call stays ahead
        // of the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.fragment_splash);

        img = (ImageView) findViewById(R.id.image);
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        AssetManager am = getAssets();

        ad = new AnimationDrawable();
        // One-shot play stops the animation on its last frame instead of looping.
        ad.setOneShot(true);

        // Frames are numbered 0 to 90, each shown for 50 ms, so one pass lasts 91 × 50 = 4550 ms.
        // A missing or unreadable frame is only logged and skipped, which shortens the animation.
        for (int i = 0; i < 91; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append("animations/");
            sb.append("CC_splash_android_");
            sb.append(i);
            sb.append(".png");
            Log.d("DownloadImageTask", "Fetching image: " + sb.toString());
            InputStream is;
            try {
                is = am.open(sb.toString());
                Drawable dr = Drawable.createFromStream(is, null);
                is.close();
                ad.addFrame(dr, 50);
            } catch (IOException e) {
                Log.d("ImageViewAdapter", "IOException: " + e.getMessage());
            }
            sb.delete(14, sb.length());
        }
        img.setImageDrawable(ad);
        ad.start();

        // The 5000 ms wait outlasts the 4550 ms animation, so the last frame shows briefly before
        // the switch. Any exception, including an interrupted sleep, is swallowed, and
        // MainActivity is then not started.
        Thread background = new Thread() {
            @Override
            public void run() {
                try {

                    //Sleep for 5 seconds
                    sleep(5*1000);

                    Intent i=new Intent(getBaseContext(),MainActivity.class);

                    // Back during the delay finishes the splash, and the app stays closed.
                    if (!isFinishing()) {
                        startActivity(i);
                        finish();
                    }
                } catch (Exception e) {

                }
            }
        };
        background.start();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


}
