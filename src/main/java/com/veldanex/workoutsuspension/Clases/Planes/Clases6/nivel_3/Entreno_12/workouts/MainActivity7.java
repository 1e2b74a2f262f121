/*
 * Runs one timed exercise screen of a workout. It shows the exercise GIF, counts down 45 seconds
 * on a text label and a progress bar, and then opens the next pause screen. Every control that
 * leaves or interrupts the exercise sets isPaused, and sometimes isCanceled. The running timer
 * reads these flags on its next tick and cancels itself. The continue button builds a new timer
 * from timeRemaining, so the countdown resumes where the last tick left it. Optional voice prompts
 * and a whistle follow the "voz" and "pito" preferences, and an interstitial ad is kept loaded for
 * when the user quits the routine.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.Clase6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.DialogInfoClases6Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_12.pause.Pause_8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Sent with every ad request as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    // Voz
    private TTSManager ttsManager = null;

    // Temporizador
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, parsed from the fixed string "45". Both the first timer and the
     * progress formula use it.
     */
    private int duration;
    private SharedPreferences sharedPref;
	/**
	 * Set by pause, info, share, close, back and the arrow buttons. The timer only honours it on
	 * its next tick, and the continue button is ignored until it is true.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Marks a countdown that must not resume or finish: when leaving to another exercise or
	 * quitting. onFinish returns early while this or isPaused is set.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the most recent tick, and the start value for the timer built on
	 * continue. It stays at 0 until the first tick, so a continue before any tick starts a
	 * zero-length timer.
	 */
	private long timeRemaining = 0;
    // ADs
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    // Datos
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each of these overlay actions stops the animation and flags a pause, so the user
                // must press continue to resume.
                gifImageView.stopAnimation();
				isPaused = true;

                DialogInfoClases6Nivel3Entreno12 infoClases = new DialogInfoClases6Nivel3Entreno12(MainActivity7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        // Imgen
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Nombre Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF from the app assets as a byte array. On an IOException the view is left
        // empty and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into final locals so the info handler below captures the values as they are now.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Imagen Herramienta
        ImageView herramienta = (ImageView) findViewById(R.id.ejer7);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        // Boton Info
        final LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
				isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

// CONTADOR

        // Shared Preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Tiempo
        String time = "45";

        duration = Integer.parseInt(time);

        // Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Siguiente
        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts on a paused screen. This guard together with the cancel below
                // keeps a single live timer.
                if (!isPaused) return;

                gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
						if (isPaused || isCanceled) {
							cancel();
						} else {
                        	// Contador
                        	textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Maps the remaining time to 0 to 100 of the full span. For example,
							// with duration 45 the divisor is 450: 45000 ms gives 100, 22500 ms
							// gives 50, and 449 ms gives 0.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						}
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        onCountdownFinish();
                    }
                }.start();

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is on, which it is by default.
                    String tex = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tex);
                }
            }
        });

        // Pausa
        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String tex = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tex);
                }

				// The pause takes effect on the timer's next tick, at most about 100 ms later.
				// That tick cancels the timer without updating timeRemaining.
				isPaused = true;
            }
        });

        // Ejercicio Anterior
        ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				// Both flags are set so the running timer neither ticks nor finishes after this
				// screen is left.
				isPaused = true;
				isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise this screen shows, because Pause_7 is the rest before
                    // it.
                    String tex = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(tex + texto);
                }

                // Pausa previa a este ejercicio
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // Passing 0 and 0 switches screens without an animation. finish then removes this
                // exercise from the back stack.
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Siguiente Ejercico
        ImageView botonRight = (ImageView) findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				isPaused = true;
                isCanceled = true;

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the upcoming exercise, which is the one Pause_8 leads into.
                    String tex = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    ttsManager.initQueue(tex + texto);
                }

                // Siguiente Ejercicio
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Boton Cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {

               // Cerrar Dialog
               DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);

               gifImageView.stopAnimation();
			   isPaused = true;
           }
        });

        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parar Animación
                gifImageView.stopAnimation();
				// Sharing opens another app's chooser, so the exercise is paused first and waits
				// for continue.
				isPaused = true;

                //ÓRDENES PARA COMPARTIR
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Barra de Progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A half-turn rotation draws the bar mirrored, so it drains from the other end as progress
        // falls.
        progressBar.setRotation(180);

        // Texto de Contador
        textView = (TextView) findViewById(R.id.timer);

        // Instanciar Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);


// Contador

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
                	// Contador
                	textView.setText(String.valueOf(millisUntilFinished / 1000));
                	int progress = (int) (millisUntilFinished / (duration * 10));
                	progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				}
            }

            @Override
            public void onFinish() {
                // A paused or canceled countdown must not open the next screen.
                if (isPaused || isCanceled) return;

                onCountdownFinish();
            }
        }.start();

        // Instanciar InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each one is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

	// Evento Start
	@Override
	protected void onStart() {
		super.onStart();
        // Only the animation restarts here. The countdown keeps its paused or running state.
        gifImageView.startAnimation();
	}

	// Evento Stop
	@Override
	protected void onStop() {
		super.onStop();
        gifImageView.stopAnimation();
	}

    // Evento Boton Atrás
    @Override
    public void onBackPressed() {
        // Cerrar Dialog
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();
		isPaused = true;
    }


    /**
     * Reached only from a timer that ran to zero unpaused. It empties the bar, plays the whistle
     * and voice prompts the preferences allow, and moves on to Pause_8 without an animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)) {
            String tex = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(tex + texto);
        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    // Cerrar Rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog. isPaused stays true,
            // so the exercise resumes only through the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Closes every activity of this task that shares the affinity, then opens the
                    // routine's overview screen and shows the interstitial.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                    mInterstitialAd.show();

                    // Keeps the already paused timer from finishing or resuming while the activity
                    // is torn down.
                    isCanceled = true;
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

// Publicidad

    private void setUpBottomBanner() {
        // The banner loads once here. onResume, onPause and onDestroy then forward the lifecycle
        // to it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    // Reanudar banner al volver a la app
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    // Pausar banner al cerrar la app
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    // Destruir Banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer is current, either the first one or the latest continue timer,
        // so no tick touches views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    /**
     * Each call builds a new request with the test device added and starts loading the
     * interstitial. It runs once at startup and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
