/*
 * Runs one timed exercise of a routine: a title, an animated GIF read from the assets and a
 * 45-second countdown whose digits and progress bar update every 100 ms. The isPaused and
 * isCanceled flags tie the buttons to the timer: info, detail, share, pause, close and Back set
 * isPaused, the next tick then cancels the timer, and only the continue button builds a new one
 * from timeRemaining. When the countdown ends, or an arrow is tapped, optional voice cues play
 * (plus a whistle at the end) and the screen is replaced by Pause_8, or Pause_7 for the left
 * arrow. A bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.Clase5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.DialogInfoClases5Nivel3Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_9.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Added as a test device to the banner's ad request in setUpBottomBanner; the value is passed
     * through unchanged.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 45 in onCreate; it scales both the timer start (45 * 1000
     * = 45,000 ms) and the progress divisor (45 * 10 = 450).
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by the pause, info, detail, share, close, Back and arrow controls and cleared only by
     * the continue button; while true, each tick cancels the running timer and onFinish returns
     * without doing anything.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the exercise as abandoned by an arrow or by the close dialog's exit button; like
     * isPaused it makes ticks cancel and onFinish return, and the continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, which the continue button restarts
     * from; it stays 0 until such a tick has run, so a resume before that starts a 0 ms timer.
     */
    private long timeRemaining = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Go to info screen
        ImageView button11 = findViewById(R.id.buttonInfoClases);
        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                // Nothing on this path clears isPaused again, so the countdown resumes only
                // through the continue button.
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(MainActivity7.this);
            }
        });



        // Set values
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset name opened below with getAssets().open, and also sent to the detail screen as the
        // "gif" extra.
        ejercicioGif = "z102.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "qWGC6RQJqGk";
        // Name of the following exercise, spoken with the pause prompt by the right arrow and when
        // time runs out.
        ejercicioNext = getResources().getString(R.string.z37);



        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);


        // Hides the ejer11 to ejer15 views of the shared layout; of the ejer views, only ejer7
        // gets an image set here.
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // load gif
        gifImageView =  findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole GIF is read into memory before setBytes; if the asset cannot be opened or
            // read, the IOException is swallowed and the view has no frames, while onStart still
            // calls startAnimation.
            InputStream is = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Values for the detail screen
        final String titu = ejercicioName;
        // These final locals are captured by the detail listener below and sent as the "titulo",
        // "desc", "gif" and "video" extras.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;



        // Rutina

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen opens on top of this one, which stays alive; on return onStart
                // restarts the GIF, but the countdown stays stopped until continue is tapped.
                Intent in = new Intent(MainActivity7.this, DetailActivityClases.class);
                in.putExtra("titulo", titu);
                in.putExtra("desc", des);
                in.putExtra("gif", g);
                in.putExtra("video", v);
                startActivity(in);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With the 100 ms interval used below, a full run of 45 seconds makes about 450 tick
        // calls.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView button5 = findViewById(R.id.continuar);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something paused the exercise, so a second tap cannot start a
                // parallel timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining ;
                // The old timer may still exist if no tick has cancelled it yet; cancelling it
                // first leaves a single timer writing to the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer built in onCreate; a change to one
                // should be made to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps time left to 0..100 as millisUntilFinished / 450: 45,000 ms
                            // gives 100, 22,500 ms gives 50 and anything under 450 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on unpaused ticks, so after a pause it holds the value
                            // last shown.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancels from inside the callback at the first tick after a pause or
                            // cancel; setting isPaused alone does not stop the timer.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Keeps a paused or abandoned exercise from moving on if time runs out
                        // before a tick has cancelled the timer.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference, on by default, gates every spoken prompt in this activity.
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by the time this runs.
                    ttsManager.initQueue(text1);
                }
            }
        });


        ImageView button7 = findViewById(R.id.pausa);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike continue, this has no isPaused check, so repeated taps repeat the spoken
                // prompt.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps a late onFinish from also opening Pause_8 while this screen
                // finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 =  ejercicioName;
                    ttsManager.initQueue(text + text1);
                }
                // Pause_7 replaces this screen: finish() removes it from the back stack and
                // overridePendingTransition(0,0) turns off the switch animation.
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but skips forward to Pause_8, the same screen reached
                // when time runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text1 =  ejercicioNext;
                    ttsManager.initQueue(text + text1);
                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });



        ImageView button13 = findViewById(R.id.buttonClose);
        button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object is not kept; its constructor shows the dialog, and the isPaused set
                // below stops the timer at its next tick while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button12 = findViewById(R.id.buttonShare);
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share app
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Start the timer
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored; the timer moves its progress down from
        // 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners are registered but before the timer starts, so no click
        // handler finds ttsManager null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 = 45,000 ms; progressBar and textView are looked up above because onTick
        // writes to both once start() runs.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 44,950 ms shows 44 and the display
                    // reads 0 during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground, even while isPaused is set; the
        // countdown stays stopped until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops here; the timer and the flags are left as they are.
        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called, so Back only opens the close dialog and pauses;
        // leaving goes through that dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: empties the bar, plays the whistle and speaks the next
     * exercise if those settings are on, then replaces this screen with Pause_8 with no animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito", on by default, gates the whistle; it plays only here and not on the arrow
        // buttons.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text1 =  ejercicioNext;
            ttsManager.initQueue(text + text1);
        }
        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }



    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; both listener callbacks are empty, so load
        // and close events change nothing on this screen.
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
        // Forwards the activity's resume to the banner ad, as onPause and onDestroy do for pause
        // and destroy.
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
        // Cancels whichever timer is current, either the first one or the last one built by
        // continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close-routine dialog from its constructor, so callers create it only
     * for that effect. The close icon and continue button only dismiss it and leave isPaused set,
     * so the countdown resumes through the activity's continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background means only the content of
            // cuadro_dialogo_cerrar_rutina is drawn, without the default dialog background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Boton salir dialog
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the stopped timer cannot reach onCountdownFinish;
                    // finishAffinity then closes this activity and those below it with the same
                    // affinity before the training's screen starts.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
