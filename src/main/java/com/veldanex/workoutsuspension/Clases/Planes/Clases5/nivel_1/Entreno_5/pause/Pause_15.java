/*
 * Runs the 60-second rest screen before the fifteenth exercise of this workout. It shows that
 * exercise's title and looping GIF, counts down with a text readout and a progress bar, then opens
 * MainActivity15. The pause, info, share, close and back controls halt the countdown through two
 * shared flags, isPaused and isCanceled, which each timer tick checks before it updates the
 * screen. Play rebuilds the timer from timeRemaining, the last value an unpaused tick saved, and
 * the arrows jump straight to MainActivity14 or MainActivity15. Spoken cues and the end whistle
 * follow the "voz" and "pito" preferences, both on by default.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.Clase5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.DialogInfoClases5Nivel1Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts.MainActivity14;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_5.workouts.MainActivity15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private GifImageView gifImageView;
	private TextView textView;
	private ProgressBar progressBar;
	/**
	 * Pause length in seconds; it sets the first timer's span and is also the divisor that turns
	 * remaining milliseconds into the bar value.
	 */
	private int duration;
	private TTSManager ttsManager = null;
	private SharedPreferences sharedPref;

	/**
	 * ejercicioName is shown and announced for the exercise after the pause, ejercicio0Name is
	 * announced when going back, and the gif and video values are passed to the detail screen.
	 */
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

	/**
	 * Once this is true, a running timer cancels itself on its next tick and its onFinish does
	 * nothing.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set only when the screen is being left (arrows or the exit button), so a tick or finish that
	 * is still pending cannot open the next exercise.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last unpaused tick; Play starts the replacement timer from this
	 * value, so up to one 100 ms tick may be counted again.
	 */
	private long timeRemaining = 0;

	private AdView mBottomBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the info dialog pauses the countdown, which resumes only when Play is
				// pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				new DialogInfoClases5Nivel1Entreno5(Pause_15.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.z43);
		ejercicioName = getResources().getString(R.string.z75);
		ejercicioDesc = getResources().getString(R.string.Desc_z75);
		ejercicioGif = "z75.gif";
		ejercicioVideo = "sFNgGBd9M7w";

		final TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		// Load the GIF file as a byte array
		gifImageView = findViewById(R.id.gifImageView);
		// If the GIF asset cannot be read, the exception is ignored and the screen still builds
		// without an animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] gifBytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(gifBytes);
			gifImageView.startAnimation();
		} catch (IOException e) {
		}

		ImageView ejer15 = this.findViewById(R.id.ejer15);
		ejer15.setImageResource(R.drawable.ic_ejercicios);
		ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView img_portada = findViewById(R.id.image);
		img_portada.setImageResource(R.drawable.clases_05);

		// Final copies so the anonymous click listener below can capture them.
		final String titu=ejercicioName;
		final String des=ejercicioDesc;
		final String g=ejercicioGif;
		final String v=ejercicioVideo;
		LinearLayout info = findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent detailIntent = new Intent(Pause_15.this, DetailActivityClases.class);
				detailIntent.putExtra("titulo", titu);
				detailIntent.putExtra("desc", des);
				detailIntent.putExtra("gif", g);
				detailIntent.putExtra("video", v);
				startActivity(detailIntent);
			}
		});

		//Admob
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textViewStatus = findViewById(R.id.textPausa);
		textViewStatus.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// The pause length is fixed here as text and parsed, giving 60.
		String progresR = "60";
		duration = Integer.parseInt(progresR);

		// Obtener los ProgressBar
		progressBar = findViewById(R.id.progressBar);
		// Rotating the bar by 180 degrees makes it drain in the opposite direction on screen.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// Inicializar el módulo
		ttsManager = new TTSManager();
		// This one TTS manager speaks every cue on this screen.
		ttsManager.init(this);


		// Counts down 60000 ms in 100 ms ticks; duration is multiplied as an int before the call,
		// so it must stay small enough for that product.
		countDownTimer = new CountDownTimer(duration * 1000, 100)
		{
			public void onTick(long millisUntilFinished)
			{
				if (!isPaused && !isCanceled) {
					// Update UI with the remaining time
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Dividing by duration*10 turns milliseconds into a percentage of the full
					// pause: with duration 60 the divisor is 600, so 60000 ms left gives 100 and
					// 30000 ms gives 50.
					int progres = (int) (millisUntilFinished / ( duration * 10 ));
					progressBar.setProgress(progres);
					timeRemaining = millisUntilFinished;
				}  else {
					// A paused or canceled timer stops itself here instead of from the button
					// handlers, so pausing takes effect within one tick.
					cancel();
				}
			}

			public void onFinish() {
				// Keeps the screen from navigating if a control stopped the countdown just before
				// it ran out.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito",true))
				{
					//sonido final del pito
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz",true))
				{
					String lastEjercicio = ejercicioName;
					ttsManager.initQueue(lastEjercicio);
				}

				progressBar.setProgress(0);
				// On a normal finish the next exercise opens with no transition, and
				// finishAffinity also closes the earlier activities of this task that share its
				// affinity, so Back cannot return to them.
				Intent intent = new Intent(Pause_15.this, MainActivity15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finishAffinity();

			}
		}.start();


		final ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown and the timer paused; the buttons that only dismiss it leave
				// the countdown paused until Play is pressed.
				new DialogCerrarRutina(Pause_15.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		final ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				String sAux1 = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				sendIntent.putExtra(Intent.EXTRA_TEXT, sAux1);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView buttonPlay = findViewById(R.id.continuar);
		buttonPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Play acts only after a pause, so pressing it while the timer runs does not start
				// a second timer.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz",true))
				{
					String play = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(play);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// The old timer is canceled before its replacement is built, so two timers never
				// update the bar together; the new one scales progress by the full duration, so
				// the bar carries on from where it stopped.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Resume the CountDownTimer
				countDownTimer = new CountDownTimer(timeRemaining, 100)
				{
					public void onTick(long millisUntilFinished)
					{
						if (!isPaused && !isCanceled)
						{
							// Update UI with the remaining time
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progres = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progres);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					// Like the first timer's finish, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						// Same guard as the first timer, so a pause or exit just before zero keeps
						// this timer from navigating.
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito",true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz",true)) {
    						String lastEjercicio = ejercicioName;
    						ttsManager.initQueue(lastEjercicio);
						}

						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_15.this, MainActivity15.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();

					}
				}.start();
			}
		});

		ImageView buttonPause = findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause the animation
				gifImageView.stopAnimation();

				// Stop the CountDownTimer on its next tick
				isPaused = true;

				// Pausing only speaks a cue here; the timer itself stops on its next tick.
				if (sharedPref.getBoolean("voz",true))
				{
					String pause = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(pause);
				}
			}
		});

		ImageView buttonLeft = findViewById(R.id.left);
		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Both flags are set before leaving so the running timer neither updates nor fires
				// onFinish; unlike the natural finish, only this screen is closed, with finish().
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true))
				{
					String lastEjer = ejercicio0Name;
					ttsManager.initQueue(lastEjer);
				}
				Intent intent = new Intent(Pause_15.this, MainActivity14.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView buttonRight = findViewById(R.id.right);
		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Skips the rest of the pause and opens the same exercise the timer would have
				// opened.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz",true))
				{
					String nextEjer = ejercicioName;
					ttsManager.initQueue(nextEjer);
				}
				Intent intent = new Intent(Pause_15.this, MainActivity15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override protected void onStart() {
		super.onStart();
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	/**
	 * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
	 * reference to it.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			// Exit marks the countdown canceled, closes this screen and opens
			// Clase5Nivel1Entreno5.
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno5.class));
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

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it shows the same exit dialog and pauses the countdown
		// like the close button.
		new DialogCerrarRutina(Pause_15.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		// Request a banner ad
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		// Each banner request registers DEVICE_ID as a test device; the listener callbacks are
		// empty, so load and close events have no effect here.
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
		// The banner is resumed and paused along with the activity's own lifecycle.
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
		// Canceling the timer here keeps a pending finish from starting MainActivity15 after this
		// screen is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

}
