/*
 * Runs one timed exercise screen. It shows the exercise's title, image and an animated GIF read
 * from assets, then counts 25 seconds down with a text readout and a progress bar. At zero it can
 * whistle, can announce the next exercise by speech, and then replaces itself with a pause screen.
 * The isPaused and isCanceled flags are shared by every click handler and by both countdown
 * timers, so pausing, resuming and leaving all work by setting these flags. Resuming does not
 * continue the old timer; it starts a new one from the time saved at the last unpaused tick.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.pause.Pause_15;
import com.veldanex.workoutsuspension.Est.Clases.Clases5.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate. The click handlers that speak only run after
     * onCreate returns, so by then it has been assigned.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Set by pause, info, share, close, back and both arrows. Each timer reads it on every tick
     * and cancels itself while it is true. Only the continue button clears it.
     */
    @SuppressWarnings("PointlessBooleanExpression")
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left through an arrow or the dialog's exit button. It keeps a
     * late onFinish from opening the pause screen a second time.
     */
    @SuppressWarnings("PointlessBooleanExpression")
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Length of the exercise in seconds. It sets both the total countdown time and the scale of
     * the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken on a natural finish or the right arrow, after the pause phrase, to announce what
     * comes next.
     */
    String ejercicioNext;
    /**
     * These eight views are all hidden in onCreate.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    /**
     * Passed to the ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The exercise data is fixed for this screen: name, description, GIF asset, video id and
        // the name of the next exercise.
        ejercicioName = getResources().getString(R.string.est_49);
        ejercicioDesc = getResources().getString(R.string.Desc_est_49);
        ejercicioGif = "est_49.gif";
        ejercicioVideo = "4G_cnf3oEUk";
        ejercicioNext = getResources().getString(R.string.est_59);
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        ImageView image = (ImageView) findViewById(R.id.image);
        final int resID = R.drawable.est_clases_05;
        image.setImageResource(resID);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before it is handed to the view. An IOException
        // is swallowed, so the screen and timer still run without the animation.
        try {
            java.io.InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Captured values that the info listener puts into the detail screen's extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imagen6 = (ImageView) findViewById(R.id.ejer6);
        imagen6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the timer on its next tick. On return the user must press
        // continue to resume.
        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 25, so the countdown lasts 25 000 ms.
        duration = Integer.parseInt("25");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView imagenContinuar = (ImageView) findViewById(R.id.continuar);
        imagenContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only when paused, so a second press while running does not start another
                // timer next to the first one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milisegundosRestantes = timeRemaining;
                // The old timer is cancelled so that only one timer writes to the text and the
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from the time left when it was paused
                countDownTimer = new CountDownTimer(milisegundosRestantes, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked on every 100 ms tick and the timer cancels itself,
                        // so pause takes effect within one tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int count = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(count);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true when unset, so speech is on unless it has
                // been turned off.
                if (sharedPref.getBoolean("voz", true)){
                    String sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonido);
                }
            }
        });
        ImageView imagenPausa = (ImageView) findViewById(R.id.pausa);
        imagenPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing does not cancel the timer here. The flag makes the timer cancel itself
                // on its next tick, and timeRemaining keeps the last value for resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonido);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops and its onFinish cannot also
                // navigate. This screen then finishes and Pause_6 opens with no transition
                // animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sonido = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(sonido + ejer);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leads to the same screen as a natural finish, Pause_15, and announces the next
                // exercise. The flags stop this screen's timer first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sonido = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(sonido + ejer);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog object shows it. The timer is paused while the dialog is
                // open, and only continue on this screen resumes it.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the exercise and opens the system share chooser with a plain-text store
                // link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so as progress falls from full to zero it empties
        // in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 25 × 1000 = 25 000 ms, ticking every 100 ms.
        long milisegundosTotales = duration * 1000;
        countDownTimer = new CountDownTimer(milisegundosTotales, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds. For example, 24 999 ms left displays
                    // "24".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 250, so progress is the milliseconds left divided by 250.
                    // For example, 25 000 gives 100, 12 500 gives 50 and 249 gives 0.
                    int count = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(count);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A timer that cancelled itself because of a flag must not move on to the next
                // screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible. It is restarted here and stopped in
        // onStop.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the exercise and asks through the close dialog.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Its constructor builds and shows a title-less dialog with a transparent background. The
     * close icon and continue button only dismiss it, which leaves the exercise paused. Exit sets
     * isCanceled, opens Clase5Activity and finishes this screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel flag is set before finishing so that a pending timer callback
                    // cannot open a pause screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase5Activity.class));
                    dialog.dismiss();
                    finish();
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
    /**
     * Called only from a timer's onFinish when neither flag is set. It empties the bar, whistles
     * if "pito" is on, and announces the next exercise if "voz" is on; both default to true. It
     * then opens Pause_15 without animation and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String sonido = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(sonido + ejer);
        }
        Intent intent = new Intent(MainActivity6.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, and the empty listener callbacks take no
        // action on load or close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused and resumed together with the activity.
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
        // Cancelling here stops any remaining ticks from touching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
