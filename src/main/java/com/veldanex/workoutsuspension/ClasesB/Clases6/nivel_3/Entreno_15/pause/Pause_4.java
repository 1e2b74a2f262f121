/*
 * Runs a 45-second rest countdown before one exercise of a workout sequence, showing that
 * exercise's name, GIF and a progress bar, then opens the next workout screen when time runs out.
 * All behaviour is set up in onCreate: the timer, the buttons and the exit dialog share the
 * isPaused, isCanceled and timeRemaining fields. Pausing only raises a flag, and the running timer
 * cancels itself on its next tick; continuing builds a new timer from timeRemaining. The "pito"
 * and "voz" preferences, both defaulting to true, decide whether a whistle and spoken text go with
 * each transition.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.Clase6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.DialogInfoClases6Nivel3Entreno15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_15.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

	/**
	 * Created and initialised in onCreate; every spoken cue (pause, continue, exercise names) is
	 * queued through it.
	 */
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	/**
	 * Length of the rest in seconds; it is also the base of the progress divisor, so it must not
	 * be 0.
	 */
	private int duration;
	private SharedPreferences sharedPref;
	private TextView textView;
	/**
	 * Set by the info, detail, share, close, pause and back actions; each tick checks it and stops
	 * the timer, and continue only acts while it is true.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the user leaves by next, previous or exit; besides stopping the timer, it keeps
	 * onFinish from navigating after the screen has been left.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished seen by an active tick; continue restarts from this value, so it is
	 * still 0 until the first tick has run.
	 */
	private long timeRemaining = 0;
	private GifImageView gifImageView;

	//adsmob
	private AdView mBottomBanner;
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	/**
	 * Name of the previous exercise, spoken only when going back; the fields below describe the
	 * current exercise.
	 */
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioGif;
	String ejercicioDesc;
	String ejercicioVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses the rest before the info dialog is built; the countdown stays stopped
				// until continue is pressed.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases6Nivel3Entreno15 dialog = new DialogInfoClases6Nivel3Entreno15(Pause_4.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.trx_17);
		ejercicioName = getResources().getString(R.string.trx_07);
		// The description sent to the detail screen uses the same string resource as the title.
		ejercicioDesc = getResources().getString(R.string.trx_07);
		ejercicioGif = "trx_07.gif";
		ejercicioVideo = "s-ImSgX1Fl4";

		TextView name = (TextView) findViewById(R.id.titulo);
		name.setText(ejercicioName);

		// GifImageView
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		byte[] bytes = new byte[0];
		try {
			// IOUtils.toByteArray reads the whole asset into memory; if opening or reading fails,
			// the exception is swallowed and the GIF view keeps no content while the rest still
			// runs.
			bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException e) {

		}

		ImageView equipamiento = (ImageView) findViewById(R.id.ejer4);

		equipamiento.setImageResource(R.drawable.ic_ejercicios);

		equipamiento.setColorFilter(ContextCompat.getColor(getApplicationContext(),  R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

		ImageView img = (ImageView) findViewById(R.id.image);
		img.setImageResource(R.drawable.clases_b_06);

		// Final copies are captured by the anonymous click listener below.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		LinearLayout info1 = (LinearLayout) findViewById(R.id.info);
		info1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		//adstmod
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView text = (TextView)findViewById(R.id.textPausa);
		text.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String durationStr = "45";
		duration = Integer.parseInt(durationStr);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Turns the bar half a turn, so its fill runs from the opposite end.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// 45 × 1000 = 45000 ms, counted down in 100 ms ticks.
		long miliseg = duration * 1000;
		countDownTimer = new CountDownTimer(miliseg, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					// Whole seconds by integer division, e.g. 44999 ms shows 44.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Scales the remainder to 0–100: with duration 45 the divisor is 450, so 45000
					// ms gives 100 and 22500 ms gives 50.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// Pausing takes effect here, at most one 100 ms tick after the flag is set;
					// timeRemaining keeps the value from the last active tick.
					cancel();
				}
			}

			@Override
			public void onFinish() {
				// A finish that arrives after pausing or leaving must not play sounds or open the
				// next screen.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					String text = ejercicioName;
					ttsManager.initQueue(text);
				}

				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_4.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and those below it in the task with the same
				// affinity, so back from the next screen does not return here.
				finishAffinity();
			}
		}.start();

		ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);

		buttonCerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The countdown is paused while the exit dialog is open, and dismissing the dialog
				// leaves that pause in place.
				DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		//continuar
		ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);

		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores presses while the countdown is running, so no second timer starts next
				// to the first.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String weiter = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(weiter);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// A fresh timer is built from the saved remainder, and continue cancels the first
				// one.
				long millisInFuture = timeRemaining;
				long countDownInterval = 100;
				if (countDownTimer != null) {
					// isPaused is already false at this point, so an old timer that had not yet
					// cancelled itself would keep ticking next to the new one.
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Still divides by the full duration, so the bar resumes at the
							// fraction already reached, e.g. 20000 ms left gives 44.
							int progress = (int) (millisUntilFinished / (duration * 10));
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
    						String text = ejercicioName;
    						ttsManager.initQueue(text);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_4.this, MainActivity4.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		//pausa
		ImageView buttonPause = (ImageView) findViewById(R.id.pausa);

		buttonPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only stops the GIF and raises the flag; the timer halts on its own next tick.
				gifImageView.stopAnimation();
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
				String pause = getResources().getString(R.string.sn_pause);
				ttsManager.initQueue(pause);
				}
			}
		});

		//button derecha
		ImageView buttonNext = (ImageView) findViewById(R.id.right);

		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set so any tick or finish still pending on this timer does
				// nothing once the screen is replaced.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String ejerc = ejercicioName;
					ttsManager.initQueue(ejerc);
				}

				Intent intent = new Intent(Pause_4.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Unlike the timer's finish, only this activity is closed here.
				finish();
			}
		});

		//button izquierda
		ImageView buttonBack = (ImageView) findViewById(R.id.left);

		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					// Going back announces the previous exercise and opens its workout screen.
					String ejerc = ejercicio0Name;
					ttsManager.initQueue(ejerc);
				}

				Intent intent = new Intent(Pause_4.this, MainActivity3.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the activity becomes visible, independent of isPaused.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back opens the exit dialog instead of leaving, and pauses the rest the same way the
		// close button does.
		DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit confirmation dialog from its constructor; its buttons read and set
	 * the outer activity's flags.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Cancelable, so back or a tap outside also just dismisses it, leaving the countdown
			// paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Marks the rest as abandoned before closing, so a late finish cannot open the
					// next workout screen.
					isCanceled = true;

					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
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

	private void setUpBottomBanner(){
		// The request registers DEVICE_ID through addTestDevice; both listener callbacks do
		// nothing.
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
		// Keeps the banner in step with the activity lifecycle; the null check skips this if no
		// banner view was found.
		if (mBottomBanner != null) { mBottomBanner.resume(); }
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) { mBottomBanner.pause(); }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so its callbacks cannot touch views or start activities after this
		// activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) { mBottomBanner.destroy(); }
	}

}
