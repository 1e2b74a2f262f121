/*
 * Runs one timed exercise of a workout sequence: it shows the exercise title and a looping GIF
 * read from assets, counts down 35 seconds on a label and a reversed progress bar, and plays a
 * whistle and spoken prompts when the "pito" and "voz" preferences allow. The click handlers and
 * the timers share isPaused, isCanceled and timeRemaining. Handlers only set the flags, and the
 * running timer sees them on its next tick and cancels itself. Continue then builds a new timer
 * from the stored remaining time. When the countdown runs out the screen moves on to Pause_15, as
 * the right arrow does, while the left arrow goes to Pause_14. Leaving through the close dialog
 * reopens Clase13Activity and shows an interstitial ad, and a bottom banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.DialogInfoClases13;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause.Pause_14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases13.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity14 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds, set to 35 in onCreate. Both timers derive their start time
     * (duration*1000 ms) and their progress divisor (duration*10) from it.
     */
    private int duration;
    /**
     * Passed to addTestDevice on every ad request built here, for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised near the end of onCreate. The handlers that call initQueue can only
     * run after onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;


    /**
     * Data of the current exercise, filled in onCreate. The info panel forwards it to
     * DetailActivityClases, and the left arrow speaks the name.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;




    /**
     * Name of the following exercise. It is appended to the pause prompt spoken on the right arrow
     * and at the end of the countdown.
     */
    String ejercicioNext;






    /**
     * Set by the info, detail, pause, arrow, close, share and back handlers, and cleared only by
     * continue. A timer that ticks while it is true cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, either by an arrow or by the dialog exit, so that a late
     * onFinish does not navigate. Continue clears it together with isPaused.
     */
    private boolean isCanceled = false;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so turning the device does not recreate the activity, which would run
        // onCreate again and start a fresh 35 s timer.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //////////////////////////Cuadro de Dialogo
        ImageView dialogo_inf = findViewById(R.id.buttonInfoClases);
        // The handler stops the GIF and flags a pause before the info dialog opens. The timer
        // stops on its next tick, and only continue restarts it.
        dialogo_inf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases13(MainActivity14.this);
            }
        });


        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";


        ejercicioNext = getResources().getString(R.string.trx_03);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view stays
        // blank while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }



        // Copied into locals so the anonymous listener below can capture them; they are
        // effectively final, which the inner class requires.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;

        ImageView ejer_icon = findViewById(R.id.ejer14);
        ejer_icon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused=true;
            // The detail screen receives the four extras keyed titulo, desc, gif and video. On
            // return the exercise is still paused until continue is pressed.
            Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", gifName);
            intent.putExtra("video",videoId);
            startActivity(intent);
            }
        });


        // Loaded before any handler or timer callback can run. Every read uses the default true,
        // so voice and whistle stay on until a preference is stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        duration = Integer.parseInt("35");


        /////////////////////////// BANNER AD //////////////////////////////////////////////////

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before this call, because setUpBottomBanner loads into
        // mBottomBanner directly.
        setUpBottomBanner();


        ////////////////////////////////Continuar////////////////////////////////////////////////////

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A press while the countdown is running is ignored, so a live timer is never
                // restarted from an older value.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Copied into a local because the new timer's length is fixed when it is created.
                // Later ticks write the field back through MainActivity14.this.
                long timeRemaining = MainActivity14.this.timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause and may still be alive.
                    // Cancelling it keeps two timers from writing timeRemaining.
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from the remaining time.
                // Paused with 17400 ms left, it shows 17 and sets the bar to 17400 / 350 = 49.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity14.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // A pause or exit that arrives after the last tick still stops the move to
                        // Pause_15 here.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume prompt is spoken only when "voz" is on, and it is queued after the
                // timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    String utterance = weiter;
                    ttsManager.initQueue(utterance);
                }

            }
        });

        ////////////////////////////////Pausa ejercicio////////////////////////////////////////////////////

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is raised here. The timer keeps the last timeRemaining and cancels
                // itself on its next tick, which is scheduled every 100 ms.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    String utterance = pausa;
                    ttsManager.initQueue(utterance);
                }
                isPaused=true;

            }
        });

        ////////////////////////////////Ejercicio Anterior////////////////////////////////////////////////////

        ImageView previo = findViewById(R.id.left);
        previo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown before the screen is replaced, as the
                // right arrow does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The two strings are joined with no separator, so any spacing must come from
                    // the pausa resource.
                    String utterance = pausa + ejercicioName;
                    ttsManager.initQueue(utterance);
                }

                // Going back leads to Pause_14, and going forward leads to Pause_15.
                Intent intent = new Intent(MainActivity14.this, Pause_14.class);
                startActivity(intent);
                // Disabling both transition animations makes the switch instant, and finish drops
                // this screen from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });


        ////////////////////////////////Ejercicio Siguiente////////////////////////////////////////////////////

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps the timer from firing onCountdownFinish and starting
                // Pause_15 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String utterance = pausa + ejercicioNext;
                    ttsManager.initQueue(utterance);
                }

                Intent intent = new Intent(MainActivity14.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //////////////////////////Salir del Cuadro de Dialogo////////////////////////////////////

        ImageView dialogo_salir = findViewById(R.id.buttonClose);
        dialogo_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself inside its constructor, and the returned
                // reference is not used afterwards.
                MainActivity14.DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity14.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //////////////////////////Compartir////////////////////////////////////

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exercise is paused before the share chooser takes the foreground.
                gifImageView.stopAnimation();
                isPaused=true;

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
        }});


        ///////////////////////////////////////////Timer////////////////////////////////////////////////////////

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite side as the value falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened: 35 * 1000 = 35000 ms, ticking every 100 ms.
        long duracion = duration * 1000;
        // Each accepted tick shows the whole seconds left, rounded down (34999 ms shows 34), and
        // stores the value in timeRemaining for continue.
        countDownTimer = new CountDownTimer(duracion, 100) {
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

        /////////////////////////////// INTERSTITIAL AD /////////////////////////////////

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // The next ad is loaded as soon as one is closed, so another is ready for the following
        // show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // The first load starts at creation, so an ad may be ready by the time the exit dialog
        // calls show.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, for example after returning
        // from the detail screen. Since isPaused and the timer are not touched, the countdown
        // still waits for continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, back never closes the screen directly. It opens the exit
        // dialog and pauses, just as the close button does.
        MainActivity14.DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity14.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Milliseconds left as of the last accepted tick. Both timers write it, continue reads it, and
     * it starts at 0.
     */
    private long timeRemaining = 0;

    /**
     * Reached only from onFinish when neither flag is set. It empties the bar, whistles if "pito"
     * is on, announces the next exercise and replaces this screen with Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String utterance = pausa + ejercicioNext;
            ttsManager.initQueue(utterance);
        }
        startActivity(new Intent(this, Pause_15.class));
        overridePendingTransition(0,0);
        finish();
    }

    ////////////////////////////////////////EVENTOS - Anuncios/////////////////////////////

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is loaded before the listener is attached. Both callbacks are empty, so ad
        // events change nothing on this screen.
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed in step with the activity.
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
        // The countdown is cancelled together with the banner when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private InterstitialAd mInterstitialAd;


    private void requestNewInterstitial() {
        AdRequest adInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adInterstitial);

    }

    ////////////////////////////////////////CLASS Dialog - Cerrar rutina/////////////////////////////

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the confirmation dialog entirely inside the constructor, and the
         * object keeps no state. The close and continue buttons only dismiss it, so the exercise
         * stays paused until the on-screen continue is pressed.
         */
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order on exit: Clase13Activity is started, the interstitial is shown,
                    // isCanceled keeps onFinish from moving to Pause_15, and finish removes this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                    mInterstitialAd.show();
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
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
