/*
 * Shows a ten-second get-ready screen for the next exercise, counts it down on a circular progress
 * bar, and then opens MainActivity5 in place of this screen and the activities beneath it. The
 * timer callbacks and the button listeners share three fields: isPaused, isCanceled and
 * timeRemaining. Pausing only raises a flag, and the next tick cancels the running timer. Play
 * then builds a fresh timer from timeRemaining, because a cancelled timer is not resumed. Back,
 * next and the exit dialog set isCanceled, so a pending finish can no longer start navigation.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.Clase6Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.DialogInfoClases6Nivel2Entreno10;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_10.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Countdown length in seconds. It also scales the progress value, so it must stay above zero
     * or the progress division would fail.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown and cleared only by the play button. Any
     * tick that sees it true cancels its own timer.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks the countdown as abandoned because the screen is being left. onFinish checks it so it
     * cannot open MainActivity5 after back, next or exit has already navigated.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused. Play restarts from this value,
     * so a resumed countdown can be up to one 100 ms tick longer than what was actually left.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set Portrait
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the gif and raising isPaused before the dialog opens halts the
                // countdown at its next tick. Closing the dialog does not resume anything, so the
                // user must press play.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno10(Pause_5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = ("trx_03.gif");
        ejercicioVideo = "71elshiqis0";

        //region SET TITULO ACTIVITY

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //endregion

        //region ESTABLECER GIF

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole gif asset is read into memory before it is handed to the view. If it
            // cannot be opened, the exception is swallowed and the screen works without an
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //endregion

        //region COLORES BOTONES EJERCICIOS

        ImageView ejercicioB1 = findViewById(R.id.ejer5);
        ejercicioB1.setImageResource(R.drawable.ic_ejercicios);
        ejercicioB1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //endregion

        //region ESTABLECER IMAGEN 1

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //endregion

        //region DetailActivity

        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo_);
                intent.putExtra("desc", desc_);
                intent.putExtra("gif", gif_);
                intent.putExtra("video", video_);
                startActivity(intent);
            }
        });

        //endregion

        //region Banner 2 in Bottom

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //endregion

        //region ESTABLECER TEXTO EN CUADRO INFERIOR

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //region - GET DURATION

        String pause = "10";
        // A fixed string is parsed into the pause length in seconds, here 10.
        duration = Integer.parseInt(pause);

        //endregion

        //region - CIRCLE COUNTDOWN

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned half a turn, so as its value falls it empties from the opposite
        // side to its default direction.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //endregion

        //region COUNTDOWN

        final long timeUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(timeUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer has no pause support, so a paused or cancelled countdown stops itself
                // from inside its own tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms left is shown as 9.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // ms to sec/1000 . (milisec/1000)=sec, (sec/duration)
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // This guard stops a timer that ran out in the same moment as a pause or cancel
                // from still whistling and navigating.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken exercise name each depend on a stored preference, and
                // both default to on when the key is missing.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //VOZ TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the ones below it in its task, so back
                // from MainActivity5 does not return to this pause screen.
                finishAffinity();

            }

        }.start();

        //endregion

        //region BOTON CERRAR

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog opens over a paused countdown. If the dialog is dismissed
                // without exiting, the countdown stays paused.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //endregion

        //region BOTON COMPARTIR

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //endregion

        //region BOTON PLAY

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play only acts after a pause. Otherwise it would start a second timer alongside
                // the one already running.
                if (!isPaused) return;

                //VOZ TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured before any new tick can overwrite timeRemaining.
                long timeAtRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer guarantees that only one countdown drives the bar,
                    // text and navigation.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeAtRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            // ms to sec/1000 . (milisec/1000)=sec, (sec/duration)
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // This repeats the initial timer's finish rules, so a resumed countdown
                        // ends the same way as an uninterrupted one.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //VOZ TTS
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                }.start();
            }
        });

        //endregion

        //region BOTON PAUSE

        ImageView pause_play = findViewById(R.id.pausa);
        pause_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. Its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last unpaused value.
                isPaused = true;

                //VOZ TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //endregion

        //region BOTON BACK

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer at its next tick and blocks its
                // onFinish before MainActivity4 opens. The finish call then removes this screen.
                isPaused = true;
                isCanceled = true;

                //VOZ TTS
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        //endregion

        //region BOTON NEXT

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is skipped: both flags silence the timer, the exercise name is
                // announced, and MainActivity5 opens at once.
                isPaused = true;
                isCanceled = true;

                //VOZ TTS
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        //endregion

    }//end onCreate

    //region - CICLO DE VIDA

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the screen restarts the gif even while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // super is not called, so the back key never leaves directly. It pauses the countdown and
        // asks through the exit dialog instead.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //endregion

    //region BANNER BOTTOM
    private void setUpBottomBanner() {

        // A banner request is built with a test-device entry, loaded, and given a listener whose
        // callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is null-checked before it is resumed, paused or destroyed, so its lifecycle
        // follows the activity.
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
        // Cancelling the timer here stops ticks and onFinish from touching views or starting
        // activities after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion

    //region DIALOG CERRAR

    private class DialogCerrarRutina {

        /**
         * This builds and shows a borderless dialog with a transparent background at construction
         * time. The instance is kept only by the dialog's listeners.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by touching outside it or pressing back.
            // Like close and continue, that leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so a timer that is still live cannot
                    // reach MainActivity5 after the user chose to exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // The routine screen opens as this one finishes. Unlike the countdown's end,
                    // this does not clear the activities below.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog. The countdown stays paused until the play
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    //endregion

}
