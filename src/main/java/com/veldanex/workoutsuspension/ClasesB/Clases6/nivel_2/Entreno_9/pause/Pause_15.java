/*
 * Runs a 50-second get-ready countdown before the tenth exercise of this workout, then hands over
 * to that exercise's screen. onCreate wires the views, loads the exercise GIF, starts an ad banner
 * and starts a CountDownTimer whose ticks update a seconds label and a progress bar. Two flags,
 * isPaused and isCanceled, are shared by the timer and every button: pausing sets them, the next
 * tick cancels the timer while timeRemaining keeps the last value, and continuar builds a new
 * timer from that value. When a timer finishes unpaused it may whistle and speak the exercise
 * name, then starts MainActivity15 and clears this activity and those below it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in fields so the anonymous listeners and timer callbacks, which outlive
 * onCreate, can read and change it.
 */
public class Pause_15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the matching device are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds; both the timer length and the progress scale are derived
     * from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Set by the pause, info, share, close, back and arrow actions and cleared only by continuar;
     * a tick that sees it set cancels the timer.
     */
    private boolean isPaused = false;
    private CountDownTimer Timer;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused it stops ticks and
     * blocks onFinish, and continuar also clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continuar restarts from here, so time spent
     * paused is not counted.
     */
    private long timeRemaining = 0;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        // Opening the info dialog pauses the GIF and sets isPaused, so the countdown stops at its
        // next tick and stays stopped after the dialog closes until continuar is pressed.
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno9(Pause_15.this);
            }
        });

        // ejercicio0Name (trx_07) is spoken only by the left button; ejercicioName is shown,
        // spoken at the end and sent to the detail screen, and the description reuses that same
        // string.
        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_08);
        ejercicioDesc = getResources().getString(R.string.trx_08);
        ejercicioGif = "trx_08.gif";
        ejercicioVideo = "puC1GZkIyxA";

        // Icons ejer11 to ejer15 are collapsed with GONE so only ten position icons take space,
        // matching the ten exercises.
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

        final TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // A missing or unreadable asset leaves the view empty without stopping onCreate; onStart
        // later calls startAnimation again.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream stGif = getAssets().open(ejercicioGif);
            byte[] imgByte = IOUtils.toByteArray(stGif);
            gifImageView.setBytes(imgByte);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // ejer10 gets the exercise icon tinted with colorRojo in SRC_IN mode, which keeps the
        // icon's shape and replaces its colors, marking the tenth position.
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer10);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Title, description, GIF file name and video id travel as string extras; isPaused
                // stays set when the user comes back, so the countdown must be resumed with
                // continuar.
                Intent i = new Intent(Pause_15.this, DetailActivityClases.class);
                i.putExtra("titulo", ejercicioName);
                i.putExtra("desc", ejercicioDesc);
                i.putExtra("gif", ejercicioGif);
                i.putExtra("video", ejercicioVideo);
                startActivity(i);
            }
        });

        // Admob Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Banner setup runs before the timer starts; the lifecycle methods below pause, resume and
        // destroy the same view.
        setUpBottomBanner();

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is a fixed string parsed to the int 50, not a value read from sharedPref.
        String durationPre = "50";
        duration = Integer.parseInt(durationPre);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar is drawn from the opposite side, so as progress falls it
        // shrinks toward that side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);
        // 50 seconds become 50000 ms with a tick every 100 ms, so the label and bar refresh about
        // ten times a second.
        long timer = duration * 1000;
        Timer = new CountDownTimer(timer, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick while paused or canceled updates nothing and cancels this timer, so
                // timeRemaining keeps the value from the previous unpaused tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining ms divided by duration times 10: with 37400 ms
                    // left it is 37400 / 500 = 74, and the label shows 37400 / 1000 = 37. At the
                    // start it is 50000 / 500 = 100, falling to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // If the screen was paused or left before this callback, nothing plays and no new
                // screen starts.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken name both default to on when the pito or voz
                // preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String spText = ejercicioName;
                    ttsManager.initQueue(spText);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // unlike the plain finish used by the arrow buttons.
                finishAffinity();
            }
        };
        Timer.start();


        // The close icon pauses before the user decides; if the user stays, the countdown remains
        // stopped until continuar.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Sharing pauses the countdown, so coming back from the chooser requires continuar.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so tapping it while the countdown runs cannot start a
                // second timer.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String SpText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(SpText);
                }
                // Resuming clears both flags and starts a new timer from timeRemaining. The old
                // timer is cancelled first, so only the new one drives the label and bar.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: paused at 21300 ms, the new timer runs 21300 ms and its first ticks
                // show about 21 and progress 42, because duration still scales the bar to the full
                // 50 seconds.
                long timer = timeRemaining;
                if (Timer != null) {
                    Timer.cancel();
                }
                Timer = new CountDownTimer(timer, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String spText = ejercicioName;
                            ttsManager.initQueue(spText);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                Timer.start();
            }
        });

        // Pausing only stops the GIF, speaks the pause cue and sets the flag; the timer itself is
        // cancelled by its next tick, within about 100 ms.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String spText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spText);
                }
            }
        });

        // Going back sets both flags so a pending finish cannot also start MainActivity15, speaks
        // the trx_07 name, opens MainActivity9 and finishes only this activity.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String spText = ejercicio0Name;
                    ttsManager.initQueue(spText);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skipping ahead opens MainActivity15 without waiting for the countdown, with both flags
        // set so the timer's finish does nothing.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String spText = ejercicioName;
                    ttsManager.initQueue(spText);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /**
     * onStart and onStop tie the GIF animation to visibility; gifImageView is assigned in
     * onCreate, which runs first.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and shows the exit dialog, which decides.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * An inner class so its buttons can set isCanceled and call finish on the enclosing activity;
     * like the info dialog, constructing it shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; isPaused stays set, so the
            // countdown resumes only through continuar.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so no tick or finish still pending acts
                    // on this screen; Clase6Nivel2Entreno9 is then started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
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


    /**
     * Builds an ad request that registers DEVICE_ID as a test device, loads it into the banner and
     * attaches a listener whose two callbacks are empty.
     */
    private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(DEVICE_ID)
					.build();

		mBottomBanner.loadAd(adRequest);


		// Set an AdListener.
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
		/*
		 * Retomar la ejecución de la vista de anuncios
		 */
        super.onResume();
        if ( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
		/*
		 * Pausar la ejecución de la vista de anuncios
		 */
        super.onPause();
        if ( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
		/*
		 * Elimina la vista de anuncios
		 */
        super.onDestroy();
        // Cancelling here stops the countdown so its finish cannot start MainActivity15 after this
        // activity is destroyed.
        if (Timer != null) {
            Timer.cancel();
        }
        if ( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }
}
