/*
 * Counts down a 10-second preparation for the exercise named by the trx_05 string, with its GIF,
 * and then opens MainActivity7. The handlers share the isPaused and isCanceled flags with the
 * running CountDownTimer. The timer checks the flags on every 100 ms tick, saves timeRemaining,
 * and skips onFinish once either flag is set. Continuar replaces the timer with a new one that
 * runs for timeRemaining. The close button and Back go through DialogCerrarRutina, and the banner
 * ad is resumed, paused and destroyed together with the activity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen before the next exercise: runs a 10 second timer, then opens MainActivity7;
 * the user can pause, resume, skip back to MainActivity6 or skip ahead.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Read for the "pito" and "voz" flags. Both count as true when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * The pause length in seconds. It is also the base of the progress formula in the first timer
     * and in resumed timers.
     */
    private int duration;
    /**
     * Every spoken cue is queued through this instance after init(this).
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Read from trx_04, the same resource Pause_6 shows as its title. It is spoken only by the
     * left button.
     */
    String ejercicio0Name;

    /**
     * Checked on every tick; setting either flag stops the running timer at its next tick.
     */
    private boolean isPaused = false;
    /**
     * Replaced on each resume, so it always refers to the newest timer.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Updated only in unpaused ticks, so it is 0 until the first tick has run.
     */
    private long timeRemaining = 0;


    private AdView mBottomBanner;

    /**
     * Used as the test device in the banner's AdRequest.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor, and the unused local is not needed
                // for that. Closing it leaves the countdown paused.
                DialogInfoClases4Nivel1Entreno3 dialogInfoClases4Nivel1Entreno3 = new DialogInfoClases4Nivel1Entreno3(Pause_7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        // The description reuses the title's string resource.
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        // Passed to DetailActivityClases under the "video" key.
        ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset is missing or unreadable, the exception is swallowed and the screen
            // carries on without a GIF.
            byte[] bytearray = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytearray);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView image = findViewById(R.id.ejer7);
        image.setImageResource(R.drawable.ic_ejercicios);

        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN paints colorRojo only where the icon has pixels.
        image.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies captured by the anonymous listener that builds the detail Intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before leaving. onStart will restart the GIF on return,
                // but the timer stays paused.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obtain a reference to the SharedPreferences file for this app
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 10, so millisInFuture below is 10 × 1000 = 10000 ms.
        duration = Integer.parseInt("10"); // 10 second
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated so that the falling progress drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir segundos a milisegundos
        final long millisInFuture = duration * 1000;

        // Cuanto tiempo reducir en cada intervalo en ms
        final long countDownInterval = 100;

        // Inicio cuenta atras
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisInFuture) {

                // In this method millisInFuture is the tick's remaining time and shadows the outer
                // local. Cancelling here leaves timeRemaining at the last unpaused value.
                if(isPaused || isCanceled){
                    this.cancel();
                }else {

                    textView.setText(String.valueOf(millisInFuture / 1000));
                    // Dividing by duration * 10 = 100 turns milliseconds into a percentage. For
                    // example, 2890 ms gives 28 on the bar and 2 in the text.
                    int i = (int) ((millisInFuture / (duration * 10)));
                    progressBar.setProgress(i);

                    timeRemaining = millisInFuture;
                }
            }

            public void onFinish() {
                // Blocks the whistle, speech and navigation when the countdown was paused or
                // cancelled after its final tick.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Ends this activity together with the activities below it in the task, so Back
                // from MainActivity7 has nothing earlier to return to.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Shows the confirm dialog and then pauses the countdown. Only Salir leaves; the
                // other ways of closing it keep the pause.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Paused so the countdown cannot end while the share chooser is in front.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView ok = findViewById(R.id.continuar);
        ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Does nothing unless the countdown is paused, so a running timer is never
                // duplicated.
                if (!isPaused) return;

                //Back to working
                if (sharedPref.getBoolean("voz", true)) {

                    Resources res = getResources();
                    String weiter = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes with the saved time. For example, a pause at 4300 ms starts a new 4300
                // ms timer.
                long millisInFuture = timeRemaining;

                // Cuanto tiempo reducir en cada intervalo en ms
                final long countDownInterval = 100;

                if (countDownTimer != null) {
                    // The old timer may not yet have run a tick that saw the pause. Without this
                    // cancel it would continue alongside the new one, and both could open
                    // MainActivity7.
                    countDownTimer.cancel();
                }
                // Inicio cuenta atras
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisInFuture) {

                        if(isPaused || isCanceled){
                            this.cancel();
                        }else {

                            textView.setText(String.valueOf(millisInFuture / 1000));
                            // Uses the full duration, so the bar picks up at its current level
                            // instead of restarting at 100.
                            int i = (int) ((millisInFuture / (duration * 10)));
                            progressBar.setProgress(i);

                            timeRemaining = millisInFuture;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {

                            String exercise = ejercicioName;
                            ttsManager.initQueue(exercise);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The countdown stops at its next tick, not at once.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    Resources res = getResources();
                    String pauseText = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels and cannot later fire onFinish
                // and open MainActivity7 on top of the chosen screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    ttsManager.initQueue(ejercicio0Name);
                }

                // Returns to the previous exercise. finish() closes only this screen.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // Both flags make the running timer cancel itself rather than open MainActivity7 a
                // second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String exercise = ejercicioName;
                    ttsManager.initQueue(exercise);
                }

                // Same destination as onFinish, but finish() keeps the earlier screens in the
                // task, unlike finishAffinity.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back is intercepted. The user leaves only through the dialog's Salir.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog without resuming the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Stops the timer before leaving, so its onFinish cannot open MainActivity7
                    // over Clase4Nivel1Entreno3.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The dialog is built entirely inside the constructor and shown here.
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID as a test device. The listener added afterwards has
        // only empty callbacks.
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

    // Forward the activity lifecycle to the banner ad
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
        // Stops the current countdown. Earlier timers were already cancelled on resume or by a
        // paused tick.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
