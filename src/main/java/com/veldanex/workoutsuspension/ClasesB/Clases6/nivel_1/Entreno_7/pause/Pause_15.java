/*
 * Runs a 40-second rest screen in a guided workout. It shows one exercise's name and looping GIF,
 * and counts down with a text label and a progress bar. When the count reaches zero it whistles
 * and speaks the name, depending on the "pito" and "voz" preferences, then opens MainActivity15
 * and calls finishAffinity. Info, detail, close, share, pause, the arrows and Back all set
 * isPaused, which makes the running timer cancel itself on its next tick while timeRemaining keeps
 * the last ticked value. Continue builds a fresh timer from timeRemaining. The arrows and the
 * dialog's exit also set isCanceled, so a late onFinish cannot navigate a second time.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the device with this id
     * are marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. The progress formula divides by duration * 10, so this must not be
     * zero.
     */
    private int duration;

    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    /**
     * A timer that sees this true cancels itself on its next tick, and its onFinish returns
     * without navigating. Only the continue button sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;

    /**
     * Holds the last millisUntilFinished from a running tick, and continue restarts from this
     * value. It starts at 0, so a pause before the first tick resumes from zero.
     */
    private long timeRemaining = 0;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttoninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses before opening the exercise list. Closing that dialog does not resume the count,
        // so continue is needed afterwards.
        buttoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(Pause_15.this);
            }
        });

        // ejercicio0Name is spoken by the left arrow, which opens MainActivity9. ejercicioName is
        // the shown title and is spoken when moving on to MainActivity15.
        ejercicio0Name = getResources().getString(R.string.trx_14);
        ejercicioName =  getResources().getString(R.string.trx_22);
        // The description sent to the detail screen is the same string resource as the title.
        ejercicioDesc = getResources().getString(R.string.trx_22);

        // The GIF asset name is both loaded below and forwarded to DetailActivityClases. The video
        // string is only forwarded as an extra.
        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";

        // Indicators 11 to 15 are hidden, as the info dialog also hides its rows 11 to 15.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen runs without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // The ejer10 view is given the ic_ejercicios icon and tinted with SRC_IN, so the icon
        // keeps its shape but is drawn entirely in colorRojo.
        final ImageView ejer0 = (ImageView) findViewById(R.id.ejer10);
        ejer0.setImageResource(R.drawable.ic_ejercicios);
        ejer0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image_fondo = (ImageView) findViewById(R.id.image);
        image_fondo.setImageResource(R.drawable.clases_b_06);

        // These final copies are what the anonymous click listener below captures.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen on top of this one. Nothing resumes the count on return,
                // so it stays paused until continue is pressed.
                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        // BottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Initialization
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length is parsed from a fixed string rather than read from sharedPref. Here 40
        // gives totalTime = 40 × 1000 = 40,000 ms.
        String durationPauses = "40";
        final int duracion = Integer.parseInt(durationPauses);
        this.duration = duracion;

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws its fill from the opposite end.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, so every callback below that speaks uses an already
        // initialized manager.
        ttsManager.init(this);

        // Calculate the total time in milliseconds
        final long totalTime = duration * 1000;

        // Start the countdown
        countDownTimer = new CountDownTimer(totalTime, 100) {

            // Each tick either redraws the countdown or cancels this timer once a pause or cancel
            // is flagged. timeRemaining changes only on running ticks, so it keeps the value shown
            // when the pause happened.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the ProgressBar
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400: 40,000 ms left gives 100, 20,000 gives
                    // 50 and 399 gives 0. The label shows millis / 1000 truncated, so 12,750 ms
                    // reads 12.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel() runs inside a tick, so a pause takes effect at the next tick rather
                    // than at the click itself.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or cancel does nothing, so only an uninterrupted
                // countdown advances the workout.
                if (isPaused || isCanceled) return;

                // Both cues default to on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The bar is zeroed because the last tick may have left a small positive value,
                // for example 500 ms gives 1.
                progressBar.setProgress(0);

                final Intent i = new Intent(Pause_15.this, MainActivity15.class);

                // The transition is set to (0, 0) so the switch has no animation. finishAffinity
                // then closes this activity and those below it with the same affinity, so Back
                // from MainActivity15 does not return to them.
                startActivity(i);
                Pause_15.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the leave dialog and pauses. Its close and continue buttons only dismiss
                // it, so the count stays stopped until continue is pressed.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Sharing pauses the rest too, and the chooser sends a fixed plain-text store link.
            gifImageView.stopAnimation();
            isPaused = true;

            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

            startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isPaused = false;
                isCanceled = false;
                final long tiempo = timeRemaining;

                // The old timer is canceled explicitly in case its next tick has not yet run and
                // canceled it already.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(tiempo, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the ProgressBar
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor is still the full duration, so the bar continues from
                            // where it paused instead of refilling. For example, 18,000 ms left
                            // gives 45.
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This is the same guard as the first timer, so a pause during the resumed
                        // count leaves navigation to a later continue.
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        final Intent i = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(i);
                        Pause_15.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and announces the pause. The timer stops itself on its next
                // tick through the isPaused check.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer's next tick cancels it and any
                // later onFinish returns without also opening MainActivity15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                final Intent i = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(i);
                Pause_15.this.overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish() closes only this activity, so screens below it
                // remain in the back stack.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This arrow skips the rest and opens the same MainActivity15 that onFinish would,
                // with the same flag handling as the left arrow.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                final Intent i = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(i);
                Pause_15.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, regardless of isPaused. The
        // countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the GIF while the screen is hidden. An unpaused countdown keeps running.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses and asks through the same dialog as the close
        // icon.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // The method that inits the bottom banner
    private void setUpBottomBanner() {
        // The listener is attached after loadAd and both of its callbacks are empty, so ad events
        // change nothing on this screen.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a timer that may still be counting, for example when the activity is destroyed
        // mid-rest without a pause.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * A non-static inner class, so its buttons can set isCanceled and call finish and
     * startActivity on the enclosing Pause_15. Constructing it shows the dialog right away.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){

            // Create the Dialog
            final Dialog dialog = new Dialog(context);

            // Without TitleBar
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable
            dialog.setCancelable(true);

            // Transparency for the Background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Xml for the Dialog
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Xml for buttons
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Action Close
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Action Rutinas
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set first so the paused timer can never finish into
                    // MainActivity15. The intent is built with the application context but
                    // launched through this activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                }
            });

            // Action Continue
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Staying only dismisses the dialog, and the count remains paused until the
                   // screen's continue button is pressed.
                   dialog.dismiss();
                }
            });

            // Show Dialog
            dialog.show();
        }
    }
}
