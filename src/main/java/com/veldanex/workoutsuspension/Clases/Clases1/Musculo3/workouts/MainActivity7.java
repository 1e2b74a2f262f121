/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF from assets, then counts down 40 seconds on a text label and a progress bar. At zero it
 * optionally plays a whistle and speaks the next exercise name, then opens Pause_8. The pause,
 * continue, skip-back, skip-forward and exit controls share the isPaused, isCanceled and
 * timeRemaining fields with the countdown callbacks. A pause makes the next tick cancel the timer,
 * and continue builds a new timer from the last remaining milliseconds. Voice and whistle cues
 * depend on the "voz" and "pito" preferences, which default to on.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts;

import android.annotation.SuppressLint;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {


    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * These exercise fields are set once in onCreate. ejercicioNext is only spoken in cues; the
     * screen actually opened next is fixed by the Intents below.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in whole seconds. It is also the base of the progress divisor, so it must
     * not be zero.
     */
    private int duration;
    /**
     * Every interrupting control sets this flag. onTick then cancels the running timer, and
     * onFinish refuses to advance the workout.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (skip buttons, exit dialog) so that late callbacks from
     * the old timer do nothing. Continue clears it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran unpaused. Continue restarts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * The single live countdown. It is cancelled before a replacement is assigned and again in
     * onDestroy.
     */
    private CountDownTimer timer;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";
        ejercicioNext = getResources().getString(R.string.z13);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);


        // Reads the whole GIF asset into memory for the view. If the asset cannot be opened, the
        // exception is swallowed and setup carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies for the anonymous listener, which can capture only effectively final
        // locals.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the exercise. Nothing here resumes it, so the
                // user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent it = new Intent(MainActivity7.this, DetailActivityClases.class);

                it.putExtra("titulo",titulo2);
                it.putExtra("desc", desc2);
                it.putExtra ("gif" , gif2);
                it.putExtra ("video" , video2);
                startActivity(it);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timeString = "40";
        // The duration is fixed at 40 seconds. The preferences object is used only for the voice
        // and whistle switches.
        duration = Integer.parseInt(timeString);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only stops the GIF and raises the pause flag. The countdown itself halts at its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClasesM3NoEquip infoDialogo= new DialogInfoClasesM3NoEquip(MainActivity7.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resume point. For example, if paused with 23,400 ms left, the new timer starts
                // at 23,400 ms and its first tick shows 23 with progress 58.
                long timeInMilliseconds = timeRemaining;


                // Cancelling first keeps two timers from updating the same views.
                if (timer != null) {
                    timer.cancel();
                }
                // Uses the same callbacks as the initial timer. It has to be rebuilt because a
                // paused timer has already cancelled itself inside onTick.
                timer = new CountDownTimer(timeInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));


                            // Rescales the remaining milliseconds to a 0–100 value: dividing by
                            // duration*10 equals (ms / (duration*1000)) * 100. With 40 s, 30,000
                            // ms gives 75 and 20,000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);


                            // Recorded only while running, so a pause keeps the value from the
                            // last live tick.
                            timeRemaining = millisUntilFinished;
                        } else {

                            // The first tick after a pause or cancel stops this timer. Continue
                            // later replaces it with a new one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Covers the final callback arriving after a pause or after the screen is
                        // left.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                timer.start();

                // The spoken resume cue comes after the new timer has started.
                if (sharedPref.getBoolean("voz",true)) {
                    String startRest = MainActivity7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(startRest);
                }
            }
        });


        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String startRest = MainActivity7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(startRest);
                }
                // The countdown stops at its next tick, which also fixes timeRemaining at the last
                // running value.
                isPaused = true;

            }
        });



        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Raising both flags makes the old timer's callbacks inert before this activity
                // finishes.
                isPaused= true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String startRest = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    // The pause string and the exercise name are joined directly, with no
                    // separator added here.
                    ttsManager.initQueue(startRest + nombre);
                }

                // Skipping back opens Pause_7 with no transition animation. This screen is
                // finished so it is not left on the back stack.
                Intent intent1 = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward announces the next exercise and opens the same Pause_8 screen
                // that a natural finish reaches.
                isPaused= true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String startRest = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(startRest + nombre);
                }

                Intent intent2 = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the close button and the back button show the exit dialog and pause.
                // Dismissing the dialog leaves the exercise paused.
                DialogCerrarRutina infoDialogo= new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Sharing pauses the exercise like the other interrupting controls.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));


            }
        });

        //CONTADOR PROGRESSBAR TEXTO

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // The listeners above run only after onCreate returns, so ttsManager is set before any
        // click can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40,000 ms.
        long timeInMilliseconds = (long) duration * 1000;




        if (timer != null) {
            timer.cancel();
        }
        // The first countdown starts as soon as the screen opens, without waiting for continue.
        timer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));


                    int progress = (int) (millisUntilFinished / (duration * 10));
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
        };
        timer.start();

        // The interstitial is loaded now so the exit dialog can show it. A new one is requested
        // after each close to keep one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId( "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" );
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, but isPaused is not cleared,
        // so the countdown stays stopped until continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses, just like the close
        // button.
        DialogCerrarRutina infoDialogo= new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * Reached only from an onFinish that ran with neither flag set.
     */
    private void onCountdownFinish() {


        // Zeroes the bar because the last tick may have left a small positive value.
        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String startRest = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;

            ttsManager.initQueue(startRest + nombre);
        }
        // A natural finish always goes to Pause_8 and finishes this screen, just like the forward
        // skip.
        Intent intent8 = new Intent(this, Pause_8.class);
        startActivity(intent8);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is all
     * callers do. It keeps no fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it, with the same effect as the
            // continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarInfo = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button seguir = dialog.findViewById(R.id.buttonContinuar);


            cerrarInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Exit opens Clase1ActivityMusculo1 and shows the interstitial. It sets
                    // isCanceled so a late onFinish cannot open Pause_8, then finishes this
                    // screen.
                    Intent startMain = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(startMain);
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            seguir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog. The countdown stays paused until the screen's own
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    /**
     * The banner is loaded once from onCreate. Its listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused and resumed along with the activity lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops timer callbacks from touching the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Called once from onCreate and again each time the interstitial is closed.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}
