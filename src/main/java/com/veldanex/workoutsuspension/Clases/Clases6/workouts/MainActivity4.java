/*
 * Runs one timed exercise in a workout sequence. It shows the exercise's title and animated GIF,
 * counts down 40 seconds with a progress bar and a seconds label, and then moves to a rest screen.
 * The countdown, the pause and resume buttons and the navigation buttons all share the isPaused,
 * isCanceled and timeRemaining fields. Pausing lets the running timer cancel itself on its next
 * tick, and resuming builds a new timer from the last recorded remaining time. Spoken cues go
 * through TTSManager and a whistle through SoundPool, gated by the "voz" and "pito" preferences,
 * which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Clases6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Clases.Clases6.DialogInfoClases6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases6.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Clases6.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, close and back controls. Each timer checks it on
     * every tick and cancels itself while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when this screen is left for a rest screen or the class screen, so a finish that is
     * already due does not start a second transition.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds recorded by a running tick, and the starting length for
     * the resume button's new timer. It starts at 0, so it holds a real value only after a tick
     * has run.
     */
    private long timeRemaining = 0;
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioNext,ejercicioVideo;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;


    /**
     * Registered as a test device on the banner's ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);
        // The exercise's texts, GIF asset and next-exercise name are fixed here. ejercicioNext is
        // spoken when moving on to Pause_5.
        ejercicioName=getResources().getString(R.string.z11);
        ejercicioDesc=getResources().getString(R.string.Desc_z11);
        ejercicioGif="z11.gif";
        ejercicioVideo="FgA3zq0ygXE";
        ejercicioNext=getResources().getString(R.string.z15);

        // The shared layout holds several exercise icons, and this screen hides ejer11 through
        // ejer15.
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


        ImageView i1 = findViewById(R.id.image);
        i1.setImageResource(R.drawable.clases_06);


        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        byte[] gif;
        try {
            // IOUtils reads the whole asset stream into a byte array, which the view then decodes.
            gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF stays empty if the asset can't be read
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo =ejercicioName;
        final String desc =ejercicioDesc;
        final String gif2 =ejercicioGif;
        final String video =ejercicioVideo;

        ImageView image_tool = findViewById(R.id.ejer4);
        image_tool.setImageResource(R.drawable.ic_tool_8);

        // Pauses the exercise and opens the detail screen with the title, description, GIF asset
        // name and video id as extras. Coming back restarts the GIF in onStart but not the timer,
        // because isPaused stays true.
        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif2);
                intent.putExtra("video",video);
                startActivity(intent);


            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. It becomes 40000 ms for the first timer and is the divisor
        // that maps remaining milliseconds to a 0 to 100 progress value.
        String NumeroString = "40";
        int numero = Integer.parseInt(NumeroString);
        duration = numero;
        ImageView imageView_info = findViewById(R.id.buttonInfoClases);
        imageView_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6NoEquip(MainActivity4.this);


            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView imageView =findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only after a pause, so tapping it while the timer runs does not start a
                // second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, paused with 23400 ms left, the new timer runs for 23400 ms and the
                // label first shows 23.
                long millisUntilFinished = timeRemaining;
                // Cancels the previous timer in case it has not yet cancelled itself on a tick.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40, 20000 ms left gives 20000 / 400 = 50, so the bar
                            // falls from 100 to 0 over the exercise.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled timer stops itself here rather than being
                            // stopped by the control that set the flag.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Ignores a finish that arrives after a pause or cancel, so no transition
                        // happens from a halted exercise.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView imageView_pausa = findViewById(R.id.pausa);
        imageView_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops only the GIF and sets the flag. The timer cancels itself on its next tick,
                // and timeRemaining keeps the last value for the resume button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;

            }
        });

        ImageView imageView_backward = findViewById(R.id.left);
        imageView_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer neither updates the views nor fires
                // onCountdownFinish while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    String overText = ejercicioName;
                    // The backward control announces the current exercise name, while forward and
                    // the natural finish announce the next one.
                    ttsManager.initQueue(text+overText);
                }
                // Backward goes to Pause_4, while forward and the finish go to Pause_5. Zero
                // transition animations make the swap immediate.
                Intent intent= new Intent (MainActivity4.this,Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView imageView_forward = findViewById(R.id.right);
        imageView_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String underText = ejercicioNext;
                    ttsManager.initQueue(pausa+underText);
                }

                Intent intent= new Intent (MainActivity4.this,Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView_close = findViewById(R.id.buttonClose);
        imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses the exercise. The dialog's exit button decides whether to leave.
                new MainActivity4.DialogCerrarRutina(MainActivity4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imageView_share = findViewById(R.id.buttonShare);
        imageView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction from its default fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so its finish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed as an int and then widened to long.
        long millisUntilFinished = duration* 1000;
        timer = new CountDownTimer(millisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even while the timer stays
        // paused.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back opens the close dialog and pauses instead of leaving the screen directly.
        new MainActivity4.DialogCerrarRutina(MainActivity4.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows its dialog in the constructor. Callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context cont){
            final Dialog dialog = new Dialog(cont);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog and leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new  ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled, closes this screen and opens the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase6Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. isPaused stays true, so the exercise resumes only
                    // through the resume button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Reached from either timer's onFinish once time runs out while not paused or cancelled. It
     * empties the bar, plays the whistle and announces the next exercise, each only if its
     * preference is on, then moves to Pause_5 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) { SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String underText = ejercicioNext;
            ttsManager.initQueue(pausa+underText);
        }
        startActivity(new Intent(MainActivity4.this,Pause_5.class));
        overridePendingTransition(0, 0);
        finish();


    }
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events cause no action.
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
            // The banner is resumed and paused along with the activity.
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
        // Cancels the timer so no tick or finish runs against the destroyed activity's views.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
