/*
 * Runs one timed exercise screen in a workout sequence. onCreate fills the shared exercise layout
 * with this exercise's title, a GIF read from assets and a tool icon, then starts a 40-second
 * countdown that refreshes a digit label and a reversed progress bar every 100 ms. The pause,
 * info, detail, share and close controls stop the GIF and set isPaused; the running timer sees the
 * flag on its next tick and stops itself, while timeRemaining keeps the last tick for the continue
 * button. When the countdown ends, or the right arrow is pressed, the activity opens Pause_12; the
 * left arrow opens Pause_11, and each of these finishes this activity. Spoken cues go through
 * TTSManager whenever the "voz" preference is on, which is its default.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.DialogInfoClasesM3NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_11;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo3.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity
{
	/**
	 * Holds the "voz" and "pito" flags; every read here defaults to true, so voice cues and the
	 * whistle are on unless turned off.
	 */
	private SharedPreferences sharedPref;
	private TextView textView;
	/**
	 * Length of the exercise in seconds; it sets the first timer to duration * 1000 ms and is the
	 * base of the progress divisor.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that interrupts the exercise and cleared only by the continue button;
	 * both timers check it on each tick and in onFinish.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the screen is being left; like isPaused it stops ticks and blocks
	 * onCountdownFinish, so a late timer cannot open a second screen.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left as of the last accepted tick; it stays 0 until the first tick runs.
	 */
	private long timeRemaining = 0;
	/**
	 * The timer that continue and onDestroy cancel; each new timer replaces it here.
	 */
	private CountDownTimer activeTimer = null;
	private ProgressBar progressBar;
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private GifImageView gifImageView;
	/**
	 * Per-exercise data: name, description and next name come from string resources, the GIF is an
	 * asset file name, and the video id is only passed on to the detail screen.
	 */
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicioName = getResources().getString(R.string.z76);
		ejercicioDesc = getResources().getString(R.string.Desc_z76);
		ejercicioGif = "z76.gif";
		ejercicioVideo = "5P_54Ds7-D4";
		ejercicioNext = getResources().getString(R.string.z77);

		ImageView imageView = (ImageView) findViewById(R.id.image);
		imageView.setImageResource(R.drawable.clases_01);
		TextView tituloView = (TextView) findViewById(R.id.titulo);
		tituloView.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be opened or read, the empty catch leaves the GIF view blank and the
		// rest of the screen still works.
		try
		{
			// Cargar el GIF desde la carpeta assets
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] gifBytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(gifBytes);
			gifImageView.startAnimation();
		}

		catch (IOException ex)
		{
		}



		// Final copies so the anonymous listener below can capture them.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		ImageView ejer10 = (ImageView) findViewById(R.id.ejer11);
		ejer10.setImageResource(R.drawable.ic_tool_8);

		LinearLayout texto = (LinearLayout) findViewById(R.id.info);
		texto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// The countdown stops at its next tick while the detail screen is shown; returning
				// does not restart it, only the continue button does.
				isPaused = true;

				Intent intent = new Intent(MainActivity11.this, DetailActivityClases.class);
				intent.putExtra("titulo", title);
				intent.putExtra("desc", desc); // Agregar la descripción al Intent
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});


		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The duration is always 40 seconds here; the preferences are not read for it.
		duration = Integer.parseInt("40");

		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClasesM3NoEquip dialoginfoclasesm3noequip = new DialogInfoClasesM3NoEquip(MainActivity11.this);
			}
		});

		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				gifImageView.startAnimation();
				// Clearing both flags lets the new timer's ticks run and lets its onFinish reach
				// onCountdownFinish.
				isPaused = false;
				isCanceled = false;
				// Resuming starts a new timer from the time saved by the last tick, not from the
				// full duration. Each press cancels the previous timer before creating another.
				if (activeTimer != null)
				{
					activeTimer.cancel();
				}
				CountDownTimer timer = new CountDownTimer(timeRemaining, 100)
				{
					public void onTick(long millisUntilFinished)
					{
						if (isPaused || isCanceled)
						{
							this.cancel();
							return;
						}
						textView.setText(String.valueOf(millisUntilFinished / 1000));
						// duration * 10 scales milliseconds to a 0 to 100 range: with 40 s the
						// divisor is 400, so 40000 ms gives 100 and 10000 ms gives 25.
						int progress = (int) (millisUntilFinished / (duration * 10));
						progressBar.setProgress(progress);
						timeRemaining = millisUntilFinished;
					}

					public void onFinish()
					{
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				};
				// Stored so a later continue or onDestroy can cancel this timer.
				activeTimer = timer;
				timer.start();
				activeTimer = timer;

				if (sharedPref.getBoolean("voz", true))
				{
					String weiter = getResources().getString(R.string.sn_weiter);
					// ttsManager is created near the end of onCreate, and clicks are handled only
					// after onCreate returns, so it is set by the time this runs.
					ttsManager.initQueue(weiter);
				}

			}
		});

		final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pausa);
				}
				// The pause control does not cancel the timer itself; the flag stops it at its
				// next tick, and timeRemaining keeps the last value for continue.
				isPaused = true;
			}
		});

		final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				isPaused = true;
				// Both flags are set before leaving so neither a pending tick nor onFinish can run
				// onCountdownFinish and open a second screen.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true))
				{
					String pausa = getResources().getString(R.string.pausa);
					String nombrePausa = ejercicioName;
					// Speaks the pause phrase joined to this exercise's own name.
					ttsManager.initQueue(pausa + nombrePausa);
				}
				Intent intent = new Intent(MainActivity11.this, Pause_11.class);
				startActivity(intent);
				// Disables the transition animation; finish() then takes this screen off the back
				// stack so Back does not return to it.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		final ImageView buttonRight = (ImageView) findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true))
				{
					String pausa = getResources().getString(R.string.pausa);
					String nombrePausa = ejercicioNext;
					// Unlike the left arrow, the announcement names the next exercise, the same
					// message onCountdownFinish speaks.
					ttsManager.initQueue(pausa + nombrePausa);
				}
				Intent intent = new Intent(MainActivity11.this, Pause_12.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(MainActivity11.this);
				gifImageView.stopAnimation();
				// The countdown stays stopped while the exit dialog is shown; dismissing the
				// dialog does not restart it.
				isPaused = true;
			}
		});

		ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Shares the app's store page as plain text through the system chooser, after
				// pausing the countdown.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");

				Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
				startActivity(shareIntent);
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// The first timer runs the full 40000 ms with a tick every 100 ms, with the same body as
		// the resume timer.
		CountDownTimer timer = new CountDownTimer(duration * 1000, 100)
		{
			public void onTick(long millisUntilFinished)
			{
				// Same cancellation rule as the resume timer. The flags, or a resume that replaces
				// it, stop this first timer.
				if (isPaused || isCanceled)
				{
					this.cancel();
					return;
				}
				textView.setText(String.valueOf(millisUntilFinished / 1000));
				int progress = (int) (millisUntilFinished / (duration * 10));
				progressBar.setProgress(progress);
				timeRemaining = millisUntilFinished;
			}

			public void onFinish()
			{
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		};
		activeTimer = timer;
		timer.start();
		activeTimer = timer;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Restarts only the GIF when the screen becomes visible again; the countdown still needs
		// the continue button.
		gifImageView.startAnimation(); // Iniciar la animación cuando la actividad se inicie
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		gifImageView.stopAnimation(); // Detener la animación cuando la actividad se detenga
	}

	@Override
	public void onBackPressed()
	{
		// Back opens the exit dialog instead of leaving, and pauses the countdown.
		DialogCerrarRutina dialogcerrarrutina = new DialogCerrarRutina(MainActivity11.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}


	/**
	 * Builds and shows the exit confirmation in its constructor; the close icon and the continue
	 * button only dismiss it, leaving the countdown paused, while the exit button sets isCanceled,
	 * finishes this activity and opens Clase1ActivityMusculo1.
	 */
	private class DialogCerrarRutina
	{
		private DialogCerrarRutina(Context context)
		{
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background leaves only the dialog layout's own drawing visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			buttonCerrar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();

				}
			});
			dialog.show();
		}
	}


	/**
	 * Reached only from a timer's onFinish while neither flag is set: empties the bar, plays the
	 * whistle if "pito" is on, announces the next exercise if "voz" is on, and moves to Pause_12
	 * without a transition animation.
	 */
	private void onCountdownFinish()
	{
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true))
		{
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true))
		{
			String pausa = getResources().getString(R.string.pausa);
			String nombrePausa = ejercicioNext;
			ttsManager.initQueue(pausa + nombrePausa);
		}

		startActivity(new Intent(this, Pause_12.class));
		overridePendingTransition(0, 0);
		finish();
	}

	private void setUpBottomBanner()
	{
		// Builds the banner request with DEVICE_ID registered as a test device.
		final AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(DEVICE_ID)
			.build();
		mBottomBanner.loadAd(adRequest);
		// Both callbacks are empty, so load and close events of the ad change nothing on this
		// screen.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded()
			{
			}
			@Override
			public void onAdClosed()
			{
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mBottomBanner != null)
		{
			// The banner is resumed and paused together with the activity.
			mBottomBanner.resume();
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		if (mBottomBanner != null)
		{
			mBottomBanner.pause();
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Cancels the last timer so it cannot reach onCountdownFinish after the activity is
		// destroyed; timers replaced by continue were already cancelled there.
		if (activeTimer != null) {
			activeTimer.cancel();
		}
		if (mBottomBanner != null)
		{
			mBottomBanner.destroy();
		}
	}

}
