/*
 * Runs the 55-second rest screen before the next exercise, showing that exercise's name and
 * animated GIF, a shrinking progress bar and a seconds counter. The countdown timer, the isPaused
 * and isCanceled flags and timeRemaining are shared by every button handler: handlers set the
 * flags, and the running timer cancels itself on its next tick. Continue starts a fresh timer from
 * timeRemaining. When time runs out, it plays a whistle and speaks the exercise name, depending on
 * preferences, then opens MainActivity4 and clears the task. Rewind and forward jump to
 * MainActivity3 or MainActivity4 right away, and a banner and an interstitial ad are loaded
 * alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.Clase4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.DialogInfoClases4Nivel2Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_5.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Handlers write these flags and the timer reads them on each tick. isCanceled is also set
     * when leaving the screen, so a timer that is still scheduled cannot start the next activity.
     */
    private boolean isPaused = false, isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Rest length in seconds. It sets the timer length and also the divisor that scales the
     * progress bar.
     */
    private int duration;
    /**
     * ejercicio0Name is spoken on rewind, and ejercicioName is spoken when moving on to the next
     * exercise.
     */
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc;

    private InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device on every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, which also means a rotation will not recreate the activity
        // and restart the countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonQuestion = findViewById(R.id.buttonInfoClases);
        buttonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                //Se abre un cuadro de dialogo con la información del uso de la aplicación
                gifImageView.stopAnimation();
                // Only stops the countdown at its next tick. Nothing resumes it when the dialog
                // closes, so the user must press continue.
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5((Context)Pause_4.this);
            }
        });

        //Titulo de la actividad
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        // Asset file name, read into the GIF view below and passed to the detail screen.
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        TextView textViewTitulo = (TextView)findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        //Asignar la imagen para mostrar el tipo de ejercicio
        gifImageView = findViewById(R.id.gifImageView);


        //El GIF que se mostrará
        try {
            // Reads the whole asset into memory because the GIF view takes raw bytes. If the read
            // fails, the view simply shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        //Para cambiar el color de la imagen del simbolo del ejercicio
        ImageView imageView1 = findViewById(R.id.ejer4);
        imageView1.setImageResource(R.drawable.ic_ejercicios);
        imageView1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen para el plan
        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_04);

        //Asignar los datos para que la imagen abra la informacion del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent (Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The banner view must be assigned before setUpBottomBanner, which loads an ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Titulo de la pausa
        TextView tituloPausa = (TextView)findViewById(R.id.textPausa);
        tituloPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);

        duration = Integer.parseInt("55");;

        progressBar = findViewById(R.id.progressBar);
        // Turned half a circle so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or button can queue speech.
        ttsManager.init(this);

        //Progres bar
        int time = duration * 1000;
        // Counts down duration * 1000 ms, which is 55000 for 55 s, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer cancels itself on the next tick, within 100 ms, once a pause or cancel
                // flag is set. A stale timer stops this way and will not start the next screen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division rounds down, so 54999 ms shows as 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0..100. With duration 55 the divisor is 550, so
                    // 55000 ms gives 100, 27500 ms gives 50 and 549 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // A timer that was paused or cancelled may still reach onFinish. This return keeps
                // it from whistling, speaking or navigating.
                if (isPaused || isCanceled) return;
                // Whistle and voice both default to on and are silent only when their preference
                // is stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String saySomething = ejercicioName;
                    ttsManager.initQueue(saySomething);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Clears this activity and everything below it in the task, so back from the next
                // exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the share chooser is in front.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isPaused) return;
                // The spoken cue plays before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String saySomething = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(saySomething);
                }
                gifImageView.startAnimation();

                //Progres bar
                isPaused = false;
                // isCanceled is cleared too, otherwise the new timer would cancel itself on its
                // first tick.
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long time = timeRemaining;
                // The old timer may not have ticked since the pause, so it is cancelled here to
                // keep it from running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining.
                // Pausing with 30400 ms left restarts at 30400, and the bar resumes near 55.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Kept up to date so a later pause and continue resumes from the right
                            // point again.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //Para mostrar el nombre del EJERCICIO
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String saySomething = ejercicioName;
                            ttsManager.initQueue(saySomething);
                        }

                        progressBar.setProgress(0);

                        //Inicia la siguiente actividad
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The next tick cancels the timer, and the timeRemaining it last saved is what
                // continue restarts from.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String saySomething = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(saySomething);
                }
            }
        });

        ImageView buttonRewind = findViewById(R.id.left);
        buttonRewind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer stops and its onFinish returns early
                // instead of also opening MainActivity4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The name spoken is the exercise being returned to.
                    String saySomething = ejercicio0Name;
                    ttsManager.initQueue(saySomething);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, unlike the timer's finishAffinity, so activities
                // below it stay in the task.
                finish();
            }
        });

        ImageView buttonForward = findViewById(R.id.right);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // The same flags as rewind stop this countdown, so skipping ahead cannot open the
                // next screen twice.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String saySomething = ejercicioName;
                    ttsManager.initQueue(saySomething);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built in onCreate so the exit dialog can show it later.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad as soon as one is closed, so the next show has one ready.
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready before the user chooses to exit.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible. The countdown is not paused here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private AdView mBottomBanner;

    //Configuracion del AdView
    private void setUpBottomBanner() {

        // Each load uses a new request with the same test device.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // loads ad into banner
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

    // pause AdView overrides
    @Override
    public void onResume() {
        super.onResume();
        // Guarded because a lifecycle callback could run before onCreate assigns the banner.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    // destroy AdView overrides
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it cannot tick or finish after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //Cuadro de dialogo cuando se cierra la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, with the same result as its
            // close and continue buttons.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Boton para salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Clears the task before opening the plan screen, so it becomes the only
                    // screen left. The ad is then shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno5.class));
                    mInterstitialAd.show();
                    // Marks the countdown as cancelled so any tick or onFinish still pending will
                    // not start the next exercise.
                    isCanceled = true;
                }
            });

            //Boton para continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. The countdown stays paused until the continue
                    // control on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called once in onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
