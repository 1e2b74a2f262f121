/*
 * Drives one timed exercise of the circuit. It sets the title, loads a looping GIF from assets,
 * and runs a 45 second countdown shown as whole seconds and as a progress bar. When the countdown
 * finishes, or the user steps right, it moves on to the following rest screen. Stepping left moves
 * to the previous one. The timer callbacks, the buttons and the exit dialog coordinate only
 * through isPaused, isCanceled and timeRemaining. A paused timer cancels itself on its next tick,
 * and Continue replaces it with a new timer that starts from the saved milliseconds. Voice cues
 * depend on the "voz" preference and the end whistle on "pito", both true when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.DialogInfoClases1Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.pause.Pause_5;
import com.veldanex.workoutsuspension.ClasesB.Clases1.nivel_2.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * True while the exercise is held by pause, info, detail, share or the exit dialog. Any tick
     * that sees it cancels that timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen hands off to another one. It keeps a late finish callback from
     * navigating again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time written by a tick, in milliseconds. It is the starting point for a
     * resumed countdown and is 0 before any tick.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Building an instance shows the exit dialog immediately, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Dismissing by the close icon or by Continue leaves isPaused true, so the countdown
            // waits for the screen's Continue button.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks any pending finish on this screen before the whole task is cleared.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this and the activities below it, then the level's
                    // class screen is opened as the new start.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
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



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is held while the info dialog is open, so time does not run out
                // behind it.
                new DialogInfoClases1Nivel2(MainActivity5.this);
            }
        });
        Resources resources = getResources();
        ejercicioName = resources.getString(R.string.trx_03);
        ejercicioDesc = resources.getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        ejercicioNext = resources.getString(R.string.trx_04);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the GIF view stays empty and the screen carries on without
        // it.
        try {
            //Reading the file as bytes
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            //Assigning the bytes to the view
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final snapshots of the exercise fields, needed so the detail-screen listener can capture
        // them.
        final String titu,des,g,v;
        titu = ejercicioName;
        des  = ejercicioDesc;
        g    = ejercicioGif;
        v    = ejercicioVideo;

        ImageView imgev5 = (ImageView) findViewById(R.id.ejer5);
        imgev5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Holds the countdown, then passes the title, description, GIF name and video id to the
        // detail screen.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String strDuration = "45";
        // Fixed at 45 seconds. It sets the initial 45000 ms and the divisor used to turn
        // milliseconds into a progress value.
        duration = Integer.parseInt(strDuration);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemaining = MainActivity5.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The same tick and finish logic as the initial timer, starting from the saved
                // remaining time instead of the full 45 seconds.
                countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates to whole seconds, so 30999 ms shows "30".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millis/(45*10) gives the progress: 45000 ms is 100, 9000 ms is 20
                            // and anything under 450 ms is 0.
                            int per = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(per);
                            MainActivity5.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or cancelled, this timer is never restarted. Continue
                            // always makes a new one.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // A finish reached after pause or exit is ignored, so only one path can
                        // open the rest screen.
                        if (isPaused || isCanceled) return;
                        MainActivity5.this.onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String strTo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strTo);
                }
            }
        });
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String strTo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strTo);
                }
                // The running timer stops on its own next tick, leaving timeRemaining at the last
                // shown value.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are raised first, so this screen's timer cannot tick or finish during
                // the hand-off.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strTo = getResources().getString(R.string.pausa);
                    String strT = ejercicioName;
                    // The pause cue is followed directly by this exercise's own name.
                    ttsManager.initQueue(strTo + strT);
                }
                // Switches screens without animation and finishes this one, so Back does not
                // return to it.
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
                if (sharedPref.getBoolean("voz", true)) {
                    String strTo = getResources().getString(R.string.pausa);
                    String strT = ejercicioNext;
                    ttsManager.initQueue(strTo + strT);
                }
                // The rest screen that the countdown's finish also opens, reached here before the
                // 45 seconds end.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first and the exercise is paused after. Leaving the dialog
                // open or closing it keeps the pause.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation makes the falling 100-to-0 value drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The product is computed in int: 45 * 1000 = 45000 ms.
        long timeRemaining = duration * 1000;
        // Started only after the bar, the timer text and the speech manager exist, since its
        // callbacks use all of them.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int per = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(per);
                    MainActivity5.this.timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                MainActivity5.this.onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates again on every return to the foreground, even if the countdown is
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses the exercise.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Runs only when the countdown ends undisturbed. It resets the bar, plays the whistle and
     * speaks the pause cue with the next exercise if enabled, then moves to the rest screen and
     * closes this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String strTo = getResources().getString(R.string.pausa);
            String strT = ejercicioNext;
            ttsManager.initQueue(strTo+strT);
        }
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sends a single banner request that marks DEVICE_ID as a test device. The listener's load and
     * close callbacks are empty.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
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
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume and pause, and the calls are skipped when no
        // banner view was found.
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
        // Stops any live timer so that it cannot update views or navigate after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
