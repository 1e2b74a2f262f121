/*
 * Runs a timed countdown screen for one exercise. It shows the exercise title, a looping GIF read
 * from assets and a bottom ad banner, then counts ten seconds down on a text view and a reversed
 * progress bar. When the count ends it can whistle and speak the exercise name, then opens
 * MainActivity7 and calls finishAffinity. The timer callbacks and the click handlers share the
 * fields isPaused, isCanceled and timeRemaining. Buttons that interrupt the count set the flags,
 * and continue builds a new timer from timeRemaining. Left, right and the close dialog leave the
 * screen directly.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.pause;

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
import android.view.View.OnClickListener;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.Clase6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.DialogInfoClases6Nivel2Entreno13;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All changing state is kept in fields because the anonymous timers and listeners built inside
 * onCreate must read and write it after onCreate returns.
 */
public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. Both timers divide by duration * 10 to turn milliseconds
     * into progress.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the count. Only continue clears it, and each tick and
     * onFinish check it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through left, right or the dialog's exit button, so a late tick
     * or onFinish does nothing.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick. It is still 0 if no tick has run yet, and
     * continue would then start a timer of that length.
     */
    private long timeRemaining = 0;

    /**
     * Filled in onCreate, then passed to the detail screen and spoken when the count ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when the left button returns to MainActivity6.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Orientation is requested before setContentView so the layout is first inflated in
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the screen paused makes the running timer cancel on its next tick.
                // Closing the info dialog does not clear the flag, so the count stays stopped
                // until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno13(Pause_7.this);
            }
        });


        //Ejercicio 0
        ejercicio0Name = getResources().getString(R.string.trx_15);
        //Ejercicio 1
        ejercicioName = getResources().getString(R.string.trx_15);
        // The description uses the same string resource as the name.
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If it cannot be opened, the exception is
            // ignored and the view gets no bytes, while later start and stop calls still run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red colour resource.
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Copies kept in locals that the listener below captures, since anonymous classes only see
        // effectively final locals. They hold the values set above.
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the count, as the info button does, before opening the detail screen with
                // the four extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //####################################### ADMOB ####################################//

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The ad request starts as soon as the banner is found, before the timer exists.
        setUpBottomBanner();

        //####################################### PAUSA + TEMPORIZADOR ####################################//

        TextView textView2 = (TextView) findViewById(R.id.textPausa);
        textView2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration2 = "10";
        // Parsed from a fixed string, so duration is always 10 here. The preferences read just
        // above are not consulted for it.
        duration = (Integer.parseInt(duration2));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180 degree rotation flips the bar, so it drains from the other end as progress
        // falls.
        progressBar.setRotation(180);

        this.textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer starts so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // Ticks come every 100 ms. Setting isPaused or isCanceled makes this timer cancel on its
        // next tick, at most 100 ms later; continue and onDestroy cancel it through countDownTimer.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 6350 ms left gives 6350 / (10 * 10) = 63 for the bar, and the text
                    // shows 6350 / 1000 = 6.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved so continue can restart from this exact point.
                    timeRemaining = millisUntilFinished;


                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A timer that reaches its end after a pause or exit must not move on to the next
                // screen.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so whistle and speech are on
                // until turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so MainActivity7 is left as the base of the flow.
                finishAffinity();
            }
        }.start();


        //####################################### PAUSA + TEMPORIZADOR ####################################//
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog pauses the count and leaves it paused when dismissed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store page address as plain text through the system chooser. Like
                // the other buttons, it pauses the count first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar1 = (ImageView) findViewById(R.id.continuar);
        continuar1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only resume when paused; otherwise the countdown is already running
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before cancelling, so the new timer starts from the last value recorded by
                // a tick.
                long remainder = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer ensures only one timer updates the views.
                    countDownTimer.cancel();
                }
                // Same body as the first timer. It still divides by duration * 10, so the bar
                // continues on the same scale, for example 6300 ms left starts the bar at 63.
                countDownTimer = new CountDownTimer(remainder, 100) {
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
                        // The end of a resumed count follows the same rules as the first timer:
                        // optional whistle, optional speech, then MainActivity7.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa1 = (ImageView) findViewById(R.id.pausa);
        pausa1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer cancels itself on its next tick, and timeRemaining
                // keeps the last value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });


        //####################################### BACK ADELANTE + RESTART ####################################//

        ImageView left1 = (ImageView) findViewById(R.id.left);
        left1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps a pending onFinish from launching MainActivity7
                // a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, this uses finish(), so activities below this one stay on
                // the stack.
                finish();
            }
        });

        ImageView right1 = (ImageView) findViewById(R.id.right);
        right1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the count and opens MainActivity7 at once, speaking the
                // exercise name if voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops while the activity is hidden. The countdown itself is not touched
        // here.
        gifImageView.stopAnimation();
    }

    //####################################### DIALOG BACK ####################################//
    private class DialogCerrarRutina {
        /**
         * Builds and shows a modal dialog with no title and a transparent window background, so
         * only the layout's own shape is drawn.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The cross button and the continue button only dismiss the dialog, so
                    // isPaused stays true until the screen's continue button is tapped.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left, so the timer stays inert, then finishes it and
                    // opens the Clase6Nivel2Entreno13 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //####################################### ADMOB ####################################//

    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Loads a banner ad into the bottom view. The listener only forwards its two callbacks to the
     * superclass.
     */
    private void setUpBottomBanner() {
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls if the view was never found.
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
        // Cancelling here stops a running timer from calling onFinish and starting MainActivity7
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving. super is not called, so the
        // activity stays until the dialog's exit button is used.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
}
