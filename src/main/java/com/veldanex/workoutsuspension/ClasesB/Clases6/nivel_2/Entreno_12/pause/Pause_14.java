/*
 * Runs a 60-second rest countdown before an exercise and then opens MainActivity14. The screen
 * shows the exercise title, a looping GIF, the seconds left and a draining progress bar. The
 * countdown, the Pause and Continue buttons, the arrows and the exit dialog interact only through
 * the isPaused and isCanceled flags and timeRemaining. Setting a flag makes the running timer
 * cancel itself on its next tick and stops its onFinish from navigating, and Continue builds a
 * fresh timer from timeRemaining. Whistle and speech cues depend on the "pito" and "voz"
 * preferences, and the banner and GIF follow the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.Clase6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.DialogInfoClases6Nivel2Entreno12;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Spoken when the left arrow returns to MainActivity13.
     */
    String ejercicio0Name;
    /**
     * Shown as the title, spoken when the countdown ends or the right arrow is tapped, and passed
     * to the detail screen as "titulo".
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Created and initialised in onCreate before any initQueue call.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Full countdown length in seconds. Resumed timers also divide by it, so the progress bar
     * keeps the same 0–100 scale after a pause.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by the info, detail, close, share, pause, back and arrow actions, and cleared only by
     * Continue. A running timer that reads it as true on a tick cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by the arrows and the exit dialog's Salir button, so a timer still ticking can neither
     * update the screen nor navigate; Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value recorded by a tick that ran unpaused; Continue restarts the
     * countdown from it.
     */
    private long timeRemaining = 0;

    /**
     * Registered as a test device in the banner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before the info dialog opens lets the timer stop on its next tick, so
                // the rest does not run out while the dialog is read.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno12(Pause_14.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_12);
        ejercicioName = getResources().getString(R.string.trx_13);
        ejercicioDesc = getResources().getString(R.string.trx_13);
        // Asset file name, read into the GIF view below and also handed to the detail screen.
        ejercicioGif = "trx_13.gif";
        // Passed unchanged to the detail screen under the "video" key.
        ejercicioVideo = "q9oUsnOHtME";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory before handing it to the view; on IOException the view
        // stays empty and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        ImageView ejer3 = findViewById(R.id.ejer14);

        ejer3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints all of it in colorRojo.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);


        LinearLayout linearLayout = findViewById(R.id.info);
        // Final copies so the anonymous listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer cancels itself while the detail screen is open; on return onStart
                // restarts only the GIF, so the user must press Continue to resume the countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //Admod
        mBottomBanner = findViewById(R.id.av_bottom_banner);
         // Needs mBottomBanner assigned on the line above, since setUpBottomBanner uses it
         // directly.
         setUpBottomBanner();


        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        ////TIMER/////

        // sharedPref guarda preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, parsed into duration below.
        String def = "60"; // 1 min
        // duration guarda la cuenta regresiva
        duration = Integer.parseInt(def);

        // The bar is rotated 180 degrees, so as progress falls from 100 to 0 it empties toward the
        // opposite side.
        progressBar = findViewById(R.id.progressBar);
        // Flip the progress bar 180 degrees
        progressBar.setRotation(180.0f);


        textView = findViewById(R.id.timer);



        // Mensaje de voz ejercicio activado.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // 60 × 1000 = 60000 ms; the product is computed in int before widening, which is ample for
        // this value.
        long durationMillis = duration * 1000;

        // Ticks are requested every 100 ms so the seconds label and bar move smoothly.
        countDownTimer = new CountDownTimer(durationMillis, 100){


            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing takes effect here: a flag set elsewhere is seen on the next tick, which
                // cancels this timer and leaves timeRemaining at its last running value.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 600, so 60000 ms gives 100, 30000 gives 50,
                    // and anything below 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }


            @Override
            public void onFinish() {
                // Keeps a stopped or abandoned timer from playing cues or opening the next screen.
                if (isPaused || isCanceled) return;


                // The whistle plays unless "pito" has been stored as false; a missing key counts
                // as on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                // Announces the exercise about to start, using the same default-on rule under the
                // "voz" key.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);


                // Opens the exercise screen with no transition, then closes this activity together
                // with the activities below it in the task that share its affinity.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The dialog only offers a choice; pausing here keeps the countdown from finishing
                // behind it.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the share text as plain text through the system chooser, after pausing.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView next = findViewById(R.id.continuar);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();


                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them and cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Continue does nothing while the countdown runs, so only one timer counts down.
                long remainingMillisClases = timeRemaining;


                // Cancels the previous timer, which has normally already cancelled itself, so no
                // two timers ever update the screen together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, pausing at 42300 ms creates a 42300 ms timer; progress still
                // divides by 600, so the bar resumes at 70.
                countDownTimer = new CountDownTimer(remainingMillisClases, 100){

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


                        // The whistle and speech rules are the same as in the first timer's
                        // onFinish.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);

                        // Uses the same exit path as the first timer, so finishing after a resume
                        // behaves identically.
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }

        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Speaks the sn_pause text when voice is on; the countdown itself stops on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself and its onFinish cannot
                // open MainActivity14 after this screen has moved on.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }



                // Calls plain finish(), which closes only this activity, unlike the finishAffinity
                // used when the countdown ends.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;



                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                // Skips the remaining rest and opens the exercise at once, announcing its name
                // first when voice is on.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }


    /**
     * Builds and shows the exit dialog in its constructor, so callers just create it and keep no
     * reference. As an inner class, its buttons can set isCanceled and finish the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Being cancelable, a tap outside the dialog or Back dismisses it just like X or
            // Continuar, and the countdown stays paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonX = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Marks the routine as abandoned before this screen finishes, so no tick or
                    // finish callback can still navigate.
                    isCanceled = true;


                    dialog.dismiss();
                    // The screen finishes first, then Clase6Nivel2Entreno12 is started;
                    // startActivity still works on the finishing activity.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown stays paused until the Continue button
                    // on the screen is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate. On return from another screen it restarts only the
        // animation, not the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back opens the exit dialog instead of leaving, and pauses as the close button does.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds the ad request with the test device and starts loading it into the banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)     // Test Device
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
        if (mBottomBanner != null) {
            // Forwards lifecycle events to the AdView; the null checks cover a banner that was
            // never found.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, first or resumed, so no tick touches views after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
