/*
 * Shows a ten-second "get ready" countdown before an exercise, with the exercise's GIF, title and
 * a draining progress bar, and then opens MainActivity5. onCreate wires everything: it loads the
 * GIF from assets, starts the banner ad and starts a CountDownTimer. Each tick updates the text
 * and the bar, and the finish plays a whistle and speaks the exercise name, as the preferences
 * allow, before moving on. The flags isPaused and isCanceled are shared by every click handler and
 * both timers, and each tick reads them. The continue button builds a new timer from
 * timeRemaining, while skip, close and back leave the screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.DialogInfoClases19;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Countdown length in seconds. The timer runs for duration*1000 ms and the progress math
     * divides by duration*10, so with 10 a tick at 7300 ms gives progress 73.
     */
    private int duration;
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicio0Name;

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set by the info, share, pause, close and skip buttons and by back; only the continue button
     * clears it. While it is set, a tick calls cancel() and onFinish returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the skip buttons and by the dialog's exit button so that a late tick or finish does
     * nothing; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the length of the resumed timer; it stays 0
     * until the first tick runs.
     */
    private long timeRemaining = 0;

    @SuppressLint("VisibleForTests")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; setting isPaused makes its next tick, within
                // 100 ms, stop it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases19 dialog = new DialogInfoClases19(Pause_5.this);
            }
        });

        //EJERCICIOS-------------------------------------------------------------------------------------------------------------
        ejercicio0Name = this.getResources().getString(R.string.trx_01);
        // The description uses the same string resource as the title, and ejercicio0Name is spoken
        // only when skipping back.
        ejercicioName = this.getResources().getString(R.string.trx_03);
        ejercicioDesc = this.getResources().getString(R.string.trx_03);

        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory, because GifImageView takes raw bytes rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF stays empty if the asset can't be read
        }

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape and replaces its colour with red.
        ejer5.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_11);

        // Local copies so the anonymous listener below can capture them as effectively final
        // values.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent iDetail = new Intent(Pause_5.this, DetailActivityClases.class);
                iDetail.putExtra("titulo", titu);
                iDetail.putExtra("desc", des);
                iDetail.putExtra("gif", g);
                iDetail.putExtra("video", v);
                startActivity(iDetail);
            }
        });

        // The banner field is declared further down, and it must be assigned here because
        // setUpBottomBanner calls loadAd on it straight away.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the fixed text gives 10 seconds.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes its fill run from the opposite end as the progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised before the timer starts so that onFinish and the buttons can speak.
        ttsManager.init(this);

        // The int product 10 * 1000 = 10000 is widened to long for the timer.
        long countDowntime = duration * 1000;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 100 ms. The text shows whole seconds truncated, so 9950 ms displays "9".
        countDownTimer = new CountDownTimer(countDowntime, 100) {


            public void onTick(long milliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(milliseconds / 1000));
                    int progress = (int) (milliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milliseconds;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer that still reaches its end must not navigate away.
                if (isPaused || isCanceled) return;

                // Both "pito" and "voz" count as on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String nextWorkoutName = ejercicioName;
                    ttsManager.initQueue(nextWorkoutName);
                }

                progressBar.setProgress(0);

                Intent iMain = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(iMain);
                // Passing 0, 0 turns off the transition animation between the screens.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen along with the screens below it in the task
                // that share its affinity, so back from MainActivity5 does not return to them.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it at once, and the flag set just after it stops
                // the countdown on the next tick.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers the store link as plain text through a system chooser; the countdown
                // pauses first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so a second timer is never started alongside
                // the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Replaces the cancelled timer with one that runs only for the saved remainder. The
                // progress math still divides by the full duration, so the bar carries on from
                // where it stopped. A timer still running is cancelled first.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long milliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliseconds / 1000));

                            int progress = (int) (milliseconds / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = milliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Same end-of-rest steps as the first timer: an optional whistle, the
                        // spoken exercise name, an empty bar, then MainActivity5 with the same
                        // task clearing.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextWorkoutName = ejercicioName;
                            ttsManager.initQueue(nextWorkoutName);
                        }

                        progressBar.setProgress(0);


                        Intent iMain = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(iMain);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag, and the running timer cancels itself on its next
                // tick, keeping timeRemaining at that tick's value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });


        ImageView skipPrevious = findViewById(R.id.left);
        skipPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops and its onFinish can't open
                // MainActivity5 on top of the chosen screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextWorkoutName = ejercicio0Name;
                    ttsManager.initQueue(nextWorkoutName);
                }

                // Skipping back opens MainActivity4 and announces ejercicio0Name. finish() closes
                // only this screen, unlike the finishAffinity used when the countdown ends.
                Intent iMain = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(iMain);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skipNext = findViewById(R.id.right);
        skipNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextWorkoutName = ejercicioName;
                    ttsManager.initQueue(nextWorkoutName);
                }

                // Skipping ahead goes to the same screen as a finished countdown, but without the
                // whistle and without clearing the task.
                Intent iMain = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(iMain);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, whatever isPaused holds; the
        // countdown stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //OPCIONES EN EL DIALOG CERRAR----------------------------------------------------------------
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog. Neither its close button nor its continue button
         * resumes the countdown, so the user must still press the screen's continue button.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before the screen closes so that the stopped timer's
                    // finish cannot open MainActivity5.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Leaving the routine returns to Clase19Activity rather than to the previous
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase19Activity.class));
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

    //BANNER AD---------------------------------------------------------------------------------------------------
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, and the null checks guard the lifecycle calls in
        // case they run before that.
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
        // Cancelling on destroy stops a running timer from ticking on or opening the next screen
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of calling super, so the activity only
        // closes through the dialog's exit button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

}
