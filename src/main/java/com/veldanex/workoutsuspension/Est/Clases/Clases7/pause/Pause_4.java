/*
 * Runs a 30-second countdown screen for one exercise of a routine, showing its title, animated GIF
 * and a banner ad, and opens MainActivity4 when the time runs out. onCreate wires everything: a
 * CountDownTimer ticks every 100 ms to update the seconds label, the progress bar and
 * timeRemaining. The isPaused and isCanceled flags are shared by the timer and every button; they
 * make a running timer cancel itself on its next tick and make onFinish do nothing. Continuar
 * rebuilds the timer from timeRemaining, the arrows jump to MainActivity3 or MainActivity4, and
 * the close button and Back open an exit dialog.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases7.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Est.Clases.Clases7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so that the timer callbacks, the button listeners and the
 * inner exit dialog all read and write the same flags and values.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a registered test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Countdown length in seconds, used both for the timer length and as the progress divisor, so
     * changing it rescales both together.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close buttons, by Back and by both arrows, and cleared
     * only by continuar. While it is true, a running timer cancels itself on its next tick and
     * onFinish returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by the arrows and by the dialog's Salir button, so a late
     * onFinish cannot open another screen. Continuar clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. Continuar builds the replacement timer from
     * this value, so it reflects the last 100 ms tick rather than the exact moment pause was
     * pressed.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name is announced when going back to MainActivity3. ejercicioName is the screen
     * title and is announced when moving on to MainActivity4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //deshabilitar cambio de orientacion
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed content for this screen: string resources, an asset file name for the GIF, and a
        // video id that is only forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.est_50);
        ejercicioName = getResources().getString(R.string.est_04);
        ejercicioDesc = getResources().getString(R.string.Desc_est_04);
        ejercicioGif = "est_04.gif";
        ejercicioVideo = "ydIw8LBEdWA";

        // The shared layout has slots ejer8 to ejer15. This screen hides all eight and leaves the
        // lower-numbered slots visible.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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

        final TextView tituloTextView = (TextView) findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // GifImageView takes a byte array, so the whole asset is read into memory. An
            // IOException is ignored, which leaves the GIF unset while the rest of onCreate still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Marks the ejer4 slot with ic_ejercicios tinted colorRojo. SRC_IN keeps the icon's shape
        // but replaces its colors with the tint.
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_07);

        // Final copies captured by the info listener, so the detail intent carries the values set
        // just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pauses before opening the detail screen. Coming back does not resume the
                // countdown; only continuar does. onStart restarts just the GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // The banner view must be assigned before setUpBottomBanner runs, because that method
        // loads the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 30 seconds, so the timer below runs 30 * 1000 = 30000 ms and ticks every 100 ms.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink in the opposite visual direction as the
        // progress value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts because onFinish and several buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause works here rather than in the buttons: they only set a flag, and the timer
                // cancels itself on its first tick after that. timeRemaining keeps the value from
                // the last unpaused tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 29950 ms shows "29" and the last 999 ms show
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 30 the divisor is 300, so 30000 ms gives 100, 15000 ms gives
                    // 50 and 299 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Covers a finish that arrives after a pause or exit, so it neither plays sound
                // nor navigates.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true when unset, so the whistle and
                // the spoken name play unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from MainActivity4 does not come back to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor builds and shows it. The countdown is paused at the
                // same time, and closing the dialog with its X or its continue button leaves the
                // countdown paused.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before opening the system chooser to share fixed plain
                // text.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isPaused) return;
                // Speaks sn_weiter when resuming if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced. The replacement repeats the
                // first timer's tick and finish logic, including the MainActivity4 target, so a
                // change to one must be copied to the other.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still divides by the full duration, so resuming with 12000 ms left
                            // puts the bar at 40, not 100.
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
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops itself on its next tick. Pressing pause
                // again just repeats the spoken sn_pause.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel and stops any finish from
                // navigating. finish() closes only this screen, unlike finishAffinity in onFinish,
                // so the screens below stay on the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown. It opens the same MainActivity4 that the timer
                // would and speaks the same name, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden, for example under the detail screen or the
        // share chooser.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It opens the exit dialog
        // and pauses, the same as the close button.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner, non-static class, so its listeners can set isCanceled and call finish and
     * startActivity on the enclosing activity. Constructing it is its whole use: the constructor
     * builds and shows the dialog, and callers do not keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses the dialog the same way the X does,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // These lookups assume the dialog layout contains all three ids; they are read after
            // setContentView.
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer canceled so it stops on its next tick and does not go on to
                    // MainActivity4 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // startActivity still works after finish(), because finish only schedules this
                    // activity to close. Clase7Activity then opens in its place.
                    startActivity(new Intent(getApplicationContext(), Clase7Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the X, this only dismisses the dialog; the countdown stays paused until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        // Builds an ad request with DEVICE_ID added as a test device, then loads the banner. Both
        // listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle calls that run whether or not the banner lookup
        // succeeded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer here keeps its callbacks from navigating or updating views once the
        // activity is destroyed. The banner is then destroyed to release its resources.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
