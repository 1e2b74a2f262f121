/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from the app
 * assets, counts down 40 seconds on a text readout and a progress bar, and then replaces itself
 * with a pause screen. The buttons and every timer share two flags, isPaused and isCanceled.
 * Buttons only set them, and the running timer cancels itself on its next tick, leaving the last
 * remaining time in timeRemaining so continue can restart from it. The arrows, the countdown
 * finish and the exit dialog each leave the screen, with voice prompts and a whistle switched by
 * shared preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.Clase4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.DialogInfoClases4Nivel2Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_1.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    //UI
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised near the end of onCreate. The click handlers and onCountdownFinish
     * queue spoken text through it, and none of them can run before onCreate returns.
     */
    private TTSManager ttsManager = null;
    //PREFERENCES
    private SharedPreferences sharedPref;

    //TIMER
    private int duration;
    /**
     * Set by the info, pause, close, share and back actions and by both arrows, and cleared only
     * by continue. While it is true, any running timer cancels itself at its next tick and its
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Holds only the most recent timer. Continue cancels it before replacing it, and onDestroy
     * cancels whatever is held here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by either arrow or the exit dialog's leave button. Like
     * isPaused it silences ticks and onFinish, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with both flags clear, and continue starts
     * the new timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

     /**
      * Passed to addTestDevice for the banner request in setUpBottomBanner.
      */
     public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Text and asset names for this exercise. ejercicioNext names the following exercise and is
     * spoken when moving on to Pause_14.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held in portrait, so turning the device does not rebuild the screen with a fresh 40
        // second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog opens with the animation stopped and the countdown paused, and
                // the countdown stays paused after the dialog closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno1(MainActivity13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";
        ejercicioNext = getResources().getString(R.string.trx_13);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If it cannot be opened
        // or read, the view stays blank and the rest of the screen still sets up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioException) {
            //DO NOTHING
        }

        //DETAIL ACTIVITY
        final String titu = ejercicioName;
        // These final copies fix the values that the detail listener below captures for its intent
        // extras.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown. On return, onStart restarts only
                // the animation, so the countdown waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds. Ticks turn the remaining milliseconds into a progress value
        // with l / (duration * 10). For 40 s that is l / 400, so 40000 ms gives 100, 20000 ms
        // gives 50 and 0 ms gives 0.
        duration = Integer.parseInt("40");

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // This must follow the findViewById above, because setUpBottomBanner uses mBottomBanner.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isCanceled = false;
                // timeRemaining is read once here, and the new timer rewrites it on every unpaused
                // tick. For example, if the screen was paused at 23400 ms, the new timer counts
                // down from 23400 and the readout shows 23.
                long timeRemainingCopy = timeRemaining;
                // The flags were just cleared, so an old timer that had not yet cancelled itself
                // would start updating the views again alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //CountDownTimer = new(millis in future, interval in mS)
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {

                    public void onTick(long l) {
                        // A timer cancels itself on the first tick after either flag is set, so
                        // pausing can leave up to one 100 ms tick before it stops.
                        if (!(isPaused || isCanceled)) {
                            textView.setText(String.valueOf(l / 1000));
                            // duration * 10 always reflects the full 40 s rather than the resumed
                            // length, so after a pause the bar carries on from where it stopped
                            // instead of refilling.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Spoken only when the "voz" preference is true or unset.
                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // This only sets the flag. The running timer sees it on its next tick and cancels
                // itself, and timeRemaining keeps that tick's value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer stops at its next tick
                // and its onFinish cannot also open Pause_14. The spoken text is the pausa string
                // followed by this exercise's own name, because this arrow goes to Pause_13.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textoPausa = getResources().getString(R.string.pausa);
                    String NextName = ejercicioName;
                    String Next = textoPausa + NextName;
                    ttsManager.initQueue(Next);
                }
                Intent intent = new Intent(MainActivity13.this,Pause_13.class);
                startActivity(intent);
                // No transition animation. finish() removes this screen, so going back from the
                // pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left arrow, but it announces ejercicioNext and opens Pause_14. That
                // is the same target the countdown finish uses, only without the whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textoPausa = getResources().getString(R.string.pausa);
                    String NextName = ejercicioNext;
                    String Next = textoPausa + NextName;
                    ttsManager.initQueue(Next);
                }
                Intent intent = new Intent(MainActivity13.this,Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown by its own constructor. If it is dismissed without leaving,
                // isPaused stays true and the countdown waits for continue.
                new DialogCerrarRutina(MainActivity13.this);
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
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //CHRONOMETER VIEW
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The countdown starts last in onCreate because its ticks write to progressBar and
        // textView, which are only found just above. 40 * 1000 gives 40000 ms.
        long miliseconds = duration * 1000;
        //CountDownTimer = new(millis in future, interval in mS)
        countDownTimer = new CountDownTimer(miliseconds, 100) {

            public void onTick(long l) {
                if (!(isPaused || isCanceled)) {
                    // Integer division truncates, so 39900 ms left shows 39.
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation each time the screen becomes visible, whatever isPaused says.
        // isPaused governs only the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    //DIALOG BACK PRESSED
    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses, and the screen is left
        // only through the dialog's leave button.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from an onFinish that ran with both flags clear. It empties the bar and plays
     * the whistle when "pito" is true or unset. If "voz" allows, it speaks the pausa string plus
     * the next exercise name, then replaces this screen with Pause_14.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String NextName = ejercicioNext;
            String Next = pausa + NextName;
            ttsManager.initQueue(Next);
        }
        Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a single banner request that marks DEVICE_ID as a test device. Both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
        // Forwards the activity's resume and pause to the banner.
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
        // Cancels only the timer currently held. Earlier ones were cancelled when continue
        // replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOG BACK PRESSED
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent window background, so creating
         * the object is its whole use. The close icon and stay button only dismiss it, as do back
         * and a tap outside, since it is cancelable.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView x = dialog.findViewById(R.id.buttonCerrar);
            Button ir = dialog.findViewById(R.id.buttonSalir);
            Button stay = dialog.findViewById(R.id.buttonContinuar);

            x.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a pending onFinish from opening Pause_14. finishAffinity
                    // then closes this screen and the activities beneath it in the task that share
                    // its affinity, before Clase4Nivel2Entreno1 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel2Entreno1.class));
                }
            });
            stay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
