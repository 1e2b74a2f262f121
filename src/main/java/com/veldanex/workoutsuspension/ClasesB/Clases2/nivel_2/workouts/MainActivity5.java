/*
 * Shows one exercise (its title, a looping GIF read from the assets and a fixed image) while a
 * countdown updates a number and a progress bar every 100 ms. Two flags, isPaused and isCanceled,
 * are shared by every listener and by both timer instances. Controls that interrupt or leave the
 * exercise set them, and the timer checks them on each tick to cancel itself and again on finish
 * to skip the hand-off. Pausing keeps the last tick in timeRemaining, and the resume button builds
 * a fresh timer from that value. Spoken cues and a whistle are each gated by a preference that
 * defaults to true, and a banner ad follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.DialogInfoClases2Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: counts down from duration seconds, then hands off to Pause_6; the
 * left and right arrows jump to Pause_5 or Pause_6 and finish this screen.
 */
public class MainActivity5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, fixed at 40 in onCreate. It sets the first timer's length and is
     * also the divisor in the progress formula, so a resumed timer still measures progress against
     * the full length.
     */
    private int duration;
    /**
     * Set by every control that interrupts the exercise. A running timer sees it on its next tick
     * and cancels itself, and only the resume button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left. Like isPaused it stops the ticks, it also stops
     * onFinish from opening Pause_6, and resume clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last uncancelled tick. Resume restarts from here, so it stays 0
     * until the first tick has run.
     */
    private long timeRemaining = 0;

    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    /**
     * Created near the end of onCreate. The listeners use it only when clicked, which is after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    //Anuncio
    public static final String DEVICE_ID="909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the info dialog halts the GIF and pauses the countdown through the flag.
                // Nothing here restarts it, so the user must tap resume.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2Nivel2(MainActivity5.this);
            }
        });
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = getResources().getString(R.string.trx_04);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);
        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole into memory from the assets. If opening or reading fails, the
        // exception is swallowed and the screen runs without an animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejercicio5 = findViewById(R.id.ejer5);
        ejercicio5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // These five views belong to the shared layout and are hidden on this screen.
        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        //inicio preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        //Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        ImageView siguiente = findViewById(R.id.continuar);
        siguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resume acts only while paused, so taps during a run cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded tick. Any old timer is cancelled
                // first, although a paused one has already cancelled itself on its own tick.
                long millisInFutureValue = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFutureValue, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 12345 ms left shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration. With duration 40 the
                            // divisor is 400, so 20000 ms left gives 50 and 40000 gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The flags are checked again so that a finish arriving after a pause or a
                        // departure does not open Pause_6.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer has started, and only when the voz
                // preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause never cancels the timer directly. It sets the flag, and the timer cancels
                // itself on its next tick within about 100 ms, keeping timeRemaining from the tick
                // before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });


        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so that the old timer neither ticks nor
                // finishes into Pause_6 after this screen has moved to Pause_5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The cue joins the pausa text with the current exercise name, whereas the
                    // right arrow and the natural finish announce the next one.
                    String r = textoPausa + ejercicio;
                    ttsManager.initQueue(r);
                }

                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                // Zero animations make the switch to the pause screen instant, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicioNextNombre = ejercicioNext;
                    String r = textoPausa + ejercicioNextNombre;
                    ttsManager.initQueue(r);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The close dialog only pauses. Its continue button dismisses it without
                // restarting the timer.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store address through the system chooser. The
                // countdown stays paused afterwards.
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.example.trainingapp";
                compartir.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is an int, so duration * 1000 is computed in int before widening to long; 40
        // gives 40000 ms.
        long millisInFuture = duration * 1000;

        // The first timer ticks every 100 ms. Its body matches the one built on resume, and both
        // write the same fields.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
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

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible again, for example after the
        // detail or share screens, but the countdown is not resumed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same close dialog as the close button instead of leaving straight away.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs only when a timer runs out without being cancelled; it plays the whistle and speech
     * cues if enabled, then moves on to Pause_6.
     */
    private void onCountdownFinish() {
        // Zeroes the bar, since the last tick before the end can leave it slightly above 0.
        progressBar.setProgress(0);

        // The whistle plays only when the pito preference is on, which it is by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textoPausa = getResources().getString(R.string.pausa);
            String ejercicioNextNombre = ejercicioNext;
            String r = textoPausa + ejercicioNextNombre;
            ttsManager.initQueue(r);
        }
        Intent siguienteEjercicio = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(siguienteEjercicio);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a title-less dialog with a transparent window from its constructor, so
     * creating an instance is all a caller does; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it also closes on back or an outside tap, and like the close and
            // continue buttons this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops any running timer so it cannot finish and open Pause_6 after the user
                    // has chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity together with those below it in the task
                    // that share its affinity, and the level screen is then opened fresh.
                    MainActivity5.this.finishAffinity();
                    MainActivity5.this.startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));


                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading, and the listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                //Called when the user is about to return to the app after clicking on an ad.
            }
            @Override
            public void onAdLoaded(){
                //Called when an ad is received.
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner is resumed and paused with the activity. The null checks cover a layout in
        // which findViewById found no banner view.
        if(mBottomBanner!=null)mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null)mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops ticks from writing to the views of a destroyed activity, which
        // covers exits that do not set the flags, such as the system finishing the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner!=null)mBottomBanner.destroy();
    }
}
