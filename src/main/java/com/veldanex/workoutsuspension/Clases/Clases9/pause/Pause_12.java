/*
 * Runs a 40-second rest countdown before the exercise shown on this screen, then opens
 * MainActivity12 when the countdown ends. The exercise's name, description and GIF come from
 * resources and assets. Every button shares two flags, isPaused and isCanceled. The running
 * CountDownTimer reads them on each 100 ms tick and cancels itself when either is set. Continue
 * builds a new timer from timeRemaining, the last value a live tick recorded. The arrows jump at
 * once to MainActivity11 or MainActivity12, and the close dialog returns to Clase9Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases9.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases9.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the next exercise of this class. It counts down 40 seconds, then opens
 * MainActivity12, unless the user pauses, skips or closes the routine.
 */
public class Pause_12 extends AppCompatActivity {
    /**
     * Set by the info, class-info, share, close, pause, back and arrow handlers; read by every
     * tick and finish. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting. Continue replaces it with a new instance, and onDestroy
     * cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen through the arrows or the dialog's exit button, so any later
     * finish returns without navigating. Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, copied from the latest live tick; continue starts the next
     * timer from this value. Holds 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Registered as a test device in setUpBottomBanner when the banner request is built.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Rest length in seconds, also used as the base of the progress calculation in each tick.
     */
    private int duration;
    private TextView textView;

    private com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager ttsManager = null;

    /**
     * Announced when the left arrow returns to the previous exercise.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, passed to the detail screen, and announced when the rest ends or the
     * right arrow skips ahead.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The previous and next exercise data are fixed for this screen; ejercicioGif names a file
        // under assets and ejercicioVideo is passed unchanged to DetailActivityClases.
        ejercicio0Name = getResources().getString(R.string.z16);
        ejercicioName = getResources().getString(R.string.z20);
        ejercicioDesc = getResources().getString(R.string.Desc_z20);
        ejercicioGif = "z20.gif";
        ejercicioVideo = "cGd6TOb4q1I";

        final TextView tituloTextView = (TextView) findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty,
        // but the countdown below still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ignore) {
        }

        // The ejer12 icon is tinted with colorRojo; SRC_IN keeps the tint only where the icon
        // itself is opaque.
        ImageView ejer = (ImageView) findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_09);

        // Final copies, so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the rest cannot run out while the user reads
        // it; on return only continue restarts the count.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        //Banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 40-second rest, parsed from a string literal.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar, whose progress falls from 100 toward 0, shrinks from the
        // opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //init TTSManager
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because the finish and button handlers below queue
        // speech through initQueue.
        ttsManager.init(this);

        // The long literal makes this a long product: 40 * 1000L = 40000 ms.
        long durationInMillis = duration * 1000L;


        //Info
        ImageView info_clases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The class-info dialog pauses the countdown in the same way as the pause button; only
        // continue starts it again.
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9NoEquip(Pause_12.this);
            }
        });




        // Ticks every 100 ms from 40000 ms. For example, at 20000 ms left the text reads 20 and
        // progress is 20000 / (40 * 10) = 50, so the bar runs from 100 down to 0.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing and leaving only set the flags, and the timer stops itself on its next
                // tick, up to 100 ms later. Ticks therefore keep flowing until this check runs.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms displays as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on live ticks, so after a pause it keeps the last value seen
                    // before the flags were set.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The same guard as in onTick, so a paused or abandoned countdown cannot open the
                // next exercise from here.
                if (isPaused || isCanceled) return;
                //Whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Tts Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String inicio = ejercicioName;
                    ttsManager.initQueue(inicio);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen and the activities beneath it in the task that
                // share its affinity, so back from the next exercise does not land on this rest
                // screen.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                // A zero transition makes the switch to the next exercise look instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();






        //Dialog cerrar rutina
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses. Staying in the dialog leaves the count paused until
        // continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, so it cannot expire while the chooser is open.
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.suspensionapp");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //Fab continuar
        final ImageView fab = (ImageView) findViewById(R.id.continuar);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the count is running, so repeated taps cannot start a second
                // timer.
                if (!isPaused) return;

                //Tts Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local value seeds the new timer, whose ticks then overwrite the field.
                long timeRemaining = Pause_12.this.timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause flag was set and could
                    // still be counting, so it is stopped here before its replacement starts.
                    countDownTimer.cancel();
                }
                // Resuming always builds a fresh timer, because a paused one is cancelled and
                // cannot be restarted.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full 40 seconds, so a resumed bar continues
                            // from where it stopped instead of jumping back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_12.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        //Tts Speech
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String inicio = ejercicioName;
                            ttsManager.initQueue(inicio);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Pause

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        // Pausing twice only repeats the spoken sn_pause cue; the flag and the GIF are already in
        // their paused state.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }



            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself. Otherwise its onFinish
                // would later open MainActivity12 on top of the screen chosen here.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String inicio = ejercicio0Name;
                    ttsManager.initQueue(inicio);
                }

                // Returns to the previous exercise and announces ejercicio0Name. finish() closes
                // only this screen, unlike the finishAffinity call used when the timer ends.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before navigating for the same reason as on the left button: the countdown
                // must not also fire and open MainActivity12 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String inicio = ejercicioName;
                    ttsManager.initQueue(inicio);
                }

                // Skips the rest of the pause and opens the next exercise at once.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



    }






    /** Start playing gif */
    @Override protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, whatever the value of isPaused.
        gifImageView.startAnimation();
    }

    /** Stop playing gif */
    @Override protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back cannot leave the screen directly; it shows the close dialog and
     * pauses, as the close button does.
     */
    @Override public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the close-routine dialog from within its constructor, so callers only
     * create it and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, and the countdown stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background, so only the shape drawn by the layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button2 = (Button) dialog.findViewById(R.id.buttonContinuar);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // Set before finishing, so a timer that is still counting cancels on its next
                    // tick instead of opening MainActivity12 over Clase9Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase9Activity.class ));

                }
            });

            // Dismissing does not resume the count; the user still has to press continue.
            button2.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }





    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Resumes the banner that onPause paused; the null check guards against a missing banner
        // view.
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
        if (countDownTimer != null) {
            // Cancelling here stops further callbacks once the activity is gone, so no finish can
            // start MainActivity12 from a destroyed screen.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
