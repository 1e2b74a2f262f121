/*
 * Runs one timed step of a suspension-training workout: it shows the step's animated GIF and title
 * and counts down 40 seconds on a text timer and a circular progress bar. The timer is a
 * self-cancelling countdown: pause, info, detail, share and close actions set isPaused, the
 * running timer cancels itself on its next tick, and the continue button builds a fresh timer from
 * the saved timeRemaining. When the countdown ends, or the user skips right, the activity moves to
 * Pause_15; skipping left goes to Pause_14. Spoken cues and a whistle depend on the "voz" and
 * "pito" preferences, both on by default. A bottom banner ad follows the activity's resume, pause
 * and destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.Clase6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.DialogInfoClases6Nivel3Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every action that halts the exercise; each timer checks it on every tick and in
     * onFinish, so the flag alone stops the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when the user leaves via left, right or the close dialog's end button; continue
     * clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Step length in seconds; it sets the total countdown and the divisor of the progress value.
     */
    private int duration;
    /**
     * Milliseconds left at the last handled tick, the starting point for a resumed timer; it stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO CLASES DIALOG
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog also pauses the countdown; the dialog's constructor is expected
        // to show it.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(MainActivity14.this);
            }
        });

        //DATOS EJERCICIO
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_03);

        //LIST ITEM TITULO ACTIVITY y GIF
        ImageView fotoList2 = findViewById(R.id.image);
        fotoList2.setImageResource(R.drawable.clases_b_06);
        TextView titulos = findViewById(R.id.titulo);
        titulos.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory for GifImageView; if the asset cannot be opened,
            // the view simply stays without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        //LIST ITEM
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        //LIST ITEM ICONO PESO
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_tool_8);

        //LIST ITEM DETAIL
        LinearLayout enviardatos = findViewById(R.id.info);
        enviardatos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the four values under the keys titulo, desc, gif
                // and video.
                Intent I = new Intent(MainActivity14.this, DetailActivityClases.class);
                I.putExtra("titulo", titu);
                I.putExtra("desc", des);
                I.putExtra("gif", g);
                I.putExtra("video", v);
                startActivity(I);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 40, so the first timer runs for 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, which loads the ad into it.
        this.setUpBottomBanner();

        //BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring taps while the timer runs keeps a second timer from counting alongside
                // the first.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long countDown = timeRemaining;
                // Any old timer is cancelled before being replaced, so only the new one keeps
                // updating timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDown, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Stopping happens here rather than at the tap: a pause ends the timer at
                        // its next tick, leaving timeRemaining at the last shown value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The result is the remaining share on a 0–100 scale: with duration 40
                            // the divisor is 400, so 20000 ms left gives 50 and 12500 ms gives 31.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // A timer that reaches zero after the user paused or left must not open
                        // the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume phrase only when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }
            }
        });

        //BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(start);
                }
                // The flag is set last; the running timer sees it and cancels itself on its next
                // tick.
                isPaused = true;
            }
        });

        //BOTON LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any late tick or onFinish of the running timer does
                // nothing before the activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(pausa + exerciseName);
                }
                // Goes to Pause_14 with no transition animation; finish removes this step from the
                // back stack.
                Intent MainActivity = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(MainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping right speaks the same cue and opens the same Pause_15 screen as a
                // finished countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String exerciseNext = ejercicioNext;
                    ttsManager.initQueue(pausa + exerciseNext);
                }
                Intent MainActivity = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(MainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON CERRAR RUTINA
        ImageView cerrarclase = findViewById(R.id.buttonClose);
        cerrarclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the close dialog at once; the countdown
                // stays paused until the user taps continue on the main screen.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView botoncompartir = findViewById(R.id.buttonShare);
        botoncompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser; this also pauses the
                // countdown.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //PROGRESSBAR CIRCULAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The ring is drawn rotated half a turn.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        (ttsManager = new TTSManager()).init(this);
        // 40 × 1000 = 40000 ms; at 12500 ms left the timer text shows "12" because the division
        // truncates.
        long countDown = duration * 1000;
        countDownTimer = new CountDownTimer(countDown, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            // Same guard as the resumed timer: only an unpaused, uncancelled countdown advances to
            // the next screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super, so it never leaves directly; it opens the close dialog and pauses
     * the countdown instead.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when not paused or cancelled: it empties the ring, plays
     * the whistle and speaks the next step's name if enabled, then replaces this activity with
     * Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String exerciseNext = ejercicioNext;
            ttsManager.initQueue(pausa + exerciseNext);
        }

        Intent MainActivity = new Intent(MainActivity14.this, Pause_15.class);
        startActivity(MainActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device; both listener callbacks are left empty, so
     * ad events change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner is resumed and paused with the activity; the null checks cover a banner view
     * missing from the layout.
     */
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
        // Cancelling the timer here stops it from touching views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog itself; it can be cancelled by back or an
     * outside tap, and the X and continue buttons only dismiss it, so the countdown stays paused
     * in all three cases.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrardialog = dialog.findViewById(R.id.buttonCerrar);
            Button terminar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrardialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            terminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ending the routine marks the countdown cancelled, closes this task's
                    // activities with finishAffinity, and opens Clase6Nivel3Entreno11.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
