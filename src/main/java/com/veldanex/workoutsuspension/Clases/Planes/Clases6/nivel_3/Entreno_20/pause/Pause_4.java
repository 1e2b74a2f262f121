/*
 * Runs a timed rest screen that previews the next exercise with its title, description and asset
 * GIF, counting down 40 seconds on a reversed progress bar and a seconds label. When the countdown
 * ends unpaused and not cancelled, it whistles and speaks the exercise name as the "pito" and
 * "voz" preferences allow, then opens MainActivity4 and finishes the task's activities. Click
 * handlers and timer callbacks share isPaused, isCanceled and timeRemaining. A pause only sets a
 * flag that the next tick acts on, and resume replaces the timer with one started from the last
 * recorded remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.Clase6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.DialogInfoClases6Nivel3Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_20.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps one countdown at a time in countDownTimer, which resume swaps for a new instance. The
 * lifecycle methods below stop the GIF when hidden, forward state to the banner and cancel the
 * timer on destroy.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * onCreate looks up ejer11 to ejer15 and sets all five to GONE, which also frees the space
     * they would take in the shared layout.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;
    ImageView ejer8, ejer9, ejer10;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the upcoming exercise
     * for the title, the detail screen and the spoken cue. ejercicio0Name is spoken only when the
     * left arrow returns to MainActivity3.
     */
    String ejercicioGif, ejercicioName, ejercicioVideo, ejercicioDesc, ejercicio0Name;


    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds. It also scales the progress value, since duration * 10 is
     * the number of milliseconds per percentage point (400 for 40 seconds).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. While true, ticks cancel the timer instead of
     * updating the views, and onFinish returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through either arrow or the dialog's exit button. Like isPaused it silences
     * the timer callbacks, and only the resume handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick that ran while unpaused, and the starting length
     * for the timer built on resume. It is 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation does not recreate the activity, which would rerun
        // onCreate and start another 40-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the screen: the GIF stops and the flag makes the next
                // tick cancel the countdown. The continuar button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno20(Pause_4.this);

            }
        });
        // These five values decide which exercise this screen announces and previews. The GIF name
        // has to match a file in assets for the animation to load.
        ejercicio0Name = getResources().getString(R.string.z74);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



       TextView texto = findViewById(R.id.titulo);
       texto.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the asset is read fully into memory. An IOException
            // from a missing asset is ignored, and the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // The indicator for this screen's position (ejer4) gets the exercises icon tinted red.
        // SRC_IN replaces the icon's colour while keeping its shape.
        ImageView ejercicios = findViewById(R.id.ejer4);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final locals so the info listener can capture the exercise values assigned above.
        final String titleName = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Tapping the info area pauses the countdown and opens the detail screen. The exercise
        // title, description, GIF name and video id go in extras keyed titulo, desc, gif and
        // video.
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent (Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleName);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Get the Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must come after the banner lookup above, since setUpBottomBanner dereferences
        // mBottomBanner.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Source of the pito and voz switches. Every lookup passes true as the default, so sound
        // and speech are on when a key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
        // The rest is fixed at 40 seconds: the text is parsed to 40, so the first timer runs for
        // 40000 ms.
        String duration = "40";

        this.duration = Integer.parseInt(duration);


        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it empties from the other side as progress
        // drops toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The speech helper is set up once here, before any handler or timer callback queues text
        // on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms. The label shows whole seconds by integer division (15999 ms shows
        // 15), and progress is millisUntilFinished / 400, so 40000 ms gives 100 and 10000 ms gives
        // 25.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(this.duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int to = (int) (millisUntilFinished / (Pause_4.this.duration * 10));
                    progressBar.setProgress(to);
                    timeRemaining = millisUntilFinished;
                } else {
                    // No handler cancels the timer when pausing. The first tick that sees a flag
                    // set calls the timer's cancel here, up to one 100 ms interval later.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives while paused or after leaving stops here, with no whistle,
                // speech or navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Passing 0 and 0 to overridePendingTransition removes the transition animation,
                // so MainActivity4 replaces this screen without one.
                Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the task's other activities below it, so
                // back from MainActivity4 does not return to the pause or earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button shows the exit dialog and pauses. Closing the dialog leaves
                // isPaused set, so the countdown waits for continuar.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed share text through the system chooser. The screen is paused
                // beforehand and stays paused afterwards.
                String share = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, share);
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

        ImageView btnResume = findViewById(R.id.continuar);
        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing it during a running countdown does not create
                // a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                // Clearing isCanceled as well as isPaused lets the new timer's callbacks run.
                isPaused = false;
                isCanceled = false;

                // Restart the countdown from the time left when it was paused
                final long timeRemaining = Pause_4.this.timeRemaining;

                // The current timer is cancelled before the field is reassigned, so it does not
                // keep ticking next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still divided by the full duration's scale. Resuming at
                            // 8000 ms continues the bar at 20 instead of restarting it at 100.
                            final int to = (int) (millisUntilFinished / (Pause_4.this.duration * 10));
                            progressBar.setProgress(to);
                            Pause_4.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This is the same end-of-rest path as the first timer: optional whistle
                        // and spoken name, bar emptied, MainActivity4 opened and the task's
                        // activities finished.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });


        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the GIF and sets the flag, then speaks the sn_pause string when speech is
                // on. The timer halts on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before going back, so the running timer cannot also open
                // MainActivity4. The name spoken here is ejercicio0Name, not the upcoming one.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this,MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this activity, while the timer's end path uses
                // finishAffinity.
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead jumps to MainActivity4 at once. The flags stop the pending
                // timer's onFinish from launching MainActivity4 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this,MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF starts again each time the screen becomes visible. The countdown stays paused
        // until continuar is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation while hidden keeps the GIF from running behind other screens.
        gifImageView.stopAnimation();
    }

    /**
     * Back skips super, so this activity is not closed by it. It shows the exit dialog and pauses,
     * as the close button does.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This identifier is passed to addTestDevice so that requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loads a built request into the banner. The listener callbacks are empty, so ad events change
     * nothing on screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner expects the activity's resume, pause and destroy calls to be forwarded to it;
        // these three overrides do that.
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
        // Cancelling the current timer keeps its callbacks from touching views or launching
        // activities after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building this object shows the exit confirmation at once; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside tap, which leaves the
            // screen paused.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit sets isCanceled so the timer stays quiet, finishes this screen and
                    // opens Clase6Nivel3Entreno20.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno20.class));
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
}
