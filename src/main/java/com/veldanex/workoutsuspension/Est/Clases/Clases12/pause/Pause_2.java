/*
 * Runs a 30-second rest countdown before the next workout screen, showing the upcoming step's
 * title, animated GIF and a bottom ad banner. A CountDownTimer ticking every 100 ms updates the
 * seconds text, the progress bar and timeRemaining. When it runs out it whistles and speaks the
 * step name as the "pito" and "voz" preferences allow, then opens MainActivity2 and calls
 * finishAffinity. Pause, info, share, close and back set isPaused, which the timer acts on at its
 * next tick, and continue builds a fresh timer from timeRemaining. The arrow buttons set both
 * flags and jump to MainActivity1 or MainActivity2.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases12.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.Clases.Clases12.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; running timers check it on each tick and
     * cancel themselves, and continue only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set when leaving through the arrows or the dialog's exit button; like isPaused it stops
     * ticks and blocks onFinish, and only continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick, so a resumed countdown starts from the
     * value last shown, not from the exact moment of the pause. It stays 0 until the first
     * unpaused tick, so continuing after a pause made before any tick starts the new timer with 0
     * ms.
     */
    private long timeRemaining = 0;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress divisor, so changing it rescales both
     * the start time and the progress math.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Passed to addTestDevice when the ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity, which would restart the
        // countdown from the full 30 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Name of the previous step, spoken only when the back arrow is pressed.
        ejercicio0Name = getResources().getString(R.string.est_25);

        // Data for the step this rest leads into: shown as the title, loaded as the GIF, spoken
        // when the countdown ends or the forward arrow is pressed, and handed to the detail screen
        // by the info button.
        ejercicioName = getResources().getString(R.string.est_41);
        ejercicioDesc = getResources().getString(R.string.Desc_est_41);
        ejercicioGif = "est_41.gif";
        ejercicioVideo = "sp28oU5Iiac";

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        // The shared layout has slots ejer8 to ejer15, and all eight are hidden on this screen.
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
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be
            // opened, the empty catch leaves the view without animation and the rest of onCreate
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's shape entirely in colorRojo, setting ejer2 apart from the other
        // slots.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_11);

        // Final copies so the anonymous info listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first; nothing resumes it on return, so
        // the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                Pause_2.this.isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // setUpBottomBanner dereferences mBottomBanner, so the field must be assigned first.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 30 seconds; the parse always yields 30.
        String duration = "30";
        this.duration = Integer.parseInt(duration);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill is drawn from the opposite end as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms in total, ticking every 100 ms.
        long milli = this.duration * 1000;
        timer = new CountDownTimer(milli, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // isPaused or isCanceled is checked on each tick and at the start of onFinish, so
                // the timer stops up to 100 ms after a flag is set rather than at once.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so the label reads 29 from about 29999 ms down to
                    // 29000 ms and shows 0 during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration * 10 = 300, which turns remaining ms into a
                    // percentage of 30 s: 30000 gives 100, 15000 gives 50 and 299 gives 0.
                    int seconds = (int) (millisUntilFinished / (Pause_2.this.duration * 10));
                    progressBar.setProgress(seconds);
                    // Only unpaused ticks record the remaining time, so continue resumes from the
                    // last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled timer must not move on, so nothing happens unless both
                // flags are clear.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when the key has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Opens the next screen with no transition. finishAffinity then finishes this
                // activity and those below it in the task sharing its affinity, so back from
                // MainActivity2 does not return here.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        timer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog. The countdown is paused behind
                // it and stays paused unless the user presses continue afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser covers the screen, so sharing pauses the countdown until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND carrying the app's store page address, offered through a
                // system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String app_url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Ignored while the countdown runs, so repeated taps cannot start parallel timers.
                if (!isPaused) return;
                // Spoken cue for resuming, only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the countdown resume even after a path that set
                // it, as long as this activity is still on screen.
                isCanceled = false;
                // Continue timer
                long milli = timeRemaining;
                // Cancels the stopped timer before the field is replaced, so only the new one can
                // reach onFinish.
                if (timer != null) {
                    timer.cancel();
                }
                // Each press of continue creates a new timer from timeRemaining. Like the first
                // timer, this one plays the whistle when it finishes.
                timer = new CountDownTimer(milli, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The same 300 divisor is measured against the original 30 s, so the
                            // bar carries on from where it stopped rather than refilling: resuming
                            // at 12000 ms shows 40.
                            int seconds = (int) (millisUntilFinished / (Pause_2.this.duration * 10));
                            progressBar.setProgress(seconds);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer: a later pause or cancel keeps this finish
                        // from navigating.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the first timer: MainActivity2 with no animation, then
                        // finishAffinity.
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause stops the GIF and sets isPaused; the running timer cancels itself on its next tick
        // and leaves timeRemaining for continue.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        // Button back
        ImageView left = (ImageView) findViewById(R.id.left);
        // Back arrow: both flags stop the timer and block its onFinish, the previous step's name
        // is spoken, and MainActivity1 opens. finish() is used rather than finishAffinity, so
        // earlier activities stay in place.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        // Forward arrow skips the rest of the countdown: it sets the same flags, speaks the
        // upcoming step name and opens MainActivity2 at once.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });
    }

    /**
     * Restarts the GIF whenever the activity becomes visible again, such as on return from the
     * detail or share screens; the countdown itself waits for continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Stops the GIF while the activity is not visible; this does not touch the countdown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never closes the screen directly; it shows the exit
     * dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a transparent, untitled confirmation dialog in its constructor, so callers
     * only construct it. Cerrar and Continuar just dismiss it, while Salir leaves the routine.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because it is cancelable, tapping outside or pressing back also dismisses it and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled keeps any pending tick or onFinish from navigating
                    // elsewhere once Clase12Activity is started.
                    Pause_2.this.isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
                }
            });

            // Dismissing does not restart the timer; the continue button on the screen does that.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads a banner ad using the test device id; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Passes resume on to the AdView so the banner follows the activity lifecycle.
     */
    @Override
    public void onResume(){
        super .onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels whichever timer is current, so it cannot run onFinish and start MainActivity2 after
     * the activity is gone, then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
