/*
 * Runs a 40-second rest countdown before the next exercise screen. It shows that exercise's title
 * and looping animation, and opens the next exercise when time runs out. The timer in cdtPausa
 * drives the on-screen seconds and the progress bar. The isPaused and isCanceled flags are shared
 * by every button handler and the timer, and setting either one makes the running timer cancel
 * itself on its next tick. Continue rebuilds the timer from timeRemaining, while the back and
 * forward buttons jump to the previous or next exercise screen, and closing asks for confirmation
 * through a dialog.
 */
package com.veldanex.workoutsuspension.Clases.Clases15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.Clases.Clases15.DialogInfoClases15NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases15.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Clases15.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_14 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both ad requests built here, the interstitial one and the bottom
     * banner one.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Rest length in seconds. It is set once in onCreate and used both for the first timer's
     * length and to scale the progress bar, so a resumed timer still draws progress against the
     * full rest.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken when moving back to the previous screen. ejercicioName is the
     * title, spoken when moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set by every action that covers or leaves the countdown. The timer checks it on each tick
     * and stops itself, and Continue only acts while it is true.
     */
    private boolean isPaused=false;
    private CountDownTimer cdtPausa;
    /**
     * Set only when leaving the screen through back, forward or exit, and cleared only by
     * Continue. It keeps onFinish from opening the next exercise after the user has already left.
     */
    private boolean isCanceled=false;
    /**
     * Milliseconds left at the last active tick, used as the length of the timer that Continue
     * builds.
     */
    private long timeRemaining =0;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z83);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif  = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        //Establecer el titulo de ejercicio
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        //Cargar GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream gifStream;
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes. If the
            // asset can't be opened or read, the empty catch leaves the view without animation and
            // the rest of setup still runs.
            gifStream = this.getAssets().open(ejercicioGif);
            byte[] imgbytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(imgbytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        //Establecer color de los iconos
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Establecer imagen de la función
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);

        //Enviar datos para abrir detalles del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown. Coming back does not resume it:
                // onStart restarts only the animation, and the user must press Continue.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Dialog info Clases
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
            infoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gifImageView.stopAnimation();
                    isPaused=true;
                    // The info dialog pauses the countdown the same way, and it stays paused after
                    // the dialog closes until Continue is pressed.
                    new DialogInfoClases15NoEquip(Pause_14.this);
                }
            });

        //Banner Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Pausa
        TextView txtP = findViewById(R.id.textPausa);
        txtP.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds, so the first timer below runs 40 000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it drains toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Text to speach
        ttsManager = new TTSManager();
        // Initialised here so that announcements queued later by the timer or by the buttons can
        // be spoken.
        ttsManager.init(Pause_14.this);

        // Counts down 40 000 ms with a 100 ms tick. The Continue handler repeats this same body,
        // so a change to one must be made to both.
        cdtPausa = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 39 999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing the milliseconds by duration * 10 gives a 0–100 value. With
                    // duration 40, 40 000 / 400 = 100 at the start and 20 000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }else{
                    // Once paused or canceled, the timer stops itself here, and timeRemaining
                    // keeps the last active value for Continue.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Guards against a pause or exit that lands after the last tick, so a screen the
                // user has left does not open the next exercise.
                if (isPaused || isCanceled) return;
                // The 'pito' and 'voz' preferences default to true, so the whistle and the spoken
                // name play unless they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so pressing back on the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }

        }.start();

        //Cerrar pausa
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the countdown. Its close icon and continue button only
                // dismiss it, leaving the countdown paused until Continue is pressed.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //Compartir Pausa
        ImageView sh = findViewById(R.id.buttonShare);
        sh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well; it resumes only through Continue.
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Contunuar siguiente
        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // If Continue comes within one tick of the pause, the old timer never saw
                // isPaused. Cancelling it here stops it from ticking on beside the new one and
                // reaching onFinish twice.
                if (cdtPausa != null) {
                    cdtPausa.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                cdtPausa = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so progress stays on the same
                            // 0–100 scale as the first timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }else{
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voice = ejercicioName;
                            ttsManager.initQueue(voice);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton pausar
        ImageView pa = findViewById(R.id.pausa);
        pa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The pause only sets the flag; the running timer notices it on its next tick, and
                // its last timeRemaining is what Continue resumes from.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
            }
        });

        //Boton Atras
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // also open the next exercise.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = ejercicio0Name;
                    ttsManager.initQueue(voice);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the countdown's finishAffinity.
                finish();
            }
        });

        //Boton Adelante
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                // Same as the back button: setting both flags stops the timer, so this handler
                // opens the next screen instead of onFinish.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = ejercicioName;
                    ttsManager.initQueue(voice);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context. It is shown only from the exit button of the close
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so a later show has one loaded.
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
        // Restarts the animation whenever the screen becomes visible again, for example after the
        // details screen. The countdown stays as isPaused left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the close icon: it asks for confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create it and
     * drop the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it just like the close icon,
            // with the countdown left paused.
            dialog.setCancelable(true);
            // A transparent window background, so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar el dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Salir del ejercico
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase15Activity.class));
                    // The class screen is started first, then the interstitial is shown over it.
                    mInterstitialAd.show();
                    // isCanceled stops the timer only on its next tick. The dialog is then
                    // dismissed and this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Continuar Entrenamiento
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // A fresh request is built for every load, each one registering the same test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //cargar Bannder En la parte inferior de la pantalla
    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        // Both callbacks are empty, so a banner that fails or closes changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resume ads
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, so it cannot open the next exercise once this
        // activity is gone.
        if (cdtPausa != null) {
            cdtPausa.cancel();
        }
        // Destroy ads
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }
}
