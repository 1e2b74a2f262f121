/*
 * Runs a 40-second rest countdown before the next exercise, showing that exercise's title, a
 * looping GIF from assets, a seconds readout and a progress bar, and then opens MainActivity5. All
 * listeners share two flags that control the timer. isPaused stops ticking and is cleared only by
 * the continue button, while isCanceled marks that the screen is being left, so no timer may
 * finish. A timer cancels itself on its first tick after a flag is raised, so the last tick's time
 * is kept in timeRemaining and continue starts a fresh timer from it. runningTimer tracks the
 * current timer so that continue and onDestroy can cancel it.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.DialogInfoClasesM1NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen shown before the next exercise: a 40 second countdown with a GIF preview, after
 * which MainActivity5 opens. Left opens MainActivity4 and right skips ahead.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * The "pito" key gates the whistle and the "voz" key gates spoken text. Both read as true when
     * they have never been saved.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    /**
     * Rest length in seconds. It is also the base of the progress divisor (duration * 10), so it
     * must be nonzero before the first tick.
     */
    private int duration;
    private ProgressBar progressBar;

    /**
     * Stopped by every control that pauses the countdown, and restarted by continue and by
     * onStart.
     */
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";

    private com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager ttsManager = null;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Raised by info, detail, close, share, pause, left, right and back, and cleared only by
     * continue. While it is true, each tick cancels its own timer and onFinish returns at once.
     */
    private boolean isPaused = false;

    /**
     * Raised when the screen is being left, by left, right or exit in the close dialog, so a
     * pending timer can neither update the UI nor open MainActivity5. Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. It starts at 0, is only ever
     * written by ticks, and gives the length of any resumed timer.
     */
    private long timeRemaining = 0;
    /**
     * The timer that is currently counting. It is kept so continue can cancel it before replacing
     * it, and onDestroy can cancel it when the activity goes away.
     */
    private CountDownTimer runningTimer;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Strings Ejercicios:
        Resources resources = this.getResources();
        // ejercicio0Name is only spoken when going back to MainActivity4. ejercicioName titles
        // this screen and is spoken on finish and on skip.
        ejercicio0Name = resources.getString(R.string.z18);
        ejercicioName = resources.getString(R.string.z21);
        ejercicioDesc = resources.getString(R.string.Desc_z21);
        ejercicioGif = "z21.gif";
        ejercicioVideo = "MXCiTkb6AOU";

        //Nombre del ejercicio:
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Cargar .gif:
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //Cargar GIF desde assets:
        InputStream inputStream = null;
        // GifImageView takes a byte array, so the whole asset is read into memory first. If the
        // asset cannot be opened, the screen continues without a GIF.
        try {
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Obtener equipamiento 2:
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer5);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //Imagen:
        ImageView Iconejercicios = (ImageView) findViewById(R.id.image);
        Iconejercicios.setImageResource(R.drawable.clases_01);
        //Cuando se clickea ejer:
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        LinearLayout ejercicio = (LinearLayout) findViewById(R.id.info);
        // The countdown is paused before the detail screen opens, so it cannot finish and open
        // MainActivity5 while the details are in front.
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                //Enviar strings con intent para crear nueva activity:
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //AddMob:
        //Banners:
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Text informativo:
        TextView Info = (TextView) findViewById(R.id.textPausa);
        Info.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed rest of 40 seconds, which becomes 40,000 ms for the timer.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees flips its direction on screen as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        //TextToSpeech:
        this.ttsManager = new com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager();
        // The speech engine starts here so that later initQueue calls for pause, continue and
        // exercise names have an engine to use.
        this.ttsManager.init(this);

        long durationInMillis = duration * 1000;

        //Clickear abrir cuadro dialogo info:
        ImageView abrirDialogoInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown first, so it does not run out while the info dialog covers the
        // screen.
        abrirDialogoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM1NoEquip(Pause_5.this);
            }
        });

        //CountDownTimer:
        com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause is lazy, because the flag is only read here. The timer stops on the
                // next tick, up to 100 ms after the button, and timeRemaining keeps the previous
                // tick's value.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    long sec = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(sec));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            // The guard covers a pause or exit that lands between the last tick and the finish, so
            // the next exercise is not opened behind a paused or closing screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_5.this.getApplicationContext());  }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }
                progressBar.setProgress(0);
                //Cargar siguiente ejercicio mediante Intent:
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen together with the activities below it in the
                // task, so back from MainActivity5 cannot land on this pause screen.
                finishAffinity();
            }
        };
        // Kept so a later continue cancels this timer before starting its replacement.
        runningTimer = countDownTimer;
        countDownTimer.start();

        //Clickeo boton cerrar
        ImageView ColorboronCerrar = (ImageView) findViewById(R.id.buttonClose);
        ColorboronCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the object does not need
                // to be kept. The countdown is paused while the dialog is open.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Clickeo boton compartir
        ImageView botonCompartir = (ImageView) findViewById(R.id.buttonShare);
        botonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Clickear continuar:
        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        // Continue also works when the countdown is not paused. It cancels the current timer and
        // starts a new one from the last tick's time, so at most one timer counts at once.
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Continuar el timer
                if (runningTimer != null) {
                    runningTimer.cancel();
                }
                // Example: pausing with about 25.3 s left keeps 25,300 ms. The new timer runs
                // 25,300 ms, but progress still divides by the full 40 s, so the bar resumes near
                // 63 rather than refilling.
                long remainingTime = timeRemaining;
                // This timer replaces the one cancelled by a pause. Its ticks and finish step
                // match the first timer's.
                CountDownTimer countDownTimer_continuar = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished1) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            long sec = millisUntilFinished1 / 1000;
                            textView.setText(String.valueOf(sec));

                            int progress = (int) (millisUntilFinished1 / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished1;
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        //Cargar siguiente ejercicio mediante Intent:
                        Intent intent1 = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent1);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
                // Replaces the reference, so a later continue or onDestroy cancels this timer
                // rather than the one it replaced.
                runningTimer = countDownTimer_continuar;
            }
        });

        //Clickear en pausa:
        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag and announces the pause. The running timer notices the flag on its
        // next tick and cancels itself.
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Anterior ejercicio
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // isCanceled is set as well, so the running timer stops and cannot start
                // MainActivity5 after this screen has been left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //Cargar ejercicio anterior mediante Intent:
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Siguiente ejercicio
        ImageView derecha = (ImageView) findViewById(R.id.right);
        // Opens the same screen the countdown would, but without the whistle, and it closes only
        // this activity.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // The timer is stopped before leaving, or its onFinish would start MainActivity5 a
                // second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Cargar siguiente ejercicio mediante Intent:
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //AddMob: Ad interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts when the screen becomes visible again. The countdown stays as the
        // leaving action left it, because isPaused is not touched here.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible. The countdown is not paused here.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly. It pauses the countdown and opens
        // the close dialog, whose exit button is the way out.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request names DEVICE_ID as a test device, so that device receives test ads.
     */
    private void setUpBottomBanner() {
        //Create ad Request:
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
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards these lifecycle calls on the banner view looked up in onCreate.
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
        // Cancelling here stops a running timer from ticking or opening MainActivity5 after the
        // activity is destroyed.
        if (runningTimer != null) {
            runningTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //AddMob: Ad interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Closing or continuing only dismisses the dialog and leaves isPaused set. The countdown
     * therefore stays stopped until the screen's continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Color value 0 is fully transparent, so only the layout's own drawing is visible
            // around the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the class screen and shows the interstitial. It marks the screen
                    // cancelled, so no timer can open the next exercise, then finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
