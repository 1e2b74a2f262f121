/*
 * Runs one timed exercise screen of a suspension-training routine. It shows the exercise name and
 * an animated GIF loaded from assets, counts down 20 seconds with a number and a progress bar, and
 * then hands off to the Pause_7 screen. The controls (pause, continue, info, share, close, back,
 * previous, next) share the isPaused and isCanceled flags, and the running CountDownTimer checks
 * them on each 100 ms tick and cancels itself once either is set. Continue builds a fresh timer
 * from timeRemaining, the last value a tick stored. Spoken cues go through TTSManager and a
 * whistle through SoundPool, gated by the "voz" and "pito" preferences, and a bottom banner ad
 * follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.Clase5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.DialogInfoClases5Nivel2Entreno3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_3.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioGif;
    private GifImageView gifImageView;
    String ejercicioDesc;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts or leaves the exercise and cleared only by Continue; a
     * running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when moving to another screen or exiting the routine; like isPaused it stops the timer,
     * and it also keeps onFinish from navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0 and is what Continue resumes
     * from, so a resume can repeat up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; both the initial countdown length and the progress divisor are
     * derived from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioVideo;
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Layout
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //Info ejercicio
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and pauses; the timer stops itself on its next tick because
        // isPaused is now true, so Continue is needed afterwards.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno3(MainActivity6.this);
            }
        });

        //Ejercicio
        Resources res = getResources();
        ejercicioName = res.getString(R.string.trx_04);
        ejercicioDesc = res.getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioNext = res.getString(R.string.trx_05);
        ejercicioVideo = "YydaGr2-88o";

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //Titulo Ejercicio
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into a byte array, which is what GifImageView takes before it
        // can animate.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Informacion ejercicio
        final String title1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView imagetool = findViewById(R.id.ejer6);
        imagetool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        // Pauses the workout, then opens the detail screen with title, description, GIF asset name
        // and video id as extras.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoIntent = new Intent(MainActivity6.this, DetailActivityClases.class);
                infoIntent.putExtra("titulo", title1);
                infoIntent.putExtra("desc", desc1);
                infoIntent.putExtra("gif", gif1);
                infoIntent.putExtra("video", video1);
                startActivity(infoIntent);
            }
        });

        //Voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion ejercicio
        duration = 20;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Boton - Continuar
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last stored tick value; for example, pausing with 12,340 ms
                // left restarts a timer of 12,340 ms.
                long remainingTime = timeRemaining;
                // Cancels the old timer object in case it has not yet seen the pause flag and
                // stopped itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds onto 0 to 100: with duration 20 the
                            // divisor is 200, so 20,000 ms gives 100 and 7,000 ms gives 35.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer as soon as a pause or cancel is seen; timeRemaining
                            // keeps the last unpaused value for Continue.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A timer that ends while paused or canceled must not move on to the next
                        // screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                //Voz
                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String announcements = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(announcements);
                }
            }
        });

        //Boton - Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not touch the timer directly; setting isPaused below makes the next
                // onTick cancel it.
                gifImageView.stopAnimation();

                //Voz
                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String announcements = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(announcements);
                }

                isPaused = true;
            }
        });

        //Boton - Ejercicio Anterior
        ImageView ejerant = (ImageView) findViewById(R.id.left);
        ejerant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving makes the running timer cancel itself and
                // keeps its onFinish from also starting Pause_7.
                isPaused = true;
                isCanceled = true;
                //Voz
                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String announcements = res.getString(R.string.pausa);
                    ttsManager.initQueue(announcements + ejercicioName);
                }
                // Goes to Pause_6 with no transition animation and finishes this screen so it does
                // not stay on the back stack.
                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        //Boton - Siguiente Ejercicio
        ImageView ejersig = (ImageView) findViewById(R.id.right);
        ejersig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Voz
                if(sharedPref.getBoolean("voz", true)){
                    Resources res = getResources();
                    String announcements = res.getString(R.string.pausa);
                    ttsManager.initQueue(announcements + ejercicioNext);
                }
                // Skips ahead to Pause_7, the same screen the countdown reaches on its own when it
                // ends.
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Boton - Close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the timer stays stopped whichever dialog
                // button is chosen unless the user then presses Continue.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton - Compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and offers the store link as plain text through the system share chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotates the progress bar 180 degrees so it is drawn reversed.
        progressBar.setRotation(180);

        //Time Bar
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Contador
        long initialTime = duration * 1000;
        // Starts the first countdown of 20,000 ms with 100 ms ticks; it must come after textView
        // and progressBar are found because onTick writes to both.
        countDownTimer = new CountDownTimer(initialTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Same stop rule as the resumed timer: a pause or cancel ends this timer and
                    // freezes timeRemaining.
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not call super: it shows the exit dialog and pauses instead of leaving the
        // screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an unpaused, uncanceled timer finish: empties the bar, plays the whistle
     * and speaks the next exercise when enabled, then replaces this screen with Pause_7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            Resources res = getResources();
            String announcements = res.getString(R.string.pausa);
            ttsManager.initQueue(announcements + ejercicioNext);
        }

        startActivity(new Intent(this, Pause_7.class));
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so callers only construct it.
     * Closing or continuing just dismisses it and leaves isPaused set; leaving sets isCanceled,
     * clears the task's activities with finishAffinity and opens the Clase5Nivel2Entreno3 screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno3.class));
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

    /**
     * Loads one banner ad request with DEVICE_ID registered as a test device; the listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner so it resumes with the activity; onPause below
        // pauses it.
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
        // Cancels the timer so no tick or finish runs against a destroyed activity, then releases
        // the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
