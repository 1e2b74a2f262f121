/*
 * Runs one timed exercise step. It shows the exercise name and a GIF read from assets, then counts
 * down 40 seconds on a text view and a progress bar. When the countdown ends it whistles, speaks
 * the exercise name and opens MainActivity9. Pausing works through the isPaused and isCanceled
 * flags, which buttons and dialogs set. The running CountDownTimer checks them and cancels itself
 * on its next tick, and timeRemaining keeps the last unpaused value so the continue button can
 * start a new timer from it. The left and right arrows jump to neighbouring screens, close and
 * system back open a confirm dialog, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Clases11.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases11.Clase11Activity;
import com.veldanex.workoutsuspension.Clases.Clases11.DialogInfoClases11NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Clases11.workouts.MainActivity9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_9 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back with the left arrow; ejercicioName is spoken when
     * moving forward or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Countdown length in seconds, set to 40 in onCreate; the progress divisor is also built from
     * it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown. The timer reads it on each 100 ms tick
     * and cancels itself, so a pause takes effect within one tick.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving this screen, so a timer that is still running neither ticks on nor opens
     * the next screen.
     */
    private boolean isCanceled = false; //CountDown stoppen
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts a
     * fresh timer from this value.
     */
    private long timeRemaining = 0; //CountDown continue
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so that a rotation does not recreate the activity and restart the
        // countdown from 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z17);
        ejercicioName = getResources().getString(R.string.z18);
        ejercicioDesc = getResources().getString(R.string.Desc_z18);
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";
        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);

        ////////////// GIF Anzeige //////////////

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is dropped and no animation is
        // shown; the countdown still runs.
        try {
            // Obtener bytes del gif en carpeta assets e inicio a la animación.
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Leer el archivo gif
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // The whole GIF is read into memory before it is handed to the view.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView i = findViewById(R.id.ejer9);
        i.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the single colorRojo color.
        i.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pic = findViewById(R.id.image);
            pic.setImageResource(R.drawable.clases_11);

        // VARIABLES :
        String titulo = ejercicioName;
        // These locals are effectively final, so the click listener below can capture them.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout l = findViewById(R.id.info);
        // Opens the detail screen with the title, description, GIF name and video id. The
        // countdown is paused first so it cannot reach onFinish and move on while the detail
        // screen is open.
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_9.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        ////////////// BOTTOM BANNER WERBUNG //////////////

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ////////////// START CLASE //////////////
        t = findViewById(R.id.textPausa);
        t.setText(R.string.preparate);


        ////////////// COUNT DOWN TIMER //////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds; secondsInMillis below becomes 40 * 1000 = 40000.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar fills and drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The multiplication is done in int and then widened to long; this is exact for 40 and
        // overflows only above about 2147483 seconds.
        long secondsInMillis = duration * 1000;


        ///// INFO ZU GERÄTEN /////

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown from running out behind the equipment info
                // dialog.
                DialogInfoClases11NoEquip dialog = new DialogInfoClases11NoEquip(Pause_9.this);
            }
        });


        ////////// START COUNT DOWN TIMER //////////

        countDownTimer = new CountDownTimer(secondsInMillis, 100) {
            // Called every 100 ms. The text uses integer division, so 39950 ms shows 39. Progress
            // is millis / (duration * 10), a divisor of 400 for 40 seconds: 40000 ms gives 100,
            // 20000 gives 50 and anything under 400 gives 0.
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how a pause takes effect. timeRemaining is
                // not updated here, so it keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The early return keeps a paused or cancelled timer from playing sounds or
                // opening the next screen.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences both count as true when they have never been
                // set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity9 does not return here.
                finishAffinity();
            }
        }.start();


        ////////////// BUTTON FUNCTIONS //////////////

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stays paused after
                // Cerrar or Continuar until the continue button is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown so it cannot run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension"
                );
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonWeiter = findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown can be resumed. Pressing continue while the timer runs
                // does nothing, so a second timer is never started alongside it.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // The flags were just cleared, so an old timer that had not ticked since the
                    // pause would keep running; cancelling it here leaves only the new one.
                    countDownTimer.cancel();
                }
                // Counts on from timeRemaining. For example, a pause at 23400 ms resumes from 23
                // seconds with progress 58 (23400 / 400, truncated).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick, and its
                // onFinish returns early if it ends first.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish removes only this screen, unlike the finishAffinity call used when the
                // countdown ends.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping forward stops the countdown the same way as the left arrow, then opens
                // MainActivity9 at once.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //////////// GIF IMAGE ONSTART / ONSTOP ////////////
    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts whenever the screen becomes visible and
        // stops when the screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    //////////// ZURÜCKBUTTON ANDROIDSYSTEM ////////////
    @Override
    public void onBackPressed() {
        // Overrides system back. Instead of leaving, it asks for confirmation and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //////////// DIALOG CERRAR RUTINA INNERCLASS ////////////
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is all
         * callers do. setCancelable(true) lets back or a touch outside dismiss it, just like
         * Cerrar.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Salir sets isCanceled to stop any timer still running, closes this screen
                    // and opens Clase11Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11Activity.class));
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


    ////////// GOOGLE ADS BOTTOM BANNER //////////

    private void setUpBottomBanner() {

        // Builds a request that marks DEVICE_ID as a test device, then starts loading; both
        // listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad for the bottom banner view.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //noop
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    // The banner view pauses, resumes and is destroyed along with the activity.
    @Override
    public void onResume() {
        super.onResume();
        // The banner is passed on to resume and pause together with the activity; the null checks
        // cover a call before onCreate has found the view.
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
        // The timer is cancelled on destroy so it cannot tick or open MainActivity9 after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
