/*
 * Shows a ten-second get-ready countdown before the next exercise of a suspension workout, with
 * that exercise's GIF, title, a progress bar and ads. onCreate wires everything: it loads the GIF
 * from assets, starts a CountDownTimer whose ticks update the text and bar, and whose finish plays
 * the whistle and voice cue and opens MainActivity2. Pausing works through two flags shared by
 * every click handler and both timer instances: the next tick sees isPaused or isCanceled and
 * cancels its own timer. timeRemaining keeps the last time shown, so continuar can start a new
 * timer from it. The arrow buttons and the exit dialog set isCanceled, so no timer can still
 * navigate after the user leaves.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_13.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here, both for the bottom banner and for the interstitial.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken by the left arrow and ejercicioName by the right arrow and by the
     * timer finish. Here both are read from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * The countdown length in seconds. It also scales the progress bar, so 10 seconds maps 10000
     * ms to progress 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by every control that halts the screen. Timers never stop on their own; they check this
     * flag on each tick and in onFinish.
     */
    private boolean isPaused=false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving toward another screen. It stops ticks and blocks onFinish, so a timer
     * still running cannot open MainActivity2 afterwards.
     */
    private boolean isCanceled=false;
    /**
     * The millisUntilFinished from the last tick that ran while not paused. continuar restarts
     * from it. It stays 0 if a pause happens before the first tick.
     */
    private long timeRemaining=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and start a
        // second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the info dialog is open. It resumes only through the
                // continuar button.
                isPaused=true;

                new DialogInfoClases6Nivel2Entreno13(Pause_2.this);

            }
        });


        //////////////datos para detalles//////////////////////////
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo ="SzlE8B9SV6U";
////////llamo al titulo
TextView titulo = (TextView) findViewById(R.id.titulo);
titulo.setText(ejercicioName);
////////////////GIF//////////////////////////////////////////////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array for GifImageView. If the read throws
        // IOException it is ignored, and the view stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
///////icono de ejercicios
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);

        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with the red colour.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenToFilter = (ImageView) findViewById(R.id.image);
        imagenToFilter.setImageResource(R.drawable.clases_06);
        //////Para Detalles//////////////////////
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v= ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, so it does not reach onFinish
                // and jump ahead while the user reads.
                isPaused=true;

                Intent intent =
                        new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 10 here.
        duration =  Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it drains toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        //--------------INICIO TIMER 10s---------------
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms over duration*1000 ms, which is 10000 ms here.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(final long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division gives whole seconds, e.g. 9950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / (duration*10) gives a 0–100 value, e.g. 5000 / 100 =
                    // 50. The bar's maximum comes from the layout.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause takes effect here, up to one tick interval after the flag is set.
                    // timeRemaining keeps the previous tick's value.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Guards against a finish that arrives after a pause or cancel, which would
                // otherwise still navigate.
                if (isPaused || isCanceled) return;
                // The "pito" (whistle) and "voz" (voice) preferences both default to true when
                // unset.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if((sharedPref.getBoolean("voz", true)))
                {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }


                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in the task, so
                // MainActivity2 is left as the workout screen.
                finishAffinity();
            }

        }.start();

        //--------------FIN TIMER---------------

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Shows the exit dialog and pauses. Dismissing the dialog leaves the countdown
                // paused until continuar.
                new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it cannot finish while the chooser is open.
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only acts when paused. This stops a second timer from being started while one is
                // already running.
                if (!isPaused) return;
                if((sharedPref.getBoolean("voz", true)))
                {
                    String text = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Resume the countdown from the remaining time
                long millisInFuture = timeRemaining;
                // Cancels the old timer explicitly before it is replaced, in case it has not yet
                // reached a tick that cancels itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the remaining time but still scales progress by the full
                // duration. For example, 4300 ms left starts the bar at 43.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(final long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Keeps timeRemaining current, so a later pause and resume continues
                            // from here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // As with the first timer, this replaces the task's earlier activities
                        // with MainActivity2.
                        finishAffinity();
                    }

                }.start();

                //--------------FIN TIMER---------------
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                isPaused=true;

                if((sharedPref.getBoolean("voz", true)))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        /////////boton izquierdo////////////
        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                // Setting both flags makes the current timer cancel itself and skip onFinish, so
                // it cannot also open MainActivity2.
                isCanceled=true;
                if((sharedPref.getBoolean("voz", true)))
                {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer finish, the arrows call finish(), so activities below this one
                // stay in the task.
                finish();

            }
        });

        /////////boton derecho////////////
        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused=true;
                // Skips the rest of the countdown and goes straight to MainActivity2.
                isCanceled=true;
                if((sharedPref.getBoolean("voz", true)))
                {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ////////////////COMIENZO EL ANUNCIO AL FINAL DE TABATA
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        /////////ANUNCIO FINAL
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, another is requested, so one is loading for the next
        // time the exit dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Starts loading the first interstitial at creation, ahead of any exit through the dialog.
        requestNewInterstitial();

        ///////////FIN FINAL DEL ANUNCIO EN TABATA

    }//oncreate
    /////GIF////////////
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again. The countdown's pause
        // state is left unchanged.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the exit confirmation and pauses, just like the
        // close button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused=true;

    }

    //////////////////ANUNCIOS////////////////////////
    private void requestNewInterstitial() {
        // Builds a new request on each call and loads it into the single interstitial instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the bottom banner once from onCreate. Its listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder()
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
    /**
     * Banner lifecycle calls are forwarded to the AdView. The null checks cover the window before
     * onCreate assigns mBottomBanner.
     */
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Cancels the current timer so it cannot tick or open MainActivity2 after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * A confirmation dialog that builds and shows itself from its constructor. Creating an
     * instance is enough; no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context contextORIGINAL) {
            final Dialog dialog = new Dialog(contextORIGINAL);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog or choosing continue only dismisses it. isPaused stays
                    // true, so the countdown resumes only through the continuar image.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Leaving the workout clears the task and starts the workout's overview
                    // screen, Clase6Nivel2Entreno13. It then shows the interstitial and sets
                    // isCanceled so the timer cannot navigate to MainActivity2.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                    mInterstitialAd.show();
                    isCanceled=true;

                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
