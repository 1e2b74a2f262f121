/*
 * Runs a fifty-second rest countdown before the next exercise and previews it by name, animation
 * and a link to its details, then opens MainActivity15. Every control coordinates with the
 * countdown through the flags isPaused and isCanceled and the field timeRemaining. A timer that
 * sees either flag cancels itself on its next tick and keeps the last remaining time. The continue
 * button builds a new timer from that value. The left arrow opens MainActivity9, and the exit
 * button in the close popup opens Clase6Nivel3Entreno14.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.Clase6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.DialogInfoClases6Nivel3Entreno14;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_14.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

	private TTSManager ttsManager = null;
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicio0Name;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private int duration;
	private TextView textView;
	/**
	 * The info, close, share and pause buttons, the arrows and the back key all set this flag.
	 * Only the continue button clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * This is set when leaving by either arrow or by the exit button. It makes any later tick
	 * cancel the timer and any finish return before navigating.
	 */
	private boolean isCanceled = false;
	private long timeRemaining;

	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	private AdView mBottomBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locking the screen to portrait stops a rotation from recreating the activity, which
		// would restart the countdown at fifty seconds.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				// The countdown stays paused after the popup closes, until the continue button is
				// pressed.
				DialogInfoClases6Nivel3Entreno14 cuadroDialogo = new DialogInfoClases6Nivel3Entreno14(Pause_15.this);
			}
		});

		//EJERCICIO ANTERIOR
		ejercicio0Name = getResources().getString(R.string.trx_07);

		//EJERCICIO SIGUIENTE
		ejercicioName = getResources().getString(R.string.trx_08);
		// The description reuses the name resource. These four values are passed to the detail
		// screen as the extras titulo, desc, gif and video.
		ejercicioDesc = getResources().getString(R.string.trx_08);
		ejercicioGif = "trx_08.gif";
		ejercicioVideo = "puC1GZkIyxA";

		// Step markers 11 to 15 are hidden. Marker 10 gets the exercise icon, tinted red, below.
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

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// An IOException leaves the preview without an image while setup carries on.
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);

			gifImageView.startAnimation();

		} catch (IOException ex) {
		}

		ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
		ejer10.setImageResource(R.drawable.ic_ejercicios);
		ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_06);

		final String titulo_ = ejercicioName;
		final String desc_ = ejercicioDesc;
		final String gif_ = ejercicioGif;
		final String video_ = ejercicioVideo;

		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);

				intent.putExtra("titulo", titulo_);
				intent.putExtra("desc", desc_);
				intent.putExtra("gif", gif_);
				intent.putExtra("video", video_);

				startActivity(intent);
			}
		});

		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		// The progress bar maths divides by duration*10, so the bar value falls from 100 toward 0.
		// For example, 50000 ms left gives 50000/500 = 100, and 25000 ms left gives 50.
		duration = Integer.parseInt("50");

		progressBar = findViewById(R.id.progressBar);
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		ttsManager.init(this);

		long totalTime = 1000 * duration;
		countDownTimer = new CountDownTimer(totalTime, 100) {
			public void onTick(long millisUntilFinished) {
				// While the timer runs, the label shows whole seconds (49999 ms shows as 49) and
				// timeRemaining is updated. Once a flag is set, the next tick cancels the timer
				// instead, so timeRemaining keeps the last running value.
				if (!isPaused && !isCanceled){
					textView.setText("" + millisUntilFinished / 1000);
					int progress = (int) (millisUntilFinished / (duration*10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					this.cancel();
				}
			}

			public void onFinish() {
				// This guard stops a finish that arrives after a pause or cancel from playing the
				// whistle, speaking and navigating away.
				if (isPaused || isCanceled) return;
				// Both settings default to true, so the whistle and the spoken name play when the
				// keys have never been saved.
				if (sharedPref.getBoolean("pito", true)){
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)){
					String textoVoz = ejercicioName;
					ttsManager.initQueue(textoVoz);
				}
				progressBar.setProgress(0);

				Intent intent = new Intent(Pause_15.this, MainActivity15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				// Unlike the plain finish used by the arrows, finishAffinity also closes the
				// activities below this one in the task that share its affinity.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close popup's own close and continue buttons only dismiss it. The countdown
				// stays paused until this screen's continue button is pressed.
				DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_15.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(intent, "Share with"));
			}
		});

		ImageView buttonContinuar = findViewById(R.id.continuar);
		buttonContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A press while the countdown is running is ignored, so the timer is not rebuilt
				// and the resume phrase is not spoken.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)){
					String textViewText = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(textViewText);
				}

				gifImageView.startAnimation();

				isPaused = false;
				isCanceled = false;
				// The new timer's progress still divides by the full duration, so the bar carries
				// on from where it stopped. For example, a pause at 30000 ms resumes at 60.
				long startTime = timeRemaining;

				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(startTime, 100) {

					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled){
							textView.setText("" + millisUntilFinished / 1000);
							int progress = (int) (millisUntilFinished / (duration*10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							this.cancel();
						}
					}

					// Like the first timer's finish, this one follows the "pito" and "voz" settings.
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
    						String textoVoz = ejercicioName;
    						ttsManager.initQueue(textoVoz);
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

		ImageView pause = findViewById(R.id.pausa);
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				if (sharedPref.getBoolean("voz", true)){
					String textViewText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(textViewText);
				}
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting both flags makes the still-running countdown stop on its next tick, so
				// it cannot also finish into MainActivity15.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)){
					String textoVoz = ejercicio0Name;
					ttsManager.initQueue(textoVoz);
				}

				Intent intent = new Intent(Pause_15.this, MainActivity9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)){
					String textoVoz = ejercicioName;
					ttsManager.initQueue(textoVoz);
				}

				Intent intent = new Intent(Pause_15.this, MainActivity15.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every return to the screen, including back from the detail screen, so the
		// animation restarts even while the countdown stays paused.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed(){

		// The back key does not leave the screen. Like the close button, it opens the close popup
		// and pauses the countdown.
		DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
		gifImageView.stopAnimation();
		isPaused = true;

	}

	//DIALOGO PARA CERRAR LA RUTINA

	private class DialogCerrarRutina{

		/**
		 * As an inner class, the popup's exit button can set the activity's isCanceled flag and
		 * call finish and startActivity directly.
		 */
		private DialogCerrarRutina(Context context){

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			final Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			final Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			btnCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			btnSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno14.class));
				}
			});

			btnContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}

	}

	//BANNERS

	private void setUpBottomBanner() {
		AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(request);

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
		if (mBottomBanner != null){
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		if (mBottomBanner != null){
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancelling here stops a timer that is still running when the activity is destroyed,
		// whatever path led to it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null){
			mBottomBanner.destroy();
		}
	}
}
