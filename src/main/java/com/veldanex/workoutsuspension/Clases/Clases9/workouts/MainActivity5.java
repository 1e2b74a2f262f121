/*
 * Runs one timed exercise screen: it shows the exercise title, an image and a looping GIF read
 * from the app's assets, then counts down 45 seconds on a number and a progress bar. The flags
 * isPaused and isCanceled and the saved timeRemaining are shared by all the buttons and both
 * timers: buttons only set the flags, and a running timer checks them on each tick and cancels
 * itself. The continue button then builds a new timer from timeRemaining. When a timer ends, or
 * the left or right arrow is pressed, the screen announces by voice, opens a pause screen and
 * finishes itself. Back and close open a dialog that can exit to Clase9Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity  {

    /**
     * ejercicioGif names a file in assets, and ejercicioNext is used only in the spoken text for
     * Pause_6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Exercise length in seconds; both timers build their start time and their progress divisor
     * from it.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every button that interrupts or leaves the screen, and cleared only by the continue
     * button; a tick that sees it true cancels its own timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen (left, right or the dialog's exit), so a timer that is
     * still running neither updates the views nor navigates from onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, saved on every tick that runs unpaused; it can lag the real time by up to
     * one 100 ms tick.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Nuevo ejercicio
        ejercicioName = getResources().getString(R.string.z09);
        ejercicioDesc = getResources().getString(R.string.Desc_z09);
        ejercicioGif = "z09.gif";
        ejercicioVideo = "L-LGD9r77wg";

        ejercicioNext = getResources().getString(R.string.z10);


        // Datos de la pagina
        int resImage = R.drawable.clases_09;
        ImageView img = findViewById(R.id.image);
        img.setImageResource(resImage);

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream is = null;
        // The whole GIF is read into memory before it is handed to the view; if the asset can't be
        // opened the exception is swallowed and the screen just shows no animation.
        try {
            is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener below can capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown, so the user must press continue
                // on return to resume it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Instancio nuevo sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity5.this);

        // Duracion fija del ejercicio en segundos
        duration = Integer.parseInt("45");

        // Nuevo dialogo info
        final ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {
                // Showing the info dialog pauses the workout in the same way as the pause button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9NoEquip(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the workout, so repeated presses can't start
                // extra timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts a fresh timer from the last saved timeRemaining rather than resuming the
                // old one, which is cancelled first. If this runs before any tick has saved a
                // value, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining,100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 450, so 45 000 ms gives 100, 22 500
                            // ms gives 50 and 449 ms gives 0.
                            int progress = (int) (millisUntilFinished / ((long) (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // The "voz" setting counts as on when it has never been stored.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself,
                // leaving timeRemaining at the last value it saved.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer's next tick cancels it and
                // its onFinish cannot open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    CharSequence msg = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    // Announces the current exercise's name and goes back to Pause_5.
                    ttsManager.initQueue(msg + siguiente);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the left button, but it names the next exercise and opens Pause_6,
                // the same screen a finished countdown opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(msg + siguiente);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Closing asks for confirmation first and pauses the workout while the dialog is
                // open.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // Offers a plain-text store link through the system chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // ---------------------------- CONTADOR
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end while it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created near the end of onCreate; the click handlers that call ttsManager can only run
        // after onCreate returns, so they find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 × 1000 = 45 000 ms, with a tick every 100 ms.
        long milliseconds = ((long) duration ) * 1000;
        countDownTimer = new CountDownTimer(milliseconds,100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, so 44 999 ms shows 44 and
                    // the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((long) (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                // A paused or cancelled timer has already called cancel, but the guard still keeps
                // a late onFinish from navigating.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible again; the countdown stays paused
        // until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {   // Overriding the onBackPressed() method of the Activity class.
        // Back does not leave directly; it opens the same confirm dialog as the close button and
        // pauses.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All of the work is done in the constructor, which builds and shows the dialog; the object
     * itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            // Dismissing with the close icon or the continue button does not clear isPaused, so
            // the on-screen continue button is still needed to resume the countdown.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the running timer from navigating before this screen
                    // finishes and the class screen opens.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase9Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared end of both timers: plays the whistle and announces the next exercise if those
     * settings allow, each defaulting to on when unset, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish(){
        // Clears the bar, because the last tick can leave it above zero (up to 99 ms remain, which
        // is 0, but a skipped tick can leave a higher value).
        progressBar.setProgress(0);
        // The whistle setting also counts as on when it has never been stored.
        if (sharedPref.getBoolean("pito", true)){
            // --------------> SONIDO ALERTA
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            // -------------> ARRANCA TEXT TO SPEECH
            String msg = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(msg + siguiente);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Metodos Banner Admob

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device, then starts
        // loading the ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks are empty, so ad events don't change the workout state.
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

        // Resume Ad
        if (mBottomBanner != null) {
            // Resumes the banner with the activity; it is null only if onCreate failed before it
            // was found.
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause Ad
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground; the countdown keeps
            // running.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so no tick or onFinish touches this screen's views or starts a
        // pause screen after it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy Ad
        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }

    }
}
