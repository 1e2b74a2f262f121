/*
 * Runs one timed exercise step: it shows the exercise title and GIF, counts down 35 seconds on a
 * text readout and a reversed progress bar, and then opens Pause_15. Click handlers stop the
 * countdown only by setting isPaused or isCanceled, which the timer t checks on every tick.
 * Continue works only while paused and builds a fresh timer from timeRemaining, the remainder
 * saved by the last running tick. The back arrow leads to Pause_9, while the forward arrow and a
 * finished countdown both lead to Pause_15, each speaking a cue when the "voz" preference allows.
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_23.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds. The progress formula divides by duration * 10, so it must be
     * nonzero before t starts.
     */
    private int duration;
    /**
     * Set by pause and by every handler that covers or leaves the screen, and cleared only by
     * continue.
     */
    private boolean isPaused = false;
    /**
     * The one active countdown. Continue replaces it, and onDestroy cancels whichever timer is
     * current.
     */
    private CountDownTimer t;
    /**
     * Marks that the screen is being left. Continue resets it, so the only lasting effect is on
     * the current timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick. Continue builds its timer from this value,
     * which is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * ejer9 to ejer15 are rows in the shared layout. This screen shows ejer9 and hides ejer11 to
     * ejer15.
     */
    ImageView ejer9, ejer8, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * Set once in onCreate. ejercicioNext is spoken on forward moves, and the other four feed the
     * title and the detail screen.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The shared exercise layout. Every view lookup below depends on it being set first.
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before the info dialog opens. The countdown stays stopped afterward until
        // continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(MainActivity9.this);
            }
        });


        // Text comes from resources, while the GIF is an asset filename and the video value is
        // only forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        // Spoken with the pause phrase when moving forward.
        ejercicioNext = getResources().getString(R.string.z99);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        // These rows are not used by this step, and GONE removes them from the layout entirely.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array for the view. An IOException is ignored,
        // leaving the view without animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener below.
        final String titulo_save = ejercicioName;
        final String desc_save = ejercicioDesc;
        final String gif_save = ejercicioGif;
        final String video_save = ejercicioVideo;

        // The tool icon for this exercise goes into the ejer9 slot.
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses before the detail screen opens so the countdown cannot end and open Pause_15
        // behind it.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Detener gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_save);
                intent.putExtra("desc", desc_save);
                intent.putExtra("gif", gif_save);
                intent.putExtra("video", video_save);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing the literal gives 35 seconds. A non-numeric string would throw
        // NumberFormatException in onCreate.
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call loads an ad into it.
        setUpBottomBanner();

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the countdown runs, continue does nothing, so a tap cannot replace the
                // running timer or repeat the spoken cue.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The previous timer has already stopped itself on a paused tick; cancelling it
                // again keeps only the new timer live.
                if (t != null) {
                    t.cancel();
                }
                t = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags. The countdown stops on its next tick, within 100
                        // ms. Cancelling here also keeps onFinish from running.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // porcentaje del tiempo restante
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Guards the case where a flag was set after the last tick, so the screen
                        // does not move on while paused.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                t.start();

                // getBoolean defaults to true, so the cue is spoken until "voz" is saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF, speaks, and sets the flag. The timer stops itself within one
                // tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the countdown cannot also open Pause_15 after this
                // screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(text + name);
                }

                // Opens Pause_9 with no transition animation and finishes so this screen leaves
                // the back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flags as the back arrow. The timer cancels itself on its next tick instead
                // of finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                // Same target as onCountdownFinish, so skipping forward and letting time run out
                // end in the same place.
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Dismissing the dialog does not resume; continue does.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before the share chooser so the countdown does not run out while it is in front.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharevia = new Intent(Intent.ACTION_SEND);
                sharevia.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharevia.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharevia, "Share with"));
            }
        });


        // The views and ttsManager are assigned after the listeners are attached. The listeners
        // only read them on click, after onCreate returns.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the filled part shrink toward the opposite end as
        // time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed in int before widening to long; 35 gives 35000 ms, ticking
        // every 100 ms.
        final long milliseconds = duration * 1000;

        t = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // porcentaje del tiempo restante
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        t.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen comes back. The countdown stays in whatever state
        // the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Skips super, so back never leaves directly. It opens the exit dialog and pauses instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from onFinish with both flags clear. It zeroes the bar, whistles if "pito"
     * allows, speaks the pause phrase and next name if "voz" allows, then replaces this screen
     * with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }
        Intent intent = new Intent(this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests an ad marked for the test device. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Cancels the current timer so no callback runs after destruction, then releases the ad
        // view.
        super.onDestroy();
        if (t != null) {
            t.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing it builds and shows the dialog, and no reference is kept. As an inner class it
     * sets the activity's isCanceled on exit.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the close and continue buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is blocked first. finishAffinity then closes this activity and
                    // those below it in the task, and the plan screen is started again.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
