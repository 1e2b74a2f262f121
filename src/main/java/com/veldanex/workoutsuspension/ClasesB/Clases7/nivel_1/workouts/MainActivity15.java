/*
 * Runs the last timed exercise of a workout sequence. It has the same layout, 35-second countdown,
 * flags and speech as the other exercise screens, but there is no forward arrow. When the
 * countdown ends, the screen stays open: it shows the end text, stops the GIF and announces the
 * end. isPaused, isCanceled and timeRemaining coordinate the running timer with the pause, resume
 * and leave buttons: a button sets a flag and the next tick cancels the timer. An interstitial ad
 * is loaded at creation, reloaded whenever one is closed, and shown when the user leaves through
 * the exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.DialogInfoClases7Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases7.nivel_1.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * The ad shown when leaving through the exit dialog. onCreate creates it, and
     * requestNewInterstitial fills it.
     */
    private InterstitialAd mInterstitialAd;
    final public static String DEVICE_ID = "90F7571BD35A8779DEA586669D495918";
    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving, so a pending onFinish does nothing. Only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * The millis left at the last tick that ran. onCountdownFinish resets it to 0, which also
     * blocks resume after the end.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public MainActivity15() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is the platform's portrait orientation constant.
        this.setRequestedOrientation(1);
        this.setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoclases = (ImageView)this.findViewById(R.id.buttonInfoClases);
        // Stops the GIF and flags a pause, so the countdown halts on its next tick until the
        // resume button is pressed.
        infoclases.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MainActivity15.this.gifImageView.stopAnimation();
                MainActivity15.this.isPaused = true;
                new DialogInfoClases7Nivel1(MainActivity15.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.trx_01);
        ejercicioDesc = this.getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";
        TextView titulo = (TextView)this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView image = (ImageView)this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into bytes for the view. An IOException is ignored, and
            // the countdown runs without the animation.
            InputStream inputStream = getAssets().open("" + ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies captured by the detail listener. The detail screen receives these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout information = this.findViewById(R.id.info);
        information.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                MainActivity15.this.sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                MainActivity15.this.isPaused = true;
                // The extra keys "titulo", "desc", "gif" and "video" are passed to
                // DetailActivityClases, while this screen stays paused underneath.
                Intent intent = new Intent(MainActivity15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ejer15 = (ImageView)this.findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_tool_8);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds. This value sets the first timer length and is the progress
        // divisor.
        this.duration = Integer.parseInt("35");
        this.mBottomBanner = (AdView)this.findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();
        ImageView continuar = (ImageView)this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Resume does nothing while running, before the first tick has saved a time, or
                // after the end, when onCountdownFinish has set the time back to 0.
                if (!isPaused || timeRemaining == 0) return;
                MainActivity15.this.gifImageView.startAnimation();
                MainActivity15.this.isPaused = false;
                MainActivity15.this.isCanceled = false;
                // Resume starts a fresh timer from the last remaining time saved by a tick. The
                // old timer is cancelled first, so only one timer drives the text and
                // the bar at a time.
                long millis = MainActivity15.this.timeRemaining;
                if (MainActivity15.this.countDownTimer != null) {
                    MainActivity15.this.countDownTimer.cancel();
                }
                MainActivity15.this.countDownTimer = (new CountDownTimer(millis, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if(!MainActivity15.this.isPaused && !MainActivity15.this.isCanceled) {
                            MainActivity15.this.textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // With duration 35 the divisor is 350, so 10500 ms left gives a
                            // progress of 30.
                            int progress = (int)(millisUntilFinished / (long)(MainActivity15.this.duration * 10));
                            MainActivity15.this.progressBar.setProgress(progress);
                            MainActivity15.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that finds a pause or an exit stops its own timer.
                            // timeRemaining keeps the previous tick's value for the next resume.
                            this.cancel();
                        }

                    }

                    public void onFinish() {
                        // A finish that arrives after a pause or an exit is ignored.
                        if (isPaused || isCanceled) return;
                        MainActivity15.this.onCountdownFinish();
                    }
                }).start();
                if(MainActivity15.this.sharedPref.getBoolean("voz", true)) {
                    String ttsBegin = MainActivity15.this.getResources().getString(R.string.sn_weiter);
                    MainActivity15.this.ttsManager.initQueue(ttsBegin);
                }

            }
        });
        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Only stops the GIF, speaks and sets the flag. The running timer cancels itself
                // on its next tick.
                MainActivity15.this.gifImageView.stopAnimation();
                if(MainActivity15.this.sharedPref.getBoolean("voz", true)) {
                    String ttsBegin = MainActivity15.this.getResources().getString(R.string.sn_pause);
                    MainActivity15.this.ttsManager.initQueue(ttsBegin);
                }
                MainActivity15.this.isPaused = true;

            }
        });
        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0)
            {
                // Both flags stop the old timer before Pause_15 opens. The zero transitions make
                // the switch look immediate.
                MainActivity15.this.isPaused = true;
                MainActivity15.this.isCanceled = true;
                if(MainActivity15.this.sharedPref.getBoolean("voz", true)) {
                    String pausa = MainActivity15.this.getResources().getString(R.string.pausa);
                    String nombre = MainActivity15.this.ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator.
                    MainActivity15.this.ttsManager.initQueue(pausa + nombre);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                MainActivity15.this.overridePendingTransition(0, 0);
                MainActivity15.this.finish();
            }
        });
        ImageView right = this.findViewById(R.id.right);
        // Hides the forward arrow, because this screen is the end of the sequence.
        right.setVisibility(View.GONE);
        ImageView volver = this.findViewById(R.id.buttonClose);
        volver.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Opens the exit dialog and pauses. Dismissing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(MainActivity15.this);
                MainActivity15.this.gifImageView.stopAnimation();
                MainActivity15.this.isPaused = true;

            }
        });
        ImageView share = this.findViewById(R.id.buttonShare);
        share.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text link through the system chooser after pausing the exercise.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT,link);
                startActivity(Intent.createChooser(shareIntent,"Share with"));

            }
        });
        this.progressBar = this.findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite side.
        this.progressBar.setRotation(180.0F);
        this.textView = this.findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        // 35 * 1000 = 35000 ms for the first countdown.
        long millis = (long)(this.duration * 1000);
        // The first timer, with 100 as the tick interval argument. Its ticks and finish follow the
        // same flag rules as the resume timer.
        this.countDownTimer = (new CountDownTimer(millis, 100L) {
            public void onTick(long millisUntilFinished) {
                if(!MainActivity15.this.isPaused && !MainActivity15.this.isCanceled) {
                    MainActivity15.this.textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // remaining time as a percentage of the full duration
                    int progress = (int)(millisUntilFinished / (long)(MainActivity15.this.duration * 10));
                    MainActivity15.this.progressBar.setProgress(progress);
                    MainActivity15.this.timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                MainActivity15.this.onCountdownFinish();
            }
        }).start();
        // Each time an interstitial is closed, the listener loads another one, so a later exit can
        // show an ad again. The call at the end of onCreate starts the first load.
        this.mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        this.mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        this.mInterstitialAd.isLoaded();
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                MainActivity15.this.requestNewInterstitial();
            }
        });
        this.requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Restarts only the GIF when the screen becomes visible. The timer flags stay as they
        // were.
        this.gifImageView.startAnimation();
    }

    protected void onStop() {
        super.onStop();
        this.gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of closing the screen, and pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    /**
     * Unlike the earlier exercise screens, the end does not navigate. The screen shows the end
     * text and stays open until the user leaves with the left arrow, close or back.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);
        // Reset to 0 so the resume button's guard ignores taps after the end.
        this.timeRemaining = 0;
        this.textView.setText(R.string.end);
        this.gifImageView.stopAnimation();
        // The whistle plays only when "pito" is on. The spoken end message needs "voz".
        if(this.sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if(this.sharedPref.getBoolean("voz", true)) {
            String ttsBegin = this.getResources().getString(R.string.end);
            this.ttsManager.initQueue(ttsBegin);
        }

    }

    private void setUpBottomBanner() {
        // Registers a test device on the request before loading the bottom banner. The listener
        // callbacks are empty.
        AdRequest adRequestBottom = (new com.google.android.gms.ads.AdRequest.Builder()).addTestDevice("90F7571BD35A8779DEA586669D495918").build();
        this.mBottomBanner.loadAd(adRequestBottom);
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner follows the activity's resume and pause callbacks.
        if(this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }

    }

    public void onPause() {
        super.onPause();
        if(this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so no tick updates the views after destruction.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        if(this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }

    }


    private void requestNewInterstitial() {
        // Builds a request with the same test device and loads a fresh interstitial into
        // mInterstitialAd.
        AdRequest adRequest = (new com.google.android.gms.ads.AdRequest.Builder()).addTestDevice("90F7571BD35A8779DEA586669D495918").build();
        this.mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the exit dialog immediately. The instance is not stored.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // 1 is the platform's no-title window feature. ColorDrawable(0) below is fully
            // transparent.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            // Close and continue only dismiss the dialog. The screen stays paused until the resume
            // button is pressed.
            close.setOnClickListener(new OnClickListener() {
               public void onClick(View view) {
                   dialog.dismiss();
               }
            });
            salir.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closes this activity and the ones below it that share its affinity, then
                    // opens the level screen and shows the interstitial.
                    MainActivity15.this.finishAffinity();
                    MainActivity15.this.startActivity(new Intent(MainActivity15.this.getApplicationContext(), Clase7ActivityNivel_1.class));
                    MainActivity15.this.mInterstitialAd.show();
                    // Marks the screen as left, so a late onFinish from the timer does nothing.
                    MainActivity15.this.isCanceled = true;
                }
            });
            continuar.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
