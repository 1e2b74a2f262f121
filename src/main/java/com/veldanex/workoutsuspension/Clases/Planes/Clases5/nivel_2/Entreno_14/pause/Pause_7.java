/*
 * Runs a 40-second rest countdown before the exercise it names. It shows that exercise's title, an
 * animated GIF from assets and a link to its detail screen, while a progress bar and a seconds
 * counter run down. The pause, info, share, close and back controls never stop a timer directly:
 * they set isPaused, and the running timer cancels itself on its next tick, leaving its position
 * in timeRemaining. Continue builds a replacement timer from that value. Whichever timer reaches
 * onFinish unflagged plays the enabled cues and opens MainActivity7. The arrows leave early, and
 * the exit dialog can abandon the routine and show an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.Clase5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.DialogInfoClases5Nivel2Entreno14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_14.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before the first timer starts; every spoken cue is
     * queued through it and is gated by the "voz" preference, which defaults to on.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in whole seconds; it sets the first timer's length and is the divisor that turns
     * remaining milliseconds into a progress value, for resumed timers too.
     */
    private int duration;
    /**
     * Checked by every tick and by onFinish; once set, the running timer cancels itself on its
     * next tick, and only the continue button clears it again.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves through an arrow or the exit dialog, so no timer still counting can
     * navigate afterwards; continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an unflagged tick; continue restarts from this value,
     * and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * ejercicio0Name is spoken when the left arrow opens MainActivity6; ejercicioName titles this
     * screen and is spoken whenever MainActivity7 is opened.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;

    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID  = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info Clases
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown halts while the info dialog is shown, and nothing in this class
                // clears isPaused when it closes, so the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(Pause_7.this);

            }
        });

        // Ejercicios
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //Imprime GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An asset that cannot be read is ignored, leaving the GIF view empty while the countdown
        // and controls still work.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Icon Ejercicio
        ImageView icon_Ejercicio = (ImageView) findViewById(R.id.ejer7);
        icon_Ejercicio.setImageResource(R.drawable.ic_ejercicios);
        icon_Ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        //Info
        final String title_ = ejercicioName;
        // Final copies let the anonymous click listener below read these values when it runs
        // later.
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise only through these four string extras.
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", title_);
                i.putExtra("desc", desc_);
                i.putExtra("gif", gif_);
                i.putExtra("video", video_);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        Pause_7.this.setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Timer Cuenta Atras
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Valor de Pausa
        String valor = "40";

        // Parsing the fixed string gives duration 40, so the first timer below runs 40 000 ms.
        duration = Integer.parseInt(valor);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees draws the shrinking progress from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts because onFinish queues speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Pause timer
        long tiempo=duration*1000;
        // The second argument is the 100 ms tick interval. Example: with 25 000 ms left the
        // counter shows 25 and the bar gets 25000 / (40 × 10) = 62, so it starts near 100 and
        // reaches 0.
        countDownTimer = new CountDownTimer(tiempo, 100) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 39 999 ms shows 39 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // This self-cancel is the only way a pause stops this timer; timeRemaining
                    // keeps the value from the previous tick.
                    this.cancel();
                }

            }


            public void onFinish() {
                // If the timer ends before any tick has seen a flag, this guard still blocks the
                // sound and navigation.
                if (isPaused || isCanceled) return;

                // The whistle plays unless the "pito" preference is off; the voice cue likewise
                // depends on "voz".
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String alertTTS = ejercicioName;
                    ttsManager.initQueue(alertTTS);
                }
                progressBar.setProgress(0);

                Intent intent= new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity7 cannot return to this rest screen.
                Pause_7.this.finishAffinity();
            }

        }.start();

        // Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the dialog with its close or continue buttons leaves isPaused set, so
                // the countdown stays stopped until the continue button on this screen is pressed.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser covers this screen, so the countdown is paused rather than left
                // running behind it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Continuar CountDown
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue while the countdown runs does nothing, so two timers never
                // count down at once.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String alertTTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(alertTTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Continua tiempo
                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause and so may not have
                    // cancelled itself yet; cancelling it here keeps it from running alongside the
                    // new one.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one has to be copied
                // to the other.
                countDownTimer = new CountDownTimer(tiempo, 100) { // adjust the milli seconds here

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }

                    }


                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String alertTTS = ejercicioName;
                            ttsManager.initQueue(alertTTS);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        Pause_7.this.overridePendingTransition(0, 0);
                        Pause_7.this.finishAffinity();

                    }

                }.start();
            }
        });

        // Pause
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only raises the flag; the running timer stops on its next tick and its position
                // stays in timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String alertTTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(alertTTS);
                }
            }
        });

        //Atras
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled stops the running timer on its next tick, so it cannot reach onFinish
                // and open MainActivity7 after the user has already left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String alertTTS = ejercicio0Name;
                    ttsManager.initQueue(alertTTS);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the end of the countdown, which uses
                // finishAffinity.
                finish();
            }
        });

        //Derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Cancelling before leaving keeps the timer from opening a second MainActivity7
                // when it would have run out.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String alertTTS = ejercicioName;
                    ttsManager.initQueue(alertTTS);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                Pause_7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded here so it can be shown as soon as the exit dialog's leave button is pressed; the
        // listener requests a fresh ad each time one is closed.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation, for example on return from the detail screen; the countdown
        // stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit confirmation and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All work happens in the constructor: it builds, wires and shows the dialog, so callers only
     * create an instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, again leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Closes the stack below as well, opens the plan screen and shows the
                    // interstitial; isCanceled makes sure the already paused timer can never
                    // navigate afterwards.
                    Pause_7.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno14.class));
                    mInterstitialAd.show();
                    isCanceled = true;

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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner once; both listener callbacks are empty, so load and close events change
     * nothing on screen.
     */
    private void setUpBottomBanner() {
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
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a timer still counting from opening MainActivity7 or updating
        // views after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
