/*
 * A rest screen between two exercises of a workout sequence. It shows the next exercise's title
 * and animated GIF, then runs a 55-second countdown that updates a number and a circular progress
 * bar. When the countdown ends it plays a whistle and a spoken cue, depending on shared
 * preferences, and moves to MainActivity4. The flags isPaused and isCanceled are shared by every
 * button handler and both timer callbacks: pausing only sets a flag, and continuing builds a fresh
 * timer from timeRemaining. It also loads a bottom banner and an interstitial ad, and the
 * interstitial is shown when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.Clase6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.DialogInfoClases6Nivel1Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen that counts down a rest before the exercise whose name is stored in ejercicioName; every
 * control in the layout is wired up in onCreate.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Test device id passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created and initialised in onCreate; every voice cue below is queued through it.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Countdown length in seconds, set to 55 in onCreate; the tick code also uses it as the
     * divisor that scales progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by the info, detail, share, close, pause, back, previous and next actions and cleared
     * only by continue; each tick and onFinish check it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through previous, next or the close dialog's exit button, and cleared by
     * continue.
     */
    private boolean isCanceled = false;
    //Variables para el cotador
    private long timeRemaining = 0;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioGif;
    String ejercicioName;
    /**
     * Name of the previous exercise, spoken when the user goes back to MainActivity3.
     */
    String ejercicio0Name;
    String ejercicioVideo;
    String ejercicioDesc;
    private GifImageView gifImageView;

    //shared preference
    private SharedPreferences sharedPref;

    /**
     * Order matters here: views are looked up first, the first timer starts, then the buttons are
     * wired, and the ads are set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView informacion = (ImageView) findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before showing the info dialog; the user has to press
                // continue to resume.
                new DialogInfoClases6Nivel1Entreno14(Pause_4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_02);
        // ejercicioName is shown as the title, spoken when the countdown ends and on next, and
        // passed to the detail screen.
        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        // Video id passed only to the detail screen.
        ejercicioVideo = "S8EtXsz4uhk";

        // Only ejer11 to ejer15 are looked up, and all five are hidden on this screen.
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

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array for GifImageView. If the asset cannot be
        // opened, the IOException is swallowed, the view stays empty and the rest of onCreate
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        //cambiar tinte
        Context context = getApplicationContext();
        // SRC_IN keeps the icon's shape and alpha but replaces its colours with the red tint.
        ejercicios.setColorFilter(ContextCompat.getColor(context, R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown, so it will not navigate away
                // while the user is reading.
                Intent intento1 = new Intent(Pause_4.this, DetailActivityClases.class);
                intento1.putExtra("titulo", titu);
                intento1.putExtra("desc", des);
                intento1.putExtra("gif", g);
                intento1.putExtra("video", v);
                startActivity(intento1);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //Hacer referencia a estas Shared Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtenemos nuestro valor de duración de los ejericicios
        String time = "55";

        //Casteamos a entero
        duration = Integer.parseInt(time);

        //Obtenemos la barra de progreso circular
        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation moves the ring's starting point to the opposite side.
        progressBar.setRotation(180);

        //Establecemos la cuenta regresiva
        textView = findViewById(R.id.timer);

        //Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Long timer
        long millis = duration * 1000;

        //Countdown timer
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause takes effect lazily: the flag is only seen at the next tick, up to about
                // 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Establecemos el valor en el textview
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 55 the divisor is 550, so 55000 ms gives 100, 27500 ms gives
                    // 50 and 549 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    //establecemos el progreso por cada segundo
                    progressBar.setProgress(progress);
                    // Saved on every running tick so that continue can start a new timer from this
                    // point.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Stops a paused or abandoned countdown from playing cues or opening the next
                // screen.
                if (isPaused || isCanceled) return;

                // Both preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Si el sonido esta habilitado lo reproducimos
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                //Set the progress indicator to zero
                progressBar.setProgress(0);

                //Go to next activity
                Intent intento1 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intento1);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so back from
                // MainActivity4 does not return to the rest screen.
                finishAffinity();

            }
        }.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog appears first; the timer stops on its next tick once isPaused is set.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //**** CONTINUAR  **********************************************************************

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Works only while paused, so tapping continue while the countdown runs cannot
                // start a second timer.
                if (!isPaused) return;

                //Si el sonido esta habilitado lo reproducimos
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Continue with the rest time
                //Get the remaining time in milliseconds
                long millis = timeRemaining;

                // The old timer is cancelled before the field is replaced, so only the new one is
                // referenced from here on.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //Countdown timer
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Establecemos el valor en el textview
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            //establecemos el progreso por cada segundo
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        // Same end-of-countdown cues and navigation as the timer started in
                        // onCreate.
                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }

                        //Set the progress indicator to zero
                        progressBar.setProgress(0);

                        //Go to next activity
                        Intent intento1 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intento1);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });


        // ****  PAUSA ************************************************************************

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause does not touch the timer directly; the running tick sees isPaused and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                //Si el sonido esta habilitado lo reproducimos
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }

            }
        });

        // *** BEFORE *************************************************************************

        ImageView before = (ImageView) findViewById(R.id.left);
        before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that neither tick nor onFinish of the running timer can
                // act after this screen starts leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }

                Intent intento1 = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intento1);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        // *** NEXT ***************************************************************************

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }

                // Skipping ahead goes to the same next screen the countdown would reach.
                Intent intento1 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intento1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //*********** Interstitial *************************************************************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Requests a new ad as soon as one is dismissed, so another can be ready next
                // time.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ******* DIALOGO CERRAR RUTINA **************************************************************
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog straight from the constructor, so creating the object is
         * enough to display it.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A colour of 0 is fully transparent, so only the dialog layout's own background is
            // visible.
            ColorDrawable cd = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(cd);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exit = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both just dismiss the dialog, leaving the
            // countdown paused until continue is pressed on the screen.
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Exit ends the task, reopens the workout's overview screen, shows the
                    // interstitial and marks the countdown as cancelled.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    /**
     * Each request is tagged with the test device id, and the interstitial field must already be
     * set.
     */
    private void requestNewInterstitial() {

        AdRequest adRequestinter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestinter);

    }

    /**
     * Loads the banner once from onCreate; both listener callbacks are empty.
     */
    private void setUpBottomBanner(){

        // ****** ADMOB (BottomAd)********************************************************************
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //ADMOB
    @Override
    public void onResume() {
        // Resumes the banner together with the activity; the null check covers a banner that was
        // never found.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses banner activity while the screen is in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer, whichever of the two it is, when the activity is destroyed,
        // and then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
