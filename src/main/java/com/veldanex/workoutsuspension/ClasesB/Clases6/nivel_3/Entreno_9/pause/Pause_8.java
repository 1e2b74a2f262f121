/*
 * Runs a 50-second get-ready countdown before the next exercise, showing that exercise's GIF,
 * title and highlighted step. A timer ticking every 100 ms drives a seconds label and a progress
 * bar. The timer shares isPaused, isCanceled and timeRemaining with the buttons: pausing actions
 * set isPaused, the timer cancels itself on its next tick, and continue rebuilds a timer from
 * timeRemaining. An unpaused finish may whistle and speak the exercise name, then opens
 * MainActivity8 and finishes the affinity stack. The arrows jump to MainActivity7 or
 * MainActivity8, a close dialog can exit to Clase6Nivel3Entreno9, and a banner ad follows the
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.Clase6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.DialogInfoClases6Nivel3Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {


    /**
     * Registered with addTestDevice in setUpBottomBanner so that device gets test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;   // Duration of countdown in seconds
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * True after pause, info, info card, share, close, Back or an arrow. It makes onTick cancel
     * the timer and onFinish return early, and it is the only state in which continue acts.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by the arrows and the dialog's exit button so the running timer stops at its next
     * tick and never navigates. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Last unpaused milliseconds left, used as the restart length by continue. It is 0 before the
     * first tick.
     */
    private long timeRemaining = 0;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView mInfo = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown, and only continue resumes it.
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno9(Pause_8.this);
            }
        });

        // ejercicio0Name is spoken by the left arrow. ejercicioName names the upcoming exercise
        // for the title, the end announcement and the right arrow. The description reuses the same
        // string resource.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        // Asset name loaded into the GifImageView below and passed to the detail screen.
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";
        
        // Hides step indicators ejer11 to ejer15, leaving only the lower-numbered ones.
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

        TextView mTitulo = findViewById(R.id.titulo);
        mTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the entire asset into a byte array, the form GifImageView takes.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The exercise GIF is simply not shown
        }

        // Highlights the ejer8 indicator as the current step.
        ImageView ejerActual = findViewById(R.id.ejer8);
        ejerActual.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon solid red, keeping its shape from its alpha.
        ejerActual.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImage = findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_b_06);

        // Final locals so the info-card listener can capture them.
        final String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout mInfoCard = findViewById(R.id.info);
        // Pauses before opening DetailActivityClases, so the countdown cannot expire while that
        // screen is shown. Continue is needed afterwards.
        mInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra( "titulo",titulo);
                intent.putExtra( "desc",desc);
                intent.putExtra( "gif",gif);
                intent.putExtra( "video",video);
                startActivity(intent);
            }
        });
        
        /*ADMob*/

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /*ADMob*/

        TextView mPausa = findViewById(R.id.textPausa);
        mPausa.setText(R.string.preparate);

        /*Countdown*/


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, parsed from a fixed string.
        duration =  Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the fill from the opposite end, shrinking toward it.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // One TTS manager, initialised here, is shared by every spoken cue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 × 1000 = 50 000 ms.
        long millisecondsTimer = duration*1000;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A 100 ms interval means a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millisecondsTimer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Truncating division, so 12 900 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is 50 × 10 = 500, so 50 000 ms gives 100 and 10 000 ms gives 20,
                    // a percentage of the full duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded each running tick for continue to resume from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself once paused or canceled. onFinish checks the flags
                    // again.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or canceled countdown must not whistle, speak or open the next screen.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences fall back to true when unset.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this,
                        MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the same-affinity activities below this one, so
                // MainActivity8 starts without earlier screens behind it.
                finishAffinity();
            }
        }.start();


        /*DialogClose*/

        ImageView close = findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses. Only its exit button leaves the paused state other
        // than continue.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*DialogClose*/

        /*Share*/

        ImageView shareapp = findViewById(R.id.buttonShare);
        // Pauses, then shares plain text through the system chooser.
        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*Boton continuar*/

        ImageView mContinuar = findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeech);
                }
                // The GIF restarts and both flags are cleared before the new timer exists, so its
                // first tick is not canceled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisecondsTimer = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The same 500 divisor keeps progress relative to the full 50 seconds. Resuming at
                // 35 000 ms shows 70.
                countDownTimer = new CountDownTimer(millisecondsTimer, 100) {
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
                        // Same guard as the first timer, since this one can also be paused again.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if(sharedPref.getBoolean("voz", true)) {
                            final String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this,
                                MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        /*Pause*/

        ImageView pause = findViewById(R.id.pausa);
        // Only raises the flag. The timer stops itself on its next tick, and timeRemaining keeps
        // its last value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });

        // Sets both flags so the timer cannot finish, speaks the previous exercise and opens
        // MainActivity7. finish() closes only this screen.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = ejercicio0Name;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(Pause_8.this,
                        MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);

        // Skips the remaining countdown straight to MainActivity8, closing just this screen.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(Pause_8.this,
                        MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Restarts the GIF whenever the screen becomes visible, even while paused. The countdown is
     * untouched.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops only the GIF. An unpaused countdown keeps running and can still open the next screen.
     */
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close dialog and pauses instead of leaving.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressLint("MissingInflatedId")
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContiuar = dialog.findViewById(R.id.buttonContinuar);

            // The X and Continuar buttons just dismiss, leaving the countdown paused until
            // continue is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // isCanceled is set first so a pending tick stops the timer. Then this screen closes
            // and Clase6Nivel3Entreno9 opens.
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel3Entreno9.class));
                }
            });

            mContiuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /*ADMob*/
    private void setUpBottomBanner() {

        // Builds a request with DEVICE_ID as a test device and loads it into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Empty callbacks, so ad events have no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        // The banner is paused while the screen is in the background.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner resumes when the screen returns.
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so none of its callbacks run after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /*ADMob*/
}
