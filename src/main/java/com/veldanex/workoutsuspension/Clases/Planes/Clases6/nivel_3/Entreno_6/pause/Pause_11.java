/*
 * Runs the rest screen shown before the next exercise: it shows that exercise's title and animated
 * GIF, counts down 40 seconds with a number and a progress bar, and then moves on to
 * MainActivity11 with an optional whistle and spoken name. The countdown timers and every button
 * listener share the isPaused, isCanceled and timeRemaining fields. Any button that leaves or
 * covers the screen sets isPaused, and the running timer cancels itself on its next tick. Only the
 * Continue button starts a new timer from timeRemaining, so a pause must come before a resume.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.Clase6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.DialogInfoClases6Nivel3Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that stops the countdown; only the Continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left for good (left, right or the exit dialog), so no timer
     * callback may open the next screen after that.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, kept so Continue can restart from
     * there; it starts at 0, so a resume before any tick restarts from 0 ms.
     */
    private long timeRemaining = 0;
    /**
     * Full rest length in seconds, also used to scale the progress bar in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicio0Name is only spoken when the left arrow leads to MainActivity10; the other four
     * describe the exercise shown here.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    //DEVICE ID PARA ANUNCIOS
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INICIALIZAMOS LOS BOTONES DE CERRAR Y DE SHARE
        ImageView buttonClose = findViewById(R.id.buttonClose);
        ImageView buttonShare = findViewById(R.id.buttonShare);

        // CONFIGURAMOS EL BOTON DE INFO PARA QUE ABRA EL DIALOGO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DETENEMOS LA ANIMACION DEL GIF EN SEGUNDO PLANO
                gifImageView.stopAnimation();
                // The dialog does not resume anything when it closes, so isPaused stays true until
                // the user presses Continue.
                isPaused = true;
                // MOSTRAMOS EL DIALOGO
                DialogInfoClases6Nivel3Entreno6 dialog = new DialogInfoClases6Nivel3Entreno6(Pause_11.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);;
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app assets as raw bytes; if reading fails the exception is
            // swallowed and the screen opens without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
            } catch (IOException ex) {
        }

        ImageView ejerciciosDrawableOrder = (ImageView) findViewById(R.id.ejer11);

        ejerciciosDrawableOrder.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer11 indicator red with SRC_IN, which keeps the icon's shape and replaces
        // its colours.
        ejerciciosDrawableOrder.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejerciciosDrawable = findViewById(R.id.image);
        ejerciciosDrawable.setImageResource(R.drawable.clases_06);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DETENEMOS LA ANIMACION DEL GIF EN SEGUNDO PLANO
                gifImageView.stopAnimation();
                // Coming back from the detail screen restarts the GIF in onStart, but isPaused is
                // still true, so the countdown waits for Continue.
                isPaused = true;
                // MOSTRAMOS EL DETALLE
                Intent detailActivity = new Intent(Pause_11.this, DetailActivityClases.class);
                // The four extras carry the exercise shown on this screen under the keys titulo,
                // desc, gif and video.
                detailActivity.putExtra("titulo", titulo2);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // VARIABLE PREPARATE
        TextView prepareLabel = findViewById(R.id.textPausa);
        prepareLabel.setText(R.string.preparate);

        // CONFIGURACION

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 40 seconds, so the first timer runs for 40 * 1000 = 40,000
        // ms.
        duration = Integer.parseInt("40");

        // CUENTA ATRAS
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as the value
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Ticks every 100 ms; onFinish opens the next exercise only if the screen was neither
        // paused nor cancelled.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and cancels itself, so pausing takes effect on the
                // next tick, within about 100 ms.
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 12,900 ms left shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (400) maps the remaining time to 0 to 100: 40,000
                    // ms gives 100, 20,000 ms gives 50 and 399 ms gives 0.
                    int progressTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressTime);
                    // Stored only on unpaused ticks, so after a pause it holds the value last
                    // shown on screen.
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Stops a finish that arrives after a pause or a navigation from opening
                // MainActivity11 a second time.
                if (isPaused || isCanceled) return;
                // Both sound options default to true, so the whistle and the voice play when the
                // user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent mainActivity = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(mainActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so Back from the next exercise does not return here.
                finishAffinity();
            }

        }.start();

        // CERRAR DIALOGO CERRAR RUTINA
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_11.this);
                // DETENEMOS LA ANIMACION DEL GIF EN SEGUNDO PLANO
                gifImageView.stopAnimation();
                // The close dialog only pauses the countdown; leaving is decided by the dialog's
                // own buttons.
                isPaused = true;
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DETENEMOS LA ANIMACION DEL GIF EN SEGUNDO PLANO
                gifImageView.stopAnimation();
                // Sharing pauses the countdown as well, since the chooser covers this screen.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing Continue without a pause first is ignored.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // LANZAMOS LA ANIMACION DEL GIF
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer's onFinish open the next screen.
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer normally has already cancelled itself on a paused tick;
                    // cancelling it again makes sure it cannot fire alongside the new one.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The scale still uses the full 40 seconds, so the bar continues from
                            // where it stopped: 15,000 ms gives 37 rather than restarting at 100.
                            int progressTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTime);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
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
                        Intent mainActivity = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(mainActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DETENEMOS LA ANIMACION DEL GIF EN SEGUNDO PLANO
                gifImageView.stopAnimation();
                // Pausing stops the GIF now and the countdown on its next tick; timeRemaining
                // keeps the point to resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself and keeps its onFinish
                // from opening MainActivity11.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent mainActivity = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(mainActivity);
                overridePendingTransition(0, 0);
                // Unlike the automatic advance, the arrows use finish, so only this screen is
                // closed.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the pause and goes straight to MainActivity11, with the same
                // flag handling as the left arrow.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent mainActivity = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(mainActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and again each time the screen becomes visible, for example on
        // return from the detail or share screens.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is hidden; the countdown is left alone here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it pauses and asks through the same dialog as
        // the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        // DETENEMOS LA ANIMACION DEL GIF EN SEGUNDO PLANO
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough to display
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing Back dismisses it
            // like the close icon and Continue do, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so a timer that has not yet been cancelled
                    // cannot open the next exercise after the user has quit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno6.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes only through the screen's own
                    // Continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner with the given device registered as a test device; the listener
     * methods are empty, so load and close events have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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
            // Forwards the activity's resume to the banner so its ad refresh follows the screen's
            // visibility.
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
        // Cancelling here stops ticks and onFinish from touching views or starting activities
        // after the screen has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
