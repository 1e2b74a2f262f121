/*
 * Runs a 25-second rest screen that comes before MainActivity6. It shows the next exercise's name
 * and looping GIF, and counts down on a flipped progress bar. onCreate wires every control and
 * starts a CountDownTimer. The timer and the click handlers share isPaused, isCanceled and
 * timeRemaining, and a tick that sees either flag set cancels its own timer. Continue builds a new
 * timer from timeRemaining, so the count carries on instead of restarting. At the end the screen
 * optionally whistles and speaks the exercise name, then opens MainActivity6 and clears the task;
 * the left and right arrows jump to MainActivity5 or MainActivity6 at once.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.Clase6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.DialogInfoClases6Nivel2Entreno21;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_21.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set to true by every control that stops the countdown or leaves the screen, and by Back;
     * each tick and onFinish read it, and only the continue control sets it back to false.
     */
    private boolean isPaused = false;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left or right arrow, or exit in the close dialog), so a
     * timer still running neither updates views nor navigates; continue resets it to false.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Milliseconds left at the latest tick that ran unpaused; continue starts its new timer from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    /**
     * Indicators ejer8 to ejer15, all set to GONE in onCreate and not touched afterwards.
     */
    ImageView ejer8,ejer9,ejer10,ejer11, ejer12,ejer13,ejer14, ejer15;

    /**
     * ejercicio0Name is spoken when the left arrow returns to MainActivity5; the other four fields
     * hold the exercise shown on this screen and feed the title, the GIF, the details screen and
     * the spoken cues.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Passed to addTestDevice when the banner AdRequest is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick;
                // resuming is left to the continue control, which acts only while isPaused is
                // true.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno21(Pause_6.this);
            }
        });

        ejercicio0Name = getResources().getString(com.veldanex.workoutsuspension.R.string.z88);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name: it is read below as raw bytes and also passed to the details screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //ocultar ejercicios
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13= findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be opened,
        // the IOException is swallowed and setBytes and startAnimation are skipped.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){}

        // Marks indicator six with the exercise icon, tinted with the colorRojo resource; SRC_IN
        // keeps the icon's shape and replaces its colour.
        ImageView ejer=(ImageView)findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), com.veldanex.workoutsuspension.R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen =(ImageView)findViewById(R.id.image);

        imagen.setImageResource(R.drawable.clases_06);

        // Final local copies, captured by the anonymous click listener below.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the exercise under the keys titulo, desc, gif and
                // video; isPaused is already true, so the countdown stays stopped while that
                // screen is open and after returning.
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //LINEAS DE CODIGO PARA EL ADMOB
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned, because setUpBottomBanner calls loadAd on it.
        setUpBottomBanner();


        TextView title = (TextView) findViewById(R.id.textPausa);
        title.setText(R.string.preparate);

        // PREFERENCIAS INICIALES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it also sets the progress divisor used in onTick.
        duration = Integer.parseInt("25");

        //PROGRESSBAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the controls queue speech
        // through it.
        ttsManager.init(Pause_6.this);

        // 25 * 1000 = 25000 ms, ticking every 100 ms; the product is computed as an int and then
        // widened to long.
        long totalTime = duration * 1000;
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or exit stops this timer from inside its own tick; the previous unpaused
                // tick has already saved the remaining time.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 24999 ms shows 24 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns milliseconds into a share of the full rest: 25000 / 250
                    // = 100 at the start and 12500 / 250 = 50 halfway through.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If the timer still reaches its end after a pause or exit, this returns before
                // anything plays or navigates.
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true when the preference has never been stored.
                boolean pito = sharedPref.getBoolean("pito", true);
                if(pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Añade el efecto de voz
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it that share its
                // affinity, so the earlier workout screens are not left on the back stack.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless the countdown was paused, so a tap while it runs does not start a
                // second timer.
                if (!isPaused) return;
                //Añade el efecto de voz
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    // On resume the sn_weiter string is spoken, not the exercise name.
                    String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is started from the saved remainder each time, after the previous
                // one is cancelled above.
                countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full duration, so the bar continues from
                            // where it stopped: 10000 ms left gives 10000 / 250 = 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest sequence as the first timer: whistle, voice, then
                        // MainActivity6 with the task cleared.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer sees it on its next tick, at most
                // 100 ms later, and cancels itself.
                isPaused = true;

                //Añade el efecto de voz
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a pending tick cancels the timer and
                // onFinish returns early.
                isPaused = true;
                isCanceled = true;

                //Añade el efecto de voz
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    // Announces the previous exercise, whose screen is MainActivity5.
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity: only this screen is removed from the back
                // stack.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to MainActivity6, announcing
                // its exercise.
                isPaused = true;
                isCanceled = true;

                //Añade el efecto de voz
                boolean voice = sharedPref.getBoolean("voz", true);
                if (voice) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible again; the countdown is left as
        // it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never leaves the screen directly; it pauses
        // and asks for confirmation in the exit dialog.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing Back dismisses it just as the cross
            // and continue buttons do; isPaused stays true until the continue control is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the stopped timer from acting; then this screen finishes
                    // and Clase6Nivel2Entreno21 is opened in its place.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno21.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Construct a request object, which will specify targeting
        // criteria and will load a banner ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load the banner ad.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // AdView receives the pause, resume and destroy calls from this activity's lifecycle
        // methods.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is stored now, either the original one or the latest one made by
        // continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }



}
