/*
 * Runs a 45-second rest countdown before the next exercise and shows that exercise's title, GIF
 * and icons. The timer updates a seconds label and a progress bar. When it ends it may whistle and
 * speak, opens MainActivity7 and clears the task. The buttons, the timers and the inner exit
 * dialog share four fields: isPaused, isCanceled, timeRemaining and countDownTimer. A pause lets
 * the running timer cancel itself on its next tick, and Continue replaces it with a new timer
 * built from the last saved remaining time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_1.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All timing state is in instance fields, because the anonymous timers and listeners outlive
 * onCreate and must see each other's changes.
 */
public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to the ad request in setUpBottomBanner as its test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is the previous exercise's name, spoken by the Prev button. ejercicioName
     * names the exercise that MainActivity7 opens.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * In seconds. It sets the first timer's length and the progress divisor, including for a
     * resumed timer.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Only the Continue button sets it back to false. Every dialog, detail view and share action
     * leaves it true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by Prev, Skip and the dialog's exit button so that no timer reaches onFinish once the
     * user has left. Continue resets it.
     */
    private boolean isCanceled = false;
    /**
     * Still 0 until the first running tick, then overwritten on each one, so Continue starts from
     * the last tick's value.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog also pauses the countdown.
                new DialogInfoClases4Nivel1Entreno1(Pause_7.this);
            }
        });

        // Both strings are resolved now, so later announcements use the language that was active
        // at creation.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory at once. If it fails, the screen stays without
            // an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejerNum = findViewById(R.id.ejer7);
        ejerNum.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's shape solid in colorRojo.
        ejerNum.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final copies let the anonymous listener below use these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The keys titulo, desc, gif and video carry the exercise data to
                // DetailActivityClases, and the countdown stays paused afterwards.
                Intent intent = new Intent(Pause_7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();



        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Missing "pito" or "voz" keys count as true, so the whistle and speech are on by default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized before any timer or button can queue speech.
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms. It is computed in int, then widened to long.
        final long mMillisUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(mMillisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Truncates to whole seconds, so 12 999 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / 450 for a 45-second duration. For example, 9 000 ms
                    // left gives 20.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick after a pause or cancel stops this timer for good. Only
                    // Continue creates a replacement.
                    cancel();
                }
            }

            public void onFinish() {
                // Returns early so a paused or cancelled timer never opens MainActivity7.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = ejercicioName;
                    ttsManager.initQueue(speakWords);
                }
                // Zeroed before leaving, because the last tick can be above 0 ms.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Clears this activity and everything below it, so Back from MainActivity7 cannot
                // return to this pause.
                finishAffinity();
            }
        }.start();


        // Close button
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses. Dismissing the dialog does not resume the
                // countdown.
                new Pause_7.DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser. The countdown stays paused when
                // the user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continue button
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the countdown runs, so only a paused screen can start a new timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakWords);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The saved ticks restart here. Example: paused with 18 400 ms left, the new timer
                // starts at 18 400 ms, so the label shows 18 and the bar shows 40.
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A timer still running was cancelled above, so only one can reach onFinish and
                // launch the next screen.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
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
                        // Follows the same rule as the first timer: nothing happens if the user
                        // paused or left before the end.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakWords = ejercicioName;
                            ttsManager.initQueue(speakWords);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Like the first timer, it finishes the whole task on the way to
                        // MainActivity7.
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pause button
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag on its next tick and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakWords);
                }
            }
        });

        //Prev button
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop any live timer, so it cannot open MainActivity7 after the user
                // has gone back.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = ejercicio0Name;
                    ttsManager.initQueue(speakWords);
                }
                // Goes back to the previous exercise's screen. finish() closes only this activity
                // and leaves the ones below it.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Skip button
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest. The flags keep the live timer from starting
                // MainActivity7 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakWords = ejercicioName;
                    ttsManager.initQueue(speakWords);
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
        // Restarts only the GIF on return. The countdown waits for Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden. The countdown is not touched here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of leaving.
        new Pause_7.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or an outside touch closes it and the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and buttonContinuar only dismiss the dialog. They leave the countdown
            // paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the timer from opening MainActivity7 over the routine screen that
                    // opens next.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finished before the routine screen starts, so this pause is not left beneath
                    // it.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The ad request is built with the test device id declared above.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad events have no effect on the countdown.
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
        // Resumes the banner along with the activity. The null check guards a missing view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the live timer so onFinish cannot open MainActivity7 after this activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
