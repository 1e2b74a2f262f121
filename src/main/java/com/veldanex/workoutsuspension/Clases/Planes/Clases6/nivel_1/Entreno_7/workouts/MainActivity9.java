/*
 * Runs one timed exercise step of a guided workout. It shows the exercise's animated GIF and title
 * and counts down from 35 seconds, updating a number and a progress bar every 100 ms. Pause,
 * continue, skip, back and close controls all share the isPaused and isCanceled flags and the
 * timer and timeRemaining fields: a tick that sees either flag cancels its own timer, and
 * continuing builds a fresh timer from the last saved remaining time. When a countdown ends
 * without being paused or canceled, a whistle and a spoken cue may play, and the screen hands over
 * to Pause_15 and finishes.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.Clase6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.DialogInfoClases6Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_7.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Only ejer9 and ejer11 to ejer15 are looked up in onCreate; the other fields in this list are
     * never assigned here.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    /**
     * Exercise data set once in onCreate and read by the click handlers, the spoken cues and the
     * detail screen extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Exercise length in seconds; it is used both to size the first timer and to scale every
     * progress update.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise; the next timer tick sees it and
     * cancels the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Marks that the user is leaving this screen, so a late tick or onFinish cannot also start the
     * next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info button freezes the GIF and sets isPaused before opening the info dialog, so the
        // countdown stops at its next tick.
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno7(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z99);

        // Views ejer11 to ejer15 are hidden, leaving only the indicators this step uses visible.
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

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the assets folder into a byte array; if reading fails, the
        // exception is swallowed and the view just stays without animation.
        try {
            //loading gif file from assets folder

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //setting bytes to gifImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the current exercise values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses and opens DetailActivityClases with the title, description,
        // GIF file name and video id as extras.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing "35" gives 35 seconds, which becomes 35000 ms for the first timer.
        final String duration2 = "35";
        duration = Integer.parseInt(duration2);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused; otherwise a second timer would run next to the live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (timer != null) {
                    // The old timer is canceled before being replaced, so no two timers update the
                    // same views.
                    timer.cancel();
                }
                timer = new CountDownTimer(remainingTime/*millisInFuture*/, 100/*countDownInterval*/) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds rounded down, so 34999 ms
                            // displays as "34".
                            String newText = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(newText);
                            //scale the remaining time to the progress bar
                            int max_value = duration * 10;
                            // Dividing by duration * 10 maps the remaining time onto 0 to 100:
                            // with 35 seconds the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int prog_value = (int) (millisUntilFinished / (max_value));
                            progressBar.setProgress(prog_value);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // A finish that arrives after a pause or cancel must not move on to the
                        // next screen.
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                };
                timer.start();
                // The "voz" preference, true by default, turns the spoken cues on or off
                // throughout.
                if (sharedPref.getBoolean("voz", true)) {
                    //text to voice
                    String sntweiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sntweiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only freezes the GIF and sets the flag; the running timer stops itself
                // on its next tick, and timeRemaining keeps the last value it saved.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //text to voice
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer neither updates the
                // finished views nor calls onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //text to voice
                    String pau = getResources().getString(R.string.pausa);
                    String namePau = ejercicioName;
                    // The cue joins the pause phrase with this exercise's own name, and the user
                    // is sent to Pause_9.
                    ttsManager.initQueue(pau + namePau);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //text to voice
                    String pau = getResources().getString(R.string.pausa);
                    // Skipping forward announces the next exercise's name and opens Pause_15, the
                    // same screen a normal finish goes to.
                    String namePau = ejercicioNext;
                    ttsManager.initQueue(pau + namePau);
                }
                // A transition of (0, 0) switches screens without animation, and finish removes
                // this screen from the back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the confirm dialog and pauses; choosing to stay only
                // dismisses it, so the user must press continue to resume the countdown.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text message through the system chooser, after pausing the
                // exercise.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated by 180 degrees, so it is drawn mirrored while its value falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //ttsManager speaks the voice cues
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity9.this);

        //begin to countdown immediately
        long timerLong = duration * 1000/*millisInFuture*/;
        // The first countdown uses the same tick logic as the one built in continuar; both write
        // timeRemaining so either can be resumed.
        CountDownTimer timer1 = new CountDownTimer(timerLong/*millisInFuture*/, 100/*countDownInterval*/) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // If the activity has been paused or canceled by the user, cancel the countdown
                    cancel();
                } else {

                    String newText = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(newText);
                    //scale the remaining time to the progress bar
                    int max_value = duration * 10;
                    int prog_value = (int) (millisUntilFinished / (max_value));
                    progressBar.setProgress(prog_value);
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        };
        timer1.start();
        // Storing the timer lets continuar and onDestroy cancel it later.
        timer = timer1;

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested so another is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial(); // Load a new ad when the previous one is closed
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, whether or not the countdown is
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
        // Back does not leave directly: it opens the same confirm dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only from a timer's onFinish when neither flag is set; it empties the bar, plays the
     * whistle if the "pito" preference allows it, announces the next exercise and moves to
     * Pause_15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //text to voice
            String pau = getResources().getString(R.string.pausa);
            String namePau = ejercicioNext;
            ttsManager.initQueue(pau + namePau);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the confirm-exit dialog; it is cancelable, has no title and
     * has a transparent background.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exiting opens the workout overview, shows the interstitial, marks the run as
            // canceled so no timer callback advances, and closes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno7.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Staying only closes the dialog; isPaused stays true until the screen's own continue
            // button is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The bottom banner loads one request that names DEVICE_ID as a test device; its listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {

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
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy.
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
        // Canceling here stops a timer that would otherwise keep calling into a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both at startup and after each close, so a fresh interstitial is requested every time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
