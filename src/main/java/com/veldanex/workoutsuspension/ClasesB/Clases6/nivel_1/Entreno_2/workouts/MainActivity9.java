/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an animated GIF read
 * from assets, and a 35-second countdown with a seconds label and a progress bar. A CountDownTimer
 * drives the display. The fields isPaused and isCanceled are shared by every button handler and by
 * both timer bodies: once either is set, the next tick cancels the timer and onFinish does
 * nothing. Pausing only raises the flag, and the last remaining time is kept so Continue can start
 * a fresh timer from it. When the countdown ends, or Previous or Next is pressed, the screen may
 * speak a cue (and, at the natural end, may whistle), then opens a rest screen and finishes
 * itself.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.Clase6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.DialogInfoClases6Nivel1Entreno2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_2.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Default preferences; the keys "voz" and "pito", both defaulting to true, switch the spoken
     * cues and the whistle.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, and also the base that turns remaining milliseconds into a
     * 0–100 progress value.
     */
    private int duration;

	//Gif
	private GifImageView gifImageView;

    //Banner
    private AdView mBottomBanner;

    //TextToSpeech
    private TTSManager ttsManager = null;

	//TextView
	private TextView textView;

	//Pause
	private boolean isPaused = false;
	/**
	 * The live timer; Continue replaces it and onDestroy cancels it.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Raised when the screen is being left (Previous, Next, exit). It makes ticks cancel the timer
	 * and onFinish return early, so no second rest screen is opened.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last tick that ran unpaused; Continue restarts from this value.
	 */
	private long timeRemaining = 0;
	private ProgressBar progressBar;

    //Datos del ejercicio para la pantalla de detalle
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause cue when moving forward, either by Next or when the countdown ends.
     */
    String ejercicioNext;

    @SuppressLint({"SourceLockedOrientationActivity", "SetTextI18n"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

        ImageView InfoClases =  findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog also pauses: the flag stops the timer on its next tick,
                // and only the Continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno2(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen carries on with no
        // animation.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // GifImageView takes raw bytes, so the whole asset is read into memory first.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        {}

        // Local copies captured by the detail listener; these are the values the detail screen
        // receives.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView icono = findViewById(R.id.ejer9);
        icono.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused stays set after returning from the detail screen, so the countdown only
                // resumes through Continue.
                Intent detail= new Intent(MainActivity9.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });

        ImageView disable;

        // Hides the icons ejer11 through ejer15 on this screen.
        disable = findViewById(R.id.ejer11);
        disable.setVisibility(View.GONE);

        disable = findViewById(R.id.ejer12);
        disable.setVisibility(View.GONE);

        disable = findViewById(R.id.ejer13);
        disable.setVisibility(View.GONE);

        disable = findViewById(R.id.ejer14);
        disable.setVisibility(View.GONE);

        disable = findViewById(R.id.ejer15);
        disable.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity9.this);

        // 35 seconds; the first timer therefore starts at 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
		// mBottomBanner must be assigned first, since setUpBottomBanner loads the ad into it.
		setUpBottomBanner();

		//Continue
		ImageView continuar =  findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			// Resuming cancels the paused timer and starts a new countdown from the saved
			// timeRemaining.
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			@Override
			public void onClick(View view) {
                // Only a paused screen can resume; without this check, a tap while running would
                // cancel the live timer and restart it from the last saved value.
                if (!isPaused) return;
                gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
				long timeRemaining1 = timeRemaining;
				// The old timer may not have ticked since the pause, and ticks are what cancel it,
				// so it is cancelled here to keep a single timer writing timeRemaining.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Same tick and finish bodies as the first timer in onCreate, but counting only
				// the remaining time.
				countDownTimer = new CountDownTimer(timeRemaining1, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							// Whole seconds, truncated: 34999 ms shows 34.
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Remaining time as a percentage of duration: with 35 s, 17500 / (35 *
							// 10) = 50, and 35000 ms gives 100.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished; // Guarda el tiempo restante
						} else {
							cancel(); // Detiene el temporizador al pausar o cancelar
						}
					}
					@Override
					public void onFinish() {
						// A pause or exit raised after the last tick must not open the next
						// screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
                if (sharedPref.getBoolean("voz", true))
                {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
			}
		});

		//Pause
		ImageView pausar =  findViewById(R.id.pausa);
		pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Pause only stops the GIF and raises the flag; the running timer notices on its
                // next tick, cancels itself and keeps the last timeRemaining.
                gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true))
				{
					String texto = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(texto);
				}
				isPaused = true;
			}
		});

		//Previous
		ImageView pauseLeftR =  findViewById(R.id.left);
		pauseLeftR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are raised so the running timer stops on its next tick and its
				// onFinish cannot also open Pause_15.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))
				{
					String texto = getResources().getString(R.string.pausa);
					String texto1 = ejercicioName;
					// Previous speaks the current exercise name (ejercicioName), while Next and
					// the countdown end speak ejercicioNext; the pause text and the name are
					// joined with no separator.
					ttsManager.initQueue(texto + texto1);
				}

				// Previous leads to Pause_9, while both Next and the natural end of the countdown
				// lead to Pause_15.
				Intent ejer = new Intent(MainActivity9.this, Pause_9.class);
				startActivity(ejer);
				// Zero resources turn off the transition animation; finish() then drops this
				// exercise screen from the back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		//Next
		ImageView pauseRightR =  findViewById(R.id.right);
		pauseRightR.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true))
				{
					String texto = getResources().getString(R.string.pausa);
					String texto1 = ejercicioNext;
					ttsManager.initQueue(texto + texto1);
				}

				Intent ejer = new Intent(MainActivity9.this, Pause_15.class);
				startActivity(ejer);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		//Close
		ImageView cerrar =  findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog builds and shows itself from its constructor; the instance is not
				// kept.
				new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		//Share
		ImageView share =  findViewById(R.id.buttonShare);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                gifImageView.stopAnimation();
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// Sends a fixed store link as plain text through the system chooser.
				shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});

		//Time
		progressBar =  findViewById(R.id.progressBar);
		// Drawn turned 180 degrees, so the bar fills and empties from the opposite end.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		//*******************************************************************************************
        //Text to Speech
		ttsManager = new TTSManager();
		ttsManager.init(this);

		//*******************************************************************************************
        long total = duration * 1000L;
		// Started last, after progressBar, textView and ttsManager are assigned, because its tick
		// and finish bodies use all three.
		countDownTimer = new CountDownTimer(total, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished; // Guarda el tiempo restante
				} else {
					cancel(); // Detiene el temporizador al pausar o cancelar
				}
			}
			@Override
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();

	}

	// 1 - Replay gif
    @Override
	protected void onStart()
	{
		// Restarts the GIF each time the activity becomes visible; onStop stops it so it does not
		// animate off screen.
		super.onStart();

		//REPLAY
		gifImageView.startAnimation();
	}

	// 2 - Stop gif
	@Override
	protected void onStop()
	{
		super.onStop();

		//STOP
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed()
	{
		// Back never closes the screen directly, since super is not called; it opens the exit
		// dialog and pauses instead.
		new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Called when a countdown runs to the end without being paused or skipped. It resets the bar,
	 * plays the enabled cues and moves on to Pause_15.
	 */
	private void onCountdownFinish() {
		// Ticks are the only thing that move the bar, so it is zeroed here; a last tick at 400 ms
		// would leave 400 / 350 = 1.
		progressBar.setProgress(0);

		// Play whistle sound if enabled in shared preferences
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		// Speak "next exercise" if enabled in shared preferences
		if (sharedPref.getBoolean("voz", true)) {
			String texto = getResources().getString(R.string.pausa);
			String texto1 = ejercicioNext;
			ttsManager.initQueue(texto + texto1);
		}

		// Start the next activity (Pause_15) and finish the current activity
		Intent ejer = new Intent(this, Pause_15.class);
		startActivity(ejer);
		overridePendingTransition(0, 0);
		finish();
	}

    //Dialog Close
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation. Only Salir leaves; the close icon and Continuar
         * just dismiss, and the exercise stays paused until Continue is pressed.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside the dialog also dismisses it.
            dialog.setCancelable(true);
            // Colour int 0 has alpha 0, so the window background is transparent and only the
            // layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raised first so no timer body still running can open Pause_15 while leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so the class screen starts without the exercise screens
                    // beneath it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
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

    /**
     * Loads one request marked for DEVICE_ID as a test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The AdView follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
