/*
 * Counts down 40 seconds before the next step of this level-3 routine. It shows the exercise title
 * and its GIF, and updates a seconds label and a flipped progress bar every 100 ms. When the count
 * ends it may whistle and speak the name, then opens MainActivity6 and finishes the task's stack
 * below it. Pause and cancel are shared flags that every handler and both timer bodies read: a
 * tick that sees either flag cancels its own timer. The continuar button builds a new timer2 from
 * timeRemaining, and the back and next arrows jump to MainActivity5 or MainActivity6.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.Clase8ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.DialogInfoClases8Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.workouts.MainActivity5;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed as a test device when the banner ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds for the whole countdown; also scales the progress value, so zero would divide by
     * zero.
     */
    private int duration;
    /**
     * Holds the "pito" and "voz" switches, each treated as on when missing.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * True after info, detail, close, share, pause or back; only continuar resets it.
     */
    private boolean isPaused = false;
    /**
     * Current countdown; replaced by a new instance each time continuar resumes.
     */
    private CountDownTimer timer2;
    /**
     * Set by back, next and the dialog's exit; while set, ticks cancel the timer and onFinish
     * returns early.
     */
    private boolean isCanceled = false;

    /**
     * Filled from resources in onCreate; ejercicio0Name is spoken on the back arrow, ejercicioName
     * everywhere else.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Milliseconds left at the latest running tick, from which the next timer2 is started.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases8N3 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases8N3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called and the instance is not kept. The countdown stops
                // at its next tick because isPaused is now true.
                DialogInfoClases8Nivel3 dialog = new DialogInfoClases8Nivel3(Pause_6.this);
            }
        });

        // Every text comes from the same trx_01 resource, so name, description and spoken text
        // match.
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName  = getResources().getString(R.string.trx_01);
        ejercicioDesc  = getResources().getString(R.string.trx_01);
        ejercicioGif   = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF asset is read fully into a byte array for the view. Read errors are ignored,
        // leaving the image empty without stopping the countdown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        final ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // Tints ejer6 with colorRojo; SRC_IN keeps only the icon's shape in that colour.
        ejer6.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        // Final locals that the info listener captures, fixed at their values here.
        final String titulo2         = ejercicioName;
        final String descripcion     = ejercicioDesc;
        final String ejercicioGifu   = ejercicioGif;
        final String ejercicioVideou = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets the exercise under the titulo, desc, gif and video
                // extras; the countdown is paused first.
                Intent DetailActivityClases = new Intent(Pause_6.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titulo2);
                DetailActivityClases.putExtra("desc", descripcion);
                DetailActivityClases.putExtra("gif", ejercicioGifu);
                DetailActivityClases.putExtra("video", ejercicioVideou);

                startActivity(DetailActivityClases);
            }
        });

        final ImageView ejer11 = findViewById(R.id.ejer11);
        // Step icons 11 to 15 are not shown for this routine.
        ejer11.setVisibility(View.GONE);
        final ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        final ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        final ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        final ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Must follow the assignment of mBottomBanner, which it loads.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timerSeconds = "40";
        // Parses the fixed text "40", so the countdown is always 40 seconds; sharedPref is not
        // consulted for it.
        duration = Integer.parseInt(timerSeconds);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties the other way round.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer so onFinish can queue speech.
        ttsManager.init(this);

        // The long cast keeps the product in long arithmetic: 40 * 1000 = 40000 ms.
        long ms = (long) duration * 1000;
        timer2 = new CountDownTimer(ms, 100) {
            @Override
            public void onTick(long l) {
                if(!isPaused && !isCanceled) {
                    // Whole seconds by integer division: 12800 ms displays "12".
                    textView.setText(String.valueOf(l / 1000));
                    // Progress on 0–100 of the full duration: 40000 / 400 = 100, 10000 / 400 = 25.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // Stops this timer once a flag is set; resuming always creates a fresh timer2.
                    cancel();
                }
            }

            //Al acabar
            @Override
            public void onFinish() {
                // After a pause or cancel, the finish is ignored so nothing plays and no screen
                // opens.
                if (isPaused || isCanceled) return;
                //Si el sharedPreferences = true, se reproduce un sonido.
                if (sharedPref.getBoolean("pito", true)) {
                    com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
                }
                //Si el sharedPreference "voz" está activo, se lee el nombre del ejercicio.
                if(sharedPref.getBoolean("voz", true) == true) {
                    String texto      = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                // Opens MainActivity6 without a transition animation. finishAffinity then closes
                // this and the same-affinity activities below it in the task.
                Intent MainActivity6 = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(MainActivity6);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
            //Cierre del evento onFinish()
        }.start();
        //Fin del timer

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit dialog and pauses the GIF and the countdown behind it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through a chooser; the countdown is paused
                // beforehand.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                String app_desc ="https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, app_desc);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while the countdown runs does nothing.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true) == true) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (timer2 != null) {
                    // The previous timer is cancelled first so two timers never update the same
                    // views.
                    timer2.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer2 = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l2) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l2 / 1000));
                            // Still scaled to the full 40 s, so the bar continues from its paused
                            // level: 30000 ms gives 75.
                            int progress = (int) (l2 / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l2;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent MainActivity6 = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(MainActivity6);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer2.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; timer2 cancels itself on its next tick and timeRemaining
                // keeps the last shown value.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true) == true) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        final ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Both flags are raised so the abandoned timer cannot open MainActivity6 after
                    // leaving.
                    isPaused = true;
                    isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true) {
                        String ejercicio0 = ejercicio0Name;
                        ttsManager.initQueue(ejercicio0);
                    }

                    // Returns to MainActivity5 and closes only this activity with finish().
                    Intent MainActivity5 = new Intent(Pause_6.this, MainActivity5.class);
                    startActivity(MainActivity5);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true) {
                        String texto = ejercicioName;
                        ttsManager.initQueue(texto);
                        }

                // Skips the remaining pause and opens MainActivity6 directly; the flags keep the
                // old timer from navigating too.
                Intent MainActivity6 = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(MainActivity6);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF resumes on every return to the foreground, while the countdown stays paused
        // until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is marked as a test device on this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener only defers to the default callbacks.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded () {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Cancels the countdown during teardown, along with destroying the banner.
        if (timer2 != null) {
            timer2.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds, wires and shows the exit dialog; the instance itself is discarded by
     * callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // continuar is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancels the countdown before finishing, then opens Clase8ActivityNivel_3.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
