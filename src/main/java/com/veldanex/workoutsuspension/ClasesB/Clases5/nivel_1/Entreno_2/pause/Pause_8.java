/*
 * Runs a 55-second countdown screen that shows the exercise titled by R.string.trx_06 with its
 * looping GIF, a seconds readout and a progress bar. When the count reaches zero it plays a
 * whistle, speaks that title and opens MainActivity8. The countdown depends on two shared flags,
 * isPaused and isCanceled. Every button and the exit dialog set them, and each timer tick checks
 * them and cancels itself, so no handler cancels the timer directly when pausing. Continue builds
 * a fresh timer from timeRemaining, the last value a running tick stored. The left and right
 * arrows leave early for MainActivity7 or MainActivity8.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so banner requests from the device with this
     * id are sent as test requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, used only as the progress divisor. It must equal n further
     * down, or the bar will not start at 100.
     */
    private int duration;
    /**
     * ejercicioName is both the title shown here and the name spoken when the timer ends or the
     * right arrow is pressed. ejercicio0Name is spoken only by the left arrow.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share and close buttons and by back. A running tick that sees it
     * true cancels the timer, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set by both arrows and by the dialog's exit button. Either this flag or isPaused makes
     * onFinish return without changing screens.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It stays 0 until the first such tick,
     * so continue pressed before then passes 0 to the new timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so that rotating the device does not recreate the activity, which
        // would run onCreate again and restart the countdown from 55.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation stops and the flag is set before the info dialog opens. The
                // countdown halts at its next tick and stays halted after the dialog closes, until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno2 dialogInfoClases5 = new DialogInfoClases5Nivel1Entreno2(Pause_8.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        ejercicioVideo = "k7OD8v9VTC8";

        final TextView tituloButton = (TextView) findViewById(R.id.titulo);
        tituloButton.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be opened,
        // the view is left without an image and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio9 = (ImageView) findViewById(R.id.ejer8);
        ejercicio9.setImageResource((R.drawable.ic_ejercicios));
        // SRC_IN keeps the shape of the ic_ejercicios icon on the ejer8 indicator and replaces its
        // colours with colorRojo.
        ejercicio9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies let the anonymous click listener below capture these values as extras for
        // the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the four values under the keys titulo, desc, gif
                // and video.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Ocultar indicadores ejer11 a ejer15
        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textView1 = (TextView) findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        // Read before the timer is built, because onFinish and the buttons look up the pito and
        // voz flags. Both flags default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtener tiempo descanso
        duration = Integer.parseInt("55");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite side as the progress
        // value falls.
        progressBar.setRotation(180F);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts, because the timer callbacks and most buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Tiempo
        int n = 55;
        // n is cast to long before the multiplication, so 55 × 1000 gives 55000 ms.
        long millisBegin = (long) n * 1000;

        //CountDownTimer
        countDownTimer = new CountDownTimer(millisBegin, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates. At 54999 ms the readout shows 54, and at 999 ms
                    // it shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0 to 100. With duration 55 the divisor is 550, so
                    // 55000 ms gives 100, 27500 gives 50, and anything below 550 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks store the remainder, so after a pause it holds the last
                    // value that was displayed.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here rather than in the click handlers, so pause, the
                    // arrows and the dialogs take effect on the next tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a timer that finishes while paused, or after an arrow or the
                // dialog was used, from launching MainActivity8.
                if (isPaused || isCanceled) return;

                //Tono
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays when the pito preference is true or has never been set.
                    SoundPool.playWhistle(getApplicationContext());
                }

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // Zeroed so that the bar reads empty at the moment the screen changes.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);

                // Passing 0, 0 removes the transition animation, so MainActivity8 replaces this
                // screen without a slide.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the same
                // task, so back from MainActivity8 does not return here or to earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference does not need to
                // be kept.
                Pause_8.DialogCerrarRutina dialogCerrarRutina = new Pause_8.DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text store-listing URL. Pausing first
                // keeps the countdown stopped while the user is in another app.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer is running, so a tap cannot start a second timer
                // alongside the live one.
                if (!isPaused) return;
                //TTS: Continue
                if (sharedPref.getBoolean("voz", true)) {
                    String resumir = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumir);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared because the new timer's onTick and onFinish each check
                // both of them.
                isCanceled = false;
                // Resumes from the stored remainder. For example, paused with 31400 ms left, the
                // new timer runs 31400 ms and, still divided by 550, the bar restarts at 57.
                long continueMillisBegin = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause. Cancelling it here keeps
                    // two timers from writing to the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. A new instance with its own
                // callbacks is needed for each resume.
                countDownTimer = new CountDownTimer(continueMillisBegin, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //TTS
                        ejercicioName = Pause_8.this.ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The timer cancels itself on its next tick, and continue
                // rebuilds it later from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                //TTS: Pause
                if (sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
            }
        });

        //Ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any running timer cancels on its next tick and cannot fire
                // its own onFinish and start MainActivity8 a second time.
                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name rather than the title shown here, since this arrow
                    // moves to MainActivity7.
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity, so the
                // activities beneath it in the task remain.
                finish();
            }
        });

        //Proximo ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // Leaves at once for MainActivity8 with the same spoken name the timer would give,
                // but without the whistle.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible. The countdown flags are not
        // touched here, so a paused timer stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops only the animation while the screen is hidden. isPaused and isCanceled are left as
        // they were.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses, so leaving from here
        // takes the dialog's exit button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds a request with DEVICE_ID registered as a test device and loads it into the
        // banner. Both listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner, as the Mobile Ads AdView expects.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwards the activity's pause to the banner, mirroring onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here means a timer still counting cannot reach onFinish and start
            // MainActivity8 after this screen is gone.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit-confirmation dialog inside its constructor, so creating an
     * instance is enough to display it. Its buttons read and write the enclosing activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it. As with the close and continue buttons, the
            // countdown then stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the timer stays stopped until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled blocks any later onFinish before the user is sent to
                    // Clase5Nivel1Entreno2.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class));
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
