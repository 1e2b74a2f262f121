/*
 * Runs a ten-second countdown screen between two exercises, showing the coming exercise's name and
 * animated GIF, a falling progress bar and a seconds counter. onCreate wires every control and
 * starts a CountDownTimer whose ticks update the display and store the time left. When the timer
 * runs out it whistles and speaks, as the "pito" and "voz" preferences allow, then opens
 * MainActivity6. The isPaused and isCanceled flags are the shared state: the info, detail, share,
 * pause, close, arrow and back actions set them, and the next tick then cancels the timer. The
 * continue button rebuilds a timer from the stored remaining time, while banner and interstitial
 * ads load alongside and follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.Clase6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.DialogInfoClases6Nivel1Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The fields it uses are declared after onCreate, which Java allows, and all of them are set or
 * defaulted before any listener can fire.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * gifImageView must be assigned here, because onStart calls startAnimation on it without a
     * null check and runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //no rotar de posicion  //SCREEN_ORIENTATION_PORTRAIT es un tipo de posicion
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        // aparecer ventana del DialogClasesInfo
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses. Nothing resumes when it closes, so the user must
        // press continuar to restart the count.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno3(Pause_6.this); //llama el Dialog de DialogInfoClases6Nivel1Entreno3
            }
        });

        // variables

        ejercicio0Name = getResources().getString(R.string.trx_03);
        // The name and the description read the same string resource, and ejercicio0Name holds the
        // name that the left arrow speaks.
        ejercicioName = getResources().getString(R.string.trx_04);
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        TextView nam = findViewById(R.id.titulo);
        nam.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view stays
        // still, while the rest of the screen keeps working.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes =  IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); //color rojo

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // These final copies let the anonymous listener capture the values as they are at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Tapping the info area pauses the countdown, then opens the detail screen with the title,
        // description, GIF asset name and video id as extras.
        LinearLayout toDetail = (LinearLayout) findViewById(R.id.info);
        toDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);

                startActivity(intent);

            }
        });
        //------------------------------------------------------

        // pre cargar banner antes de ejecutar el timer
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner request goes out before the timer starts.
        setUpBottomBanner(); //ir abajo a la methodo del banner

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //estructura del timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is in seconds, so 10 gives 10 * 1000 = 10000 ms below, with a tick every
        // 100 ms.
        duration  = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it appears mirrored while its progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This is int multiplication, widened to long only after it has been computed.
        long millis = this.duration*1000;

        countDownTimer = new CountDownTimer(millis, 100){

            // Each tick checks the flags first. Once a pause or cancel has been set, the next tick
            // stops this timer, so a pause takes effect within about one 100 ms interval and the
            // display keeps its last values.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is the number of milliseconds per percent. For example, 7500 /
                    // (10 * 10) = 75, while the label shows 7500 / 1000 = 7 seconds, truncated.
                    int progress = (int) (millisUntilFinished / (Pause_6.this.duration * 10));
                    progressBar.setProgress(progress);

                    // This is the last value seen by a running tick, and continuar restarts from
                    // it, so time spent paused is not counted.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            // This guard stops a timer that finishes while paused or cancelled from moving the
            // routine forward.
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // Both preferences default to true when unset, so the whistle and the voice play
                // unless they have been turned off.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);

                // Start new Activity
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it with the same task
                // affinity, so back does not return to this countdown.
                finishAffinity();

            }
        }.start();


        //si presiona salir
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Close pauses and asks for confirmation. Choosing continue in the dialog only dismisses
        // it, so the count stays paused until continuar is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //si presiona compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and opens the system chooser with a plain-text message.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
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

        //si presiona continuar rutina
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap is ignored unless paused, so repeated taps cannot start a second timer
                // while one is running.
                if (!isPaused) return;

                //voz de continuar
                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer lasts only as long as the time left at the last tick. For example,
                // pausing at 6300 ms gives a 6300 ms timer whose progress starts at 63.
                final long millis = timeRemaining;

                // The old timer is cancelled in case it has not yet seen the flag on a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its tick and finish logic copy the first timer, so a change to one must be made
                // to the other as well.
                countDownTimer = new CountDownTimer(millis, 100){

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (Pause_6.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        // Start new Activity
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        //si presiona pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF, and the timer cancels itself on its next
        // tick. A spoken pause cue plays if voice is enabled.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and makes onFinish
                // return early, so the routine does not also jump to MainActivity6. This arrow
                // goes back to MainActivity5 and speaks the previous name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity call used when time
                // runs out.
                finish();

            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        // The right arrow skips the rest of the countdown, announcing and opening MainActivity6 at
        // once.
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is prepared now but shown only when the user leaves the routine through
        // the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After an ad closes, another one is loaded so that a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }


    // campos de la actividad
    private ProgressBar progressBar;
    /**
     * The countdown length in seconds, set in onCreate.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set to true by every pausing action and cleared only by continuar.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog, and cleared by continuar.
     */
    private boolean isCanceled = false;
    /**
     * Holds milliseconds and stays 0 until a running tick stores a value.
     */
    private long timeRemaining = 0;

    /**
     * Set in onCreate from string resources and constants, and read by the listeners and timers.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The GIF restarts whenever the screen becomes visible, for example after returning from the
     * detail screen, but isPaused is not cleared, so the count stays stopped.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * It does not call super, so back never leaves directly: it pauses and asks through the dialog
     * instead.
     */
    @Override
    public void onBackPressed(){ //salir con el boton back
        new Pause_6.DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown during construction, so callers only need to instantiate
         * it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //para quitar el Titulo
            // Because the dialog is cancelable, back or a tap outside it closes it just like
            // continue, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //asigna el layout

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss(); //cerrar
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                    // The flow closes the activities with this task affinity, opens
                    // Clase6Nivel1Entreno3 and shows the interstitial. Setting isCanceled stops
                    // the timer on its next tick and keeps onFinish from launching MainActivity6
                    // over the new screen.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno3.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss(); //cerrar
                }
            });

            dialog.show();
        }
    }

    //banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * The request is marked with the DEVICE_ID constant, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * The banner is resumed and paused together with the activity, and the null checks cover a
     * banner that was never found.
     */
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
        // Cancelling here keeps the countdown from reaching onFinish and starting MainActivity6
        // after this activity has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * It builds a request marked with DEVICE_ID and starts a load, and it is called once from
     * onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }




}
