/*
 * Runs a 50-second "get ready" countdown before an exercise, showing that exercise's looping GIF
 * loaded from assets, a countdown number and a progress bar. A helper CountDownTimer updates the
 * text and bar on each tick and stores the time left in timeRemaining. The pause, info, share,
 * close, back and skip handlers stop it through the shared isPaused and isCanceled flags: the
 * running timer checks them on its next tick and cancels itself. Continue starts a fresh timer
 * from timeRemaining. When the countdown ends it can whistle and speak the exercise name, then
 * starts MainActivity4 with finishAffinity; the screen also shows a banner ad and preloads an
 * interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.Clase5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.DialogInfoClases5Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * The exercise name, description, GIF asset name and video id are set once in onCreate;
     * ejercicio0Name is spoken only by the left button.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;

    //AD

    private AdView mBottomBanner;
    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created in onCreate and reloaded after each close; it is shown only when the user leaves
     * through the close-routine dialog.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed, so the activity is not recreated by rotation while the countdown
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The info dialog pauses the countdown but never resumes it; the user has to press
                // continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno2 dialogInfoClases5Nivel2Entreno2 = new DialogInfoClases5Nivel2Entreno2(Pause_4.this);
            }
        });


        // inicializar variables
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";


        //Titulo
        TextView titulo = findViewById(R.id.titulo);
        // The title shows the upcoming exercise, which is the same name spoken when the countdown
        // ends.
        titulo.setText(ejercicioName);

        //Gifs
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // inputStream
        InputStream inputStream = null;

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            // give input stream the name of your gif file
            inputStream = getAssets().open(ejercicioGif);

            // get byte array from input stream
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // set byte array to gifimageview
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with colorRojo, which highlights ejer4 among
        // the indicator images.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // The anonymous listener below captures these local copies, so the detail intent carries
        // the values assigned just above.
        String finalEjercicioName = ejercicioName;
        String finalEjercicioDesc = ejercicioDesc;
        String finalEjercicioGif = ejercicioGif;
        String finalEjercicioVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen leaves the countdown paused; coming back does not
                // resume it.
                isPaused = true;

                Intent i = new Intent(Pause_4.this, DetailActivityClases.class);
                i.putExtra("titulo", finalEjercicioName);
                i.putExtra("desc", finalEjercicioDesc);
                i.putExtra("gif", finalEjercicioGif);
                i.putExtra("video", finalEjercicioVideo);
                startActivity(i);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        // Indicators ejer11 to ejer15 in the shared layout are hidden on this screen.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // from main preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 50 seconds; sharedPref is read only for the "pito" and "voz"
        // switches.
        duration = Integer.parseInt("50");
        // progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180f);
        // text view
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The timer gets 50 × 1000 = 50000 ms and a 100 ms interval, so the display updates
        // several times per second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not cancel the timer directly; the next tick sees a flag and
                // cancels the timer from inside.
                if (isPaused || isCanceled) {
                    //If the user request to "cancel" or 'pause" the reset, cancel this
                    cancel();
                } else {
                    // Integer division truncates, so 12345 ms left shows "12".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 50 × 10 = 500, so progress is milliseconds / 500: 50000 ms gives 100, 25000
                    // gives 50, and anything under 500 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // timeRemaining is what continuar resumes from; it stays 0 until the first
                    // tick records a value.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or cancel is ignored, so it can't move to
                // the next screen behind a dialog.
                if (isPaused || isCanceled) return;
                // Both the "pito" and "voz" settings default to on when they have never been
                // saved.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activities, so back from the exercise screen
                // does not return to the countdown.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Building DialogCerrarRutina shows the dialog, and the countdown is paused while
                // it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returning when not paused keeps a second timer from starting while one is still
                // running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utterance);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for what was left, but progress still divides by the
                // full duration, so the bar continues from where it stopped; for example, 20000 ms
                // left gives 40.
                long newDuration = timeRemaining;


                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so only one timer drives
                    // the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //If the user request to "cancel" or 'pause" the reset, cancel this
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This timer uses the same 500 ms-per-point formula as the first one.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance = ejercicioName;
                            ttsManager.initQueue(utterance);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        // This end path is the same as the first timer's: the exercise screen
                        // starts and the task's activities are cleared.
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag and the GIF change here; the timer stops itself on its next tick,
                // and timeRemaining keeps the last value it recorded.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utterance);
                }

            }
        });




        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so the timer stops even though this
                // activity is about to finish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicio0Name;
                    ttsManager.initQueue(utterance);
                }

                // The left button goes to MainActivity3 and speaks ejercicio0Name, while the right
                // button goes to MainActivity4 and speaks the upcoming exercise name.
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this calls finish, which closes only this
                // activity.
                finish();


            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }

                // The right button skips the rest of the countdown and starts the exercise screen
                // at once.
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //INTERSTITIAL AD

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed a new one is requested, so another is loading for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                //Load a new Ad
                requestNewInterstitial();
            }

        });

        // The first load starts here, so an ad can be ready before the close-routine dialog shows
        // it.
        requestNewInterstitial();

    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF animation restarts on every start, whether or not isPaused is set; the countdown
        // is not touched.
        gifImageView.startAnimation();

    }

    ///////////////////////////////////////////////////////////////////////////
    // stop gif
    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while the activity is not visible leaves the timer as it is.
        gifImageView.stopAnimation();
    }

    ///////////////////////////////////////////////////////////////////////////

    //show the close-routine dialog on back press
    @Override
    public void onBackPressed() {

        // Back opens the same close-routine dialog as the close button instead of leaving the
        // screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    ///////////////////////////////////////////////////////////////////////////

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device, and requestNewInterstitial builds its
        // requests the same way.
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

    ///////////////////////////////////////////////////////////////////////////

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, so creating the object is the whole action;
         * callers don't keep the instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled from outside; like the close and continue buttons, that
            // only dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // The task's activities are cleared before the training overview activity is
                    // started, so back from it does not return to the countdown.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno2.class));

                    // The interstitial shows after the overview starts, and isCanceled stops any
                    // timer that is still running.
                    mInterstitialAd.show();
                    isCanceled = true;

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    //************************************************************************************************************************************

    private SharedPreferences sharedPref;
    /**
     * Duration in seconds; both timers use it to turn the time left into progress points.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Pause flag shared by every handler and both timers; only continuar sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Holds whichever timer was started last, so continuar and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by navigation and exit; together with isPaused it stops ticks and blocks the end action.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; continuar uses it as the length of the new timer.
     */
    private long timeRemaining = 0;

    @Override
    public void onResume() {
        super.onResume();

        // The banner resumes and pauses with the activity's lifecycle.
        if (mBottomBanner != null) mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running timer from starting MainActivity4 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    //INTERSTITIAL AD

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Each call starts a new load into the same InterstitialAd instance.
        mInterstitialAd.loadAd(adRequest);


    }
}
