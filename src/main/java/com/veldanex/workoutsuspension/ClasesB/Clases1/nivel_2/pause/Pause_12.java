/*
 * Runs a 55-second "get ready" countdown before the trx_10 exercise, showing its title, an
 * animated GIF from the assets, a seconds counter and a progress bar. When the count reaches zero
 * it optionally whistles and speaks the exercise name, then opens MainActivity12 and closes the
 * task's activities. The pause, resume, skip, info, share, close and back controls all work with
 * the countdown through shared state: the isPaused and isCanceled flags and timeRemaining. A
 * bottom banner ad and an interstitial ad are loaded here; the interstitial is shown only when the
 * user leaves through the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.DialogInfoClases1Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * The exercise fields are filled once in onCreate and then read by the click listeners and
     * timer callbacks; ejercicio0Name is the preceding exercise, spoken when the user steps back
     * with the left button.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Every voice prompt on this screen goes through initQueue on this manager, which onCreate
     * initialises with this activity before the timer starts.
     */
    private TTSManager ttsManager = null;

    //Variables
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Pause and exit stop the running CountDownTimer through these two flags. Each tick checks them
     * and cancels itself, so a stop takes effect on the next tick, within 100 ms, not at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    // Id Teléfono de prueba
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Holds the millisUntilFinished of the most recent active tick so the play button can restart
     * from there; it stays 0 until the first tick runs, and a resume before then builds a timer of
     * zero length.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotation does not recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView InfoButton = (ImageView)findViewById(R.id.buttonInfoClases);
        InfoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opening the info dialog pauses the animation and sets isPaused, which stops the
                // countdown at its next tick; the user resumes with the play button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases1Nivel2(Pause_12.this);
            }
        });

        //Cargamos el nombre del ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.trx_09);
        ejercicioName = getResources().getString(R.string.trx_10);
        ejercicioDesc = getResources().getString(R.string.trx_10);
        // This name is both the asset file opened below and the "gif" extra passed to the detail
        // screen.
        ejercicioGif = "trx_10.gif";
        ejercicioVideo = "X4llxIUyG6s";

        TextView txt = (TextView) findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifBytes = null;

        // If the asset cannot be read, the IOException is swallowed and the screen runs without an
        // animation.
        try {
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) { }

        ImageView ejer = (ImageView)findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Cargamos el Icono del ejercicio
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        // Final copies are taken because the anonymous listener below can only capture effectively
        // final locals.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout cardView = (LinearLayout) findViewById(R.id.info);
        cardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Showing the detail screen pauses the countdown first, so it cannot finish and
                // navigate away while the detail screen is open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(Pause_12.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Cargamos el mensaje "Prepárate" en la interfaz del usuario
        TextView text = (TextView)findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Two boolean preferences are read from here, "pito" for the whistle and "voz" for spoken
        // prompts; both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_12.this);

        String timeString = "55";

        // The rest length in seconds; it is also the divisor base for the progress calculation in
        // both timers.
        duration = Integer.parseInt(timeString);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction in which it draws its progress.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 55 seconds gives 55000 ms, computed in int arithmetic before it is widened to long.
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms; the counter text and the bar are refreshed only while neither flag
        // is set.
        countDownTimer = new CountDownTimer(millisInFuture, 100)
        {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del cronómetro
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso de la barra de progreso (de 0 a 100)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante para poder reanudar
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                // A timer that was paused or skipped must not whistle or navigate, even if it
                // still reaches its finish.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true))
                {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                Intent mainIntent = new Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(mainIntent);
                Pause_12.this.overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task, so the
                // workout screen started above becomes the only screen left.
                finishAffinity();
            }

        }.start();

        ImageView closeButton = (ImageView)findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opening the exit dialog also pauses the countdown; closing the dialog without
                // leaving does not clear isPaused, so the user must press play to continue.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // The share text is a store listing link built from this fixed package name, and
                // sending it goes through the system chooser.
                final String appPackageName = "com.veldanex.workoutsuspension";

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView PlayButton = (ImageView)findViewById(R.id.continuar);
        PlayButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resume acts only after a pause; without this check a second press would start
                // another timer alongside the running one.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true))
                {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before being replaced, so only one instance can
                // update the views or fire onFinish.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This restart repeats the first timer's tick and finish logic, using the
                // remaining time instead of the full duration; the progress still divides by the
                // full duration × 10, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100)
                {

                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled)
                        {
                            // Actualizar el texto del cronómetro
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso de la barra de progreso (de 0 a 100)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante para poder reanudar
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // Same guard as the first timer: a stop requested during this run
                        // suppresses the sound, the voice prompt and the navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);

                        Intent mainIntent = new Intent(Pause_12.this, MainActivity12.class);
                        Pause_12.this.startActivity(mainIntent);
                        Pause_12.this.overridePendingTransition(0, 0);

                        finishAffinity();

                    }

                }.start();
            }
        });

        ImageView pausaButton = (ImageView)findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing only sets the flag, and the timer cancels itself on its next tick;
                // timeRemaining keeps the last value, so resume restarts from that point.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView leftButton = (ImageView)findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Eventos
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Going back means opening MainActivity11, the screen for the preceding exercise
                // announced above.
                Intent mainIntent = new Intent(Pause_12.this, MainActivity11.class);
                Pause_12.this.startActivity(mainIntent);
                Pause_12.this.overridePendingTransition(0, 0);

                // Unlike the finish path, only this activity is closed here, so earlier activities
                // in the task remain.
                finish();
            }
        });

        ImageView rightButton = (ImageView)findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skipping forward stops the countdown the same way as going back, then opens the
                // same MainActivity12 that the timer would have opened at zero.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent mainIntent = new Intent(Pause_12.this, MainActivity12.class);
                Pause_12.this.startActivity(mainIntent);
                Pause_12.this.overridePendingTransition(0, 0);

                finish();
            }
        });

        //Inicializamos el anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // After each interstitial is closed, a fresh one is requested, since a shown interstitial
        // ad is not shown again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The GIF animation follows visibility: it starts in onStart, which also runs right after
        // onCreate, and it stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the exit dialog and pauses the countdown, just
        // like the close button.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Cargamos el anuncio.
     */
    private void setUpBottomBanner()
    {

        // Both ad requests register DEVICE_ID as a test device.
        final AdRequest request =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(request);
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
    public void onResume(){
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here stops a timer that is still running from calling back into a destroyed
        // activity and starting the next screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    // Cargamos el anuncio intersticial
    private void requestNewInterstitial()
    {
        final AdRequest request =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * The constructor builds and shows the exit dialog at once, so callers only need to
     * instantiate it; it is an inner class, so its buttons can reach the activity's flags and ads.
     */
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or by an outside touch; like the close and
            // continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar el mensaje
            btnCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            //Cerrar mensaje y abrir la actividad elegida.
            btnSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Leaving finishes the task's activities, opens Clase1ActivityNivel_2 and
                    // shows the interstitial; isCanceled is set so any timer callback still
                    // pending cannot navigate afterwards.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase1ActivityNivel_2.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            //Cerrar el mensaje
            btnContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Continue only dismisses the dialog; the countdown remains paused until the
                    // play button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
