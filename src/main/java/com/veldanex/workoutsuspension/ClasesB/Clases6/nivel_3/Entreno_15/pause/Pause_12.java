/*
 * Runs a 45-second rest countdown before the next exercise of a suspension-training session. It
 * shows the upcoming exercise's title and animated GIF from assets, a shrinking progress bar and a
 * seconds counter. Two flags shared by every click handler steer the timer: isPaused makes a
 * running timer cancel itself on its next tick, and isCanceled marks that the screen is being
 * left. Pause only sets the flag, and continue builds a fresh timer from the last saved remaining
 * time. When the countdown ends uninterrupted, optional whistle and speech cues play and the next
 * exercise screen opens.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity11;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity12;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12  extends AppCompatActivity {

    /**
     * Holds user settings: the "pito" key turns the whistle on and "voz" turns spoken cues on, and
     * both default to on when unset.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the divisor that maps remaining
     * milliseconds to progress.
     */
    private int duration;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Name spoken when the left arrow goes back to the previous exercise.
     */
    String ejercicio0Name;
    /**
     * Name of the upcoming exercise: shown as the title and spoken when the countdown ends or the
     * right arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Set by every handler that interrupts the rest; a running timer sees it on its next tick and
     * cancels itself, and continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when this screen is being left, so neither timer can still start the next exercise.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before constructing the info dialog; the
                // continue button resumes it afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases6Nivel3Entreno15 dialogInfo = new DialogInfoClases6Nivel3Entreno15(Pause_12.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_22);
        ejercicioName = getResources().getString(R.string.trx_04);
        // The description reuses the title string, so the detail screen receives the same text for
        // both.
        ejercicioDesc = getResources().getString(R.string.trx_04);
        ejercicioGif = "trx_04.gif";
        ejercicioVideo = "YydaGr2-88o";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the GIF from the app's assets into memory; if the file is missing, the catch
        // leaves the view empty and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Ha ocurrido un error. El gif no está en los assets o la ruta en datos de la clase está mal.
        }

        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels red.
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //INFO CLASE
        final String title = ejercicioName;
        // Local final copies let the anonymous listener below capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutInfo = (LinearLayout)findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen, passing title, description, GIF file
                // name and video id as string extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this ,DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Init Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the constant gives 45 seconds.
        duration = Integer.parseInt("45");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it fills and empties from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convertir duration a millisegundos
        long durationMillis = duration * 1000;

        // Example: 45 s becomes 45000 ms, with ticks requested every 100 ms.
        countDownTimer = new CountDownTimer(durationMillis, 100) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0–100: millis / (45 * 10) gives 100 at 45000 ms, 50
                    // at 22500 ms and 0 below 450 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador cuando el botón de pausa es presionado
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or an exit does nothing, so the next
                // exercise only opens from an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = ejercicioName;
                    // Announces the upcoming exercise by name as its screen opens.
                    ttsManager.initQueue(speechText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity removes this screen and those below it with the same affinity, so
                // back from the next exercise does not return here.
                finishAffinity();
            }


        };
        countDownTimer.start();

			
				  //Cerrar Entreno
		 ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);						
		 buttonClose.setOnClickListener(new View.OnClickListener() {									
				@Override
				public void onClick(View v) {								
					// The dialog's constructor shows it, and the countdown is paused so it stays
					// frozen while the user decides.
					final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
					gifImageView.stopAnimation();
					isPaused = true;
				}
			});		

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before handing a plain-text message to the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

         //CONTINUAR
         ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);					
		 buttonContinuar.setOnClickListener(new View.OnClickListener() {									
				@Override
				public void onClick(View v) {
					if (!isPaused) return;										

					if (sharedPref.getBoolean("voz", true)) {
						String speechText = getResources().getString(R.string.sn_weiter);
						ttsManager.initQueue(speechText);
					}
					gifImageView.startAnimation();
					isPaused  = false;
					// Clears isCanceled too, so a timer restarted here can still reach the next
					// exercise.
					isCanceled = false;

					if (countDownTimer != null) {
						// The old timer may not have ticked since the pause, so it is canceled
						// here rather than left to stop itself.
						countDownTimer.cancel();
					}
					// Continue does nothing while the countdown runs, so only one timer counts down.
					countDownTimer = new CountDownTimer(timeRemaining, 100) {

						// Same tick and finish logic as the first timer; progress still divides by
						// the full duration, so resuming at 20000 ms shows 44, not 100.
						@Override
						public void onTick(long millisUntilFinished) {
							if (!isPaused && !isCanceled) {
								textView.setText(String.valueOf(millisUntilFinished / 1000));
								int progress = (int) (millisUntilFinished / (duration * 10));
								progressBar.setProgress(progress);
								timeRemaining = millisUntilFinished;
							} else {
								cancel(); // Cancelar el temporizador cuando el botón de pausa es presionado
							}
						}

						@Override
						public void onFinish() {
							if (isPaused || isCanceled) return;
							if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
							if (sharedPref.getBoolean("voz", true)) {
								String speechText = ejercicioName;
								ttsManager.initQueue(speechText);
							}
							progressBar.setProgress(0);

							Intent intent = new Intent(Pause_12.this, MainActivity12.class);
							startActivity(intent);
							overridePendingTransition(0,0);
							finishAffinity();
						}

					};
					countDownTimer.start();
				}
			});						


		//PAUSAR		
		ImageView buttonPausar = (ImageView)findViewById(R.id.pausa);						
		buttonPausar.setOnClickListener(new View.OnClickListener() {									
			@Override
			public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set: the running timer cancels itself on its next tick and
                // keeps the last remaining time for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }
			}
		});						
            
        //EJERCICIO ANTERIOR PAUSE
         ImageView btnLeft = (ImageView)findViewById(R.id.left);
         btnLeft.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Both flags are set so the timer cancels itself on its next tick. Without this,
                 // its onFinish could still launch MainActivity12 after leaving this screen.
                 isPaused = true;
                 isCanceled = true;
                 if (sharedPref.getBoolean("voz", true)) {
                     String speechText = ejercicio0Name;
                     ttsManager.initQueue(speechText);
                 }

                 Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                 startActivity(intent);
                 overridePendingTransition(0,0);
                 // A plain finish here, unlike the countdown's finishAffinity, leaves earlier
                 // screens of the task in place.
                 finish();
             }
         });

         //EJERCICIO SIGUIENTE
         ImageView btnRight = (ImageView)findViewById(R.id.right);
         btnRight.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 isPaused = true;
                 isCanceled = true;
                 if (sharedPref.getBoolean("voz", true)) {
                     String speechText = ejercicioName;
                     ttsManager.initQueue(speechText);
                 }

                 // Skips the rest of the countdown and opens the next exercise at once.
                 Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                 startActivity(intent);
                 overridePendingTransition(0,0);
                 finish();
             }
         });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF starts whenever the screen becomes visible again, and onStop halts it while the
        // screen is hidden.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Botón atrás Android
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses the countdown.
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Alerta Modal Botón Cerrar
    private class DialogCerrarRutina {

        /**
         * Builds and shows a cancelable, untitled dialog with a transparent background and three
         * choices; callers construct it only for this side effect.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar alerta
            btnCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only dismisses; the countdown stays paused until the on-screen continue
                    // button resumes it.
                    dialog.dismiss();
                }
            });


            //SALIR RUTINA
            btnSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // isCanceled is set before finishing so the running timer stops on its next
                    // tick and cannot start MainActivity12 over the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    // Finishes this screen and opens the class screen for this session.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });


            //Continuar Rutina
            btnContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //Continuar Rutina
                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }



    //Config Banner
    private void setUpBottomBanner() {

        //Test
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        // Loads the banner with a request that marks the listed device as a test device; the
        // listener callbacks do nothing.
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
            // Forwards the activity lifecycle to the ad view, resuming it here and pausing it in
            // onPause.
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
        // Cancels any timer still running when the activity is destroyed, then releases the
        // banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
