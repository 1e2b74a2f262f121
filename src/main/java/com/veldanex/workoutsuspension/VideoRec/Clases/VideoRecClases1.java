/*
 * Gates Clase8Activity behind a rewarded video. onCreate fills the clases_videorec layout with
 * clases_08 and its title, then starts a load with the button disabled. The ad callbacks then
 * drive the rest: loading enables the button, a tap shows the ad, onRewarded sets recompensado,
 * and on close that flag decides between opening the class and loading again.
 */
package com.veldanex.workoutsuspension.VideoRec.Clases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.veldanex.workoutsuspension.Clases.Clases8.Clase8Activity;
import com.veldanex.workoutsuspension.R;

/**
 * Premium row of the class list (ic_premium): Clase8Activity opens only after a rewarded video
 * ad has paid its reward. Without a loaded ad (offline) the button stays off and the class stays
 * shut.
 */
public class VideoRecClases1 extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Passed to addTestDevice in every request made by loadRewardedVideoAd.
     */
    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";
    private RewardedVideoAd mRewardedVideoAd;
    private Button buttonVer;
    private TextView mensaje;
    // Se pone a true solo en onRewarded
    private boolean recompensado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clases_videorec);

        ImageView imagen = (ImageView) findViewById(R.id.videorec_imagen);
        imagen.setImageResource(R.drawable.clases_08);
        TextView titulo = (TextView) findViewById(R.id.videorec_titulo);
        titulo.setText(R.string.clases08);
        mensaje = (TextView) findViewById(R.id.videorec_mensaje);

        buttonVer = (Button) findViewById(R.id.videorec_ver);
        buttonVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time in case no ad is ready. The field is read when tapped,
                // after onCreate has assigned it.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        });

        //Video recompensado
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Set before the first load so the loaded and failure callbacks reach this activity.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // Disabled while each request is in flight. Only onRewardedVideoAdLoaded enables it again,
        // so a tap can't land between two ads.
        buttonVer.setEnabled(false);
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
    }

    // Abre la clase; solo se llama con la recompensa cobrada
    private void abrirClase() {
        startActivity(new Intent(VideoRecClases1.this, Clase8Activity.class));
        // finish drops this page from the back stack, so Back from the class skips it.
        finish();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        mensaje.setText(R.string.videorec_mensaje);
        buttonVer.setEnabled(true);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Depends on onRewarded having run before the ad closes. An ad dismissed earlier leads to
        // a fresh load instead.
        if (recompensado) {
            abrirClase();
        } else {
            // Closed before the reward: a new video is needed
            loadRewardedVideoAd();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Never reset, so the reward holds for the rest of this activity's life.
        recompensado = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // No new load is requested here, so the button stays disabled until the screen is opened
        // again.
        mensaje.setText(R.string.videorec_sin_video);
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onResume() {
        // The ad instance is tied to this activity, so resume, pause and destroy are forwarded to
        // it along with the activity's own lifecycle.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }
}
