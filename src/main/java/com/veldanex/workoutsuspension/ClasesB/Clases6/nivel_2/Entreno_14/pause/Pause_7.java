/*
 * Runs a 55-second rest countdown before the next exercise of a suspension-training routine,
 * showing that exercise's GIF, title, progress bar and an ad banner. A helper CountDownTimer ticks
 * every 100 ms and updates the text and bar. The isPaused and isCanceled flags are shared between
 * the button handlers and the timer callbacks: setting either flag makes the running timer cancel
 * itself on its next tick and stops onFinish from moving on. Continue rebuilds the timer from
 * timeRemaining. When the count ends, a whistle and the spoken exercise name are queued according
 * to preferences, and MainActivity7 opens with the task stack cleared.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.Clase6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.DialogInfoClases6Nivel2Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Registered as a test device in setUpBottomBanner's ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Milliseconds left at the last tick of a running timer. Continue restarts the countdown from
     * this value rather than from the full duration.
     */
    private long timeRemaining = 0;

    /**
     * Length of the countdown in seconds. It sets the timer length and also scales the progress
     * value, so changing it keeps the bar at 0–100.
     */
    private int duration;
    /**
     * Set by Pause, Close, Back, the info buttons and Share. The timer cancels itself on its next
     * tick while this is true, and only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen by Left, Right or the exit dialog, so that a timer still ticking
     * neither updates the views nor navigates from onFinish.
     */
    private boolean isCanceled = false;

    private TextView textView;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;

    String ejercicioVideo;

    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and start a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOGO INFORMACIÓN DE LA RUTINA
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets the pause flag before showing the routine info dialog. The
        // countdown stays halted until Continue is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(Pause_7.this);
            }
        });

        // Spoken when Left is pressed and the previous exercise screen opens.
        ejercicio0Name = getResources().getString(R.string.trx_04);

        ejercicioName = getResources().getString(R.string.trx_05);

        // The detail screen gets this as its description. It is read from the same string resource
        // as the title.
        ejercicioDesc =  getResources().getString(R.string.trx_05);

        ejercicioGif = "trx_05.gif";

        ejercicioVideo = "Le_HtGd7_SU";

        // Hides the position indicators ejer11 to ejer15 on this screen.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //SET PERSONALIZADO
        final TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory, because the GIF view takes raw bytes. If the
        // asset can't be opened, the exception is ignored and the screen runs without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Colors indicator ejer7 red to mark the current position in the routine.
        final ImageView check = findViewById(R.id.ejer7);
        check.setImageResource(R.drawable.ic_ejercicios);
        check.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //fondo lateral
        ImageView theImg = (ImageView)findViewById(R.id.image);
        theImg.setImageResource(R.drawable.clases_b_06);

        //accesar video
        LinearLayout buttonInfoVideo = findViewById(R.id.info);
        // Copied into final locals so the anonymous click listener can capture them.
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        buttonInfoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Pauses before opening the detail screen. The rest period does not run down in
                // the background, and the user resumes it with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(Pause_7.this, DetailActivityClases.class);
                detail.putExtra("titulo", name);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //TIEMPO
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //CONTAR TIEMPO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The bar's maximum is assumed to be 100. Progress is ms left divided by duration*10: with
        // 55, the start value 55000 ms gives 100 and 27500 ms gives 50.
        duration = 55;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialized before the timer starts, because onFinish and every button can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer( duration * 1000, 100 ) {
            @Override
            public void onTick(long l) {
                // A pause or cancel takes effect here: the timer stops itself within about 100 ms,
                // and timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else cancel();
            }
            @Override
            public void onFinish() {
                // Guards against a finish arriving after pause or cancel, which would otherwise
                // open MainActivity7 while the user is on a dialog or another screen.
                if (isPaused || isCanceled) return;
                // Both the "pito" (whistle) and "voz" (voice) preferences default to true when
                // they have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String say = ejercicioName;
                    ttsManager.initQueue(say);

                }
                progressBar.setProgress(0);
                Intent breakExercise = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(breakExercise);
                overridePendingTransition( 0, 0);
                // finishAffinity removes this activity and those below it in the task, so Back
                // from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Creating the dialog object shows the dialog from its constructor. Setting the
                // pause flag halts the countdown while the user chooses.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses and then offers a plain-text share through the system chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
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
            public void onClick (View v) {
                // Resuming is only meaningful after a pause. Pressing Continue while running would
                // otherwise replace the timer and reset remaining time to the last tick.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    final String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here means Continue also revives a countdown stopped by the
                // exit dialog's flag, if this screen is still showing.
                isCanceled = false;

                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer has normally already cancelled itself on a paused tick.
                    // Cancelling again ensures that only the new timer calls back.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer( remaining, 100 ) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else cancel();
                    }
                    @Override
                    public void onFinish() {
                        // Same path as the first timer's onFinish. Changes to the end-of-rest
                        // behaviour must be made in both.
                        if (isPaused || isCanceled) return;
                        //VOZ: nombre del siguiente ejercicio
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_7.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String say = ejercicioName;
                            ttsManager.initQueue(say);
                        }

                        progressBar.setProgress(0);
                        Intent breakExercise = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(breakExercise);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag and announces the pause. The timer notices on its next tick and stops
        // itself, keeping timeRemaining.
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Both flags are set before navigating, so the timer cannot also fire onFinish and
                // open MainActivity7 on top of MainActivity6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String say = ejercicio0Name;
                    ttsManager.initQueue(say);
                }
                // Goes back to the previous exercise screen with no transition animation. It uses
                // finish rather than finishAffinity, so earlier activities remain.
                Intent breakExercise = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(breakExercise);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // Skips the rest of the pause and opens the upcoming exercise at once, announcing
                // its name if voice is enabled.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String say = ejercicioName;
                    ttsManager.initQueue(say);
                }
                Intent breakExercise = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(breakExercise);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation is tied to visibility: it restarts on every start, even when the countdown
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It asks for confirmation through the exit dialog and pauses
        // the countdown meanwhile.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog built and shown entirely in its constructor. The caller only needs to
     * create it. It changes the outer activity's isCanceled flag and finishes the activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by tapping outside or dismissing through either close button leaves
            // isPaused true, so the countdown stays stopped until Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button clickSalir = dialog.findViewById(R.id.buttonSalir);
            Button clickContinuar = dialog.findViewById(R.id.buttonContinuar);

            //CERRAR DIALOGO
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //CERRAR ACTIVIDAD
            clickSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the timer as cancelled so no pending tick or finish navigates after
                    // this screen closes, then returns to the routine overview.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class));
                }
            });

            //CERRAR DIALOGO
            clickContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Configure Bottom Banner
     */
    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device on the request, then loads the banner into the view
        // found in onCreate.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);
                // Both listener callbacks are empty, so load and close events have no effect on
                // the screen.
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
        // The null checks cover lifecycle calls made before onCreate assigned the banner.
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
        // Cancels the timer on destroy so no tick or finish reaches views or starts activities
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
