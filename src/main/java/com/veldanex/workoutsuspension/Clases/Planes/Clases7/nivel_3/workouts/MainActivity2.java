/*
 * Runs one timed exercise step of a suspension-training class. onCreate loads the exercise's text
 * and animated GIF, wires the control buttons and starts a 50-second countdown that updates a
 * seconds counter and a progress bar every 100 ms. The flags isPaused and isCanceled are shared by
 * the buttons, both timer callbacks and the exit dialog: a tick that sees either flag cancels the
 * timer, and timeRemaining keeps the last ticked value so the continue button can start a new
 * timer from there. When the countdown ends with neither flag set, onCountdownFinish whistles
 * and/or speaks, depending on the stored preferences, and replaces this screen with Pause_3. The
 * arrow buttons jump to Pause_2 or Pause_3 directly.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.DialogInfoClases7Nivel3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_3.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Test-device identifier handed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the progress formula divides by duration * 10, so the bar value
     * is the percent of time still left.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Set by every button that covers or leaves the exercise; only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen or exiting through the dialog, so late ticks or an
     * onFinish from the old timer do nothing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; the continue
     * button uses it as the new timer's length.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait orientation.
        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the next tick cancel the countdown; the user resumes it
                // with the continue button.
                isPaused = true;
                DialogInfoClases7Nivel3 dialogInfo = new DialogInfoClases7Nivel3(MainActivity2.this);
            }
        });

        // Exercise texts come from string resources; ejercicioNext is the following exercise's
        // name, spoken when moving on.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z52);


        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset can't be opened, the IOException
            // is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies are captured by the info-panel listener below.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView imagenT = (ImageView) findViewById(R.id.ejer2);
        imagenT.setImageResource(R.drawable.ic_tool_8);


        LinearLayout mClickButton = (LinearLayout) findViewById(R.id.info);
        mClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the title, description, GIF asset name and video id
                // as the extras "titulo", "desc", "gif" and "video". The countdown stays paused
                // until continue is pressed.
                Intent detailIntent = new Intent(MainActivity2.this, DetailActivityClases .class);
                detailIntent.putExtra("titulo", titu );
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g );
                detailIntent.putExtra("video", v );
                startActivity(detailIntent);

            }
        });

        // The default preferences hold "voz" (spoken cues) and "pito" (whistle), each read with a
        // default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 50, so the first timer runs 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Acts only after a pause, so pressing continue while the timer runs never stacks
                // a second timer on top of it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming starts a fresh timer from the last time a tick saved, not from the full
                // duration. The old timer is cancelled just above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For example, 25000 ms / (50 * 10) = 50, and at the start 50000 / 500
                            // = 100.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }

                }.start();

                // The resume cue is spoken only when "voz" is on; ttsManager is created later in
                // onCreate, but always before any click can run.
                boolean setVoice = sharedPref.getBoolean("voz", true);
                if (setVoice) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pause doesn't cancel the timer itself: the next tick sees isPaused and cancels
                // it, while timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                boolean setVoice = sharedPref.getBoolean("voz", true);
                if (setVoice) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Pausiere den Timer
                isPaused = true;
            }
        });



        ImageView tuAtras = (ImageView) findViewById(R.id.left);
        tuAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set before leaving, so any tick or onFinish still arriving from
                // the running timer does nothing.
                isPaused = true;
                isCanceled = true;
                boolean setVoice = sharedPref.getBoolean("voz", true);
                if (setVoice) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicioName1 = ejercicioName;
                    // Speaks the pause phrase plus the current exercise's name, then Pause_2
                    // replaces this screen with no transition animation.
                    ttsManager.initQueue(textoPausa + ejercicioName1);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView tuSiguiente = (ImageView) findViewById(R.id.right);
        tuSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                boolean setVoice = sharedPref.getBoolean("voz", true);
                if (setVoice) {
                    String textoPausa = getResources().getString(R.string.pausa);
                    String ejercicioNext1 = ejercicioNext;
                    // Announces the next exercise in the same way onCountdownFinish does, then
                    // moves to the same Pause_3 screen.
                    ttsManager.initQueue(textoPausa + ejercicioNext1);
                }
                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close shows the exit dialog and pauses; dismissing the dialog leaves the
                // exercise paused until continue is pressed.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina( MainActivity2 .this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text message through the system chooser, pausing the exercise
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must exist before the first click or the first onCountdownFinish, since both queue
        // speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown runs duration * 1000 = 50000 ms with 100 ms ticks; its callbacks
        // match the resumed timer's.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, whatever isPaused holds; onStop
        // stops it again when hidden.
        gifImageView.startAnimation();
    }



    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Doesn't call super, so Back never closes the screen directly; it opens the exit dialog and
     * pauses, as the close button does.
     */
    public void onBackPressed(){

        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina( MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so callers only need to
     * instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or Back dismisses it just like the cross and
            // continue buttons, leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cross = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btn_s = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_c = (Button) dialog.findViewById(R.id.buttonContinuar);

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btn_s.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any leftover timer work; finishAffinity closes this task's
                    // activities, then the level screen is started again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),
                            Clase7ActivityNivel_3.class));
                }
            });

            btn_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    /**
     * Reached only from onFinish when neither flag is set; the bar is zeroed because the last tick
     * can leave it slightly above 0.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean setPito = sharedPref.getBoolean("pito", true);
        if (setPito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean setVoice = sharedPref.getBoolean("voz", true);
        if (setVoice) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExerciseName = ejercicioNext;
            ttsManager.initQueue(pausa + nextExerciseName);
        }
        // Zur nächsten Pause wechseln
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes the completed exercise from the back stack after Pause_3 has been
        // started.
        finish();
    }


    //=============== Ads


    private void setUpBottomBanner() {
        // The request marks the test device; the listener's callbacks are empty, so load results
        // trigger no action here.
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
        // The banner is only used after the null check, and resume/pause follow the activity's own
        // lifecycle.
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
        // Cancels the countdown when the activity is destroyed, so it stops ticking against views
        // that are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
