/*
 * Runs one timed exercise screen of a workout class: it loops an exercise GIF read from the app's
 * assets, counts down 40 seconds with a text readout and a progress bar, and optionally speaks
 * cues. When the countdown ends, or the right arrow is tapped, it opens Pause_11; the left arrow
 * opens Pause_10. Each countdown reads the shared isPaused and isCanceled flags on every tick and
 * cancels itself, so the controls that halt or leave the exercise work by setting those flags. The
 * continue button builds a fresh countdown from timeRemaining. The bottom ad banner is paused,
 * resumed and destroyed along with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Clases.Clases12.DialogInfoClases12NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_10;
import com.veldanex.workoutsuspension.Clases.Clases12.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the initial timer and the progress formula both derive from it.
     */
    private int duration;
    private GifImageView gifImageView;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as written by the last tick that ran; the continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioGif, ejercicioNext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //TITULO
        ejercicioName = getResources().getString(R.string.z66);

        //DSC
        ejercicioDesc = getResources().getString(R.string.Desc_z66);

        //IMAGEN
        ejercicioGif = "z66.gif";

        //VIDEO
        ejercicioVideo = "DAgKBDxyKpc";

        ejercicioNext = getResources().getString(R.string.z67);
        ImageView logo = (ImageView) findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_12);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view, so the
        // animation never reads from the stream afterwards.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the screen simply shows no animation
        }

        // Snapshots of the exercise fields, captured by the detail-screen listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagenViewEjer = (ImageView) findViewById(R.id.ejer10);
        imagenViewEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        // Tapping the info row halts the GIF and sets isPaused, so the countdown cancels itself on
        // its next tick while the detail screen is open.
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity10.this.startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40, so the first countdown lasts 40 000 ms.
        duration = Integer.parseInt("40");

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The object is not kept; only construction runs, after the GIF and countdown are
                // halted.
                DialogInfoClases12NoEquip cuadro = new DialogInfoClases12NoEquip(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a paused screen; tapping while the countdown runs does nothing, so
                // a second timer is never started alongside it.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled must be cleared too, or the new timer would cancel itself on its
                // first tick.
                isCanceled = false;
                long time = timeRemaining;

                // The old timer is cancelled explicitly, so only one timer can still fire
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer keeps the same flag checks and progress formula as the one created in
                // onCreate, but starts from the saved remaining time.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40 000 ms gives 100, 20 000
                            // ms gives 50 and 399 ms gives 0. The bar shows the share of time left
                            // on a 0 to 100 scale.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_voz);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer is not cancelled here; setting isPaused makes it cancel on its
                // next tick. timeRemaining keeps the value from the tick before that.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_voz);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set: isPaused stops further ticks, and isCanceled keeps a late
                // onFinish from also launching Pause_11.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz_pausa = getResources().getString(R.string.pausa);
                    String text_voz_titulo = ejercicioName;
                    // The spoken cue is the pause phrase joined directly to the current exercise's
                    // name, with no separator.
                    ttsManager.initQueue(text_voz_pausa + text_voz_titulo);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                MainActivity10.this.startActivity(intent);
                // Passing 0,0 switches screens with no animation; finish() removes this screen, so
                // returning does not reach this exercise.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_voz_pausa = getResources().getString(R.string.pausa);
                    String text_voz_titulo = ejercicioNext;
                    // Unlike the left arrow, this cue announces the next exercise's name.
                    ttsManager.initQueue(text_voz_pausa + text_voz_titulo);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                MainActivity10.this.startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor. Pausing here means that choosing
                // continue in the dialog leaves the countdown stopped until the on-screen continue
                // button is tapped.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown stays
                // paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached; they only use it when tapped, which cannot
        // happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 × 1000 = 40 000 ms. The 100 ms interval lets the flag checks react within about a
        // tenth of a second.
        long time = duration * 1000;

        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The countdown checks the shared flags on every 100 ms tick and cancels itself.
                // Any new exit path must set isPaused or isCanceled, or the old timer keeps running
                // and can still launch the next screen.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39 999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again; the countdown is not touched
        // here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close-routine dialog as the close button
        // and pauses the countdown.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's onFinish when neither flag is set.
     */
    private void onCountdownFinish() {
        // Zeroes the bar, because the last tick can leave it above zero.
        progressBar.setProgress(0);

        // The whistle and the voice cue are each gated by their own preference, and each is on
        // when the preference was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text_voz_pausa = getResources().getString(R.string.pausa);
            String text_voz_titulo = ejercicioNext;
            ttsManager.initQueue(text_voz_pausa + text_voz_titulo);
        }

        Intent launchNextActivity = new Intent(this, Pause_11.class);
        startActivity(launchNextActivity);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside touch, which has
            // the same effect as the close icon: the exercise stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled keeps the countdown, which is already paused by whoever opened
                    // the dialog, from reaching onCountdownFinish while this screen shuts down.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // After finishing this screen, the user returns to the class overview instead
                    // of any earlier screen.
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device before the banner loads it.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty.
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
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner together with the activity; the exercise timer is left to its own
            // flags.
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks or onFinish calls once the activity is destroyed,
        // for example if it is closed while the countdown still runs.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
