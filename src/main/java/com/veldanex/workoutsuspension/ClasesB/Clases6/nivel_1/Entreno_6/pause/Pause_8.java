/*
 * Runs a rest screen before an exercise. It shows the exercise's animation and title, counts 45
 * seconds down on a reversed progress bar, then opens MainActivity8, with an optional whistle and
 * spoken name. The info, detail, share, close, pause and back actions all set isPaused. The
 * running timer reads that flag on each tick and cancels itself, keeping the last remaining
 * milliseconds in timeRemaining, and Continue starts a new timer from that value. Left and right
 * also set isCanceled and jump at once to MainActivity7 or MainActivity8. The bottom ad banner
 * follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.Clase6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.DialogInfoClases6Nivel1Entreno6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Length of the rest in seconds. It sets the timer's total and also scales the progress bar,
     * so both timers must use the same value.
     */
    private int duration;

    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken when the user goes left. ejercicioName is the title and is spoken
     * when the countdown ends or the user goes right.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Shared by both timers and every interrupting action. While true, the next tick cancels the
     * timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through left, right or the exit button. It stops a timer that is
     * still pending from later opening MainActivity8 on top of the screen that was chosen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until a tick records a
     * value, and Continue builds its timer from it.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here makes the running timer cancel itself within one 100 ms tick. Only
                // Continue restarts the count, because closing the info dialog does not clear
                // isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno6 dialog = new DialogInfoClases6Nivel1Entreno6(Pause_8.this);
            }
        });

        // These strings name the exercise that this rest leads into, and the left button's
        // exercise.
        ejercicio0Name = getResources().getString(R.string.trx_15);
        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be opened,
            // the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it red, which marks this step in the row of
        // exercise indicators.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Final local copies give the click listener below fixed values to send to the detail
        // screen.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen also triggers onStop, which stops the GIF. The paused
                // flag keeps the countdown halted until Continue is pressed back on this screen.
                Intent i = new Intent(Pause_8.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest is 45 seconds, so total_time below is 45000 ms.
        duration = Integer.parseInt("45");

        progressBar = findViewById(R.id.progressBar);
        // With the bar turned 180 degrees it empties in the opposite direction as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long total_time = duration * 1000;
        // Ticks every 100 ms so that a pause is noticed quickly. The displayed seconds still
        // change only once per second.
        countDownTimer = new CountDownTimer(total_time, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing or cancelling never stops this timer directly; the flags are checked at
                // the start of onFinish and on the next tick, which then cancels it.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value. For example, 44999 ms shows 44, and the
                    // last second shows 0 before onFinish runs.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto the bar's default 0 to 100 range. At the start
                    // 45000 / 450 = 100, and halfway 22500 / 450 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" settings both count as on when they have never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();

        // Close and the back key do the same thing: they open the exit dialog and pause the count.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog class shows itself in its constructor, so there is no need to keep
                // the reference.
                Pause_8.DialogCerrarRutina dialog = new Pause_8.DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share chooser covers this screen, so the count is paused first.
                gifImageView.stopAnimation();
                isPaused = true;

                String url = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                // The resume announcement is spoken only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is built from the saved remainder instead of restarting the first
                // one, which is cancelled first.
                long total_time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still divided by the full duration, so the bar carries on from where
                // it stopped. With 20000 ms left it shows 20000 / 450 = 44.
                countDownTimer = new CountDownTimer(total_time, 100) {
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

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and speaks. The timer cancels itself at its next tick, and
        // timeRemaining keeps the value from the tick before.
        ImageView pausa7 = findViewById(R.id.pausa);
        pausa7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so this screen's timer cannot finish later
                // and open MainActivity8 over MainActivity7. finish() closes only this activity
                // and leaves the ones below it in place.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                Intent siguiente = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same screen that the countdown
                // would open when it ends, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                Intent siguiente = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * The animation restarts whenever the screen becomes visible, even if isPaused is still true.
     * The countdown stays stopped until Continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never closes the screen directly. It opens the exit
     * dialog instead.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog when it is constructed. The close and Continue buttons only
     * dismiss it, which leaves isPaused set, so the count resumes only through the screen's
     * Continue button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, just as the close button
            // does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled blocks any timer still pending before this screen finishes and
                    // the routine's screen opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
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

    //////////////////////////////////////BANNER//////////////////////////////////////

    private void setUpBottomBanner() {
        // The ad request names the test device and is then loaded into the banner from the layout.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both ad callbacks are empty, so loading and closing the ad do not change the screen.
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

        // The null check guards against lifecycle calls that happen before onCreate has assigned
        // the banner.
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
        // The timer is cancelled so that no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
