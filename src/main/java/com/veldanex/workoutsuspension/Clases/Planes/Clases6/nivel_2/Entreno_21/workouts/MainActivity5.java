/*
 * Runs a single timed exercise: it loads the exercise GIF, starts a 35-second countdown, and on
 * reaching zero may whistle, hands the next exercise's name to the TTS manager, and replaces
 * itself with Pause_6. The buttons and timer callbacks share isPaused, isCanceled and
 * timeRemaining. Each tick checks both flags and cancels its timer if either is set, and otherwise
 * stores the remaining milliseconds. Continue clears the flags and builds a new timer from that
 * stored value. The arrows lead to Pause_5 or Pause_6, and the exit dialog reopens
 * Clase6Nivel2Entreno21. All three paths set isCanceled so that a lingering timer cannot navigate
 * too.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.Clase6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.DialogInfoClases6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Handed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created only near the end of onCreate. The listeners that use it fire after onCreate has
     * returned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds, set to 35. It gives both the starting length (duration * 1000) and the progress
     * divisor (duration * 10).
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * True after pause, info, detail, share, close or back. While true, a tick cancels its timer
     * and onFinish returns early. Only continue sets it back to false.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left. It keeps a pending onFinish from opening Pause_6 after
     * an arrow or Salir already navigated.
     */
    private boolean isCanceled = false;
    /**
     * The last ticked remaining time in milliseconds. Continue resumes from it, for example from
     * 8300 if that was the last tick.
     */
    private long timeRemaining = 0;


    /**
     * Eight image slots of the shared layout, all hidden for this exercise.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Fixed per exercise in onCreate. ejercicioNext is only announced before moving to Pause_6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Wires the whole screen. The countdown starts last so that progressBar, textView and
     * ttsManager are already set when the first tick runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, so a rotation cannot recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView dialogInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        dialogInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before the info dialog is shown. The dialog is not kept, and resuming
                // needs the continue button.
                new DialogInfoClases6Nivel2Entreno21(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        // Passed as-is to the detail screen under "video".
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = getResources().getString(R.string.z15);

        ejer8 = (ImageView)findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. On an IOException the view stays blank while
            // the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //DETALLES DEL EJERCICIO AQUI
        final String titulo_del_ejercicio = ejercicioName;
        // Final copies that the info listener captures for the detail intent.
        final String desc_del_ejercicio = ejercicioDesc;
        final String gifname_del_ejercicio = ejercicioGif;
        final String video_del_ejercicio = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        // This exercise marks slot ejer5 with the ic_tool_8 drawable.
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen reads the four extras "titulo", "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titulo_del_ejercicio);
                intent.putExtra("desc",desc_del_ejercicio);
                intent.putExtra("gif", gifname_del_ejercicio);
                intent.putExtra("video", video_del_ejercicio);
                startActivity(intent);
            }
        });

        // Preferences are read again at each event, and a missing "voz" or "pito" key counts as
        // on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationValue = "35";
        duration = Integer.parseInt(durationValue);

            //init ADS
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            // Needs mBottomBanner assigned just above, since the request is loaded into it
            // directly.
            setUpBottomBanner();


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when paused, so a running countdown never gets a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled. The last tick of that timer stored it.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks only while neither flag is set. Otherwise the timer cancels
                        // itself.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated, so 9900 ms shows "9".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int timeToCompleteMilliseconds = duration * 10;
                            // Percentage of the full length remaining: with duration 35, 21000 /
                            // 350 = 60. Values under 350 give 0.
                            int progress = (int) (millisUntilFinished / timeToCompleteMilliseconds);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Stopped timers must not navigate, whether stopped by pause or by
                        // leaving.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

            if (sharedPref.getBoolean("voz",true)){
                // Announces the sn_weiter text when resuming.
                String nextExerciseSpeech = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(nextExerciseSpeech);
            }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops now. The countdown stops at its next tick, when it sees isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String nextExerciseSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextExerciseSpeech);}
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the running timer cancels and its
                // onFinish cannot also open Pause_6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String nextExerciseSpeech = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity5.this.ejercicioName;
                    // The pausa text and this exercise's name are joined with no separator.
                    ttsManager.initQueue(nextExerciseSpeech + ejercicioName);
                }

                // Go to the previous pause screen
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String nextExerciseSpeech = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity5.this.ejercicioNext;
                    ttsManager.initQueue(nextExerciseSpeech + ejercicioNext);
                }
                // Go to the next pause screen
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the exercise stays paused
                // behind it.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;}
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Set before any timer exists, since ticks write to it.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);
        // Evaluated in int as 35 * 1000 = 35000, then widened to long.
        long timeToCompleteMilliseconds = duration * 1000;

        // The first timer covers the full length. Continue rebuilds the same logic from
        // timeRemaining.
        countDownTimer = new CountDownTimer(timeToCompleteMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int timeToCompleteMilliseconds = duration * 10;
                    int progress = (int) (millisUntilFinished / timeToCompleteMilliseconds);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }

        }.start();
    }

    /**
     * Restarts just the GIF. The countdown remains stopped if isPaused was set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Without a call to super, back never closes the screen. It opens the exit dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only from an unpaused, uncancelled onFinish, so it navigates once per exercise.
     */
    private void onCountdownFinish() {
        // Countdown has finished, perform the necessary actions
        progressBar.setProgress(0);

        // Plays the whistle unless "pito" was stored as false.
        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)){
            String nextExerciseSpeech = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity5.this.ejercicioNext;
            ttsManager.initQueue(nextExerciseSpeech + ejercicioNext);
        }

        // Go to the next pause screen
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads a test-device request into the banner, then attaches a listener whose callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        }); //end of setAdListener
    } //End of setUpBottomBanner()

    /**
     * Forwards the resume to the banner when it was found.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Cancelling the timer keeps its callbacks from running after destruction. The banner is then
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //DIALOG para cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog. Back or an outside tap dismisses it, like Cerrar.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window lets the dialog layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops the countdown from opening Pause_6 once the user has chosen to leave.
                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this activity and those below it with the same affinity, then opens
                    // Clase6Nivel2Entreno21 fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno21.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses the dialog. The exercise resumes when the continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
