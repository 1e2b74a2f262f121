/*
 * Runs the 55-second rest before the exercise shown as trx_06, then opens MainActivity8 when the
 * countdown ends. A CountDownTimer with a 100 ms tick drives the seconds label and progress bar,
 * and stores the time left in timeRemaining. Pause, info, detail, share, close and back set
 * isPaused, so the live timer cancels itself on its next tick; continue then starts a new timer
 * from timeRemaining. The arrows skip at once to MainActivity7 or MainActivity8, and the close
 * dialog can exit to Clase5Nivel1Entreno9. The "pito" and "voz" preferences decide whether the
 * whistle and speech are used.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

	private AdView mBottomBanner;
	private SharedPreferences sharedPref;
	private TextView textView;
	/**
	 * Seconds the rest lasts. It also scales the progress value, as milliseconds divided by
	 * duration * 10.
	 */
	private int duration;
	private ProgressBar progressBar;
	private TTSManager ttsManager = null;

	/**
	 * True after any control that stops the countdown. The live timer checks it on every tick and
	 * in onFinish, so nothing advances until continue resets it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set by the arrows and the dialog's exit button, so a timer left running cannot open
	 * MainActivity8 after the screen has been left.
	 */
	private boolean isCanceled = false;
	/**
	 * Updated only on ticks that run unpaused. It is the starting point of the timer built by
	 * continue.
	 */
	private long timeRemaining = 0;
	private GifImageView gifImageView;
	ImageView ejer8;
	ImageView ejer9;
	ImageView ejer10;
	ImageView ejer11;
	ImageView ejer12;
	ImageView ejer13;
	ImageView ejer14;
	ImageView ejer15;

	String ejercicio0Name;
	String ejercicioName;

	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;

	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView info = findViewById(R.id.buttonInfoClases);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pauses while the info dialog is open, so the rest does not run out behind it.
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel1Entreno9 dialog =
						new DialogInfoClases5Nivel1Entreno9(Pause_8.this);
			}
		});

		// ejercicio0Name is spoken when going back to MainActivity7, ejercicioName when moving on
		// to MainActivity8.
		ejercicio0Name = getResources().getString(R.string.trx_05);
		ejercicioName = getResources().getString(R.string.trx_06);
		ejercicioDesc = getResources().getString(R.string.trx_06);
		// Name of the asset loaded into the GIF view and handed to the detail screen as the "gif"
		// extra.
		ejercicioGif = "trx_06.gif";
		ejercicioVideo = "k7OD8v9VTC8";


		// Hides the step indicators ejer11 to ejer15.
		ejer11 = findViewById(R.id.ejer11);
		ejer11.setVisibility(View.GONE);
		ejer12 = findViewById(R.id.ejer12);
		ejer12.setVisibility(View.GONE);
		ejer13 = findViewById(R.id.ejer13);
		ejer13.setVisibility(View.GONE);
		ejer14 = findViewById(R.id.ejer14);
		ejer14.setVisibility(View.GONE);
		ejer15 = findViewById(R.id.ejer15);
		ejer15.setVisibility(View.GONE);

		TextView titulo =  findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		// Reads the full asset into memory for GifImageView. A missing or unreadable asset is
		// ignored, and the screen runs without an animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) { }

		// The ejer8 view, held in the local ejer7, gets the exercise icon painted fully in
		// colorRojo through SRC_IN.
		ImageView ejer7 = findViewById(R.id.ejer8);
		ejer7.setImageResource(R.drawable.ic_ejercicios);
		ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
				PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_05);

		// Final locals that the detail listener below captures.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		LinearLayout info2 = findViewById(R.id.info);
		info2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The detail screen covers this one, so the countdown pauses and needs continue on
				// return.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent myIntent = new Intent(Pause_8.this, DetailActivityClases.class);
				myIntent.putExtra("titulo", titu);
				myIntent.putExtra("desc", des);
				myIntent.putExtra("gif", g);
				myIntent.putExtra("video", v);
				startActivity(myIntent);
			}
		});

		mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// 55 seconds, which gives 55000 ms for the first timer and a progress divisor of 550.
		duration = Integer.parseInt("55");
		progressBar = findViewById(R.id.progressBar);
		// The half-turn rotation draws the falling 100-to-0 value from the far end of the bar.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		// Must be ready before any tick or button can queue speech.
		ttsManager.init(this);

		long millisInFuture = duration * 1000;

		countDownTimer = new CountDownTimer(millisInFuture, 100) {

			@Override
			public void onTick(long millisUntilFinished) {

				if (!isPaused && !isCanceled) {

					// Integer division truncates: 30999 ms shows "30".
					textView.setText(String.valueOf(millisUntilFinished / 1000));

					// For example, 55000 / 550 = 100 at the start and 11000 / 550 = 20 with 11
					// seconds left. Below 550 ms the value is 0.
					int progressValue = (int) (millisUntilFinished/(duration * 10));
					progressBar.setProgress(progressValue);

					timeRemaining = millisUntilFinished;

				} else {

					// A pause or exit stops the timer here, and timeRemaining keeps the previous
					// tick's value.
					cancel();

				}
			}

			@Override
			public void onFinish() {
			    // A timer that runs out after pause or exit was pressed must not whistle, speak or
			    // navigate.
			    if (isPaused || isCanceled) return;

				// An unset preference counts as true, so the whistle plays by default.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String e = ejercicioName;
					ttsManager.initQueue(e);
				}
				// Clears whatever the last tick left on the bar.
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_8.this,
						MainActivity8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity and the ones below it in the task, so back
				// from MainActivity8 does not return to this pause screen.
				finishAffinity();

			}
		}.start();

		ImageView cerrar = findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog displays itself on construction. Closing it with its close or
				// continue button leaves the countdown paused.
				DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView compartir = findViewById(R.id.buttonShare);
		compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops the countdown before handing off to the share chooser.
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView continuar = findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isPaused) return;

				if (sharedPref.getBoolean("voz", true)) {
					// Says the continue cue before the timer restarts.
					String e = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(e);
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				// If continue is pressed before any tick has stored a value, this is 0 and the new
				// timer finishes at once, moving on to MainActivity8.
				long millisInFuture = timeRemaining;

				// Cancels the old timer directly, instead of waiting for its tick to notice the
				// flags.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Continue does nothing while the countdown runs, so only one timer counts down.
				countDownTimer = new CountDownTimer(millisInFuture, 100) {

					@Override
					public void onTick(long millisUntilFinished) {

						if (!isPaused && !isCanceled) {

							textView.setText(String.valueOf(millisUntilFinished / 1000));

							// The scale is unchanged after resuming, since duration is still 55.
							// For example, 13200 ms gives 24.
							int progressValue = (int) (millisUntilFinished/(duration * 10));
							progressBar.setProgress(progressValue);

							timeRemaining = millisUntilFinished;

						} else {

							cancel();

						}
					}

					@Override
					public void onFinish() {
					    if (isPaused || isCanceled) return;

						// Same end sequence as the first timer: optional whistle and speech, then
						// MainActivity8.
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String e = ejercicioName;
							ttsManager.initQueue(e);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_8.this,
								MainActivity8.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// The GIF stops immediately, while the timer stops on its next tick.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String e = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(e);
				}
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// isCanceled along with isPaused makes the running timer cancel on its next tick
				// instead of later calling onFinish and opening MainActivity8 a second time.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String e = ejercicio0Name;
					ttsManager.initQueue(e);
				}
				// Goes back to the previous exercise. Only this activity is finished here, not the
				// ones below it.
				Intent intent = new Intent(Pause_8.this, MainActivity7.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skips ahead without waiting. Both flags stop the old timer from acting again.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String e = ejercicioName;
					ttsManager.initQueue(e);
				}
				Intent intent = new Intent(Pause_8.this, MainActivity8.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

	}

	// EN ONSTART EL GIF VUELVE A INICIAR
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible again, so the GIF moves even if the countdown
		// is paused.
		gifImageView.startAnimation();
	}

	// EN ONSTOP EL GIF SE PARA
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the animation while the screen is not visible.
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {

		// Back only opens the exit dialog and pauses. It never closes the screen on its own.
		DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Creates and shows a titleless dialog on a transparent background. Its three buttons act on
	 * the outer activity's state.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside also dismisses the dialog, leaving the countdown paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
			Button salir = dialog.findViewById(R.id.buttonSalir);
			Button continuar = dialog.findViewById(R.id.buttonContinuar);

			cancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Stops the countdown before leaving so its onFinish cannot open MainActivity8
					// once this screen has closed.
					isCanceled = true;
					dialog.dismiss();
					finish();
					// Opens the routine's overview screen.
					Intent myIntent = new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class);
					startActivity(myIntent);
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

	/**
	 *	SETUP THE BOTOOM BANNER
	 */
	private void setUpBottomBanner(){

		// Requests a banner with DEVICE_ID registered as a test device. The listener does nothing
		// on load or close.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();
		mBottomBanner.loadAd(adRequest);

		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}
			@Override
			public void onAdClosed() {}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		if (mBottomBanner != null) {
			// Lets the banner resume along with the activity.
			mBottomBanner.resume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) {
			// Lets the banner pause along with the activity.
			mBottomBanner.pause();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the newest timer is held here. Continue has already cancelled the earlier ones.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
