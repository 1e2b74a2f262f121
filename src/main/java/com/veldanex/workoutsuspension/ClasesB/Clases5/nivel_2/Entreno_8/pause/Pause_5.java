/*
 * Shows a 30-second rest screen before the exercise named by trx_03, then opens the next workout
 * screen when the countdown ends. onCreate loads the exercise GIF from assets, marks circle five,
 * hides circles nine to fifteen, starts the banner and the countdown, and wires every button. The
 * isPaused and isCanceled flags are shared by the timers and all click handlers. A timer that sees
 * either flag on its next tick cancels itself, and its finish step then does nothing.
 * timeRemaining keeps the last ticked value, so the continue button can start a fresh timer from
 * that point.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.Clase5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.DialogInfoClases5Nivel2Entreno8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_8.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

	//variables GIF
	private GifImageView gifImageView;

	/**
	 * Passed to addTestDevice each time a banner ad request is built.
	 */
	public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

	private AdView mBottomBanner;

	private SharedPreferences sharedPref;

	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Countdown length in seconds, set once in onCreate; both timers divide by it when computing
	 * progress.
	 */
	private int duration;
	/**
	 * Created in onCreate before any timer or button can use it; every spoken prompt goes through
	 * its initQueue.
	 */
	private TTSManager ttsManager = null;

	//VARIABLES EJER CIRCULOS
	String ejercicio0Name;
	/**
	 * Name of the exercise after this pause: shown as the title and spoken at the end of the
	 * countdown or on the next button. ejercicio0Name, above, is spoken by the previous button.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioVideo;
	String ejercicioGif;

	// A boolean flag indicating whether the timer is paused or not
	private boolean isPaused = false;
	/**
	 * Replaced by a new instance each time continue resumes the countdown; onDestroy cancels
	 * whichever one is current.
	 */
	private CountDownTimer countDownTimer;

	// A boolean flag indicating whether the timer is canceled or not
	private boolean isCanceled = false;

	// A variable to keep track of the remaining time
	private long timeRemaining = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// PARA BLOQUEAR LA ORIENTACION DE LA PANTALLA
		setContentView(R.layout.activity_clase_ejercicio);

		//BOTON DESCRIPCION EJERCICIO
		findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//PAUSAR GIF
				gifImageView.stopAnimation();
				isPaused = true;
				DialogInfoClases5Nivel2Entreno8 infoClases = new DialogInfoClases5Nivel2Entreno8(Pause_5.this);
			}
		});

		ejercicio0Name = getResources().getString(R.string.trx_01);
		ejercicioName = getResources().getString(R.string.trx_03);
		ejercicioDesc = getResources().getString(R.string.trx_03);
		ejercicioGif = "trx_03.gif";
		ejercicioVideo = "71elshiqis0";

		TextView titulo = findViewById(R.id. titulo);
		titulo.setText(ejercicioName);
		//GIF IMAGEN
		gifImageView = findViewById(R.id.gifImageView);			//Declaro la ID
		byte[] bytes = null;									//Declaro los array
		try {													//Abrir la imagen desde assets
			// If the asset cannot be opened, the IOException is swallowed and the view stays
			// without an animation; the rest of onCreate still runs.
			InputStream inputStream = getAssets().open(ejercicioGif);
			bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

		// ESTADO INICIO CIRCULOS EJERCICIO
		ImageView ejer5 = findViewById(R.id.ejer5);
		// Circle five is tinted red to mark this position in the routine.
		ejer5.setImageResource(R.drawable.ic_ejercicios);
		ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
				PorterDuff.Mode.SRC_IN);

		ImageView image = findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_b_05);

		// Copied into final locals so the anonymous click listener below can read them.
		final String titulo2  = ejercicioName;
		final String desc  = ejercicioDesc;
		final String gif  = ejercicioGif;
		final String video  = ejercicioVideo;

		LinearLayout info = findViewById(R.id. info);
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//PAUSAR GIF
				gifImageView.stopAnimation();
				isPaused = true;
				Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
				//Cargar datos para enviar a la nueva activity: DetailActivity
				intent.putExtra("titulo", titulo2);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});

		// OCULTAR CIRCULOS EJERCICIOS
		ImageView ejer9 = findViewById(R.id.ejer9);
		ImageView ejer10 = findViewById(R.id.ejer10);
		ImageView ejer11 = findViewById(R.id.ejer11);
		ImageView ejer12 = findViewById(R.id.ejer12);
		ImageView ejer13 = findViewById(R.id.ejer13);
		ImageView ejer14 = findViewById(R.id.ejer14);
		ImageView ejer15 = findViewById(R.id.ejer15);
		ejer9.setVisibility(View.GONE);
		ejer10.setVisibility(View.GONE);
		ejer11.setVisibility(View.GONE);
		ejer12.setVisibility(View.GONE);
		ejer13.setVisibility(View.GONE);
		ejer14.setVisibility(View.GONE);
		ejer15.setVisibility(View.GONE);

		//BANNER AD
		mBottomBanner = findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		// Read by both timers' finish steps and by several buttons; "pito" and "voz" count as true
		// when never set.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		final String time = "30";

		// Parses the fixed "30", so duration is 30 and the countdown lasts 30000 ms.
		duration = Integer.parseInt(time);
		progressBar = findViewById(R.id.progressBar);
		// Turned 180 degrees, so the bar is drawn upside down as its progress falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);

		ttsManager = new TTSManager();
		// Initialised before the timer starts, because the timer's finish step may queue speech.
		ttsManager.init(this);

		// The int product is widened to long: 30 * 1000 = 30000 ms.
		long millisInFuture = duration*1000;         // total time for starting countdown timer
		long countDownInterval = 100; // how much often timer will update our UI in mls
		countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			public void onTick(long millisUntilFinished) {
				// Pausing does not stop this timer directly. The next tick sees the flag, cancels
				// the timer and leaves timeRemaining at the last shown value.
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Maps the remaining time onto 0 to 100. With duration 30 the divisor is 300,
					// so 30000 ms gives 100, 15000 gives 50 and 299 gives 0.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {
					cancel();
				}
			}
			public void onFinish() {
				// A timer that reaches zero after a pause, skip or exit must not play sounds or
				// open the next screen.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				// Speaks the next exercise's name as the rest ends.
				if (sharedPref.getBoolean("voz", true)) {
					String proximo = ejercicioName;
					ttsManager.initQueue(proximo);
				}
				progressBar.setProgress(0);
				Intent intent = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				// finishAffinity closes this task's activity stack, so back from MainActivity5
				// does not return to this pause screen.
				finishAffinity();
			}
		}.start();

		//BOTON CERRAR
		findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog shows itself in its constructor; the local reference is not used
				// afterwards.
				Pause_5.DialogCerrarRutina cerrar = new Pause_5.DialogCerrarRutina(Pause_5.this);

				//PAUSAR GIF
				gifImageView.stopAnimation();
				// Set so the timer stops on its next tick while the dialog is open. Closing the
				// dialog leaves it set, so the countdown resumes only through continue.
				isPaused = true;
			}
		});

		//BOTON SHARE
		findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//PAUSAR GIF
				gifImageView.stopAnimation();
				// Sharing also pauses the countdown, which resumes only through continue.
				isPaused = true;

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(sendIntent, "Share with"));

			}
		});

		//BOTON CONTINUAR
		findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The countdown is already running, so continue does nothing.
				if (!isPaused) {
					return;
				}
				//orden antes de empezar
				if (sharedPref.getBoolean("voz", true)) {
					String orden = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(orden);
				}

				// START COUNTDOWN 2
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				//Resume the timer if needed
				long timeLeft = timeRemaining;

				long millisInFuture = timeLeft;         // total time for starting countdown timer
				long countDownInterval = 100; // how much often timer will update our UI in mls
				// If continue follows pause within one tick, the old timer has not yet cancelled
				// itself. With the flags already cleared it would run beside the new one, and both
				// could finish into MainActivity5.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// duration is still 30, so the bar keeps its scale after resuming:
							// 17400 / 300 = 58.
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
    						String proximo = ejercicioName;
    						ttsManager.initQueue(proximo);
						}
						progressBar.setProgress(0);
						Intent intent = new Intent(Pause_5.this, MainActivity5.class);
						startActivity(intent);
						overridePendingTransition(0,0);
						finishAffinity();
					}
				}.start();
			}
		});

		//BOTON PAUSA
		findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//PAUSAR GIF
				gifImageView.stopAnimation();
				// Only sets the flag; the running timer stops itself at its next tick, up to 100
				// ms later.
				isPaused = true;

				//orden antes de empezar
				if (sharedPref.getBoolean("voz", true)) {
					String orden = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(orden);
				}

			}
		});

		//BOTON ANTERIOR EJERCICIO
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//STOP COUNTDOWN
				isPaused = true;
				// Both flags are set before leaving, so the running timer neither updates the
				// views nor finishes into MainActivity5.
				isCanceled = true;
				//orden antes de empezar
				if (sharedPref.getBoolean("voz", true)) {
					// Speaks the previous exercise's name while returning to MainActivity4.
					String orden = ejercicio0Name;
					ttsManager.initQueue(orden);
				}
				Intent intent = new Intent(Pause_5.this, MainActivity4.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				// A plain finish here, unlike the timer's finishAffinity, so the activities below
				// this one stay on the back stack.
				finish();
			}
		});

		//BOTON PROXIMO EJERCICIO
		findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//STOP COUNTDOWN
				isPaused = true;
				// Stops the countdown first, so the running timer cannot later open MainActivity5
				// a second time.
				isCanceled = true;
				//orden antes de empezar
				if (sharedPref.getBoolean("voz", true)) {
					String orden = ejercicioName;
					ttsManager.initQueue(orden);
				}
				Intent intent = new Intent(Pause_5.this, MainActivity5.class);
				startActivity(intent);
				overridePendingTransition(0,0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF each time the activity becomes visible again, for example after the
		// detail screen; the timer flags are not touched.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() { //Si pulsa la opcion de atras del telefono
		// Back opens the exit dialog instead of leaving, and pauses the countdown the same way the
		// close button does.
		new DialogCerrarRutina(this);
		//PAUSAR GIF
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Confirmation dialog that builds and shows itself in its constructor; only the exit button
	 * changes the activity's state.
	 */
	private class DialogCerrarRutina{
		private Dialog dialog;

		private DialogCerrarRutina(Context context){
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Para ocultar barra de titulo
			dialog.setCancelable(true); //Para que se pueda cerrar con la opcion de atras o tocando la ventana
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //Para eliminar color de fondod defaul
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); //Para cargar nustro layout
			ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() { //Boton Cerrar
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// isCanceled is set before finish, so a timer callback arriving afterwards
					// neither updates the views nor navigates.
					isCanceled = true;
					dialog.dismiss();
					finish();
					// Opens Clase5Nivel2Entreno8 after this screen has been finished.
					startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno8.class));
				}
			});
			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismissing does not clear isPaused; the user resumes with the continue
					// button.
					dialog.dismiss();
				}
			});

			dialog.show();

		}
	}

	private void setUpBottomBanner(){
		// The built request carries the test device id; the listener below leaves both callbacks
		// empty.
		AdRequest request = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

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
	public void onResume() {
		super.onResume();
		// Passes the activity lifecycle on to the banner; the null check covers a layout without
		// the banner view.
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
		// Cancels the current timer so no tick or finish step runs against a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
