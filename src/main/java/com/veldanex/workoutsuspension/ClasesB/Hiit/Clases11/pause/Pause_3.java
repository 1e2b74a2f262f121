package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.DialogInfoClases11;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts.MainActivity2;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases11.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between exercise 1 and exercise 2 of class 11: counts down 40 seconds, then
 * opens MainActivity3. The user can pause, resume, skip back to MainActivity2 or skip ahead to
 * MainActivity3.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * ejercicio0Name is the previous exercise and is spoken when the left arrow goes back to
     * MainActivity2. ejercicioName is the next exercise: it is the title and is spoken on finish
     * or on the right arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //Se declara el interstitial
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps rotation from recreating the activity, which would restart the
        // 40-second countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening info only sets isPaused. The timer cancels itself and the user must
                // press continue to resume from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                //DialogInfoClases11 cuadro de dialogo con toda la info de las clases 11
                new DialogInfoClases11(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        // This is an asset file name. It is read below through getAssets and passed to
        // DetailActivityClases as the "gif" extra.
        ejercicioGif = "trx_02.gif";
        // Passed to DetailActivityClases as the "video" extra.
        ejercicioVideo = "S8EtXsz4uhk";

        // Step icons ejer11 to ejer15 are hidden on this screen.
        ImageView imageView = (ImageView) findViewById(R.id.ejer11);
        imageView.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        // ejer3 marks this step. SRC_IN keeps the icon's shape and paints it in colorRojo.
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_10);

        // These final copies exist so the anonymous listener below can capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and coming back does not resume
                // it. Only the continue button restarts it.
                isPaused = true;
                final Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Se encarga de mostrar el banner de ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 40 seconds. The progress math in onTick depends on this
        // value staying above zero, because it divides by duration * 10.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the opposite end as the countdown runs.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is set up before the timer or any button can queue a cue.
        ttsManager.init(this);

        // duration is an int, so the product is computed in int before it is widened to long. This
        // is fine for 40 seconds.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long l) {
                // Each tick checks the flags and the timer cancels itself, so pausing takes effect
                // within one 100 ms tick.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows 39 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(l / 1000));
                    // The progress value is the remaining time as a percentage of the full
                    // duration: with duration 40 the divisor is 400, so 40000 ms gives 100, 20000
                    // ms gives 50 and 0 ms gives 0.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    // timeRemaining is the only record of progress. The continue button starts a
                    // new timer from this value, so it must be stored on every active tick.
                    timeRemaining = l;
                } else {
                    // Cancelling from inside onTick ends this timer for good. Continue builds a
                    // new one instead of restarting it.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A flag set after the last tick is only seen here. This return keeps a paused or
                // abandoned screen from whistling and navigating.
                if (isPaused || isCanceled) return;
                // Both the whistle and voice cues default to on when the preference has never been
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // The bar is set to empty at the end, whatever value the last tick left in it.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) turns off the transition animation, so the next
                // screen replaces this one without a visible switch.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity3 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Muestra el Dialog de Cerrar Rutina
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);
                }

                // The GIF restarts together with the countdown.
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled must be cleared here, otherwise the new timer would cancel itself on
                // its first tick.
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long milliseconds = timeRemaining;
                // The old timer is cancelled here because it only stops itself when one of its
                // ticks sees a flag. If continue is pressed within 100 ms of pausing, the flags
                // are cleared before that tick. The old timer would then keep running next to the
                // new one, and both would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts only the milliseconds left at the last active tick before
                // the pause.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    @Override
                    public void onTick(long l) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // Progress stays relative to the full 40 seconds, not to the time left
                            // at resume. Resuming at 20000 ms shows 50, not 100.
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;

                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                    // This is the same guard as in the first timer. A flag set after the last tick
                    // stops the cues and the navigation.
                    if (isPaused || isCanceled) return;
                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                    }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value stored, which continue resumes from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same cancel flag the timers check on each tick. isPaused alone would
                // also stop them, but only isCanceled says the session is over.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                   String text = ejercicio0Name;
                   ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Setting isCanceled before leaving stops the running timer at its next tick, so
                // its onFinish cannot open MainActivity3 after the user has already moved on.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // The timer is cancelled for the same reason as the left button. Otherwise
                // onFinish would start a second MainActivity3 on top of this one.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                   String text = ejercicioName;
                   ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is finished here. The timer's onFinish uses finishAffinity and
                // also clears the screens below.
                finish();
            }
        });

        //Se crea el interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        //Se asigna el ID de la unidad de anuncio al interstitial
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        // This return value is ignored, and the ad is still loading at this point.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new interstitial once one is closed keeps one ready for the next exit.
                requestNewInterstitial();
            }
        });

        // The first interstitial is requested here. Later ones are requested from onAdClosed.
        requestNewInterstitial();

    }

    /**
     * The GIF restarts here even if the countdown is paused, because isPaused is not checked.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //cuando el GIF inicie
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Only the GIF stops here. isPaused is not set, so the countdown keeps running while the
        // screen is hidden, and onFinish can still open MainActivity3 from the background.
        super.onStop();
        //cuando el GIF se detenga
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        //Muestra el Dialog de cerrar rutina
        new DialogCerrarRutina(Pause_3.this);
        // Back does not leave directly. It pauses the countdown and asks for confirmation through
        // the close dialog.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private SharedPreferences sharedPref;
    private TextView textView;
    private int duration;
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private long timeRemaining = 0;
    private GifImageView gifImageView;

    ////ADMOB

    //Se declara el adBanner
    private AdView mBottomBanner;

    //ID DE TEST
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Crea un nuevo request para el interstitial
     */
    private void requestNewInterstitial() {

        //Creando AdRequest y el interstitial cargará por ti
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //Borrar en modo release
                .build();
        // Every request is built with the test device ID.
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Muestra la parte inferior del banner de anuncios
     */
    private void setUpBottomBanner() {

        // The banner request also carries DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)   //Borrar en modo release
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Este es un método llamado cuando el anuncio termina de cargar
            }

            @Override
            public void onAdClosed() {
                // Este es un método llamado cuando el usuario navega fuera del anuncio

            }
        });
    }
    /**
     * Este método se llama cuando se reanuda esta actividad. Es donde debe asignar miembros de su actividad de nuevo a su estado cuando se suspendieron.
     * Necesitamos reanudar los adViews que se usan aquí
     */
    @Override
    public void onResume(){
        super.onResume();
        // The null check guards against lifecycle calls on a banner that was never found in the
        // layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Este método se llama cuando se pausa esta actividad.
     * Necesitamos pausar los adViews que se usan aquí
     */
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Este método se llama cuando se destruye esta actividad. Se debe descartar cualquier referencia a esta Actividad.
     * Necesitamos destruir los adViews que se usan aquí.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled along with the screen, so it stops ticking against views that
        // are gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destruye el AdView antes de salir de la aplicación
        if (mBottomBanner != null) {
            // Destroying the banner releases the ad view together with this activity.
            mBottomBanner.destroy();
        }

    }

    ///#######################################################################################################

    //Cuadro de dialogo que muestra = ¿Estas seguro que deseas Cerrar la Rutina?
    private class DialogCerrarRutina {
        /**
         * This class is used only for its side effects: the constructor builds and shows the
         * dialog, and callers never keep the instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog like the continue button.
            // Either way the timer stays paused until continue is pressed on the main screen.
            dialog.setCancelable(true);
            // With a transparent window background, only the dialog layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        //Botón de Salir de la Rutina
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // The task is cleared before Clase11Activity opens, so back from there does not
               // return into the workout.
               dialog.dismiss();
               finishAffinity();
               startActivity(new Intent(getApplicationContext(), Clase11Activity.class));

                // show() is called whether or not an ad has finished loading.
                mInterstitialAd.show(); //Muestra el interstitial

               //Detiene el session
               isCanceled = true;
            }
        });

        //Botón de Continuar Rutina
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
     }
   }
}
