/*
 * Runs a 30-second rest countdown before the next exercise of a suspension workout. It shows that
 * exercise's name and animated GIF, then moves on to MainActivity4 when time runs out. A
 * CountDownTimer ticks every 100 ms, updates a seconds label and a flipped progress bar, and saves
 * the time left in timeRemaining. The pause, info, share, close, back and skip controls set the
 * isPaused and isCanceled flags, which make the running timer cancel itself on its next tick. The
 * resume control builds a new timer from timeRemaining. A close dialog leaves for Clase9Activity
 * and shows an interstitial ad, and a banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases9.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Est.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken when skipping back. ejercicioName is the title and is spoken when
     * this rest ends or is skipped forward. The description, GIF asset name and video id are only
     * passed on to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. Every timer also uses it to scale progress, including timers rebuilt
     * on resume.
     */
    private int duration;
    /**
     * Every timer callback and control shares these flags. isPaused stops the current timer and is
     * cleared only by the resume control. isCanceled marks leaving the screen. Either flag makes
     * onFinish return early, so a late finish neither plays sounds nor navigates.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left at the last tick that ran; resume starts its new timer from this value.
     */
    private long timeRemaining = 0; // tiempo restante


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_31);
        ejercicioName = getResources().getString(R.string.est_64);
        ejercicioDesc = getResources().getString(R.string.Desc_est_64);
        ejercicioGif = "est_64.gif";
        ejercicioVideo = "9NIxbrYrH_M";

        // Hides the ejer8 to ejer15 image views of the shared layout; ejer4 is restyled in red
        // further down.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView.setBytes takes the whole file as a byte array, so the asset is read fully
        // first. An IOException is swallowed, which leaves the view blank while the rest of the
        // screen still works.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        ImageView ejercicios = findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the drawable's colours with colorRojo and keeps its alpha shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView images = findViewById(R.id.image);
        images.setImageResource(R.drawable.est_clases_09);

        // These final copies let the anonymous listener below capture the values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info;
        info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown. Returning does not resume it; only the
                // continuar control does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                mainIntent.putExtra("titulo", titulo2);
                mainIntent.putExtra("desc", desc);
                mainIntent.putExtra("gif", gif);
                mainIntent.putExtra("video", video);
                Pause_4.this.startActivity(mainIntent);

            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Thirty seconds, so the first timer runs for 30 000 ms.
        this.duration = Integer.parseInt("30");

        this.progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its fill shrinks toward the other end as
        // progress drops.
        this.progressBar.setRotation(180f);

        this.textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total is duration * 1000 milliseconds with a 100 ms tick, so a pause takes effect within
        // about a tenth of a second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @SuppressLint("SetTextI18n")
            public void onTick(final long millisUntilFinished) {

                // Pause and exit stop this timer through the flags. Once it is cancelled, it never
                // resumes.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 29 950 ms shows 29 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 30 this divides by 300. For example, 30 000 ms gives 100, 15
                    // 000 gives 50 and 299 gives 0, so progress is the percent of the full rest
                    // still left.
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));


                    progressBar.setProgress(currentProgress);

                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish after pausing or leaving must not whistle, speak or open the next
                // screen.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences count as on when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = ejercicioName;
                    ttsManager.initQueue(welcome);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with the activities beneath it that
                // share its affinity in the task, not only this screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The constructor builds and shows the dialog by itself, so the instance is not
                // needed afterwards. The countdown stays paused whichever way the dialog is
                // dismissed.
                Pause_4.DialogCerrarRutina dialogCerrarRutina = new Pause_4.DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing sends a plain-text message through the system chooser, after pausing the
                // countdown first.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the countdown is running are ignored, so resume can never start a
                // second timer next to a live one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(welcome);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local copy is taken before the new timer starts. For example, if the last
                // tick before a pause saw 17 400 ms, the new timer runs 17 400 ms and the bar
                // resumes at 58.
                long timeRemaining = Pause_4.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer replaces the cancelled one, so only one timer runs and reads the
                // flags.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scaling by duration rather than by the resumed length keeps the bar
                            // continuing from where it stopped instead of refilling to 100.
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            // The outer field is named explicitly because the local timeRemaining
                            // in onClick shadows it.
                            Pause_4.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String welcome = ejercicioName;
                            ttsManager.initQueue(welcome);
                        }
                        progressBar.setProgress(0);

                        // This ends the same way as the first timer, so a resumed rest leads to
                        // the same next screen.
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        Pause_4.this.startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag. The timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(welcome);
                }

            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the timer and block onFinish. This goes back to MainActivity3,
                // announces the previous exercise and closes only this activity.
                isPaused = true;//No ejecuta el onTick
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = ejercicio0Name;
                    ttsManager.initQueue(welcome);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                Pause_4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This skips forward to the same screen the countdown leads to, but uses finish()
                // rather than the finishAffinity() used at the end of the rest.
                isPaused = true;//No ejecuta el onTick
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String welcome = ejercicioName;
                    ttsManager.initQueue(welcome);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                Pause_4.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //CUADRO INTERSTICIAL

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        // Loading a new ad after each close keeps one ready for the next time the exit button in
        // the close dialog shows it.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // The GIF animates only while the activity is visible; the countdown itself is not touched
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back opens the close dialog and pauses the countdown instead of
        // leaving the screen.
        Pause_4.DialogCerrarRutina dialogCerrarRutina = new Pause_4.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The request marks DEVICE_ID as a test device and is loaded into the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Confirmation dialog for leaving the routine. All of its work happens in the constructor,
     * which captures the outer activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss it, like buttonCerrar and
            // buttonContinuar, and all of these leave isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView button = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase9Activity and shows the interstitial. It also sets
                    // isCanceled so a pending onFinish cannot open MainActivity4, then closes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase9Activity.class));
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

    private void setUpBottomBanner() {
        // The banner gets the same test-device request, and both of its listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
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
        // The banner view is paused and resumed together with the activity.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any timer still scheduled, so no tick or finish runs against a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
