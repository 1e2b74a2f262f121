/*
 * Runs a 10-second rest countdown before the next exercise. It shows that exercise's name, looping
 * GIF and a draining progress bar, then opens MainActivity6, with a whistle and a spoken name when
 * the "pito" and "voz" preferences allow. Every button handler and each timer share two flags,
 * isPaused and isCanceled: the handlers set them, each tick cancels its own timer when either is
 * set, and onFinish returns early under the same check. timeRemaining records the last active
 * tick, so continuar can build a fresh timer from where the countdown stopped. Left, right, the
 * exit dialog and the countdown's end each move to another screen, and only the countdown's end
 * uses finishAffinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest countdown screen shown between two exercises. It previews the next exercise (z73), counts
 * down 10 seconds, then opens MainActivity6. Left goes back to MainActivity5, and right skips
 * straight ahead.
 */
public class Pause_6 extends AppCompatActivity {

    private ProgressBar progressBar;


    private GifImageView gifImageView;


    private TextView textView;
    /**
     * Countdown length in seconds, set to 10 in onCreate. It scales both the first timer (duration
     * * 1000 ms) and the progress divisor (duration * 10), so the bar stays in the 0..100 range
     * for any duration.
     */
    private int duration;


    private TTSManager ttsManager = null;
    /**
     * True while the countdown is halted by pausa, close, info, share, back or a navigation
     * button; continuar is the only handler that sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set by left, right and the exit dialog's exit button. Ticks and onFinish treat it like
     * isPaused, and continuar clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last active tick. Continuar passes it as the length of the resumed
     * timer, and it is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;

    private SharedPreferences sharedPref;

    /**
     * Name spoken when the left button is used; the other ejercicio strings describe the exercise
     * that follows this pause.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Bloquear la orientación en Vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoEntreno = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the animation and sets isPaused, so the running timer cancels itself on its next
        // tick while the info dialog is open. The user resumes with continuar.
        buttonInfoEntreno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel1Entreno3(Pause_6.this);
            }
        });



        // ejercicio0Name takes a different string (z38) from the exercise shown here (z73), and
        // only the left button announces it.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory because GifImageView is fed raw bytes. If an
        // IOException occurs, the view is left without an image and the rest of the screen still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);

        // Tints the ejer6 icon with colorRojo using SRC_IN, which keeps the icon's shape (its
        // alpha) and replaces its colors.
        ejer6.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image2 = (ImageView) findViewById(R.id.image);
        image2.setImageResource(R.drawable.clases_04);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the title, description, GIF asset name and video id as extras. The
                // countdown stays paused on return until continuar is pressed.
                Intent switchActivityIntent = new Intent(Pause_6.this, DetailActivityClases.class);

                switchActivityIntent.putExtra("titulo", titulo);
                switchActivityIntent.putExtra("desc", desc);
                switchActivityIntent.putExtra("gif", gif);
                switchActivityIntent.putExtra("video", video);

                startActivity(switchActivityIntent);
            }
        });

        //CARGANDO ADMOB
        mBottomBanner = (com.google.android.gms.ads.AdView) this.findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is looked up, because setUpBottomBanner loads the ad
        // straight into that field.
        setUpBottomBanner();

        //Aviso en textview
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a constant string, so duration is always 10 here.
        duration = Integer.parseInt("10");



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so the falling progress values
        // drain from the other side.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        //TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First countdown: 10 * 1000 = 10000 ms, ticking every 100 ms. It starts at once, so the
        // rest begins as soon as the screen is created.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {


            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows as 9 and the text reads 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0..100 for any duration. With duration 10 the divisor
                    // is 100, so 10000 ms gives 100 and 6400 ms gives 64.
                    int progress = (int) (millisUntilFinished / (duration * 10)   );
                    progressBar.setProgress(progress);

                    // Saved only on active ticks, so after a pause it holds the last value shown
                    // rather than the exact moment pause was pressed.
                    timeRemaining = millisUntilFinished;

                } else {
                 // This self-cancel is what actually stops the timer on every pause path; those
                 // handlers only change the flags.
                 cancel();
                }
            }

            // The whistle plays at the end of this first timer, and of the resumed timer below.
            public void onFinish() {
                // Returns early if the user has paused or left, so a late finish cannot whistle,
                // speak or open MainActivity6.
                if (isPaused || isCanceled) return;

                // Both sound preferences default to true when unset, so the whistle and the spoken
                // name play unless they were turned off.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(Pause_6.this.getApplicationContext()  );

                if (sharedPref.getBoolean("voz", true))
                {
                    final String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue((ejercicioName));
                }

                progressBar.setProgress(0);

                Intent switchActivityIntent = new Intent(Pause_6.this, MainActivity6.class);

                startActivity(switchActivityIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity6 does not return here. Left and right
                // use plain finish instead.
                finishAffinity();
            }
        }.start();



        ImageView close = (ImageView) findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog without exiting leaves
                // the countdown paused until continuar is pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pauses before opening the share chooser, so the countdown cannot reach onFinish
                // while the chooser or another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String BodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, BodyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Speaks the sn_weiter string when voice is on, before the new timer starts.
                if (sharedPref.getBoolean("voz", true))
                {
                    final String strContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue((strContinuar));
                }

                // Continue does nothing while the countdown runs, so only one timer counts down.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the old timer explicitly before replacing the reference, in case it has
                // not yet reached the tick where it cancels itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The resumed timer runs only for timeRemaining. For example, if paused at 6400
                // ms, it counts 6400 ms and the bar continues from 64, because the divisor still
                // uses the full duration.
                countDownTimer = new CountDownTimer((timeRemaining), 100) {


                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10)  );
                            progressBar.setProgress(progress);

                            // Keeps timeRemaining current, so a second pause and continue resumes
                            // from the newer point.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Uses the same guard and the same launch of MainActivity6 with
                        // finishAffinity as the first timer.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_6.this.getApplicationContext()  );
                        if (sharedPref.getBoolean("voz", true))
                        {
                            final String ejercicioName = Pause_6.this.ejercicioName;

                            ttsManager.initQueue((ejercicioName));
                        }



                        progressBar.setProgress(0);

                        Intent switchActivityIntent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(switchActivityIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;

                // Announces sn_pause only when voice is on; the pause itself takes effect on the
                // timer's next tick.
                if (sharedPref.getBoolean("voz", true)){
                    final String strPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue((strPausa));
                }
            }
        });

        //Ir al ejercicio de la izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Setting both flags makes the running timer cancel itself on its next tick, so
                // its onFinish cannot also launch MainActivity6 after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    // Announces ejercicio0Name rather than the upcoming exercise, because this
                    // button opens MainActivity5.
                    final String ejercicioName = Pause_6.this.ejercicio0Name;
                    ttsManager.initQueue((ejercicioName));
                }

                Intent switchActivityIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(switchActivityIntent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the countdown's finishAffinity, so
                // earlier activities in the back stack remain.
                finish();
            }
        });

        //Ir al ejercicio de la derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                // Uses the same flag pair as left, so the timer cannot also open MainActivity6
                // after this handler has.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    final String ejercicioName = Pause_6.this.ejercicioName;
                    ttsManager.initQueue((ejercicioName));
                }


                Intent switchActivityIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(switchActivityIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation. isPaused and the timer are untouched, so a paused countdown
        // still waits for continuar.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops; isPaused is not set here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // code here to show dialog

        new DialogCerrarRutina(Pause_6.this);
        // Back shows the same exit dialog as close instead of leaving, and pauses the countdown.
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit dialog as a side effect of its constructor. Callers create it with
     * new and keep no reference.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // isCanceled keeps the paused timer from finishing before this activity closes
                    // and Clase4Nivel1Entreno3 opens.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });




            dialog.show();

        }



    }
    //AdMob
    private void setUpBottomBanner() {

        // Builds the request with the DEVICE_ID test device and loads it into the banner. Both
        // listener callbacks are empty, so load and close events change nothing here.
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



    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate; these null checks cover a lifecycle call that
        // runs without a banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer the field holds now, either the first or the latest resumed one;
        // continuar cancelled each earlier one when it replaced it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
