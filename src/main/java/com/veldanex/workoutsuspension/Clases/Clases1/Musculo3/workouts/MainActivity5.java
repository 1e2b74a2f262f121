/*
 * Shows one exercise with its title, an asset GIF and a countdown drawn as seconds text and a
 * reversed progress bar, and moves the user to the pause screens around it. Apart from resume and
 * onDestroy, nothing cancels a timer directly: handlers set isPaused or isCanceled and the timer
 * cancels itself on its next 100 ms tick, leaving timeRemaining at the last value shown. Continue
 * restarts counting from that value, while an uninterrupted finish, next or back queue a spoken
 * cue and replace the activity. Exiting goes through a nested confirmation dialog shared by the
 * close button and the back key.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity{
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner loads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Seconds per exercise, fixed at 40 below; it sets the 40000 ms start and the divisor 400 used
     * for progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * True while the exercise is interrupted; info, detail, pause, back, next, close, share and
     * the back key all set it, and only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving (back arrow, next, or exit in the dialog); with it set,
     * onFinish returns at once so the workout does not advance a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by an unpaused tick; it is 0 until the first tick, so an
     * immediate resume would start a timer with 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z09);
        // The final copies let the anonymous info listener capture the values it sends as extras.
        final String titu = ejercicioName;
        ejercicioDesc = getResources().getString(R.string.Desc_z09);
        final String des = ejercicioDesc;
        ejercicioGif = "z09.gif";
        final String gif = ejercicioGif;
        ejercicioVideo = "L-LGD9r77wg";
        final String video = ejercicioVideo;
        ejercicioNext = getResources().getString(R.string.z10);


        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes its frames as bytes, so the asset is read in full; on IOException
        // nothing is shown and the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer5);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // On return from the detail screen onStart restarts only the GIF, so counting
                // waits for the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String PREF_SET_TIMER = "40";
        // The literal always parses to 40, so each run lasts 40 seconds.
        this.duration = Integer.parseInt(PREF_SET_TIMER);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created for its effect and the reference is not used afterwards.
                DialogInfoClasesM3NoEquip myDialog = new DialogInfoClasesM3NoEquip(MainActivity5.this);
            }
        });

        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView buttonContinue = (ImageView) this.findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer starts from the saved timeRemaining; any timer still running is
                // cancelled first so only one runs at a time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // For example, 30000 ms left gives 30000 / 400 = 75, and 1500 ms gives
                            // 3.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // this.cancel() refers to the anonymous timer, not the activity, so
                            // only this timer stops.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        // A flagged timer must not advance the workout; only an uninterrupted end
                        // calls onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so the resume cue plays unless the user
                // turned voice off.
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but clicks arrive only after
                    // onCreate returns, so it is ready here.
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView buttonPause = (ImageView) this.findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                // The timer is not cancelled here; the flag makes it cancel itself within one
                // tick, and continue later builds a new one.
                isPaused = true;

            }
        });

        ImageView buttonBack = (ImageView) this.findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before navigation so the old timer neither touches views nor
                // triggers onCountdownFinish after finish.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String vozname = ejercicioName;
                    // The pausa string and the exercise name are joined with no separator.
                    ttsManager.initQueue(voz+vozname);
                }

                // Going back leads to the pause screen before this exercise, Pause_5, while next
                // and timer end both lead to Pause_6.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Passing 0, 0 disables the transition animation between this screen and the pause
                // screen.
                overridePendingTransition(0, 0);
                // finish drops this screen from the back stack, so leaving the pause screen does
                // not return here.
                finish();
            }
        });

        ImageView buttonNext = (ImageView) this.findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String vozname = ejercicioNext;
                    // Here the announced name is the next exercise, matching the Pause_6 screen
                    // that follows.
                    ttsManager.initQueue(voz+vozname);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonFechar = (ImageView) findViewById(R.id.buttonClose);
        buttonFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; isPaused stays set whatever the
                // user picks, so counting waits for continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) this.findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // A chooser lets the user pick the target app for the plain-text link.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it empties toward the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Speech must exist before the first timer starts, since onCountdownFinish queues a cue
        // through it.
        ttsManager.init(MainActivity5.this);

        // duration * 1000 is evaluated as int, 40 × 1000 = 40000, then widened to long.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A set flag stops this timer on the first tick after it was set.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Skipping here when flagged keeps a paused or left screen from opening Pause_6.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the GIF restarts; the countdown stays as the flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No flag is set, so an unpaused countdown keeps running while the screen is stopped and
        // can still open Pause_6.
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs when the countdown ends: it clears the bar, plays the whistle and speech when those
     * preferences are on (both default to on), then moves on to Pause_6 and closes this screen.
     */
    private void onCountdownFinish() {
        // The last tick may leave a small value, such as 1 with 400 to 799 ms left, so the bar is
        // set to 0 here.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String vozname = ejercicioNext;
            ttsManager.initQueue(voz+vozname);
        }

        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();

    }


    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on this request.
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
        // The banner follows the activity's resume, pause and destroy; the null checks skip it
        // when the view was not found.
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
        // Cancelling stops ticks that would otherwise write to views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


    /**
     * Builds, wires and shows its dialog in the constructor, so callers only need to create it;
     * the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Window features must be requested before setContentView, so the title bar is removed
            // first.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent background means only the layout's own content is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss; isPaused stays true, so the
            // timer stays stopped.
            btnCerrarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled keeps any timer from opening a pause screen once the user has
                    // left the routine.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
