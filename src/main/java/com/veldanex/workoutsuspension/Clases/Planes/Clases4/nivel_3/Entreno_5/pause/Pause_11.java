/*
 * Runs a fixed 50-second rest countdown that shows the upcoming exercise, with its title and an
 * animated GIF read from assets, and then opens the next exercise screen. onCreate wires every
 * control and starts a CountDownTimer whose ticks update a seconds label and a progress bar.
 * Pausing, leaving and dialogs work only through the shared isPaused and isCanceled flags: each
 * tick and the finish callback check them. Continue rebuilds the timer from the last recorded
 * timeRemaining. The remaining lifecycle methods start and stop the GIF and pause, resume and
 * destroy the bottom banner ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set by the pause, info, details, share and close controls and by back; cleared only by
     * Continue. A running timer notices it on its next tick, which is at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through left, right or the exit dialog, so a tick or finish that
     * arrives late cannot also start the next screen. Continue clears it again.
     */
    private boolean isCanceled = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left control goes back to MainActivity10, while ejercicioName is spoken
     * when moving forward.
     */
    String ejercicio0Name;

    /**
     * Milliseconds left at the last unpaused tick, and the start point for the timer that Continue
     * builds. It stays 0 until the first tick, so pausing and continuing before any tick runs a 0
     * ms timer that goes straight to onFinish.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    //Publicidad
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are test
     * requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown, and only the Continue control
                // restarts it.
                new DialogInfoClases4Nivel3Entreno5(Pause_11.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is swallowed and the view stays without
            // a GIF while the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView imageView = (ImageView) findViewById(R.id.ejer11);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_04);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. On return, onStart restarts the GIF but
        // the timer stays paused until Continue is pressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent goDetails = new Intent(Pause_11.this, DetailActivityClases.class);
                goDetails.putExtra("titulo", titulo2);
                goDetails.putExtra("desc", desc);
                goDetails.putExtra("gif", gifName);
                goDetails.putExtra("video", videoId);
                startActivity(goDetails);
            }
        });

        //PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //Tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo = "50";
        duration = Integer.parseInt(tiempo);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar draw from the opposite side as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any initQueue call, because the timer, pause, continue, left and
        // right handlers all speak through it.
        ttsManager.init(this);

        // The product is computed in int and then widened, giving 50 * 1000 = 50000 ms.
        long duration2 = duration * 1000;

        countDownTimer = new CountDownTimer(duration2, 100) {

            // Runs every 100 ms. While the flags are clear it shows whole seconds, truncated, so
            // 49999 ms shows 49.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a 0 to 100 percentage: with a 50-second duration the divisor is 500,
                    // so 50000 ms gives 100 and 25000 ms gives 50.
                    int progress = (int) ((millisUntilFinished / (10 * duration)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once either flag is set, the first tick calls cancel() on this timer, and
                    // timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or exit that happens right before the end must not also launch the next
                // exercise.
                if (isPaused || isCanceled) return;

                // Both sound flags default to true when they have never been stored.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);

                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task, so back from
                // MainActivity11 does not return to this rest screen.
                finishAffinity();

            }
        };
        countDownTimer.start();

        //CERRAR RUTINA
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the Continue control is used.
                new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR RUTINA
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });


        //Continuar
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so pressing Continue during a running countdown does not
                // restart it from an older timeRemaining.
                if (!isPaused) return;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled as well lets the new timer run even after an exit path set
                // it, for example while a finish() is still in progress.
                isCanceled = false;

                long time = timeRemaining;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The restarted timer counts only the remaining milliseconds. Its percentage uses
                // the same 10 * duration divisor, so the bar carries on from where it stopped
                // instead of refilling.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished / (10 * duration)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });


        //PAUSA
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The pause takes effect on the next tick of the running timer. The spoken cue
                // plays only when "voz" is on.
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //LEFT
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the current timer on its next tick and keeps a late
                // onFinish from opening MainActivity11 over MainActivity10.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, only this activity is finished here, not the
                // activities below it.
                finish();
            }
        });

        //RIGHT
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the pause and opens the same next screen the countdown would,
                // with the same spoken name but without the whistle.
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed, so creating the object
     * is enough to display it. It is an inner class so its buttons can set isCanceled and finish
     * this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling with back or an outside tap just closes the dialog, like the two dismiss
            // buttons, and leaves isPaused set.
            dialog.setCancelable(true);
            //Fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the routine as canceled before finishing keeps a tick or finish
                    // still pending from opening the next exercise after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Returns to the overview screen of this training session, and the whole pause
                    // screen is abandoned.
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs again whenever the activity becomes visible, which restarts only the GIF and does
        // not touch the countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the countdown and asks for confirmation through
        // the same dialog as the close control.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Anuncios
    private void setUpBottomBanner() {
        AdRequest request =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks are left empty, so loading or closing an ad does not affect the
        // countdown.
        mBottomBanner.setAdListener(new AdListener() {


            public void onAdLoaded() {
                // Anuncio ha cargado, esto llama cuando se ha cargado un anuncio y cuando se ha mostrado al usuario
                // con animación. Desde cual momento el usuario puede golpear el anuncio.
            }


            public void onAdClosed() {
                // When the user is to return to the app from the ad.

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reanuda cualquier elemento pausado para AdView
        if (mBottomBanner != null) {
            // The null checks guard against the banner view not having been found in the layout.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausa cualquiera en aplicación Procesos de AdView y pausar anuncios.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here keeps the timer from calling back into views and starting activities
            // after the screen is destroyed.
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
