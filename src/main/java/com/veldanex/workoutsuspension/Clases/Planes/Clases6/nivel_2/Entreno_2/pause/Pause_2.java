/*
 * Runs the 50-second rest screen before the next exercise of a routine. It shows that exercise
 * with a looping GIF and counts down on a text label and a rotated progress bar. At zero it may
 * whistle and speak the exercise's name, then opens MainActivity2. The timers, the buttons and the
 * exit dialog share two flags, isPaused and isCanceled. Any handler that sets either makes the
 * running timer cancel itself on its next tick and makes onFinish return early. Continue clears
 * both flags and starts a fresh timer from timeRemaining, the last value a tick stored.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.Clase6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.DialogInfoClases6Nivel2Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every handler below that leaves the rest early, or that opens something over it, first sets
 * isPaused or isCanceled, so the countdown cannot navigate on its own afterwards.
 */
public class Pause_2 extends AppCompatActivity {
    /**
     * Speech helper created and initialised in onCreate; every spoken prompt goes through
     * initQueue, and only when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences, read at the moment of each prompt: "pito" gates the whistle and "voz"
     * gates speech, and both count as on when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; the timers use it both for the starting value and for the progress
     * divisor.
     */
    private int duration;
    /**
     * Name spoken when the left button goes back to MainActivity1.
     */
    String ejercicio0Name;
    /**
     * Name of the exercise after the rest: shown as the title, sent to the detail screen and
     * spoken when the rest ends or is skipped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by pause, info, detail, share, close and back, and cleared only by Continue. While true,
     * a tick cancels its own timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left, by left, right and the exit dialog. It blocks the timer
     * the same way as isPaused, and Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue builds its new timer from
     * this value, so the rest resumes where it stopped, within one 100 ms tick.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
       ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the rest before opening the routine's info dialog; the count stays stopped until
        // Continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(Pause_2.this);
                
            }
        });

        // These values describe the exercise the rest leads to, except ejercicio0Name, which names
        // the step before it. The GIF is read from assets by this file name, and the last value is
        // only forwarded to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes; if opening or
        // reading fails, the exception is swallowed and setup carries on without an image.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // ejer2 is tinted to mark this step in the sequence, and ejer11 to ejer15 are hidden
        // because this routine has fewer steps.
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        
        // The anonymous listener below captures these final copies, so the extras it sends are the
        // values as they stand here.
        final String titleName = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo; LinearLayout layoutInfo = findViewById(R.id.info);
        // Pauses the rest, then opens the detail screen with the exercise's title, description,
        // GIF file name and video id as extras.
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleName);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 50 seconds, which gives the 50 000 ms the first timer counts.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Half a turn flips the bar, so it fills and drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // init runs before any initQueue call; the first prompt can come only from a button press
        // or the end of the count.
        ttsManager.init(this);

        // Rest countdown; when it ends the next exercise starts
        long duration2 = duration * 1000;
        // Counts in 100 ms ticks. Nothing stops it from outside: the click handlers only set
        // flags, and the next tick sees them and cancels this timer.
        countDownTimer = new CountDownTimer(duration2, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The flag check here is what actually stops the count. timeRemaining keeps the
                // previous tick's value so Continue can resume from it.
                if (isPaused||isCanceled) {
                    this.cancel();
                } else {
                    // Seconds are truncated: 49 999 ms shows 49, and the label reads 0 for the
                    // whole final second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Percentage of the full rest left: with duration 50 the divisor is 500, so 50
                    // 000 ms gives 100 and 12 300 ms gives 24.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or exit that lands after the last tick but before the finish still
                // prevents the whistle, the speech and the navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The next exercise opens without a transition. finishAffinity closes this
                // activity along with the ones beneath it in the task that share its affinity, so
                // back from MainActivity2 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; dismissing the dialog without leaving keeps
                // the rest paused until Continue.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a fixed text link through the system share chooser; the rest is
        // still paused when the user returns.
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

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it straight away.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                long timeRemaining2 = timeRemaining;

                if (countDownTimer != null) {
                    // If Continue follows Pause within one tick, the old timer never saw isPaused
                    // and would keep running; cancelling it here keeps two timers from both
                    // reaching onFinish.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // The divisor is still based on the full 50 seconds, so the bar
                            // carries on from its paused level instead of refilling: resuming at
                            // 20 000 ms shows 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest sequence as the first timer, including the early return
                        // when a flag was set after the last tick.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer stops itself on its next tick, up to 100
                // ms later. Each press speaks the pause prompt again.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the exercise before this rest and speaks that exercise's name.
                isPaused = true;
                // isCanceled also stops the running timer on its next tick, so it cannot start
                // MainActivity2 after the user has gone back to MainActivity1.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the timer's finishAffinity, so the
                // activities below it stay in the task.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips what is left of the rest and opens MainActivity2 at once, speaking the
                // next name as onFinish would, but with no whistle.
                isPaused = true;
                // The timer is stopped here, as in the back button, so the skip and the timer's
                // onFinish do not both open MainActivity2.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, whether or not the rest is
        // paused; the countdown is not touched here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops; no flag is set, so leaving the screen this way does not pause the
        // countdown.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it shows the exit dialog
        // and pauses instead.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request names DEVICE_ID as a test device before the banner loads.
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
            // Forwards the activity's resume, pause and destroy to the banner, as the ads library
            // expects.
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
        // countDownTimer holds whichever timer started last, the first one or the one Continue
        // made.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing an instance shows the exit confirmation at once, and nothing keeps a reference
     * to it. Its buttons either dismiss it, leaving the rest paused, or leave the routine.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses it the same way as the close and continue buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so the running timer cancels itself and
                    // cannot start MainActivity2 once the user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The application context only names the target class; startActivity is this
                    // activity's own method, called after finish, and it opens the routine's plan
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
