/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, counts down 50 seconds on a text label and a progress bar, and
 * then moves on to the Pause_12 screen. Two boolean flags, isPaused and isCanceled, are shared by
 * every button handler and by both timer instances. Setting either flag makes the running timer
 * cancel itself on its next tick, while timeRemaining keeps the last ticked value so the play
 * button can build a fresh timer from there. Spoken cues and the whistle are gated by the "voz"
 * and "pito" preferences, and every forward or backward move starts the next activity and finishes
 * this one.
 */
package com.veldanex.workoutsuspension.Clases.Clases22.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases22.Clase22Activity;
import com.veldanex.workoutsuspension.Clases.Clases22.DialogInfoClases22NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases22.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Exercise data filled once in onCreate; ejercicioNext holds the title of the following
     * exercise, used in spoken cues when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it is also the base of the progress divisor used in onTick.
     */
    private int duration;
    /**
     * While true, the timer cancels itself on its next tick, and the play button only acts while
     * it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the screen is being left, so a timer callback that still arrives neither updates
     * views nor calls onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and the starting value for the timer the play
     * button builds; stays 0 until a tick has run.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z72);
        ejercicioDesc = getResources().getString(R.string.Desc_z72);
        ejercicioGif = "z72.gif";
        ejercicioVideo = "WG-n88Uwyls";

        ejercicioNext = getResources().getString(R.string.z74);

        ImageView backgroung = findViewById(R.id.image);
        backgroung.setImageResource(R.drawable.clases_22);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //region gif
        gifImageView = findViewById(R.id.gifImageView);

        // A failed asset read is swallowed, leaving the view without animation while the rest of
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //endregion gif

        //region Herramienta
        final String titu = ejercicioName;
        // Final copies so the anonymous listener below can capture the exercise data.
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView herra = findViewById(R.id.ejer11);
        herra.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = findViewById(R.id.info);
        Info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen stops the GIF and sets the pause flag, so the
                // countdown cancels on its next tick and can be resumed with play on return.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(MainActivity11.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", gifName);
                detail.putExtra("video", videoId);

                startActivity(detail);
            }
        });
        //endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("50");

        //region Button_Info_Clases
        final ImageView BT_info = findViewById(R.id.buttonInfoClases);
        BT_info.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the GIF and countdown the same way the info row does before building the
                // class info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases22NoEquip dialogInfoClases = new DialogInfoClases22NoEquip(MainActivity11.this);
            }
        });
        //endregion

        //region Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //endregion

        //region Button_Play
        final ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the timer is running does nothing, so a second timer is not started
                // alongside the current one.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;
                // Cancels the previous timer in case it has not already cancelled itself, before
                // the reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer started in onCreate, but counting down
                // from timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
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
                }.start();

                // Announces resumption by voice unless the "voz" preference is off; it defaults to
                // on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String preview1title = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(preview1title);
                }
            }
        });
        //endregion

        //region Button_Pausa
        final ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer stops itself on its next tick, at
                // most 100 ms later, and play resumes from the value kept in timeRemaining.
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String s02 = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(s02);
                }
                isPaused = true;
            }
        });
        //endregion

        //region Left_Button
        final ImageView Left = findViewById(R.id.left);
        Left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before the next activity starts, so a late tick or finish
                // from this screen can neither touch the views nor navigate a second time.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String a = getResources().getString(R.string.pausa);
                    String c = ejercicioName;

                    // The spoken text is the "pausa" string followed directly by the current
                    // exercise name, with no separator added.
                    String s02 = a + c;

                    ttsManager.initQueue(s02);
                }

                // The left arrow goes back to Pause_11; the right arrow and the countdown end both
                // go forward to Pause_12.
                Intent pauseIntent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(pauseIntent);
                //se remueve animación de transición entre actividades.
                overridePendingTransition(0, 0);
                //la siguiente línea es para destruir la actividad y no perder tiempo de procesador en llevarla en segundo plano.
                finish();
            }
        });
        //endregion

        //region Right_Button
        final ImageView Right = findViewById(R.id.right);
        Right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {

                    String a = getResources().getString(R.string.pausa);
                    // Forward moves announce the next exercise rather than the current one.
                    String c = ejercicioNext;

                    String s02 = a + c;

                    ttsManager.initQueue(s02);
                }

                Intent IrPause_12 = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(IrPause_12);
                //se remueve animación de transición entre actividades.
                overridePendingTransition(0, 0);
                //la siguiente línea es para destruir la actividad y no perder tiempo de procesador en llevarla en segundo plano.
                finish();
            }
        });
        //endregion

        //region Button_Cerrar
        final ImageView Cerrar = findViewById(R.id.buttonClose);
        Cerrar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clase anidada dialogo
                new DialogCerrarRutina(MainActivity11.this);
                // Pausing here keeps the countdown still while the close dialog is open; its
                // continue button only dismisses the dialog, so the user resumes with play.
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });
        //endregion

        //region Button_Compartir
        final ImageView btn_Compartir = findViewById(R.id.buttonShare);
        btn_Compartir.setOnClickListener(new ImageView.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares plain text through the system chooser, pausing first as the other
                // overlays do.
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");

                String appURL = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                emailIntent.putExtra(Intent.EXTRA_TEXT, appURL);

                startActivity(Intent.createChooser(emailIntent, "Share with"));
            }
        });
        //endregion

        //region Barra Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so its fill shrinks from the opposite
        // edge as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // TTS is set up after the listeners are attached but before any of them can run, since
        // clicks are dispatched only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 seconds becomes 50000 ms; a 100 ms tick interval keeps the label and bar updating
        // smoothly.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage of the full duration: with duration 50 the divisor
                    // is 500, so 50000 ms left gives 100, 25000 gives 50 and 400 gives 0. The
                    // label shows whole seconds, so 25000 / 1000 = 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer stopped through the flags may still reach here; returning keeps a paused
                // or exited screen from advancing.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
        //endregion


        //region AdMob_Inters
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        // Loading a new interstitial each time one closes keeps an ad ready for the next exit
        // through the close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //endregion

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility: it starts in onStart and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Evento sobre Boton back físico
    @Override
    public void onBackPressed() {
        //clase anidada dialogo
        new DialogCerrarRutina(MainActivity11.this);
        // The back key behaves like the close button: it builds the dialog and pauses the GIF and
        // countdown.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty explicitly, because the last tick before finishing need not have
        // reported 0 ms.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is off; it defaults to on.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());

        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String a = getResources().getString(R.string.pausa);
            String c = ejercicioNext;

            String s02 = a + c;

            ttsManager.initQueue(s02);
        }

        Intent IrPause_12 = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(IrPause_12);
        //se remueve animación de transición entre actividades.
        overridePendingTransition(0, 0);
        //la siguiente línea es para destruir la actividad y no perder tiempo de procesador en llevarla en segundo plano.
        finish();
    }

    //region AdMob_Banner

    private void setUpBottomBanner() {
        // Requests from the device registered through addTestDevice are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // The null checks guard the banner lifecycle calls that mirror the activity's resume and
        // pause.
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
        // Cancelling stops further ticks from reaching the views after the activity is gone,
        // whichever path finished it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, which is why callers only create the
         * object and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the custom layout show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir_rutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir_rutina.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainIntent = new Intent(getApplicationContext(), Clase22Activity.class);
                    startActivity(mainIntent);
                    // The interstitial is shown and isCanceled is set before finish, so no
                    // leftover timer callback can advance this screen after the user leaves.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            Continuar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called at startup and again after each interstitial closes, so each load follows the
     * previous show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
