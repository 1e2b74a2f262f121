/*
 * Runs the 40-second break before the exercise loaded here. It shows that exercise's title and
 * looping GIF, counts down on a text view and a progress bar, and then hands over to
 * MainActivity8. The click handlers and the timer share three fields. isPaused and isCanceled are
 * set by the handlers and read by the timer on each tick; timeRemaining is written by each tick
 * and read by Resume to build a replacement timer. No handler stops the timer directly, and
 * counting starts again only after Resume. onDestroy cancels whichever timer is current.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.Clase5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.DialogInfoClases5Nivel3Entreno13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_13.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity holding the countdown and its flags; each instance builds its own timer in onCreate and
 * replaces it on each Resume.
 */
public class Pause_8 extends AppCompatActivity {


    /**
     * Passed to addTestDevice when the bottom banner's AdRequest is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;

    /**
     * AdMob
     */
    private AdView mBottomBanner;

    /**
     * Pause Sound
     */
    private TTSManager ttsManager = null;

    /**
     * Timer
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the break in seconds; it sets both the first timer's length and the divisor that
     * scales the remaining time onto the progress bar.
     */
    private int duration;

    /**
     * Set by every pause-like action and cleared only by Resume; while it is true each tick
     * cancels the running timer and onFinish returns at once.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (either arrow, or leave in the exit dialog) so a timer
     * that is still scheduled cannot start MainActivity8; Resume clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, starting at 0; Resume uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer7,ejer9,ejer10,
            ejer11,ejer12,ejer13,ejer14,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /**
         * Clases Dialog Info
         */
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown through the flag; nothing in this handler
        // resumes it, so the user must press Resume afterwards.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                /* Clases Dialog Info*/
                new DialogInfoClases5Nivel3Entreno13(Pause_8.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow goes back to MainActivity7; ejercicioName
        // is the title here and is spoken when this break ends or is skipped.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Used both as the asset file name for the GIF below and as the gif extra sent to the
        // detail screen.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Slots ejer11 to ejer15 of the shared layout are hidden on this screen; the remaining
        // slots stay as the layout defines them.
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        /**
         * Ejercicio
         */
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        /**
         * Ejercicio GIF
         */
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is ignored, the GIF view stays
        // empty, and the rest of onCreate, including the countdown, still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The ejer8 slot gets the exercise icon tinted with colorRojo; SRC_IN keeps the icon's
        // shape and replaces its colours with the tint.
        ImageView ejercicios = findViewById(R.id.ejer8);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicios.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        /**
         * Abrir el detalle del ejercicio al pulsar el Layout
         */
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the four extras under the keys titulo, desc, gif and
                // video. Because isPaused was set first, the countdown stays stopped after the
                // user returns until Resume is pressed.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        // mBottomBanner is assigned before setUpBottomBanner, which loads the ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds; this also fixes the progress divisor at 40 × 10 = 400.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors the direction in which it fills.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTSManager is initialised before the timer starts because onFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        long timerDuration = duration * 1000; // duration is in seconds
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, close, share, info and the arrows only set flags, and the next tick, at
                // most 100 ms later, sees them and cancels. timeRemaining therefore holds the last
                // value shown before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time divided by duration × 10 maps onto 0–100: 40000 / 400 = 100
                    // at the start, 20000 / 400 = 50 halfway, and 399 / 400 = 0 in the last
                    // fraction of a second. The label above truncates, so 12999 ms shows 12.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Finishing the pause plays the whistle and speaks the next exercise if the "pito" and
            // "voz" preferences allow it; both default to on. It then moves to MainActivity8 with
            // no transition.
            public void onFinish() {
                // The flags are checked again here so that, once any handler has paused or
                // cancelled, finishing cannot play sounds or open MainActivity8.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = ejercicioName;
                    ttsManager.initQueue(mSpeak);
                }

                // The last tick can leave the bar at 1 (for example 450 / 400), so it is emptied
                // explicitly.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task below this one too, so going
                // back from MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();

        // Cancel Button
        ImageView cerrar = findViewById(R.id.buttonClose);
        // The exit dialog is shown, and the countdown is then paused by the flag; if the dialog is
        // dismissed without leaving, Resume is needed to continue.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dialog
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and opens the system chooser with the store link as plain
        // text.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resume Button
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mSpeak);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because otherwise its first
                // tick would cancel it again.
                isPaused = false;
                isCanceled = false;

                // The new timer starts from the last value shown, not from 40 s. For example, a
                // pause at 23400 ms resumes at 23400 ms, and with the same 400 divisor the bar
                // continues from 58.
                long timerDuration = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Ends exactly as the first timer's onFinish does, so both endings have to
                    // change together.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mSpeak = ejercicioName;
                            ttsManager.initQueue(mSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause Button
        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Resume, Pause has no guard, so pressing it again just repeats the spoken
                // cue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mSpeak);
                }
            }
        });

        // Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused means the running timer cancels on its
                // next tick and cannot later fire onFinish and open MainActivity8 after this
                // screen has left for MainActivity7.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = ejercicio0Name;
                    ttsManager.initQueue(mSpeak);
                }
                // MainActivity7 is started as a new activity, and this screen finishes without a
                // transition animation.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward goes to MainActivity8 through finish instead of finishAffinity,
                // so earlier activities in the task stay on the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mSpeak = ejercicioName;
                    ttsManager.initQueue(mSpeak);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * GIF Code Start
     */

    @Override
    protected void onStart() {
        // The GIF restarts each time the activity becomes visible, even while isPaused is set;
        // only the countdown stays stopped until Resume.
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        // Only the animation stops while hidden; the countdown is not touched by onStop.
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Dialog
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Dialog Close
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back closes only the dialog; isPaused stays set and the countdown
            // waits for Resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //create button
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and Continue both only dismiss; neither clears isPaused.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so a timer that is still scheduled cannot
                    // run onFinish and open MainActivity8; the plan screen is then started in its
                    // place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno13.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * AdMob Code
     */
    private void setUpBottomBanner() {
        //set up bottom ad banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads the banner with a request that registers DEVICE_ID as a test device; the listener
        // set afterwards has empty callbacks, so load and close events change nothing.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy, each behind a null check.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Only the banner is paused here; the countdown and its flags are left as they are.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the current timer stops it from ticking on the views of a destroyed activity
        // or starting MainActivity8 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
