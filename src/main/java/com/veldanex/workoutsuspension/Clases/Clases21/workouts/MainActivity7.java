/*
 * Runs one timed exercise screen in a workout sequence: it loads the exercise's name, description
 * and looping GIF from assets, counts down 50 seconds on a progress bar and a label, and then
 * opens Pause_8. The pause, resume, info, share, close, left and right buttons and the back key
 * share two flags, isPaused and isCanceled. Every timer tick checks these flags and cancels the
 * timer itself, and resuming starts a new timer from timeRemaining. Voice cues go through
 * TTSManager when the "voz" preference is true, and a whistle plays at the end when "pito" is
 * true. A bottom banner and an interstitial ad are loaded, and the banner follows the activity's
 * resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Clases21.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases21.Clase21Activity;
import com.veldanex.workoutsuspension.Clases.Clases21.DialogInfoClases21NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases21.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    /**
     * Set by the info, pause, share, close, left and right buttons and by the back key, and
     * cleared only by the resume button. While it is true, the next tick cancels the timer without
     * updating the display.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving this screen, by the left or right button or the exit button in the close
     * dialog. Like isPaused, it stops ticks and makes onFinish return early. It is cleared only by
     * resume.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left at the last tick that updated the display. The resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining=0;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It sets the first timer's span and also scales the progress
     * formula of every timer, including resumed ones.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise's texts are fixed here. The info button passes copies of them to
        // DetailActivityClases.
        ejercicioName = getResources().getString(R.string.z16);
        ejercicioDesc = getResources().getString(R.string.Desc_z16);
        ejercicioGif = "z16.gif";
        ejercicioVideo ="Nevs3w-r_bs";
        ejercicioNext = getResources().getString(R.string.z20);

        final ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_21);

        final TextView titulo =(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array and handed to the view. If opening or reading
        // fails, the IOException is ignored and no animation is set.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        // Final copies, so the anonymous click listener below can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        final ImageView herr=(ImageView)findViewById(R.id.ejer7);
        herr.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details screen stops the GIF and sets isPaused, so the countdown cancels
        // itself on its next tick. Only the resume button restarts it.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 50, giving a 50000 ms first countdown.
        duration=Integer.parseInt("50");

        // info ejercicio
        ImageView exerciseInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Same pause step as the details button, but it shows a dialog instead of starting an
        // activity.
        exerciseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases21NoEquip(MainActivity7.this);
            }
        });

        //bottom banner para contador
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //contador backward
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // Resuming builds a fresh timer from timeRemaining; startCounting cancels the old
                // one first. If this is tapped before the first tick, timeRemaining is still 0.
                startCounting(timeRemaining);

                // The cue is spoken only when "voz" is true, and that preference counts as true
                // when it has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String say1Text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say1Text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing does not call cancel directly; the flag does the work. Pressing pause again
        // while paused only repeats the GIF stop and the voice cue.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //say
                if (sharedPref.getBoolean("voz", true)) {
                    String say1Text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say1Text);
                }
                isPaused=true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set before leaving, so any tick or onFinish still delivered does nothing.
        // The cue names this exercise, and the screen switches to Pause_7 with no transition
        // animation.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;

                //say
                if (sharedPref.getBoolean("voz", true)) {
                    String SnSayText=getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(SnSayText+nextExercise);
                }
                Intent siguiente_layout = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(siguiente_layout);
                overridePendingTransition(0,0);
                MainActivity7.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Same as the left button, but the cue names ejercicioNext and the target is Pause_8, the
        // screen a natural finish also opens.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;

                //say
                if (sharedPref.getBoolean("voz", true)) {
                    String SnSayText=getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    ttsManager.initQueue(SnSayText+nextExercise);
                }
                Intent siguiente_layout = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(siguiente_layout);
                overridePendingTransition(0,0);
                MainActivity7.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Keeps the countdown paused while the dialog is open. Its continue button only dismisses,
        // so the user must press resume to go on.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before handing a plain-text link to the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Manually initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // contador de la duracion del ejercicio
        timer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and the timer cancels itself. Pausing therefore takes
                // effect within one 100 ms tick, and timeRemaining keeps the last value seen before
                // the pause.
                if(isPaused||isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 500, so 50000 ms gives 100, 25340 ms gives 50,
                    // and anything under 500 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();

        // ad interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so one can load before the next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    } // end onCreate

    /**
     * The GIF follows visibility. When the activity becomes visible again while paused, the
     * animation restarts even though the countdown stays stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // animacion gif on
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // animacion gif off
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Building an instance shows the dialog at once, and no reference is kept. Because the dialog
     * is cancelable, tapping outside it or pressing back dismisses it and leaves the countdown
     * paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase21Activity.class));
                    // Setting isCanceled before finish keeps any tick or onFinish still delivered
                    // from opening Pause_8 after the user has exited.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Cancels the current timer first so only one timer updates the views. Progress uses duration,
     * not millis, so a resume from 25340 ms shows 50 right away instead of a rescaled bar.
     */
    private void startCounting(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused||isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };
        timer.start();
    }

    /**
     * Runs only when a countdown ends with neither flag set. It zeroes the bar, gives the optional
     * whistle and voice cues, then replaces this screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //say next
        if (sharedPref.getBoolean("voz", true)) {
            String SnSayText=getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            ttsManager.initQueue(SnSayText+nextExercise);
        }
        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0,0);
        MainActivity7.this.finish();
    }

    /**
     * Loads the banner with DEVICE_ID registered as a test device. The listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loading a banner ad
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards the activity's resume to the banner. The null check covers the field before
     * onCreate assigns it.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the activity's pause to the banner. The countdown itself is not touched here.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels whichever timer is current, so no tick touches the views after destruction, then
     * releases the banner.
     */
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request with the same test device and loads the interstitial. It is called once at
     * startup and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
