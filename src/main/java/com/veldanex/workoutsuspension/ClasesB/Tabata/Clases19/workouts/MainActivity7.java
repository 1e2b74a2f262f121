/*
 * Runs one 20-second timed exercise step, showing the exercise name, an image and an asset GIF,
 * and counting down with 100 ms ticks that drive a seconds label and a progress bar. isPaused and
 * isCanceled are written by click handlers and read by the timer callbacks, which cancel
 * themselves when either is set. timeRemaining carries the count across a pause, so the continue
 * button can build a new timer. A finished countdown or the right button goes to Pause_15, and the
 * left button goes to Pause_7, with optional voice and whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.Clase19Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.DialogInfoClases19;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause.Pause_7;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every flow out of this screen pauses or cancels the countdown before it leaves, opens a dialog
 * or starts another activity, so no timer can navigate twice.
 */
public class MainActivity7 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Seconds for the countdown. It is used both for the timer length and as the divisor base of
     * the progress value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The name spoken by the right button and by onCountdownFinish. The left button speaks
     * ejercicioName instead.
     */
    String ejercicioNext;

    //Voice
    private SharedPreferences sharedPref;
    /**
     * Initialized last in onCreate. Handlers use it only on a click, which cannot arrive before
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * True while the countdown must not run. It is cleared only by the continue button, which then
     * starts a new timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and leaving the routine. A timer that sees it cancels itself and onFinish
     * returns without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time stored by a live tick, in milliseconds. It is the starting point for the
     * continue button's timer.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Given to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Views, listeners, preferences and the ad are set up before the TTS manager and the timer, so
     * the first tick finds textView and progressBar already assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 gifImageView.stopAnimation();
                                                 // The countdown stops on its next tick. Closing the
                                                 // info dialog does not resume it; only the continue
                                                 // button does.
                                                 isPaused = true;
                                                 DialogInfoClases19 dialog = new DialogInfoClases19(MainActivity7.this);
                                             }
                                         });

        // Exercise data is fixed here and read by the detail intent, the voice prompts and the
        // title view.
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        ejercicioNext = getResources().getString(R.string.trx_06);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);

        //set exercise name
        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The asset is copied fully into memory before GifImageView gets it. A read failure is
        // caught and setup continues without the animation.
        try {
            final InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        //opendetailactivity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //put description to intent
                gifImageView.stopAnimation();
                // The countdown is paused while the detail screen is open and is not restarted on
                // return.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //get time data
        String time = "20";
        // Parses the literal "20", giving a 20-second step.
        duration = Integer.parseInt(time);

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner is assigned on the line above because setUpBottomBanner uses it.
        setUpBottomBanner();

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second press while running does nothing, so two timers never run at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If this is pressed before any tick has run, timeRemaining is still 0, so the
                // timer finishes at once.
                long millisUntilFinished = timeRemaining;
                // The previous timer is cancelled first; its onFinish would return anyway because
                // the flags are checked.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and the timer cancels itself, so a pause takes
                        // effect within about 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the UI or handle the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For 20 s, 20000 ms gives 20000 / 200 = 100, and 5000 ms gives 25, so
                            // the bar falls linearly to 0.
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
                }.start();
                // The resume prompt plays once the timer has restarted, if "voz" is on; it
                // defaults to true.
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voice);
                }
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GIF stops right away. The timer keeps its place in timeRemaining and
                // cancels on its next tick.
                gifImageView.stopAnimation();
                //Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voice);
                }
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels on its next tick. Without
                // this, it could still reach onFinish and open the next screen after this activity
                // has already moved to Pause_7.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    // The current exercise's name is appended directly to the pause message.
                    String nombre = ejercicioName;
                    ttsManager.initQueue(voice + nombre);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing after starting Pause_7 drops this screen from the back stack.
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself and cannot fire onFinish
                // a second time into Pause_15.
                isPaused = true;
                isCanceled = true;
                //Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String voice = getResources().getString(R.string.pausa);
                    // Speaks the next exercise, the same text onCountdownFinish uses.
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(voice + nombre);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // With the transition removed and this screen finished, Pause_15 replaces it at
                // once.
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, and the countdown is
                // paused alongside it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the count, so the step does not run out while another app is in
                // front.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // A chooser makes the target app selectable on every share.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree turn makes the bar drain in the opposite direction from its default as the
        // progress value drops.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must come after the listeners are set, since the pause, continue, left and right
        // handlers and onCountdownFinish all queue speech through it.
        ttsManager.init(this);

        // 20 × 1000 = 20000 ms, computed in int.
        long millisUntilFinished = duration * 1000; // Convert duration to milliseconds

        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked here, on a tick, and at the start of onFinish. A pause
                // between ticks lets at most one more 100 ms interval pass before the timer
                // cancels.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the UI or handle the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The same scale as the continue button's timer: remaining ms divided by
                    // duration × 10.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Navigation happens only if the countdown ran to the end unpaused and
                // uncancelled.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF each time the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF when the screen is no longer visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted without calling super. The user has to confirm leaving in the
        // dialog, and the countdown pauses meanwhile.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is reached only when a timer runs to zero without being paused or cancelled. It plays
     * the whistle and announces the next exercise, each depending on its own preference, which
     * defaults to on. Then it moves to Pause_15.
     */
    private void onCountdownFinish() {
        // Resets the bar, since the final tick may not have reached zero.
        progressBar.setProgress(0);
        //Pito///////////////////////////////////////////////////////////
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        ///////////////////////////////////////////////////////////////////////////
        //Voz
        if (sharedPref.getBoolean("voz", true)) {
            String voice = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(voice + nombre);
        }

        // The same destination as the right button.
        Intent intent = new Intent(MainActivity7.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing prevents a return to this finished step from Pause_15.
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads an ad into the bottom banner using the request built above.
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
    public void onResume() {
        super.onResume();
        // Forwards the resume to the banner if it exists.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is paused.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A live timer is cancelled so that no callback touches destroyed views or starts Pause_15
        // afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * A non-static inner class, so its listeners can reach the activity's isCanceled flag and call
     * finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When cancelable, back or an outside touch closes the dialog, and the countdown stays
            // paused as with the close icon.
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                               public void onClick(View v) {dialog.dismiss();}
                           }
            );
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled before finishAffinity makes any timer still running
                    // cancel itself instead of opening Pause_15.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase19Activity.class));
                    }
                }
            );
            // Only closes the dialog. Resuming the countdown still needs the activity's continue
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {dialog.dismiss();}
                }
            );
            // Shown last, after the three listeners are attached.
            dialog.show();
        }
    }
}
