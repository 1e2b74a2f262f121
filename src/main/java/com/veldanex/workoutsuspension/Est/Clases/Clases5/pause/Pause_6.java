/*
 * Runs a 30-second rest countdown before the next exercise of a workout class, showing that
 * exercise's name and animated GIF and linking to its detail screen. A repeating timer updates a
 * number and a progress bar. When it runs out, it optionally whistles and speaks the exercise
 * name, then opens the next workout screen and closes the task below it. The pause, continue,
 * skip, share, info and close controls all coordinate through the shared isPaused, isCanceled and
 * timeRemaining fields. Setting a flag makes the running timer cancel itself on its next tick, and
 * continue builds a fresh timer from the saved remainder. Banner and interstitial ads load
 * alongside and follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    ImageView ejer8, ejer9,ejer10, ejer11,ejer12, ejer13,ejer14, ejer15;
    String ejercicioDesc;
    String ejercicio0Name,ejercicioName,ejercicioGif,ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Set by every control that interrupts or leaves the countdown; a tick that sees it true
     * cancels the timer and onFinish then does nothing. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (both skip buttons and the dialog's exit button), so no
     * later tick or finish navigates a second time; continue also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts the countdown
     * from this value. It stays 0 until such a tick stores one.
     */
    private long timeRemaining = 0;

    /**
     * Speaks the cues queued through initQueue; each use is gated by the "voz" preference.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when skipping back; ejercicioName is the title and is spoken on
        // finish and when skipping forward.
        ejercicio0Name = getResources().getString(R.string.est_48);
        ejercicioName = getResources().getString(R.string.est_49);
        ejercicioDesc = getResources().getString(R.string.Desc_est_49);
        ejercicioGif = "est_49.gif";
        ejercicioVideo = "4G_cnf3oEUk";

        // Hide the eight views ejer8 to ejer15 of the shared layout.
        ejer8=(ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9=(ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10=(ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11=(ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12=(ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13=(ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14=(ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15=(ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for GifImageView; if opening or reading fails,
        // the IOException is swallowed and setBytes and startAnimation are never reached.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView banner = findViewById(R.id.image);
        banner.setImageResource(R.drawable.est_clases_05);

        // Final copies for the anonymous listener, which forwards them to the detail screen as the
        // extras titulo, desc, gif and video.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; on return onStart restarts the
                // GIF, but the timer stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 30 seconds; sharedPref is only read for the "pito" and "voz"
        // flags.
        String durationString = "30";
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms, ticking every 100 ms.
        long initDuration = duration*1000;
        countDownTimer = new CountDownTimer(initDuration, 100) {
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (300) gives 100 at 30000 ms left and 50 at 15000
                    // ms, so progress tracks the percentage of the rest remaining.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A pause or cancel flag stops the timer from inside its own tick; the last
                    // stored timeRemaining is kept for continue.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause, skip or exit must not open the next
                // screen.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true when the preference was never set.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    final String myString = ejercicioName;
                    ttsManager.initQueue(myString);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this screen and those below it in the task, and
                // overridePendingTransition(0, 0) suppresses the switch animation.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the variable is never
                // used; the timer cancels itself on its next tick after isPaused is set.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown like the other controls; the text sent is a fixed
                // store address.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String Body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, Body);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses cannot start a second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz",true)) {
                    final String myString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing with 12400 ms left restarts a 12400 ms timer, and the bar
                // resumes at 12400 / 300 = 41 because the divisor still uses the full duration.
                long currentDuration = timeRemaining;

                // The old timer has normally cancelled itself already; cancelling again guarantees
                // only one timer drives the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // resume the countdown from where it was paused
                countDownTimer = new CountDownTimer(currentDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest path as the first timer: guard, optional whistle and
                        // voice, then the next workout screen.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz",true)) {
                            final String myString = ejercicioName;
                            ttsManager.initQueue(myString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not stop the timer directly; the running timer sees isPaused on its
                // next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    final String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
            }
        });
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer for good. finish, unlike finishAffinity, leaves the
                // screens below in the task.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    final String myString = ejercicio0Name;
                    ttsManager.initQueue(myString);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to the next workout, with no
                // whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    final String myString = ejercicioName;
                    ttsManager.initQueue(myString);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        // The interstitial is only shown from the close dialog's exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh ad requested for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        // Stops the GIF animation while the screen is not visible.
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Confirm-close dialog. As an inner class it reaches the activity's interstitial and
     * isCanceled flag directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            //quitamos barra sup
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase5Activity.class));
                    // The ad is shown while the class screen opens beneath it, and isCanceled
                    // keeps any later onFinish from opening the next workout.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Used both at startup and after each ad close, with DEVICE_ID marked as a test device in the
     * request.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; its listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
