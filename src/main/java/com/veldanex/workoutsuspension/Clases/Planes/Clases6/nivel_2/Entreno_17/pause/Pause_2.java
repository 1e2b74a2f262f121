/*
 * Runs a 40-second countdown before the next exercise of this plan step, showing that exercise's
 * name, a GIF read from assets, an info link, the seconds left as text and a progress bar. When
 * the countdown ends, it plays a whistle and speaks the exercise name if the pito and voz
 * preferences allow, then opens MainActivity2 with finishAffinity. The buttons share the isPaused,
 * isCanceled and timeRemaining fields with the timer: pausing actions set a flag that the timer
 * checks on each tick, and continuar builds a new timer from timeRemaining. Left and right jump to
 * MainActivity1 or MainActivity2. Close or back opens a dialog that can leave for
 * Clase6Nivel2Entreno17.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.Clase6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.DialogInfoClases6Nivel2Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_17.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every listener and both timers built in onCreate read and write the same instance fields, so a
 * tap on any button changes what the active timer does at its next tick.
 */
public class Pause_2 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set once in onCreate. The tick handlers also divide by duration
     * * 10 to turn milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set true by the info, close, share, pause, left and right buttons and by back. Only
     * continuar sets it to false, and only when it was true.
     */
    private boolean isPaused = false;
    /**
     * The countdown now in use. Continuar cancels it and replaces it with a new instance, and
     * onDestroy cancels whichever instance is stored here.
     */
    private CountDownTimer timer;
    /**
     * Set by left, right and the dialog's salir action when this screen is being left. Continuar
     * clears it again when it starts a new timer.
     */
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick writes a value. Continuar hands whatever it holds to the
     * replacement timer.
     */
    private long timeRemaining = 0;

    /**
     * Spoken only when the left button goes back to MainActivity1.
     */
    String ejercicio0Name;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * These describe the exercise that follows this countdown. They supply the title, the speech
     * at the end or on right, and the extras for DetailActivityClases.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    private AdView mBottomBanner;

    /**
     * Paused together with the countdown by every pausing action, and restarted by continuar and
     * onStart.
     */
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The GIF stops and isPaused is set before the info dialog opens. The countdown
                // halts at its next tick and restarts only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno17(Pause_2.this);
            }
        });

        // Previous exercise name, read from resources once per onCreate.
        ejercicio0Name = getResources().getString(R.string.z11);

        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Used both as the asset path opened below and as the gif extra for DetailActivityClases.
        ejercicioGif = "z15.gif";
        // Passed unchanged as the video extra to DetailActivityClases.
        ejercicioVideo = "SzlE8B9SV6U";

        // Markers ejer11 to ejer15 of the shared activity_clase_ejercicio layout are hidden on
        // this screen.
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

        TextView title = findViewById(R.id.titulo);

        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        // Reads the whole asset into memory and hands the bytes to the view. If the asset cannot
        // be opened or read, the IOException is dropped and the screen continues without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ejer2 shows the exercise icon tinted colorRojo. SRC_IN keeps the icon's shape and
        // replaces its colours.
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // The info listener captures these copies, so its intent carries the values the fields
        // held when onCreate ran.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActivityClases receives four string extras keyed titulo, desc, gif and
                // video. The countdown stays paused while that screen is shown.
                Intent intent = new Intent( Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        } );

        // AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner loads the ad into
        // that field.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Supplies the pito and voz switches read by the timers and buttons. Each switch counts as
        // on unless it is stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so durationMs below is 40 * 1000 = 40000 ms, computed in int before widening
        // to long.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored from its default direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialised before any listener or timer can queue speech through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long durationMs = duration * 1000;

        // Ticks every 100 ms from 40000 ms. The text shows whole seconds, so 39999 ms shows 39 and
        // 999 ms shows 0.
        timer = new CountDownTimer( durationMs, 100 ) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each 100 ms tick checks the flags and the timer cancels itself, so a pause takes
                // effect at the next tick. timeRemaining keeps the last value shown, and a resumed
                // timer starts from that value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so progress is the percentage of 40 s left: 40000 ms
                    // gives 100, 20000 gives 50, and 12345 gives 30.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the screen was paused or cancelled after the last tick, this guard makes
                // onFinish do nothing instead of advancing the plan.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name are switched separately, so either, both or
                // neither may play before MainActivity2 opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent main = new Intent(  Pause_2.this, MainActivity2.class );
                startActivity( main);
                overridePendingTransition(0, 0);
                // finishAffinity clears this pause screen and the activities below it in the task,
                // so back from MainActivity2 does not return here.
                finishAffinity();
            }
        };

        // The first timer starts here. Continuar later replaces it in the timer field.
        timer.start();

        // Cerrar Ventana
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Dismissing this dialog leaves isPaused true, so the countdown stays stopped
                // until continuar is tapped.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the pause button, but without the spoken cue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // createChooser shows the system app picker titled Share with each time.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resumes only from a paused state. Without this guard, a second tap would replace
                // a running timer with one restarted from the last stored tick.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_2.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, so a leftover pause or
                // cancel does not cancel its first tick.
                isCanceled = false;

                // Read before cancelling so the new timer starts from the last shown value. For
                // example, paused at 23400 ms, the new timer counts 23400 ms and first shows 23
                // and progress 58.
                long remaining = timeRemaining;

                // The old timer may already have cancelled itself on a tick. Cancelling it again
                // keeps two timers from updating the same views.
                if (timer != null) {
                    timer.cancel();
                }
                // Repeats the first timer's tick and finish logic on the same shared fields, so it
                // can be paused and resumed again in turn.
                timer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent main = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Nothing here checks the current state, so tapping pause while already paused
                // only repeats the sn_pause speech.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Pause_2.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels on its next tick and does not
                // launch MainActivity2 after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Only this screen is finished here, whereas the end of the countdown uses
                // finishAffinity.
                Intent main = new Intent(Pause_2.this, MainActivity1.class);
                startActivity( main );
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The timer is cancelled before skipping ahead, so MainActivity2 is started only
                // once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent main = new Intent(Pause_2.this, MainActivity2.class);
                startActivity( main );
                overridePendingTransition(0,0);
                finish();
            }
        });

    }
    /**
     * Only the GIF restarts when the activity becomes visible. The flags are left alone, so a
     * paused countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    /**
     * Only the GIF stops. Leaving the screen does not set isPaused, so a running countdown keeps
     * going.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so back does not close the activity. It opens the quit dialog and
     * pauses, as the close button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///////////////////////
    // Publicidad ///
    ///////////////////////
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Builds one ad request that names DEVICE_ID as a test device and loads it into mBottomBanner.
     * The listener is attached after loadAd, and its callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Called when an ad is loaded.
            }

            @Override
            public void onAdClosed() {
                // Called when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    @Override
    public void onResume() {
        // onResume and onPause forward the activity's state to the banner.
        super.onResume();
        // Resume ads.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pause ads.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a timer still running from updating views or starting
        // MainActivity2 after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        // Destroy ads.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    ///////////////////////
    // Ventana Emergente //
    ///////////////////////
    private class DialogCerrarRutina {
        /**
         * Creating the object shows the dialog at once, and callers keep no reference to it. The
         * close icon, the dialog's continuar button and back only dismiss it, so the screen stays
         * paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);//poder salir con el boton de atras
            // The transparent window background leaves only the layout's own content visible,
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //////////////////////////////////////////
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir =  dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            //////////////////////////////////////////CERRAR
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //////////////////////////////////////////SALIR
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled must be set before leaving, or the still-running timer would
                    // later open MainActivity2 on top of the plan screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
                }
            });
            //////////////////////////////////////////CONTINUAR
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog. The screen's continuar
                    // button is still needed to resume the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
