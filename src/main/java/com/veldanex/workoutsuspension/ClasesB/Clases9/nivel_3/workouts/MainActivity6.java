/*
 * Runs one timed exercise step of a workout. It shows the exercise's animated gif from assets,
 * counts down 40 seconds with a number and a progress bar, and then moves on to a rest screen. A
 * countdown timer's ticks store the remaining time in a field. The isPaused and isCanceled flags,
 * set by the pause, navigation, info, share and close handlers, make the running timer cancel
 * itself on its next tick, and the continue handler builds a new timer from the stored time. When
 * the timer finishes unpaused, onCountdownFinish plays a whistle and speaks a prompt, depending on
 * the "pito" and "voz" preferences, and replaces this screen with Pause_7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.Clase9ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.DialogInfoClases9Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases9.nivel_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Exercise texts and asset names, shown on screen and passed to the detail screen;
     * ejercicioNext is the name spoken before moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Exercise length in seconds, set to 40 in onCreate; the tick handlers divide by duration * 10
     * to turn remaining milliseconds into progress.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Created near the end of onCreate, after the click listeners are set; the listeners only use
     * it when clicked, by which time it exists.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * When true, the next timer tick cancels the timer and leaves timeRemaining at its last value,
     * so a pause takes effect on that tick rather than at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by navigation and by the exit button of the close dialog; like isPaused it stops ticks,
     * and it also keeps onFinish from opening Pause_7 after the screen is left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue handler starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the gif and sets the flag; the countdown itself is cancelled by its next
                // onTick, not here.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases9Nivel3 cuadroDialogo = new DialogInfoClases9Nivel3(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        ejercicioNext = getResources().getString(R.string.trx_01);

        ImageView imagenBack = findViewById(R.id.image);
        imagenBack.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole gif asset into memory; if it cannot be opened, the exception is ignored
        // and the view stays without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView toolImg = findViewById(R.id.ejer6);

        toolImg.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Hands the title, description, gif asset name and video id to the detail screen
                // as string extras.
                Intent myIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                myIntent.putExtra("titulo",titu);
                myIntent.putExtra("desc",des);
                myIntent.putExtra("gif",g);

                myIntent.putExtra("video",v);

                MainActivity6.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Converts 40 to text and back, leaving duration at 40 seconds, which becomes 40000 ms for
        // the timer.
        String dur = Integer.toString(40);
        int milliseconds = Integer.parseInt(dur);
        duration = milliseconds;

        // Hides exercise icons 9 to 15 of the layout for this step.
        ImageView img9 = findViewById(R.id.ejer9);
        img9.setVisibility(View.GONE);

        ImageView img10 = findViewById(R.id.ejer10);
        img10.setVisibility(View.GONE);

        ImageView img11 = findViewById(R.id.ejer11);
        img11.setVisibility(View.GONE);

        ImageView img12 = findViewById(R.id.ejer12);
        img12.setVisibility(View.GONE);

        ImageView img13 = findViewById(R.id.ejer13);
        img13.setVisibility(View.GONE);

        ImageView img14 = findViewById(R.id.ejer14);
        img14.setVisibility(View.GONE);

        ImageView img15 = findViewById(R.id.ejer15);
        img15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a press while the timer runs cannot start a second
                // timer next to the first.
                if (!isPaused) return;

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A CountDownTimer cannot be resumed after cancel, so each continue press builds a
                // new one from the last stored remaining time. The old timer is cancelled above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }
                        // Actualiza el número de cuenta regresiva
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400, so 40000 ms left gives 100 and
                        // 30000 ms gives 75. The value is the remaining share of the step as a
                        // percentage.
                        int progress = (int) ((millisUntilFinished) / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // Keeps a timer that was stopped by pause or navigation from advancing to
                        // Pause_7 if it still finishes.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Voice prompts default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)){

                    final String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only stops the gif, speaks and sets the flag; the value kept in timeRemaining
                // from the last tick is what continue later resumes from.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){

                    final String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so the running timer neither ticks nor
                // finishes into Pause_7 while Pause_6 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    final String str = getResources().getString(R.string.pausa);
                    final String itemName = ejercicioName;

                    // Speaks the pause text followed directly by the current exercise's name.
                    ttsManager.initQueue(str+itemName);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Zero animation ids make the switch to the rest screen instant; finish removes
                // this step from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the left arrow, but it speaks the next exercise and opens Pause_7, the
                // screen the countdown reaches when it finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){

                    final String str = getResources().getString(R.string.pausa);
                    final String itemName = ejercicioNext;

                    ttsManager.initQueue(str+itemName);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog, then pauses. Its close and continue buttons leave
                // isPaused true, so the timer resumes only through the continue icon.
                new DialogCerrarRutina(MainActivity6.this);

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

                // Shares the app's store listing as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes the falling progress value shrink from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el objeto TTSManager
        ttsManager = new TTSManager();
        // Must run before any handler calls initQueue.
        ttsManager.init(this);

        // duration * 1000 is computed as an int before it is widened to long; for 40 this gives
        // 40000.
        long durationMillis = duration * 1000; // convertir a milisegundos

        // Starting timer: its tick and finish handling match the timer the continue handler
        // builds, but it starts from the full durationMillis.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                    return;
                }
                // Actualiza el número de cuenta regresiva
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the screen becomes visible, whatever isPaused says; the
        // countdown stays as it was.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the close dialog and pauses the exercise.
        new DialogCerrarRutina(MainActivity6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor, so callers only create an instance and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before leaving so that a pending finish cannot open Pause_7.
                    isCanceled = true;

                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it with the same
                    // affinity, and then the level's class screen is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityNivel_3.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Reached only from onFinish when neither flag is set. It sets the bar to zero because the
     * last tick can leave it slightly above zero.
     */
    private void onCountdownFinish() {
        // Lógica que se ejecutará cuando la cuenta regresiva llegue a cero

        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" is unset.
        if (sharedPref.getBoolean("pito", true)){

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){

            final String str = getResources().getString(R.string.pausa);
            final String itemName = ejercicioNext;

            ttsManager.initQueue(str+itemName);
        }

        // Y luego avanza a la siguiente actividad
        Intent intent = new Intent(this, Pause_7.class);
        // Goes to the same rest screen as the right arrow, with no transition animation, and
        // removes this step.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device; the listener callbacks that
        // follow do nothing.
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
        // The banner's resume and pause follow the activity's own lifecycle calls.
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
        // Cancelling here stops further ticks and onFinish once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
