/*
 * Runs a 65-second rest countdown before the exercise that MainActivity14 shows, with that
 * exercise's title, looping GIF from assets, a link to its detail screen and a bottom banner ad.
 * onCreate builds the screen and starts a CountDownTimer. Each tick updates the seconds text and a
 * progress bar and records timeRemaining; onFinish whistles and speaks the exercise name if the
 * preferences allow, then opens MainActivity14. Two flags shared by every listener steer the
 * timer: isPaused halts it and lets Continue start a fresh timer from timeRemaining, while
 * isCanceled marks that the screen is being left so no late onFinish opens MainActivity14. The
 * arrows leave at once, and the exit dialog leaves after the user confirms.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown rest screen shown between MainActivity13 and MainActivity14. When the countdown ends
 * it opens MainActivity14, and the arrows jump back or ahead at once.
 */
public class Pause_14 extends AppCompatActivity {
    /**
     * Speech helper set up in onCreate; every spoken cue on this screen, whether an exercise name
     * or the pause and continue words, is queued through it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Full rest length in seconds; it is also the base of the progress percentage, so a resumed
     * timer still measures against the whole rest.
     */
    private int duration;
    private TextView textView;
    /**
     * True while the countdown must stand still. The info, detail, close, share, pause and arrow
     * buttons and the back key set it; only Continue clears it.
     */
    private boolean isPaused = false;
    /**
     * The timer currently counting; Continue replaces it with a new one and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by either arrow or the exit dialog's leave button, so
     * onFinish does nothing; Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; Continue builds its new timer from this value,
     * which stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Spoken by the back arrow as MainActivity13 opens.
     */
    String ejercicio0Name;
    /**
     * Shown as the title and spoken when MainActivity14 opens, whether by the timer or by the
     * right arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name of the GIF; it is also handed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With portrait locked, turning the device does not rebuild the screen and start the
        // countdown over.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the rest: the GIF stops, and the flag makes the
                // next tick cancel the timer until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7Nivel1(Pause_14.this);

            }
        });


        // These resource keys, the GIF asset name and the video ID fix which exercise this screen
        // leads into; the title, the detail extras and the speech all read from them.
        ejercicio0Name = Pause_14.this.getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        final TextView exText = findViewById(R.id.titulo);
        exText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Set the gif image data and start the animation.
        try {
            // Reads the whole GIF asset into memory for GifImageView; on an IOException the view
            // stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView img = (ImageView) findViewById(R.id.ejer14);
        img.setImageResource(R.drawable.ic_ejercicios);

        img.setColorFilter(ContextCompat.getColor(this.getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView imgPlan = findViewById(R.id.image);
        imgPlan.setImageResource(R.drawable.clases_07);


        LinearLayout buttonVideoInfo = (LinearLayout) findViewById(R.id.info);
        // Copies captured by the listener below, so the detail screen receives the same title,
        // text, GIF and video as this screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        buttonVideoInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The detail screen covers this one, so the rest is paused and Continue has to be
                // pressed after coming back.
                isPaused = true;

                Intent i = new Intent(Pause_14.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Looked up before setUpBottomBanner, which loads the ad into this view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences read later for the "pito" switch, which controls the whistle, and
        // the "voz" switch, which controls speech; both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 65 seconds, so the timer below runs 65000 ms with a tick every 100 ms.
        duration = Integer.parseInt("65");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer and the buttons, since their callbacks queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long dur = duration * 1000;
        countDownTimer = new CountDownTimer(dur, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing stops a running timer by setting a flag. The next tick, within 100 ms,
                // cancels it, and a cancelled timer never reaches onFinish.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down: 64999 ms shows 64, so the display reads 0
                    // during the last second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Percentage of the full rest still left: duration * 10 is 650, so 65000 ms
                    // gives 100, 32500 gives 50 and anything under 650 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every running tick so Continue can restart from this point after a
                    // pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // onFinish checks the flags itself, so an arrow press or an exit after the last
                // tick still keeps MainActivity14 from opening here.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Forces the bar to 0, because the last tick can leave 1 on it, as at 700 ms left
                // (700 / 650 = 1).
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, not just this screen.
                finishAffinity();
            }

        }.start();

        //Boton cerrar
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing asks for confirmation through DialogCerrarRutina and pauses the
                // countdown while it is shown.
                new Pause_14.DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The share chooser covers the screen, so the rest is paused; the plain-text extra
                // is the app's store link.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Boton continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Does nothing while the countdown is running; a pause has to come first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, so the new timer's onFinish can open MainActivity14.
                isCanceled = false;
                // Only the remaining time is counted. For example, if paused at 40000 ms left, the
                // new timer runs 40000 ms, and since progress still divides by 650, the bar
                // resumes at 61.
                long dur = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so it cannot tick or
                    // finish alongside the new one.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be copied to
                // the other.
                countDownTimer = new CountDownTimer(dur, 100) {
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

                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //buttonPause
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pause only sets the flag and stops the GIF; the timer cancels itself on its next
                // tick, and timeRemaining keeps the point to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //boton izquierda back
        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the timer and block onFinish, so only MainActivity13 opens from
                // this click.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finish rather than finishAffinity, so only this screen is closed.
                finish();
            }
        });

        //boton derecha next
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same as the back arrow: the timer must stop so only this click starts
                // MainActivity14.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the animation stops while the screen is hidden; the countdown is not touched here.
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave directly: it opens the exit dialog and pauses the countdown.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_14.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation inside its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the close icon; dismissing does not
            // resume the countdown, which waits for Continue.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Set before leaving so the countdown cannot fire onFinish and open
                    // MainActivity14 after the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After this screen finishes, the plan screen Clase7ActivityNivel_1 is opened
                    // instead of the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the rest stays paused until the screen's own
                    // Continue is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a banner ad into the bottom ad view.
     */
    private void setUpBottomBanner() {

        // Load ad into Banner View
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad is requested first, then a listener is attached whose callbacks do nothing.
        mBottomBanner.loadAd(adRequestBanner);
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
        // The banner is paused, resumed and destroyed along with the activity, each time only if
        // the view was found.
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
        // Stops the timer so it cannot tick or finish once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
