/*
 * Runs a 40-second rest countdown before the next exercise. It shows that exercise's name and
 * looping GIF, and a circular progress bar drains as the count runs down. When the count reaches
 * zero it can whistle and speak the exercise name, depending on the "pito" and "voz" preferences,
 * then opens MainActivity2 and clears the task. Pause, resume, skip and exit all coordinate
 * through the shared fields isPaused, isCanceled and timeRemaining: a tick that sees either flag
 * cancels its timer, and resuming builds a fresh timer from timeRemaining. Back and close open a
 * confirm dialog that can leave for Clase4Nivel2Entreno6, and banner and interstitial ads are
 * requested with a test-device request.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.Clase4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.DialogInfoClases4Nivel2Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * ejercicio0Name is only announced by the left (previous) button, while ejercicioName is the
     * title and is announced on finish and by the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Whole seconds, used both for the timer length and for scaling progress: millis /
     * (duration*10) maps the remaining time to 0–100, so with 40 s the divisor is 400.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Handlers only set this flag; the running timer stops itself on its next tick after seeing
     * it. So pausing halts the countdown within one tick interval instead of letting it run
     * hidden.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the screen is being left by skip or exit. Both onFinish variants return early
     * when it is set, so no second navigation happens.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining-millis value recorded by a tick, used as the length of the timer built on
     * resume. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;

    private SharedPreferences mprefs;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Botón información
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isPaused here means the countdown stays stopped after the info dialog
                // closes, until the resume button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno6(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // The GIF name is an asset file loaded below. The video id is only forwarded to the detail
        // screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //-----------------------------------------------------------------------------------------------

        //Nombre del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //-----------------------------------------------------------------------------------------------

        //Animación de fondo con gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset throws IOException, which is swallowed, leaving the image
        // view without an animation.
        try {
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //-----------------------------------------------------------------------------------------------

        //Modificar icono
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Trasfondo imagen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //-----------------------------------------------------------------------------------------------

        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the extras under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(Pause_2.this,DetailActivityClases.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });

        //Banner de anuncio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, since setUpBottomBanner loads an ad into it.
        setUpBottomBanner();

        //-----------------------------------------------------------------------------------------------

        TextView textPausa = (TextView) findViewById(R.id.textPausa); textPausa.setText(R.string.preparate);

        //Temporizador circular
        mprefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length of 40 seconds, giving 40 * 1000 = 40000 ms below.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated half a turn, which changes where the circular fill starts and
        // ends.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //-----------------------------------------------------------------------------------------------

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMillis = duration * 1000;
        // The project's own CountDownTimer helper, built with the total millis and a 100 ms
        // interval as its second argument.
        timer = new CountDownTimer(timeInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms remaining shows "39".
                    textView.setText("" + millisUntilFinished / 1000);
                    // The cast binds to millisUntilFinished before dividing. For example, 25000 ms
                    // / 400 gives a progress of 62.
                    int progreso = (int) millisUntilFinished/(duration*10);
                    progressBar.setProgress(progreso);

                    timeRemaining = millisUntilFinished;
                }else{
                    // This is how a pause or skip actually stops the countdown: the timer cancels
                    // itself from inside its own tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Prevents a finish that arrives after pause, skip or exit from playing sounds or
                // opening the next screen.
                if (isPaused || isCanceled) return;

                // Both preferences default to true when the user has never set them.
                if (mprefs.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (mprefs.getBoolean("voz", true)) {
                    String Next = ejercicioName;
                    ttsManager.initQueue(Next);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so the
                // next exercise screen becomes the root.
                finishAffinity();
            }
        };
        timer.start();

        //-----------------------------------------------------------------------------------------------

        //Finalizar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown is paused while the dialog is open. Dismissing the dialog does not
                // resume it; only the resume button does.
                new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text link to the app's store page through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //-----------------------------------------------------------------------------------------------

        //Reanuadar pausa
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard so a resume while already running cannot start a second timer alongside
                // the first.
                if (!isPaused) return;

                if (mprefs.getBoolean("voz", true)) {
                    String Sonido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Sonido);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is canceled before the field is replaced, so only one timer ever
                // updates the views.
                if (timer != null) {
                    timer.cancel();
                }
                // Continúa la cuenta atrás desde el tiempo restante
                timer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progreso = (int) millisUntilFinished/(duration*10);
                            progressBar.setProgress(progreso);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (mprefs.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (mprefs.getBoolean("voz", true)) {
                            String Next = ejercicioName;
                            ttsManager.initQueue(Next);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        //Pausar cronómetro
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag changes here; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last recorded value for resume.
                isPaused = true;

                if (mprefs.getBoolean("voz", true)) {
                    String Sonido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Sonido);
                }
            }
        });

        //Salto cronómetro a ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so pending ticks cancel the timer and onFinish does nothing.
                // This path uses finish(), so activities below in the task stay, unlike after the
                // natural finish.
                isPaused = true;
                isCanceled = true;

                if (mprefs.getBoolean("voz", true)) {
                    String ejercicio0Name_ = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name_);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Salto cronómetro a ejercicio siguiente
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Goes to the same screen as the natural finish but without the whistle, and
                // closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (mprefs.getBoolean("voz", true)) {
                    String ejercicioName_ = ejercicioName;
                    ttsManager.initQueue(ejercicioName_);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //-----------------------------------------------------------------------------------------------

        //Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.isLoaded();

        // After each interstitial closes a new one is requested, keeping one loaded for the next
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // Restarts the GIF whenever the activity becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //Detener animación atrazar
    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Setup the bottom banner
    private void setUpBottomBanner() {

        // The request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            //Implement AdListener methods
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

        // Null checks keep these lifecycle hooks safe to call whether or not the banner was
        // assigned.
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
        // Canceling here stops ticks and onFinish from touching views or starting activities after
        // the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Cargar anuncio intersticial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Finalizar ráutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent window background. Of its three
         * buttons, the close icon and continue only dismiss it, and the countdown stays paused.
         * Only the leave button exits the workout.
         */
        private DialogCerrarRutina(final Context contexto){

            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also just dismisses the dialog and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving finishes the whole task, opens the plan screen and shows the
                    // interstitial. isCanceled is set so a timer finish arriving later does
                    // nothing.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno6.class));

                    mInterstitialAd.show();

                    isCanceled = true;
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
}
