/*
 * Drives the timed screen for one exercise of a workout: it loads the exercise's GIF from assets,
 * shows its title and runs a 40-second countdown with seconds text and a progress bar. When the
 * countdown ends without interruption, it sounds a whistle, speaks the name of the exercise that
 * follows and opens Pause_6. Controls never stop the timer directly; they set isPaused or
 * isCanceled, and the tick callback cancels itself when it sees either. timeRemaining records the
 * last tick so that continue can build a new timer for the rest. The left arrow opens Pause_5 and
 * the right arrow opens Pause_6, while close and back raise a dialog whose exit button opens
 * Clase6Nivel2Entreno7.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Becomes true on pause, info, details, share, close, back and either arrow, and only continue
     * resets it. While it is set, the timer cancels on its next tick and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrows and by the dialog's exit button, and reset by continue. The timer
     * treats it like isPaused; it marks a screen that is being left.
     */
    private boolean isCanceled= false;
    /**
     * Remaining milliseconds from the most recent accepted tick. Because only onTick writes it, it
     * may sit up to 100 ms above the moment of the pause, and continue restarts from it.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    ImageView ejer5, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Seconds the exercise lasts. The first timer's length is duration * 1000 and the progress
     * divisor is duration * 10, so changing it keeps the text and the bar consistent.
     */
    private int duration;

    /**
     * Given to addTestDevice in setUpBottomBanner, so requests from that device receive test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the info dialog halts the GIF and the countdown. Nothing resumes them
                // here; continue must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(MainActivity5.this);
            }
        });

        // These values select this screen's exercise. The name is used for the title and the
        // detail extras, the GIF name is the asset to load, and the next name is announced when
        // moving forward.
        ejercicioName = getResources().getString(R.string.trx_18);
        ejercicioDesc = getResources().getString(R.string.trx_18);
        ejercicioGif = "trx_18.gif";
        ejercicioVideo = "wh105gSfmVI";
        ejercicioNext = getResources().getString(R.string.trx_13);

        // ejer11 to ejer15 are hidden here, and ejer5 gets an icon further down.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12= (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14= (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The asset is read completely into memory before setBytes. If it can't be opened or
            // read, the IOException is caught, nothing is set, and the screen runs without the
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex){
        }

        // These finals are captured by the details listener and sent as extras to
        // DetailActivityClases.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView imageVie = findViewById(R.id.ejer5);
        imageVie.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to the detail screen pauses the countdown. On return, onStart restarts the
                // GIF, but the timer waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // A constant 40 seconds: the first timer lasts 40,000 ms and progress is milliseconds
        // divided by 400.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener does nothing unless the countdown is paused, which prevents two
                // timers running at once.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming creates a new timer from the saved remaining time instead of restarting
                // a stopped one. The held timer is canceled first.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer uses the same tick rules as the first. For example, stopping at
                // 8,650 ms gives an 8,650 ms timer, and a tick at that value would show "8" and
                // progress 21 (8,650 / 400 = 21.6, truncated).
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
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
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so the resume prompt is spoken unless voice has been
                // switched off.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String snWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(snWeiter);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets only isPaused. The running timer notices on its next tick, cancels,
                // and keeps timeRemaining for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String snPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snPause);
                }
                isPaused = true;
            }
        });


        ImageView imagenButtonLeft = findViewById(R.id.left);
        imagenButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before navigating, so the old timer cancels and its
                // onFinish returns early instead of also opening Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                // Left leads to Pause_5, the pause before this exercise. The spoken text repeats
                // this exercise's name.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView imagenButtonRight = findViewById(R.id.right);
        imagenButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the left arrow, both flags stop the old timer so only this listener
                // opens a pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(pausa + nextExercise);
                }

                // Right leads to Pause_6, the same screen the countdown reaches when it finishes,
                // and the next exercise is announced.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        ImageView imgButtonClose = findViewById(R.id.buttonClose);
        imgButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close opens the confirmation dialog and pauses; leaving happens only through the
                // dialog's exit button.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share pauses the countdown and offers the app's store link as plain text through
                // a system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=" + "com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar empties from the mirrored side as progress drops from 100
        // toward 0.
        progressBar.setRotation(180);
        textView= findViewById(R.id.timer);
        // Inicializar el TTS.
        ttsManager = new TTSManager();
        // ttsManager is used only from click handlers and timer callbacks, which run after
        // onCreate has set it here.
        ttsManager.init(this);
        // 40 * 1000 = 40,000 ms, with a callback every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, navigation and the close dialog only set isPaused or isCanceled, and the
                // next tick (within 100 ms) cancels the timer. A canceled timer never reaches
                // onFinish, so a paused workout does not move on to the next screen.
                if (!isPaused && !isCanceled) {
                    // For example, 31,120 ms left shows "31" and sets progress to 31,120 / 400 =
                    // 77.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        // Counting begins inside onCreate, before the screen is visible.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart restarts the GIF whenever the screen becomes visible, even while isPaused holds;
        // the countdown itself is not touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while hidden; the timer is left as it is and runs on unless a flag was
        // raised.
        gifImageView.stopAnimation();
    }


    /**
     * A confirmation dialog that does all its setup and shows itself in the constructor, so
     * callers only create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imgButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X and the continue button just dismiss. The countdown stays paused until the
            // screen's own continue control is used.
            imgButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerrar el cuadro de diálogo
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit raises isCanceled so the stopped timer can't finish, closes every
                    // activity in this task down to this affinity, then opens
                    // Clase6Nivel2Entreno7.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity(); // Cerrar la actividad
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerrar el cuadro de diálogo
                }
            });


            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog and pauses instead of finishing the screen.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * This runs only when a timer ends without being paused or canceled. It plays the whistle and
     * speaks the next exercise name, each only if its preference is set (both default to on), then
     * moves to Pause_6.
     */
    private void onCountdownFinish() {
        // Progress is set to zero explicitly, since the last accepted tick may have left it above
        // zero.
        progressBar.setProgress(0);
        // Both preferences are read at finish time, so a change made during the exercise is
        // honoured.
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true) == true) {
            String pausa = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(pausa + nextExercise);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. The listener callbacks are empty, so ad
        // events don't affect the workout.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity; the null checks guard against the
        // view not yet being found.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps a still-running timer from updating the views of a closed
        // screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
