/*
 * Runs a 25-second rest countdown before the exercise shown by MainActivity7, showing that
 * exercise's title and looping GIF. When the countdown ends it whistles and speaks the exercise
 * name, each only if its "pito" or "voz" preference allows, then opens MainActivity7. Every
 * control that interrupts the rest sets isPaused, and controls that leave the screen also set
 * isCanceled. The running timer reads these shared flags and cancels itself, while timeRemaining
 * keeps the last remaining time. Only the continue button resumes, by building a fresh timer from
 * timeRemaining; the arrows jump straight to MainActivity6 or MainActivity7, and the exit dialog
 * can quit to the class list.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.DialogInfoClases3Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise of MainActivity7; it counts down and then moves on to that
 * exercise. Each countdown timer stops itself on its next tick once isPaused or isCanceled is set.
 */
public class Pause_7 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Name of the previous exercise, spoken when the left arrow goes back to MainActivity6.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Rest length in seconds; the tick code also uses it as the divisor that scales remaining
     * milliseconds to bar progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest and cleared only by the continue button; both
     * timers check it on each tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen by an arrow or the exit dialog; it stops the timer just as
     * isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Passed to the ad request so this device is registered as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//start vertical
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the rest while the help dialog is
                // open; closing the dialog does not resume, only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3Nivel2(Pause_7.this);//dialog to explain how rutines works
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_04);
        ejercicioName = getResources().getString(R.string.trx_05);
        ejercicioDesc = getResources().getString(R.string.trx_05);
        // Asset file name, used both to load the GIF here and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "trx_05.gif";
        ejercicioVideo = "Le_HtGd7_SU";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if it cannot
            // be opened, the screen carries on without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {}

        // Marks the seventh slot of the routine's exercise strip in red to show the current
        // position.
        ImageView iconoPausa = (ImageView)findViewById(R.id.ejer7);
        iconoPausa.setImageResource(R.drawable.ic_ejercicios);
        iconoPausa.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // Final local copies of the exercise fields, captured by the info click listener below.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys "titulo", "desc", "gif"
                // and "video"; the rest is paused first so it does not run out while the user
                // reads.
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gif0);
                i.putExtra("video", video0);
                Pause_7.this.startActivity(i);
            }
        });

        //hide unused exercise indicators
        ImageView ejer9 = (ImageView)findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ImageView ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Text to speech instructions Clase Pause
        TextView textPause = (TextView)findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // como no se pueden crear variables globales se usan SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("25");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        //Text to speach instance
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 25 this is 25000 ms, ticking every 100 ms.
        long startTime = duration*(long)1000;
        long interval = (long)100;
        countDownTimer = new CountDownTimer(startTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    // Cancelling here leaves timeRemaining at the last shown tick, so a later
                    // resume continues from where the display stopped.
                    cancel();
                }else{
                    //Number format
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    //0 to 100
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a screen that was paused or left could still whistle and
                // open the next exercise.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the upcoming exercise by name as the rest ends.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                //go to next activity
                Intent intent0 = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(intent0);
                Pause_7.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so Back
                // from the exercise does not return here; the zero transition removes the switch
                // animation.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the rest, and dismissing it leaves the rest
                // paused until the continue button is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the rest is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while paused, so pressing continue during a running countdown cannot
                // start a second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is cleared too, so the new timer's ticks are not cancelled right
                // away.
                isCanceled = false;

                //Remaining time on pause
                long startTime = timeRemaining;
                long interval = 100;
                if (countDownTimer != null) {
                    // Cancels the earlier timer so that only one timer updates the display and can
                    // reach onFinish.
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, so the bar keeps the same scale.
                countDownTimer = new CountDownTimer(startTime, interval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        //go to next activity
                        Intent intent0 = new Intent(Pause_7.this, MainActivity7.class);
                        Pause_7.this.startActivity(intent0);
                        Pause_7.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The running timer sees the flag on its next tick, within about 100 ms, and
                // cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer before leaving; finish() closes only this screen,
                // unlike the finishAffinity used when the countdown completes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                Pause_7.this.startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to the exercise it precedes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                Pause_7.this.startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while paused; the countdown
        // stays stopped until the continue button is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown inside the constructor, so creating an instance is all a
     * caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it, which, like the close and
            // continue buttons, leaves the rest paused.
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own shape shows around
            // its corners.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));//transparent background around corner

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView closeImage = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuarClaseButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps any timer from advancing after this screen is replaced by
                    // the class list.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_7.this.finish();
                    // ir a SELECT CLASE PAGE
                    Pause_7.this.startActivity(new Intent(Pause_7.this.getApplicationContext(), Clase3ActivityNivel_2.class));
                }
            });
            continuarClaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID as a test device; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    //===========================================================
    // Lifecycle Android Ads
    //===========================================================

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner along with the activity; onPause pauses it again.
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
        // Cancelling here keeps a pending tick or finish from updating views or opening
        // MainActivity7 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
