/*
 * Runs a 50-second rest countdown before the next exercise. During the countdown it shows that
 * exercise's title and GIF and offers a link to its details, then opens MainActivity6 when time
 * runs out. The button handlers and the timer callbacks share three fields. When isPaused or
 * isCanceled is set, the running timer cancels itself at its next tick and skips its finish step.
 * timeRemaining keeps the last remaining time for continuar to restart from. Only continuar clears
 * both flags; the arrows cancel the countdown and jump to MainActivity5 or MainActivity6.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_9.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * onCreate looks up ejer11 to ejer15 only to hide them with GONE; the highlighted step, ejer6,
     * is a local in onCreate rather than one of these fields.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the upcoming exercise
     * and feed the title, the GIF, the detail screen and the spoken prompts; ejercicio0Name is
     * spoken only by the left arrow.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, and also the base of the progress divisor duration * 10 used on each
     * tick.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Created and initialised in onCreate before any handler can queue speech.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts or leaves the countdown and cleared only by continuar;
     * every tick and every finish call checks it.
     */
    private boolean isPaused = false;
    /**
     * Holds the current timer; continuar swaps in a new one and onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set by the arrows and the dialog's exit button so that a finish call cannot still open the
     * next screen; continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick and used by continuar as the length of the
     * replacement timer; it stays 0 until the first running tick stores a value.
     */
    private long timeRemaining = 0;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //SETEAR SOLO VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every findViewById below needs this layout to be set first.
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFORMACION
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Pausing before the dialog opens keeps the countdown frozen afterwards until
                // continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno9(Pause_6.this);
            }
        });

        //NAME AND EJERCICIOS DESCONLOQUEADOS
        ejercicio0Name = getResources().getString(R.string.z38);
        // String resources are resolved once here; the listeners read these fields, not the
        // resources.
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name; it is opened from the app assets below and also sent to
        // DetailActivityClases as the gif extra.
        ejercicioGif = "z73.gif";
        // Sent unchanged as the video extra to DetailActivityClases.
        ejercicioVideo = "CfPpScpPQVc";

        ejer11 = findViewById(R.id.ejer11);
        // Hides the step indicators ejer11 to ejer15 of the shared layout.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //CARGAR GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory. If opening or reading fails, the IOException is
            // swallowed, the GIF view stays empty and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            // onStart also calls startAnimation, so the GIF runs whenever the activity becomes
            // visible.
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        //COLOR EJERCICIO ACTIVO
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but fills it with colorRojo, marking ejer6 as the current
        // position.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //INFORMACION DEL EJERCICIO
        final String titulo1 = ejercicioName;
        // Copied for the info listener below; the values are fixed at this point.
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Intent de entrada
                gifImageView.stopAnimation();
                // Pausing first stops the countdown from expiring while DetailActivityClases is
                // shown; coming back leaves it paused until continuar.
                isPaused = true;

                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc1);
                i.putExtra("gif", gif1);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });


        // Google Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must follow the lookup of mBottomBanner, which setUpBottomBanner uses directly.
        setUpBottomBanner();

        //TEXTPAUSA
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Init Default Shared Preferences (sonido)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //DURACION TEMPORIZADOR
        duration = Integer.parseInt("50");

        //PROGRESSBAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so decreasing progress empties it from the
        // opposite end.
        progressBar.setRotation(180);

        //TEXTVIEW
        textView = (TextView) findViewById(R.id.timer);

        //SPEACH INIT QUEUE
        ttsManager = new TTSManager();
        // Must run before any initQueue call; all of those happen later, in callbacks.
        ttsManager.init(this);

        // 50 * 1000 = 50,000 ms.
        long durationInMillis = duration * 1000;
        //COUNTDOWNTIMER
        mCountDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                //LAUNCH COUNTDOWNTIMER
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, so 8,900 ms shows as 8.
                    textView.setText("" + (millisUntilFinished / 1000));

                    //DECREMENTO BARRA PROGRESO
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The divisor is duration * 10 = 500. So 50,000 ms gives 100, 10,000 gives 20
                    // and anything under 500 gives 0, and the bar drains from 100 to 0.
                    progressBar.setProgress(progress);

                    // Stored only while running. Once a flag is set, the else branch cancels this
                    // timer at its next tick, leaving the last shown value here.
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            @Override
            public void onFinish() {
                // Keeps a timer that ends after a pause or an arrow press from also opening the
                // next screen.
                if (isPaused || isCanceled) return;
                //PITO
                if (sharedPref.getBoolean("pito", true)) {
                    // Both sound settings count as on when the preference has never been stored.
                    SoundPool.playWhistle(getApplicationContext());
                }
                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(text2);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, unlike the arrows, which call only finish.
                finishAffinity();
            }
        }.start();

        //CLOSE BUTTON
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the reference is not used again.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                // Dismissing the dialog leaves isPaused set, so the rest stays frozen until
                // continuar.
                isPaused = true;
            }
        });

        //SHARE
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Paused so the countdown cannot expire while the chooser or the target app is in
                // front.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // createChooser brings up the system picker each time instead of a saved default
                // app.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //CONTINUAR
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Presses while running are ignored, so only one timer counts down and
                // timeRemaining is not reused mid-change.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // sn_weiter is spoken to confirm the resume.
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false for the new timer's ticks and finish to act.
                isCanceled = false;

                if (mCountDownTimer != null) {
                    // The old timer is cancelled before it is replaced; a paused one may already
                    // have cancelled itself.
                    mCountDownTimer.cancel();
                }
                //COUNTDOWNTIMER
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same callbacks as the first timer, but starting from timeRemaining. Progress
                    // still divides by duration * 10, so with 30,000 ms left the bar resumes at 60
                    // instead of starting full.
                    @Override
                    public void onTick(long millisUntilFinished) {

                        //LAUNCH COUNTDOWNTIMER
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisUntilFinished / 1000));

                            //DECREMENTO BARRA PROGRESO
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    @Override
                    public void onFinish() {
                        // Same guard as the first timer's finish.
                        if (isPaused || isCanceled) return;
                        //VOZ
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }

                        progressBar.setProgress(0);

                        // Same exit as the first timer: the next exercise screen, no transition
                        // animation, and the affinity cleared.
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //PAUSA
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer is not cancelled here; it sees isPaused on its next tick and cancels
                // itself.
                isPaused = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    // sn_pause is spoken to confirm the pause.
                    ttsManager.initQueue(text);
                }
            }
        });


        //BUTTON LEFT
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags stops the current timer at its next tick and makes any finish
                // call return early, so the countdown cannot open MainActivity6 once this screen
                // is left.
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    // Speaks ejercicio0Name, the name used only for this backward move.
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // overridePendingTransition(0, 0) removes the switch animation; finish leaves the
                // other activities in the stack.
                finish();
            }
        });

        //BUTTON RIGHT
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                // Skips the rest of the pause. It sets the same flags as the left arrow, then goes
                // straight to the screen onFinish would open, without the whistle.
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Exit confirmation that builds and shows itself in its constructor. As an inner class, it
     * writes isCanceled and finishes the activity directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Although this buttonCerrar view is named aceptar, it only dismisses, as reanudar
            // does.
            final ImageView aceptar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button reanudar = (Button) dialog.findViewById(R.id.buttonContinuar);

            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled stops the paused timer from finishing into MainActivity6; then
                    // this activity closes and Clase6Nivel2Entreno9 is started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });
            reanudar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses; isPaused stays set, so the countdown resumes only through
                    // continuar.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden; the countdown flags are untouched.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The exit dialog replaces back and super is not called, so back never closes this screen
        // directly.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(Pause_6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // addTestDevice marks the device matching DEVICE_ID as one that receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner behaves the same as with no listener.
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
        // Forwards the activity's resume and pause to the banner.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending timer from reaching onFinish and starting MainActivity6
        // after this activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
