/*
 * A rest screen shown between two exercises of a routine. It loads the next exercise's title,
 * description, GIF asset and video id, hides eight navigation icons and runs a 30-second countdown
 * that drives a seconds label and a progress bar. When the countdown ends it optionally whistles
 * and speaks the exercise name, then opens MainActivity4 and clears the task. Every button steers
 * the countdown only through the shared isPaused and isCanceled flags and timeRemaining, which
 * Continue uses to build a new timer where the old one stopped. Banner and interstitial ads load
 * alongside.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases3.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Est.Clases.Clases3.Clase3Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Set by pause, info, share, close and back. The running timer checks it on each tick and
     * cancels itself, so pausing never calls cancel directly. Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through previous, next or Exit, so a timer that still ticks or reaches its
     * end does nothing, above all it does not also open MainActivity4.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; Continue starts its new timer from this value.
     */
    private long timeRemaining = 0;

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, used both for the timer length and to scale the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; initQueue is then called with each text to speak.
     */
    private TTSManager ttsManager = null;

    /**
     * The title, description, GIF file and video id below feed the title view, speech and the
     * extras sent to the detail screen.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice on every ad request built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Informacion de la clase
        String tituloPrincipal = getResources().getString(R.string.est_26); //Llamar al titulo según ID
        // Holds the routine's main title, which is spoken only when the previous button is
        // pressed.
        ejercicio0Name = tituloPrincipal;
        ejercicioName = getResources().getString(R.string.est_27); //Llamar al titulo según ID
        ejercicioDesc = getResources().getString(R.string.Desc_est_27); //Llamar a la descripción según ID
        // Asset file name, opened from the app's assets below and also passed to the detail screen
        // as "gif".
        ejercicioGif = "est_27.gif";
        ejercicioVideo = "Qb6Ysp9v7Wg"; //Llamar el ID del video

        // The eight icons ejer8 to ejer15 are hidden on this screen; the other icons keep their
        // layout visibility.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        //titulo
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName); //Cambiar nombre según ID

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset cannot be opened or read, the IOException is swallowed, the view keeps no
        // bytes and onCreate carries on.
        try {
            InputStream is = getAssets().open(ejercicioGif); //Cambiar nombre según ID
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        //Iconos bottom + Imagen topview
        ImageView ejercicios = findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with the red resource, marking
        // this icon.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_03); //Cambiar nombre según ID

        // Final locals captured by the info listener and sent as the "titulo", "desc", "gif" and
        // "video" extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout btnRegresar = findViewById(R.id.info);
        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; coming back does not
                // resume it, the user must press Continue.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class); //Cambiar nombre de la CLASS
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //PAUSE>
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal "30", giving 30 seconds.
        duration = Integer.parseInt("30"); //"30" tiempo en segundos

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration*1000, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only flips the flag, so the timer stops itself here at its next tick,
                // within about 100 ms.
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division shows whole seconds: 29950 ms displays as 29.
                    textView.setText("" + millisUntilFinished / 1000);
                    // 10 here is (100 / max progress) to make a wholesome 100
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks save the time, so Continue resumes from the last value
                    // shown.
                    timeRemaining = millisUntilFinished;

                }
            }
            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                // A paused or cancelled timer that still reaches its end must not whistle, speak
                // or navigate.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences count as on when they were never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Necesito que al finalizar el tiempo reproduzca el nombre del siguiente ejercicio
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                //Necesito que al finalizar el tiempo me dirija a una nueva actividad, en este caso a "MainActivity4".java
                Intent intent = new Intent(Pause_4.this, MainActivity4.class); //Cambiar nombre de la CLASS
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity4 cannot return here.
                finishAffinity();
            }
        }.start();
        //Boton_Cerrar
        ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the object is not
                // kept. The countdown stays paused after the dialog closes until Continue is
                // pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Boton_Compartir
        ImageView imageViewCompartir = findViewById(R.id.buttonShare);
        imageViewCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the pause button.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String play = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, play);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //Boton_Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so no second timer runs
                    // on.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // 10 here is (100 / max progress) to make a wholesome 100
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onFinish() {
                        // Same end sequence as the first timer: whistle, speech, bar reset, then
                        // MainActivity4 with the task cleared.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz",true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //Necesito que al finalizar el tiempo me dirija a una nueva actividad, en este caso a "MainActivity4".java
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class); //Cambiar nombre de la CLASS
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //Boton_Pausar
        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        //Boton_Izquierda
        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving so the timer stops and its onFinish cannot
                // launch a second screen.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //Vuelve al ejercicio anterior, en este caso a "MainActivity3".java
                Intent intent = new Intent(Pause_4.this, MainActivity3.class); //Cambiar nombre de la CLASS
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's ending, only this activity finishes, so the screens below it
                // stay in the back stack.
                finish();
            }
        });
        //Boton_Derecha
        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same as the previous button, but it speaks this screen's exercise name and opens
                // MainActivity4.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Pasa al siguiente ejercicio, en este caso a "MainActivity4".java
                Intent intent = new Intent(Pause_4.this, MainActivity4.class); //Cambiar nombre de la CLASS
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible and stops in onStop, but the
        // countdown's pause state is left as it was.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is never called, so Back opens the close dialog and pauses instead of leaving the
        // screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //Creación objeto interstitialAd
    private void requestNewInterstitial() {
        // Builds a request marked with the test device and loads it into the interstitial; called
        // once at start and again after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //AdMob Bottom-Banner
    private void setUpBottomBanner() {
        // The listener is set after loadAd; its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume () {
        super.onResume();
        // The banner is paused and resumed with the activity; the null checks cover the case where
        // onCreate has not assigned it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy () {
        super.onDestroy();
        // Cancelling here stops a running timer from ticking or navigating after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * An inner class, so its listeners reach the outer activity's interstitial, isCanceled
         * flag and finish.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon and Continue only dismiss; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase3Activity, shows the interstitial and marks the countdown
                    // cancelled so no pending callback navigates, then finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase3Activity.class)); //Cambiar nombre de la CLASS
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
