/*
 * Runs a rest screen between two exercises and previews the next one (trx_15), counting down 40
 * seconds before opening MainActivity15. A helper CountDownTimer updates the timer text, the
 * progress bar and timeRemaining. The flags isPaused and isCanceled are shared by every button,
 * both timers and the exit dialog: setting either one makes the next tick cancel the timer and
 * makes onFinish do nothing. Continue clears both flags, then builds a new timer from
 * timeRemaining. The left and right buttons leave early for MainActivity9 and MainActivity15. A
 * banner ad and optional whistle and voice cues, read from default SharedPreferences, accompany
 * the countdown.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.Clase14Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.DialogInfoClases14;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases14.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when leaving with the left button. ejercicioName is the title and
     * is spoken on finish and on the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds (40). It is also the divisor base for progress: duration
     * * 10 = 400 ms per progress unit.
     */
    private int duration;
    /**
     * Registered with every ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * Set to true by the info, detail, share, close, pause and back actions, and cleared only by
     * the Continue button.
     */
    private boolean isPaused = false;
    /**
     * Replaced by each Continue press and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false; // Nueva bandera para detener la cuenta atrás
    private long timeRemaining = 0; // Guarda el tiempo restante


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Opening the info dialog pauses the GIF and the countdown. Only the Continue
                // button resumes them.
                gifImageView.stopAnimation();
                isPaused = true;

                // The constructor shows the dialog itself, so the returned object is never used.
                DialogInfoClases14 dialogInfo = new DialogInfoClases14(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_03);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        // The five markers ejer11 to ejer15 are hidden, and ejer10 is drawn below with the
        // exercise icon tinted red.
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

        TextView mNameTextView = (TextView) findViewById(R.id.titulo);
        mNameTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        AssetManager assetManager = getAssets();
        // If the GIF asset cannot be read, the empty catch leaves the preview blank while the
        // countdown still runs.
        try {
        	InputStream gifStream = assetManager.open(ejercicioGif);
        	byte[] bytes = IOUtils.toByteArray(gifStream);
        	gifImageView.setBytes(bytes);
        	gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every visible pixel in colorRojo.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);
        // The values are copied into finals so the anonymous listener can capture them. The extras
        // keys titulo, desc, gif and video are what the detail screen receives.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        findViewById(R.id.info).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {

                        // The countdown is paused before leaving, so returning from the detail
                        // screen needs a Continue press.
                        gifImageView.stopAnimation();
                        isPaused = true;

                        Intent intent = new Intent(Pause_15.this,
                                DetailActivityClases.class);
                        intent.putExtra("titulo", titulo);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView mNameTextViewPausa = (TextView) findViewById(R.id.textPausa);
        mNameTextViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The integer 40 is parsed from a fixed string.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar flipped, so it empties from the opposite side as
        // progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is initialised before the timer starts, so initQueue can be called from
        // onFinish and from the buttons.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long tiempo = duration;
        // 40 s becomes 40000 ms, with a tick requested every 100 ms.
        long millisInFuture = tiempo * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            // Worked example at millisUntilFinished = 20000: the text shows 20000 / 1000 = "20"
            // and progress is 20000 / 400 = 50. Integer division makes 39999 display as "39".
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {  // Si no está en pausa ni cancelado, sigue actualizando
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // A pause is only noticed on the next tick, which cancels the timer.
                    // timeRemaining therefore keeps the last value written while running, and
                    // Continue resumes from that value.
                    cancel();  // Cancela el temporizador si está en pausa o se cerró
                }
            }

            @Override
            public void onFinish() {
                // This guard stops a timer that ends just after a pause, an exit or a left/right
                // press from also opening the next exercise.
                if (isPaused || isCanceled) return;

                // Both preferences default to true, so the whistle and voice play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String queueString = ejercicioName;
                    ttsManager.initQueue(queueString);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the left and right buttons, which finish only this screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog shows it. Closing the routine pauses the countdown while
                // the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Sharing pauses the countdown, and it stays paused after the chooser returns
                // until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/" +
                        "store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Continue does nothing while the countdown runs, so only one timer counts down.
        buttonContinuar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // isPaused is the only signal that no timer is currently running.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String queueString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(queueString);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reanuda la cuenta atrás
                // The new timer covers only the remaining time. Progress still divides by duration
                // * 10, so the bar continues from where it stopped; with 12300 ms left it resumes
                // at 30.
                long tiempoRestante = timeRemaining;
                long millisInFuture = tiempoRestante;
                long countDownInterval = 100;

                // The old timer is cancelled before being replaced, so it cannot reach its own
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The same arithmetic as the first timer, so the display is continuous
                            // across a pause.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Checked for the same reason as in the first timer: a pause or exit after
                        // resuming must not open the next exercise.
                        if (isPaused || isCanceled) return;
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String queueString = ejercicioName;
                            ttsManager.initQueue(queueString);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Pause stops only the GIF and sets the flag. The running timer cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String queueString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(queueString);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused means any pending tick or finish of the
                // running timer is ignored after this screen starts leaving.
                isPaused = true;
                isCanceled = true; // Detiene la cuenta atrás
                if (sharedPref.getBoolean("voz", true)) {
                    String queueString = ejercicio0Name;
                    ttsManager.initQueue(queueString);
                }

                // The left button opens MainActivity9 and finishes only this screen.
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The right button skips the rest of the countdown and goes straight to
                // MainActivity15, the same target the finished countdown opens.
                isPaused = true;
                isCanceled = true; // Detiene la cuenta atrás
                if (sharedPref.getBoolean("voz", true)) {
                    String queueString = ejercicioName;
                    ttsManager.initQueue(queueString);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while isPaused is true. The
        // countdown itself stays paused until Continue.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The test-device id is added to every request built here.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity's lifecycle. The null checks cover
        // lifecycle calls made before the banner is assigned.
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
        // Cancelling here stops a timer still counting down after the activity is destroyed from
        // starting another screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * DialogCerrarRutina is an inner, non-static class, so its buttons can set isCanceled and call
     * finish and startActivity on this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contxt) {
            final Dialog dialog = new Dialog(contxt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // screen's Continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the timer cannot open MainActivity15
                    // after the user has chosen to exit. Clase14Activity is then started in this
                    // screen's place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase14Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Like the close image, this only dismisses the dialog and does not resume the
                    // countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
