/*
 * Runs a 35-second get-ready countdown before an exercise, showing the exercise's title, animated
 * GIF and a draining progress bar. A CountDownTimer ticks every 100 ms and updates the seconds
 * text, the bar and timeRemaining. When it finishes, it optionally whistles and speaks the
 * exercise name, then opens MainActivity3 and closes the task's stacked activities. The buttons
 * and back key share the isPaused and isCanceled flags: setting either makes the running timer
 * cancel itself on its next tick. The continue button then starts a fresh timer from
 * timeRemaining. The left and right arrows jump straight to MainActivity2 or MainActivity3, and
 * close or back opens a dialog whose exit button returns to Clase5Nivel1Entreno8.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.Clase5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.DialogInfoClases5Nivel1Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_8.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Name spoken when the left arrow leads back to the previous screen.
     */
    String ejercicio0Name;
    /**
     * Exercise shown in the title, spoken on finish or on the right arrow, and passed to the
     * detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // InfoClases
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Opens the class info dialog after freezing the GIF and flagging a pause, so the
        // countdown stops on its next tick until continue is tapped.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno8(Pause_3.this);
            }
        });

        // NAME - DESC - GIF - VIDEO
        // Rundenname
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        // Title
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifStream;
        try {
            // The whole asset is read into memory because GifImageView takes a byte array; if the
            // file can't be opened the error is swallowed and the screen runs without animation.
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // color ejercicio red
        ImageView ejercicio3 = findViewById(R.id.ejer3);
        // Marks indicator 3 as the current exercise by tinting its icon red; SRC_IN keeps the
        // icon's shape and replaces its colours.
        ejercicio3.setImageResource(R.drawable.ic_ejercicios);
        int colorEjeRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicio3.setColorFilter(colorEjeRed, PorterDuff.Mode.SRC_IN);

        //Image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);


        // Open ejercicio Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens DetailActivityClases with the
        // title, description, GIF asset name and video id as string extras.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //hide No. buttons ejercicio
        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setVisibility(View.GONE);
        ImageView ejercicio10 = findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);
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


        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // textview pause
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);


        //Entrenotime
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is fixed at 35 seconds; duration feeds both the timer length and
        // the progress scale below.
        String entrenotime = "35";
        int parseTime = Integer.parseInt(entrenotime);
        this.duration = (parseTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech helper is created once here and reused by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 35 = 35000 ms in total, with a tick every 100 ms, so the text and the bar update
        // ten times a second.
        countDownTimer = new CountDownTimer(1000 * duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause only raises a flag; the timer notices it here on its next tick and
                // cancels itself, so it stops at most 100 ms after the tap, and timeRemaining
                // keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining milliseconds to 0–100: 35000 /
                    // 350 = 100 at the start and 17500 / 350 = 50 halfway.
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against a finish that arrives after a pause or navigation, so the next
                // screen is never opened twice or after leaving.
                if (isPaused || isCanceled) return;
                // sounds
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }

                // Go to next view
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i); // empezar nueva vista
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task, so
                // back from MainActivity3 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        // Outer Close Button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; the dialog's own buttons only dismiss it, so resuming
        // still needs the continue button.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Outer Share Button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store link as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appLink ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // continuar button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause has been flagged.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String str_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str_weiter);
                }
                // empezar propio animation, timer.
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it again.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's value: for example, paused at 20400 ms, the new
                // timer runs 20.4 s, and the bar keeps the same scale, 20400 / 350 = 58.
                long remianingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may still be scheduled if the pause came between ticks, so it
                    // is stopped here before it can finish on its own.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remianingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // textofino y sonido positivo:
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioText = ejercicioName;
                            ttsManager.initQueue(ejercicioText);
                        }
                        // empezar das naechste view mit next ejercicio.
                        progressBar.setProgress(0);
                        Intent i2 = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and flags the pause; the timer stops itself on its next tick,
                // and the spoken pause cue depends on the voice preference.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String str_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str_pause);
                }
            }
        });

        // left Rechts buttons + sounds
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled, together with isPaused, makes any timer callback still pending do
                // nothing once this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer0Text = ejercicio0Name;
                    ttsManager.initQueue(ejer0Text);
                }
                // Goes back to the previous step; finish alone closes only this activity, unlike
                // the finishAffinity used when the countdown ends.
                Intent i2 = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i2); // empezar nueva propio view
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: the timer is neutralised and the exercise
                // screen opens at once.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioText = ejercicioName;
                    ttsManager.initQueue(ejercicioText);
                }

                Intent i2 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i2); // empezar nueva propio view
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Shared by the timers and buttons, which queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the countdown and cleared only by continue;
     * the running timer reads it on each tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen; unlike a pause, nothing clears it except continue.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; continue uses it to start the
     * replacement timer.
     */
    private long timeRemaining = 0;

    // GIF -OnStart-
    @Override
    protected void onStart() {
        super.onStart();
        // Ties the GIF animation to visibility: it restarts whenever the screen becomes visible
        // again.
        gifImageView.startAnimation();
    }
    // GIF = OnStop
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it opens the same exit dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in its constructor, so creating an instance is all a caller
         * does.
         */
        private DialogCerrarRutina(Context context){

            final android.app.Dialog dialog = new android.app.Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, with the same effect as the
            // close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            //Close button
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Salir button
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags cancellation so no timer callback can open the next exercise after
                    // exiting, then returns to the class overview screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno8.class));
                }
            });
            // continuar button
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // BANNER
    private AdView mBottomBanner;
    /**
     * Registered as a test device in every ad request this screen makes.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";// debug

    private void setUpBottomBanner() {
        // Loads an ad into the bottom banner; both listener callbacks below are empty, so a failed
        // or closed ad changes nothing on screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
         mBottomBanner.loadAd(adRequest);
        /*Listener es usado para saber el estado de la publicidad */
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
        // Null checks keep these lifecycle methods from failing if the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses ad refresh while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops any timer still scheduled from calling back into a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
