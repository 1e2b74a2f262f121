/*
 * Runs a 40-second countdown screen that shows one exercise's title and looping GIF, then opens
 * MainActivity8 when time runs out. The timer and the button handlers share the isPaused and
 * isCanceled flags. Handlers only set these flags, and the timer cancels itself on its next tick
 * when either one is set. Resuming builds a new timer from timeRemaining, the value saved on the
 * last running tick. The arrow buttons jump to MainActivity7 or MainActivity8, the close button
 * and the back key open an exit dialog, and the whistle and speech cues depend on the "pito" and
 * "voz" preferences.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.Clase5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.DialogInfoClases5Nivel2Entreno11;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_11.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in these fields and is shared by the timer callbacks, the click
 * listeners and the inner exit dialog.
 */
public class Pause_8 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in setUpBottomBanner so that ad requests from that device are served
     * test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the divisor in the progress formula.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by the info, share, pause, close and arrow buttons and by the back key, and cleared only
     * by the continue button. While it is true, the next tick cancels the timer and onFinish
     * returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen by the arrows or the dialog's exit button. It stops the timer
     * the same way isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. A resumed timer counts down from
     * this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so that a rotation does not recreate the activity and start
        // a second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here holds the countdown while the info dialog is open. It restarts only
                // through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno11 dialogInfoClases = new DialogInfoClases5Nivel2Entreno11(Pause_8.this);
            }
        });

        // DATOS DIALOG EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z52);
        // ejercicio0Name is spoken when going back to MainActivity7. ejercicioName is the title
        // and is spoken on finish and on the forward arrow.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // ejercicioGif names a file under assets. ejercicioVideo is only passed on as the "video"
        // extra.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory first. On
        // IOException no GIF is set, and the rest of the screen still works.
        try {
            //convert to bytes
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            //load the gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ic_ej8 = findViewById(R.id.ejer8);
        ic_ej8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo, which marks the ejer8
        // indicator.
        ic_ej8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView image_desc = findViewById(R.id.image);
        image_desc.setImageResource(R.drawable.clases_05);


        // INFO EJERCICIO
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // The "titulo", "desc", "gif" and "video" extra keys are what DetailActivityClases
        // receives. Renaming one here changes which key carries that value.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // ADMOB BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        // PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // TEMPORIZADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from the fixed string "40", which is parsed to 40 seconds. sharedPref
        // is read later for the "pito" and "voz" switches.
        String d = "40";
        duration = Integer.parseInt(d);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // (0 To Right, 180 Left)
        textView = findViewById(R.id.timer);

        // TTS is set up before the timer starts, because onFinish and several buttons queue speech
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms with a tick every 100 ms. The tick is the only place the pause
        // flags stop the timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, so 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressMax = duration;
                    // The divisor is duration × 10 = 400, so 40000 ms gives 100 and 20000 ms gives
                    // 50, a percentage of the full countdown.
                    int progress = (int) ((millisUntilFinished) / (progressMax * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing or cancelling only sets a flag, so the timer stops itself on its
                    // next tick, within 100 ms. cancel() also keeps onFinish from running, so a
                    // cancelled timer never opens MainActivity8.
                    cancel();
                }
            }

            public void onFinish() {
                // A pause that lands after the last tick but before the finish still blocks the
                // sound, the speech and the navigation.
                if (isPaused || isCanceled) return;
                // Both switches count as on when the preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(mainIntent);
                Pause_8.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with the activities below it in the
                // task that share its affinity, so going back from MainActivity8 does not return
                // here.
                finishAffinity();
            }
        }.start();


        // BOTÓN CERRAR
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing keeps the countdown from finishing and navigating away behind the open
                // dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTÓN COMPARTIR //
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before the chooser covers the screen, so the countdown cannot run out
                // unseen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // BOTÓN CONTINUAR RUTINA //
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping continue while the countdown runs never starts
                // a second timer beside the first.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = Pause_8.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // An old timer that has not yet ticked since the pause would see isPaused false
                // again and keep running. Both timers would then reach onFinish, so the old one is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resume the countdown from the remaining time
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Same tick logic as the first timer, so pausing again works the same way.
                    // Progress still divides by the full duration: resuming at 25000 ms shows
                    // 25000 / 400 = 62.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progressMax = duration;
                            int progress = (int) ((millisUntilFinished) / (progressMax * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Mirrors the first timer's onFinish, so a change to one finish path needs
                        // the same change in the other.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_8.this, MainActivity8.class);
                        Pause_8.this.startActivity(mainIntent);
                        Pause_8.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // BOTÓN PAUSA //
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer stops on its next tick, and timeRemaining
                // keeps the last value for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = Pause_8.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });


        // BOTÓN FLECHA IZQUIERDA // ANTERIOR EJERCICIO
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the current timer cancels itself on its
                // next tick instead of finishing later.
                isPaused = true;
                // Both flags are set so that the running countdown cancels itself. Otherwise it
                // would keep going after this screen closes and its onFinish would start
                // MainActivity8 anyway.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                // Uses finish() rather than finishAffinity(), so only this screen closes on the
                // way back.
                Intent next = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(next);
                Pause_8.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        // BOTÓN FLECHA DERECHA // NEXT EJERCICIO
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same screen that onFinish would
                // open.
                isPaused = true;
                // The countdown is stopped before moving on, so its onFinish cannot open
                // MainActivity8 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent next = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(next);
                Pause_8.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation that onStop halted, for example after returning from the detail
        // screen or the share chooser. gifImageView is already set in onCreate by this point.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so the back key never closes the screen directly. It pauses and
        // asks for confirmation instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Add a test device to show Test Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd, and both callbacks are empty, so ad events change
        // nothing on screen.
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
        // The banner is paused and resumed with the activity. The null checks guard calls made
        // before the banner is assigned.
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
        // Cancels whichever timer is current; each earlier timer was cancelled when it was
        // replaced. This keeps ticks and onFinish from touching views or starting activities after
        // the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the exit dialog entirely in its constructor, so callers only create an
     * instance. It is an inner class so that it can set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key or a touch outside dismiss the dialog, with the
            // same effect as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing only dismiss the dialog. isPaused stays set, so the countdown
            // resumes only through the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first stops the countdown, so it cannot go on to open
                    // MainActivity8 after the user has left the routine.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() only marks this activity to close, so the startActivity call after
                    // it still opens Clase5Nivel2Entreno11.
                    Pause_8.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno11.class));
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
