/*
 * Runs a 30-second rest screen between two exercises. A countdown updates a text timer and a
 * progress bar. When it ends, it can whistle and speak ejercicioName, then opens MainActivity2 and
 * finishes this activity and those below it with the same affinity. Pause, close, info, share and
 * back press set isPaused, and the running timer then cancels itself on its next tick; the resume
 * button builds a new timer from timeRemaining. A bottom banner and a self-reloading interstitial
 * are loaded with the same test device, and the interstitial is shown when the user exits through
 * the close dialog.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.Clase2Activity;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

	private ProgressBar progressBar;
	/**
	 * Countdown length in seconds; the first timer runs for duration * 1000 ms.
	 */
	private int duration;
	private TextView textView;
	private InterstitialAd mInterstitialAd;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	/**
	 * Set by every control that stops the countdown; any running timer cancels itself on its next
	 * tick while it is true, and only the resume button clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set only when leaving the screen (back and next arrows, dialog exit); like isPaused it
	 * blocks onFinish from navigating, and resume clears both.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last unpaused tick; the resumed timer starts from this value, which
	 * stays 0 until such a tick has run.
	 */
	private long timeRemaining = 0;
	private GifImageView gifImageView;
	private AdView mBottomBanner;
	String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

	/**
	 * Passed to addTestDevice in both ad requests built here, for the interstitial and for the
	 * banner.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ejercicio0Name = getResources().getString(R.string.est_30);
		ejercicioName = getResources().getString(R.string.est_37);
		ejercicioDesc = getResources().getString(R.string.Desc_est_37);
		ejercicioGif = "est_37.gif";
		ejercicioVideo = "LtVAGRJB0F8";

		ejer8 = findViewById(R.id.ejer8);
		// Hides the eight views ejer8 to ejer15 of this layout.
		ejer8.setVisibility(View.GONE);
		ejer9 = findViewById(R.id.ejer9);
		ejer9.setVisibility(View.GONE);
		ejer10 = findViewById(R.id.ejer10);
		ejer10.setVisibility(View.GONE);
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

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);

		try{
			// The whole asset is read into memory because the view takes raw bytes; if it cannot
			// be opened or read, the IOException is dropped and no animation shows.
			final InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes =  IOUtils.toByteArray(inputStream);

			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		}catch (IOException ignored){}

		final ImageView ejer2 = findViewById(R.id.ejer2);
		ejer2.setImageResource(R.drawable.ic_ejercicios);
		// SRC_IN keeps the icon's shape and paints it in colorRojo.
		ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView imagen = findViewById(R.id.image);
		imagen.setImageResource(R.drawable.est_clases_02);

		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;

		LinearLayout btn_info = findViewById(R.id.info);
		btn_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Pauses before opening the detail screen, which receives title, description, GIF
				// asset name and video id as extras; on return the countdown stays paused until
				// the resume button is pressed.
				Intent i = new Intent(Pause_2.this, DetailActivityClases.class);
				i.putExtra("titulo", titu);
				i.putExtra("desc", des);
				i.putExtra("gif", g);
				i.putExtra("video", v);
				startActivity(i);
			}
		});

		// ADS BOTTOM
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textTiempo = findViewById(R.id.textPausa);
		textTiempo.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_2.this);


		// duration is always 30 here, so the first timer runs 30000 ms and ticks every 100 ms.
		duration = Integer.parseInt("30");
		progressBar = findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		ttsManager.init(this);

		// x must equal the full countdown in milliseconds: x / 100 is 300, so 15000 ms left gives
		// progress 50 and 30000 gives 100; if duration changes without x, the bar no longer spans
		// that range.
		final long x = 30 * 1000L;

		countDownTimer = new CountDownTimer(duration * 1000, 100) {
			public void onTick(long millisUntilFinished) {
				// Every timer checks the same shared flags.
				if (!isPaused && !isCanceled) {
					// Integer division floors the seconds, so 14950 ms shows 14.
					textView.setText("" + millisUntilFinished / 1000);

					int progress = (int) (millisUntilFinished / (x / 100));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					// This is where a pause takes effect, up to one 100 ms interval after the flag
					// is set; timeRemaining keeps the value from the last unpaused tick.
					cancel();
				}
			}

			public void onFinish() {
				// A screen that was paused or left neither whistles nor navigates, even if the
				// timer still reaches its end.
				if (isPaused || isCanceled) return;
				// "pito" and "voz" default to true, so the whistle and the spoken name are on
				// unless those preferences were set to false.
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}

				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(ejercicioName);
				}

				progressBar.setProgress(0);
				Intent main = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(main);
				overridePendingTransition(0,0);
				// finishAffinity also closes the earlier activities with the same affinity, so
				// back from MainActivity2 does not return to this pause screen or the screens
				// before it.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creating the object is enough, because its constructor builds and shows the
				// dialog; the countdown is paused at the same time.
				new DialogCerrarRutina(Pause_2.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});
		ImageView btn_share = findViewById(R.id.buttonShare);
		btn_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

		ImageView btn_reproducir = findViewById(R.id.continuar);
		btn_reproducir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early when not paused, so a second tap cannot start a second timer over
				// a running one.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(getResources().getString(R.string.sn_weiter));
				}

				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				if (countDownTimer != null) {
					// Cancels the old timer in case it has not yet reached the tick where it
					// cancels itself.
					countDownTimer.cancel();
				}
				// When resumed, start a new CountDownTimer with the remaining time
				countDownTimer = new CountDownTimer(timeRemaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText("" + millisUntilFinished / 1000);
							// Scaled against the full 30 s in x, so the bar continues from where
							// it stopped instead of refilling.
							int progress = (int) (millisUntilFinished / (x / 100));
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
    						ttsManager.initQueue(ejercicioName);
						}

						progressBar.setProgress(0);

						Intent main = new Intent(Pause_2.this, MainActivity2.class);
						startActivity(main);
						overridePendingTransition(0,0);
						finishAffinity();
					}
				}.start();
			}
		});

		ImageView btn_pausar = findViewById(R.id.pausa);
		btn_pausar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// The GIF stops at once, while the timer stops only at its next tick.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(getResources().getString(R.string.sn_pause));
				}
			}
		});

		ImageView btn_back = findViewById(R.id.left);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// isCanceled keeps a pending onFinish from opening MainActivity2 after this screen
				// has navigated; finish() leaves earlier activities in place, unlike
				// finishAffinity.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(ejercicio0Name);
				}
				Intent backEjer = new Intent(Pause_2.this, MainActivity1.class);
				startActivity(backEjer);
				overridePendingTransition(0,0);
				finish();
			}
		});

		ImageView btn_next = findViewById(R.id.right);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isPaused = true;
				// Jumps to MainActivity2 without waiting for the countdown and announces the same
				// name onFinish would.
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					ttsManager.initQueue(ejercicioName);
				}
				Intent nextEjer = new Intent(Pause_2.this, MainActivity2.class);
				startActivity(nextEjer);
				overridePendingTransition(0,0);
				finish();
			}
		});

		// The listener requests a new ad each time one is closed, and the first load is requested
		// right after it is set.
		mInterstitialAd = new InterstitialAd(getApplicationContext());
		// ads Principal
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.isLoaded();
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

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
	@Override
	public void onBackPressed() {
		// Back press does not leave directly; it pauses and asks through the close dialog.
		new DialogCerrarRutina(Pause_2.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}
	// cuadro dialogo
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back can dismiss the dialog, just as Cerrar and Continuar do; none of these resume
			// the countdown.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exit opens Clase2Activity, shows the interstitial and finishes this screen.
					startActivity(new Intent(Pause_2.this.getApplicationContext(), Clase2Activity.class));
					mInterstitialAd.show();
					// The countdown is stopped and this screen closes, so back does not return to it.
					isCanceled = true;
					dialog.dismiss();
					finish();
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
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mInterstitialAd.loadAd(adRequest);
	}
	/**
	 * The banner's listener callbacks are empty, so load results change nothing on this screen.
	 */
	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		//Load ad into Banner View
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
	public void onResume(){
		super.onResume();
		// Forwards resume, pause and destroy to the banner so its work follows the activity's
		// lifecycle.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the current timer so onFinish cannot start MainActivity2 after destruction; only
		// the latest timer is referenced, since resume replaces it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
