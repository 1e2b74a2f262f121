/*
 * Runs one timed exercise screen. It plays the exercise GIF from assets and counts down 35 seconds
 * in a text view and a progress bar. When the count ends it can whistle and announce the next
 * exercise, then opens Pause_3. The click handlers and the timer callbacks share isPaused,
 * isCanceled and timeRemaining. Pausing only sets a flag that the running timer checks on its next
 * tick. Continuing builds a fresh timer from the saved remaining time. Leaving the screen sets
 * isCanceled so no stale callback navigates again.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.Clase6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.DialogInfoClases6Nivel1Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Bottom ad view. It is looked up in onCreate and then paused, resumed and destroyed by the
     * lifecycle overrides below.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device ID.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TextView textView;
    private ProgressBar progressBar;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;
    private int duration;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TTSManager ttsManager = null;

    /**
     * True while the countdown should be frozen. It is set by pause, info, details, close, share
     * and back, and cleared only by the continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good, so that timer callbacks neither update views nor
     * call onCountdownFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continue button uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //dialog info ejercicio
        ImageView info = findViewById(R.id.buttonInfoClases);

        // Opening the info dialog freezes both the animation and the countdown. Nothing here
        // resumes them; the user has to press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoClases6Nivel1Entreno23(MainActivity2.this);
            }
        });

        // Fixed content for this exercise. The name is shown as the title and spoken by the left
        // arrow, and ejercicioNext is spoken by the right arrow and on finish.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z32);

        // Hides five exercise icons in the shared layout.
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

        //set image
        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_06);

        //set titulo
        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory, because GifImageView takes raw bytes. If the
        // asset cannot be read, the exception is swallowed and the view stays without an
        // animation.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){

        }

        // Final copies so the anonymous details listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //set herramienta
        ImageView herramienta = findViewById(R.id.ejer2);

            herramienta.setImageResource(R.drawable.ic_tool_8);


        LinearLayout bt_detalles =  findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF file name and video ID as
        // extras. It pauses first so the countdown does not run out in the background.
        bt_detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu );
                intent.putExtra("desc",des );
                intent.putExtra("gif",gif );
                intent.putExtra("video",video );
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 35 seconds. It also sets the progress scale used by both
        // timers.
        String prefDuracion = "35";

        duration = Integer.parseInt(prefDuracion);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView empezar =  findViewById(R.id.continuar);
        empezar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing continue while the timer is already running does nothing, so a second
                // timer is never started alongside the first.
                if (!isPaused) return;

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer object before replacing it, so only the new one can
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 turns milliseconds into a value from 100
                            // down to 0. With 35 s, 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference defaults to true, so spoken cues play unless the user
                // turned them off.
                if(sharedPref.getBoolean("voz", true)){
                    String msg;
                    msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

            }

        });

        ImageView pausa =  findViewById(R.id.pausa);
        // Only sets the flag. The running timer cancels itself on its next tick, and timeRemaining
        // keeps the value from the last unpaused tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String msg;
                    msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }

                isPaused = true;

            }

        });

        ImageView left =  findViewById(R.id.left);
        // Goes back to the previous rest screen (Pause_2) and speaks the current exercise name.
        // Both flags are set first so the old timer cannot also fire onCountdownFinish before
        // finish() takes effect.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String msg;
                    msg = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(msg+name);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView right =  findViewById(R.id.right);
        // Skips ahead exactly as a natural finish would: it announces the next exercise and opens
        // Pause_3. The difference is that it does not whistle or zero the progress bar.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String msg;
                    msg = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(msg+name);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        // The dialog shows immediately from its constructor. Pausing here means the countdown
        // cannot expire while the user decides.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity2.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Shares a plain-text link through the system chooser, pausing the workout first.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // These views must be assigned before the initial timer starts below, because every onTick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so it drains from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // The TTS manager is created after the listeners are attached. This is harmless because no
        // listener can run before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial run of the full 35 s (35000 ms). It uses the same tick logic as the timer built
        // by the continue button.
        final long delay = duration*1000;

        countDownTimer = new CountDownTimer(delay, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // A pause or cancel that lands just before the end stops navigation, so the screen
                // stays put instead of jumping to the rest screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {

        super.onStart();

        // Restarts the GIF whenever the activity becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {

        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It asks for confirmation through the close dialog and freezes
     * the workout meanwhile.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(MainActivity2.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation in its constructor. No reference to the instance is
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so back or an outside tap just dismisses the dialog and leaves the
            // workout paused.
            dialog.setCancelable(true);

            // A fully transparent background, so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalirRutina = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuarRutina = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cuando se presiona el botón "Cerrar", se cierra el cuadro de diálogo
                    dialog.dismiss();
                }
            });

            buttonSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the timer as canceled before closing, so no pending callback can open
                    // Pause_3 after exit.
                    isCanceled = true;

                    dialog.dismiss();
                    // Closes this activity and those below it with the same affinity, then starts
                    // the plan's Clase6Nivel1Entreno23 screen. The application context is used
                    // because this activity is finishing.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class);
                    startActivity(intent);
                }
            });

            buttonContinuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continua con la rutina si se presiona el botón "Continuar"
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called only from an onFinish that saw neither flag set. It zeroes the bar and whistles if
     * "pito" is on (default true). It then speaks "pause" plus the next exercise name and replaces
     * this screen with Pause_3, with no transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){

            SoundPool.playWhistle(getApplicationContext());

        }

        if(sharedPref.getBoolean("voz", true)){
            String msg;
            msg = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(msg+name);
        }

        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a banner request that registers the test device. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return to the app after tapping on an ad
            }
        });
    }

    /**
     * Forwards resume to the ad view. The null check covers the case where the banner lookup
     * failed.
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
        // Cancels the timer so no tick touches views of a destroyed activity, then releases the ad
        // view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
