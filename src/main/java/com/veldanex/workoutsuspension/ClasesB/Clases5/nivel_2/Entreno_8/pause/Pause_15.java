/*
 * Runs a 30-second countdown before the next exercise of a workout, showing that exercise's title
 * and GIF along with a progress bar and the seconds left. A CountDownTimer ticks every 100 ms and
 * updates the text, the bar and timeRemaining. When it finishes, it can whistle and speak the
 * exercise name, depending on the "pito" and "voz" preferences, then opens MainActivity15 and
 * calls finishAffinity. The info, detail, share, pause, close and back actions set isPaused, so
 * the running timer cancels itself on its next tick. Continue starts a fresh timer from
 * timeRemaining. The left and right arrows jump straight to MainActivity7 or MainActivity15, and a
 * bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.Clase5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.DialogInfoClases5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Holds the previous exercise's name, which is spoken only when the left arrow is used.
     */
    String ejercicio0Name;
    /**
     * Holds the upcoming exercise's name, which is shown as the title and spoken on finish and on
     * the right arrow.
     */
    String ejercicioName;
    /**
     * Holds the same string resource as ejercicioName in this activity and is sent to the detail
     * screen as "desc".
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The speech helper is initialised with this activity in onCreate, and every spoken cue goes
     * through its initQueue.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, used both for the timer's start value and as the divisor that
     * scales progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Both flags are read inside the timer ticks and at the start of onFinish. Setting either one
     * cancels the running countdown on its next tick, within 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private CountDownTimer countDownTimer;
    /**
     * Last remaining time in milliseconds recorded by a tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice so that the matching device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Evitar que la pantalla rote por completo */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must run before any findViewById below, since every id this class uses belongs to this
        // layout.
        setContentView(R.layout.activity_clase_ejercicio);

        /** Botón información */
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and the GIF, then opens the workout's list dialog. Closing that
        // dialog does not resume anything.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno8 infoClases01 = new DialogInfoClases5Nivel2Entreno8(Pause_15.this);
            }
        });

        /** Lista de los ejercicios */

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        // Asset file name, used both to load the GIF here and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "trx_06.gif";
        // Video identifier, handed unchanged to DetailActivityClases under the "video" extra.
        ejercicioVideo = "k7OD8v9VTC8";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException while reading the asset is swallowed and leaves the GIF view blank, while
        // the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {}
        ImageView ejerc8 = (ImageView) findViewById(R.id.ejer8);
        ejerc8.setImageResource(R.drawable.ic_ejercicios);
        // The SRC_IN filter keeps the icon's shape but paints it colorRojo, so the eighth marker
        // stands out.
        ejerc8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final local copies let the anonymous listener below send the values as they are at this
        // point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before starting DetailActivityClases means the countdown does not run
                // out and navigate away while the detail screen is on top.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Markers 9 to 15 are removed, which leaves eight, matching the eight rows of the
        // workout's list dialog.
        ImageView ejerc9 = (ImageView) findViewById(R.id.ejer9);
        ejerc9.setVisibility(View.GONE);
        ImageView ejerc10 = (ImageView) findViewById(R.id.ejer10);
        ejerc10.setVisibility(View.GONE);
        ImageView ejerc11 = (ImageView) findViewById(R.id.ejer11);
        ejerc11.setVisibility(View.GONE);
        ImageView ejerc12 = (ImageView) findViewById(R.id.ejer12);
        ejerc12.setVisibility(View.GONE);
        ImageView ejerc13 = (ImageView) findViewById(R.id.ejer13);
        ejerc13.setVisibility(View.GONE);
        ImageView ejerc14 = (ImageView) findViewById(R.id.ejer14);
        ejerc14.setVisibility(View.GONE);
        ImageView ejerc15 = (ImageView) findViewById(R.id.ejer15);
        ejerc15.setVisibility(View.GONE);

        /** Publicidad Banner */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        /**Cuenta atrás*/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        // Evaluates to 30 seconds.
        duration = Integer.parseInt("30");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so as progress
        // falls it shrinks toward that side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);

        // 30 * 1000 gives 30 000 ms; the product is computed as an int and then widened to long.
        long mlSDuration = duration * 1000;
        CountDownTimer cTimer = new CountDownTimer(mlSDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A pause or cancel is noticed only here, so the timer stops within one 100 ms
                // interval, and the last values shown stay frozen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 29 950 ms left shows "29".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100: with 30 s
                    // the divisor is 300, so 15 000 ms left gives 50 and 30 000 gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a pause or cancel that came after the last tick from still
                // whistling and navigating.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerc = ejercicioName;
                    ttsManager.initQueue(ejerc);
                }
                progressBar.setProgress(0);

                Intent pausa = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(pausa);
                // A zero transition makes the switch to the exercise screen instant.
                overridePendingTransition(0,0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so back cannot return to this pause screen.
                finishAffinity();
            }

        };cTimer.start();
        // The reference is kept so that continue can cancel it before starting a replacement and
        // onDestroy can stop it.
        countDownTimer = cTimer;

        /**Botón cerrar*/

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing only opens the confirmation dialog and pauses the countdown; leaving
                // happens from that dialog's exit button.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        /**Botón compartir*/

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The countdown is paused so it cannot finish while the share chooser is in front.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        /**Botón continuar*/

        final ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue does nothing unless the countdown is paused, which keeps a second timer
                // from running alongside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // The old timer is cancelled in case it has not yet reached the tick where it
                    // cancels itself.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, but progress still divides by the full
                // duration, so the bar resumes where it stopped. For example, 12 000 ms left gives
                // 12 000 / 300 = 40.
                CountDownTimer mTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This finish path is the same as the first timer's, including the guard
                        // against a late pause or cancel.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerc = ejercicioName;
                            ttsManager.initQueue(ejerc);
                        }
                        progressBar.setProgress(0);

                        Intent pausa = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(pausa);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                };mTimer.start();
                // The replacement becomes the timer that later calls and onDestroy will cancel.
                countDownTimer = mTimer;

            }
        });

        /**Botón pausa*/

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick, with
                // timeRemaining holding the value it last recorded.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause); }
            }
        });

        /**Botón ejercicio izquierda*/

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself and a late onFinish
                // returns without opening MainActivity15 on top of MainActivity7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name); }

                // Goes back to the previous exercise's screen, and finish removes this pause from
                // the back stack.
                Intent exercise = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(exercise);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /**Botón ejercicio derecha*/

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name); }

                // Skips the rest of the countdown and opens the same screen the timer would have
                // opened on finishing.
                Intent exercise = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(exercise);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts whenever the activity becomes visible again, even while the countdown
        // stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the animation while the activity is not visible; the countdown itself is left
        // running.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the close confirmation and pauses, just like
        // the close icon.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /** Cuadro de diálogo para cerrar la rutina */
    private class DialogCerrarRutina {

        /**
         * As an inner class it changes the outer activity's isCanceled and calls that activity's
         * finish and startActivity.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            /** Contenido del cuadro de diálogo */
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; only the screen's continue button
                    // resumes it.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any tick or onFinish still pending do nothing before the
                    // activity finishes and the workout's main screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno8.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing here only closes the dialog and does not restart the countdown.
                    dialog.dismiss();
                }
            });

            /** Mostramos el cuadro de diálogo */
            dialog.show();

        }

    }

    private void setUpBottomBanner() {
        // The test device is registered on the request before it is built and loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so nothing on this screen depends on ad events.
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
        // The null check guards the banner calls in case onResume or onPause runs while
        // mBottomBanner is still unset.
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
        // Cancelling here stops any remaining tick from touching this activity's views or starting
        // MainActivity15 after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
