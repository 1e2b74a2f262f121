/*
 * Runs a 30-second rest screen before an exercise. It shows that exercise's title, its animated
 * GIF and a countdown, and opens MainActivity3 when the time runs out. Two flags, isPaused and
 * isCanceled, are set by the button handlers and read by the timer callbacks; the next tick after
 * a flag is set cancels its own timer. timeRemaining holds the last ticked value, so the continue
 * button can start a fresh timer from where the old one stopped. Whistle and speech at each
 * transition depend on the "pito" and "voz" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases9.pause;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in seconds and the base of the progress divisor duration * 10, which always
     * yields 100 at the start. It must stay above zero because each tick divides by it.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close and back. The next tick then cancels the running timer and
     * onFinish ignores completion, so the screen stays frozen until continue clears the flag.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through previous, next or the exit dialog, so a tick or onFinish from the
     * running timer does nothing further.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It stays 0 until the first tick and is the
     * starting length for the timer that continue creates.
     */
    private long timeRemaining = 0;

    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    /**
     * Image views ejer8 to ejer15 from the shared layout, looked up only to be hidden.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;


    private AdView mBottomBanner;
    /**
     * Passed to the ad request so this device is registered for test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";



    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock stops a rotation from recreating the activity and rebuilding the
        // countdown that onCreate sets up.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);


        // ejercicio0Name is spoken when going back. ejercicioName is the title and is spoken on
        // finishing or skipping forward. The GIF asset name and video id are passed on to the
        // detail screen.
        ejercicio0Name = getResources().getString(R.string.est_06);
        ejercicioName = getResources().getString(R.string.est_31);
        ejercicioDesc = getResources().getString(R.string.Desc_est_31);
        ejercicioGif = "est_31.gif";
        ejercicioVideo = "Qhm1gwpuJT8";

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


        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The whole GIF is read from assets into memory and handed to the view as bytes. If the
        // asset cannot be opened, the exception is swallowed and the view shows no animation.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's alpha shape but replaces its colours with the colorRojo colour.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_09);

        final String titulo_env = ejercicioName;
        final String desc_env = ejercicioDesc;
        final String gif_env = ejercicioGif;
        final String video_env = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown, which only resumes when the user
                // presses continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_env);
                intent.putExtra("desc", desc_env);
                intent.putExtra("gif", gif_env);
                intent.putExtra("video", video_env);
                startActivity(intent);

            }
        });


        // AD
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Pause duration in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        // Fixed at 30 seconds. sharedPref is obtained here but is only read later for the whistle
        // and voice flags.
        duration = Integer.parseInt ("30");

        progressBar = (ProgressBar) findViewById (R.id.progressBar);
        // The 180-degree rotation mirrors the bar, so as progress falls from 100 to 0 it empties
        // from the opposite edge.
        progressBar.setRotation(180);

        textView = (TextView) findViewById (R.id.timer);


        // Create TTS instance
        ttsManager = new TTSManager ();
        // Initialised before any handler or timer callback can queue speech.
        ttsManager.init (Pause_3.this);


        // Set up countdown timer
        long totalTime = duration * 1000;

        // The total is 30 * 1000 = 30000 ms with a 100 ms tick. The start() call at the end of
        // this expression launches the countdown as soon as onCreate runs.
        countDownTimer = new CountDownTimer (totalTime, 100) {

            // Update views during the countdown
            public void onTick(long millisUntilFinished) {


                // Pausing works by letting the timer cancel itself on the first tick after a flag
                // is set. timeRemaining keeps the value from the tick before.
                if (!isPaused && !isCanceled){

                    // Integer division truncates, so 29950 ms shows as 29 and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 30 the divisor is 300, so 30000 ms gives 100, 15000 ms gives
                    // 50 and 299 ms gives 0.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);

                    timeRemaining = millisUntilFinished;

                }else{

                    cancel();

                }


            }

            public void onFinish() {
                // A timer stopped by a paused tick, or one still running after the user chose to
                // leave, must not advance the workout.
                if (isPaused || isCanceled) return;

                // When the preference has never been stored, the whistle and the spoken exercise
                // name both default to on.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle (getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue (text);

                }

                progressBar.setProgress (0);

                Intent intent = new Intent (Pause_3.this, MainActivity3.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity3 does not return here.
                finishAffinity ();

            }

        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Showing the dialog does not block. The flag is set right after it, and the timer
                // stops on its next tick while the dialog is open.
                new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused on return until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });


        // CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View view) {

                // Continue works whether or not the screen was paused: it discards the current
                // timer and starts a new one sized to timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // If continue is tapped before the first tick, timeRemaining is still 0 and the
                // new timer is created with a length of 0.
                long totalTime2 = timeRemaining;

                // Cancelling first keeps two timers from ticking at once and both reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Each tap of continue cancels the previous timer and starts a new one.
                countDownTimer = new CountDownTimer (totalTime2, 100) {

                    // Update views during the countdown
                    public void onTick(long millisUntilFinished2) {


                        if (!isPaused && !isCanceled){


                            textView.setText(String.valueOf(millisUntilFinished2 / 1000));

                            // This still divides by the full duration, not totalTime2, so the bar
                            // resumes at the percentage where it stopped. For example, 15000 ms
                            // left shows 50 again instead of refilling to 100.
                            int percentage2 = (int) (millisUntilFinished2 / (duration * 10));

                            progressBar.setProgress(percentage2);

                            timeRemaining = millisUntilFinished2;

                        }else{

                            cancel();

                        }


                    }

                    // Same completion path as the first timer; keep the two in step if either
                    // changes.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle (getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue (text);
                        }

                        progressBar.setProgress (0);

                        Intent intent = new Intent (Pause_3.this, MainActivity3.class);
                        startActivity (intent);
                        overridePendingTransition (0, 0);
                        finishAffinity ();

                    }

                }.start();

            }

        });


        // PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and speaks. The timer is actually cancelled by its own next
        // tick, up to 100 ms later.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }


            }
        });



        // ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before navigating, so the running timer cancels itself and
                // its onFinish cannot also open MainActivity3.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }

                Intent intent = new Intent (Pause_3.this, MainActivity2.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                // Unlike the timer's completion, a plain finish() leaves the earlier activities in
                // the task in place.
                finish();
            }
        });

        // SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                // Skipping forward opens the same MainActivity3 the timer would, but without the
                // whistle.
                Intent intent = new Intent (Pause_3.this, MainActivity3.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF whenever the activity becomes visible, including after the detail or
        // share screens. The countdown is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly. It opens the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Constructing an instance builds and shows the dialog; the object itself is not kept. The
     * dialog's buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context );
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it. Like the close and continue buttons,
            // that leaves the countdown paused until the screen's own continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Keeps any late timer callback from navigating after the user has chosen to
                    // exit.
                    isCanceled = true;

                    dialog.dismiss();
                    // finish() only schedules the close, so starting Clase9Activity after it still
                    // takes effect.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase9Activity.class);
                    startActivity(intent);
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



    // Ad
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device and loads the banner. Both listener callbacks below
        // are empty.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
        .build();

        mBottomBanner.loadAd(adRequestBanner);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle so the banner pauses and resumes along with it.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending timer from firing onFinish and launching MainActivity3
        // after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
