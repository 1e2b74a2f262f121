/*
 * Runs one timed exercise screen. It loads the exercise name and GIF, starts a 35-second countdown
 * that drives a seconds label and a progress bar, and replaces itself with Pause_14 when the
 * countdown ends. Every button handler and both timer instances share the isPaused and isCanceled
 * flags. The handlers only set these flags, and the running timer reads them on each tick and
 * stops itself. The continue button builds a new timer from timeRemaining. The left and right
 * arrows open pause screens, and the close dialog leaves the task for Clase5Nivel1Entreno11.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.Clase5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.DialogInfoClases5Nivel1Entreno11;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_13;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_11.pause.Pause_14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
	/**
	 * Passed to addTestDevice on the banner request, so the device with this id receives test ads
	 * instead of live ones.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

	private GifImageView gifImageView;

	/**
	 * The exercise fields are set once in onCreate. The name and the description both read
	 * R.string.trx_24, so the detail screen receives the same text twice.
	 */
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * This name is spoken on leaving by the right arrow or by the natural finish, both of which
	 * lead to Pause_14.
	 */
	String ejercicioNext;

	private SharedPreferences sharedPref;

	private int duration;
	private ProgressBar progressBar;
	private TextView textView;
	private TTSManager ttsManager = null;

	/**
	 * Handlers set isPaused and isCanceled, and the timers read them in onTick and onFinish. Only
	 * the continue button clears them. isCanceled also marks that the screen is being left.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	private boolean isCanceled = false;
	/**
	 * Holds the milliseconds left at the last unpaused tick. It stays 0 until the first tick runs,
	 * and the continue button restarts the countdown from this value.
	 */
	private long timeRemaining = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_clase_ejercicio);

		ImageView clickInfo = findViewById(R.id.buttonInfoClases);
		clickInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing here lets the running timer cancel itself on its next tick, so time does
				// not run down while the dialog is open.
				gifImageView.stopAnimation();
				isPaused = true;

				new DialogInfoClases5Nivel1Entreno11(MainActivity13.this);
			}

		});

		ejercicioName = getResources().getString(R.string.trx_24);
		ejercicioDesc = getResources().getString(R.string.trx_24);
		ejercicioGif = "trx_24.gif";
		ejercicioVideo = "PpHk_idgmws";
		ejercicioNext = getResources().getString(R.string.trx_07);

		ImageView bg = (ImageView) findViewById(R.id.image);
		bg.setImageResource(R.drawable.clases_b_05);

		TextView title = (TextView)findViewById(R.id.titulo);
		title.setText(ejercicioName);

		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		try {
			// Reads the whole GIF from the assets folder into memory. If the read throws
			// IOException, the error is dropped and the view stays empty while the countdown still
			// runs.
			byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}

		final String title_ = ejercicioName;
		final String desc_ = ejercicioDesc;
		final String gif_ = ejercicioGif;
		final String video_ = ejercicioVideo;

		ImageView iv_tool = (ImageView) findViewById(R.id.ejer13);
		iv_tool.setImageResource(R.drawable.ic_tool_8);


		LinearLayout show_info = (LinearLayout)findViewById(R.id.info);
		show_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				// isPaused stays true after DetailActivityClases returns, so the countdown only
				// restarts when the user presses the continue button.
				isPaused = true;

				Intent i = new Intent(MainActivity13.this, DetailActivityClases.class);
				// DetailActivityClases receives the values under the keys titulo, desc, gif and
				// video, so any change to these keys must be made on both screens.
				i.putExtra("titulo", title_);
				i.putExtra("desc", desc_);
				i.putExtra("gif", gif_);
				i.putExtra("video", video_);
				startActivity(i);
			}

		});


		//Para guardar la configuracion
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		//para el tiempo
		duration = Integer.parseInt("35");

		//banner inferior
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		//ir desde START hasta el FINAL
		ImageView cont = (ImageView)findViewById(R.id.continuar);
		cont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler returns unless the timer is paused, so repeated taps while the
				// countdown runs cannot start a second timer.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;

				//COUNTDOWN
				long millisInFuture = timeRemaining;
				long countDownInterval = 100;
				// Any earlier instance is cancelled before the field is replaced, so at most one
				// timer keeps updating the views.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
					@Override
					public void onTick(long millisUntilFinished) {
						// Every tick checks the shared flags and the timer cancels itself. A pause
						// therefore takes effect on the next tick, up to 100 ms later, and
						// timeRemaining keeps the value from the tick before.
						if (isPaused || isCanceled) {
							cancel();
						} else {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Dividing by duration*10, which is 350, maps the 35000 ms start to
							// 100. For example, 17500 ms gives 50.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);

							timeRemaining = millisUntilFinished;
						}
					}

					@Override
					public void onFinish() {
						// If a pause or exit lands just before the end, onFinish returns without
						// navigating. timeRemaining keeps its value, so continue can still resume.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				//////////////////////////////////////


				if (sharedPref.getBoolean("voz", true)) {
					// This speaks only when the voz preference is absent or true, because the
					// default is true.
					String sn1 = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(sn1);
				}

			}
		});

		//pausa todo
		ImageView pausa = (ImageView)findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true)) {
					String sn2 = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(sn2);
				}

				// The flag is set after the announcement is queued, and the timer stops on its
				// next tick.
				isPaused = true;

			}
		});


		//pausa + prev_face. LEFT
		ImageView leftPausa = (ImageView)findViewById(R.id.left);
		leftPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//AL PULSAR, CANCELA LA PAUSA Y RUTINA
				isPaused = true;
				// Setting isCanceled together with isPaused stops the timer. It also makes a late
				// onFinish return early, so Pause_14 cannot open on top of Pause_13.
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String start = getResources().getString(R.string.pausa);
					String name = ejercicioName;
					ttsManager.initQueue(start + name);
				}

				// The left arrow opens Pause_13, and the right arrow and the natural finish both
				// open Pause_14. The zero transition and finish() replace this screen instead of
				// stacking it.
				Intent newactivity = new Intent(MainActivity13.this, Pause_13.class);
				startActivity(newactivity);
				overridePendingTransition(0, 0);
				finish();
			}

		});

		//pausa + next_face. RIGHT
		ImageView rightPausa = (ImageView)findViewById(R.id.right);
		rightPausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//AL PULSAR, CANCELA LA PAUSA Y RUTINA
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)) {
					String start = getResources().getString(R.string.pausa);
					String next = ejercicioNext;
					ttsManager.initQueue(start + next);
				}

				Intent newactivity = new Intent(MainActivity13.this, Pause_14.class);
				startActivity(newactivity);
				overridePendingTransition(0, 0);
				finish();

			}
		});

		//CERRAR EJERCICIOS
		ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens first and the countdown is then paused, so time does not run
				// while the user decides.
				new DialogCerrarRutina(MainActivity13.this);
				gifImageView.stopAnimation();
				isPaused = true;
			}

		});

		//COMPARTIR
		ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
		compartir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Shares a fixed store link as plain text through the system chooser.
				intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				startActivity(Intent.createChooser(intent, "Share with"));
			}

		});


		//////////INICIAR LA ACTIVIDAD - COUNTDOWN

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setRotation(180); // Make the progress bar start from the top
		//Para mostrar en pantalla (en texto)
		textView = (TextView) findViewById(R.id.timer);

		// TTSManager is created after the listeners are attached. They only use it when clicked,
		// which cannot happen before onCreate returns.
		ttsManager = new TTSManager();
		ttsManager.init(this);

		//COUNTDOWN
		long millisInFuture = duration * 1000;
		long countDownInterval = 100;
		countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (isPaused || isCanceled) {
					cancel();
				} else {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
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
		////////////////////////////////////////////////////////////


	} //FIN DEL ONCREATE!!!

	@Override
	protected void onStart() {
		super.onStart();
		// onStart restarts the GIF and onStop stops it, whatever the value of isPaused. Only the
		// timer honours the pause flag.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();

	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly. It pauses the countdown and asks for confirmation
		// through the dialog.
		new DialogCerrarRutina(MainActivity13.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	//COUNTDOWN SIGUIENTE ACTIVIDAD
	private void onCountdownFinish() {
		// Stop the countdown and navigate to the next screen
		progressBar.setProgress(0);
		// The whistle plays when the pito preference is absent or true.
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}

		if (sharedPref.getBoolean("voz", true)) {
			String start = getResources().getString(R.string.pausa);
			String next = ejercicioNext;
			ttsManager.initQueue(start + next);
		}

		// The natural finish leads to the same pause screen as the right arrow.
		Intent newactivity = new Intent(this, Pause_14.class);
		startActivity(newactivity);
		overridePendingTransition(0, 0);
		finish();
	}


	private AdView mBottomBanner;

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
		// The null checks guard the lifecycle calls if mBottomBanner was never assigned.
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
		// Cancelling the timer here stops later ticks from writing to the views of a destroyed
		// activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}



	//CUADRO DE DIALOGO
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {

			final Dialog dialog = new Dialog(context);
			//Sin titulo
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background lets the dialog layout draw its own shape.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			//Aqui agregamos el layout cuadro_dialogo_cerrar_rutina.xml
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView cerrara = (ImageView)dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

			//cerrar el dialogo:
			cerrara.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});

			//salir de la rutina:
			salir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// isCanceled stops the timer and blocks its onFinish. finishAffinity then
					// clears this activity and those below it with the same affinity before
					// Clase5Nivel1Entreno11 is started.
					isCanceled = true;
					dialog.dismiss();
					finishAffinity();
					startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno11.class));

				}

			});

			//continuar, cerrar el dialogo:
			continuar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// This button only dismisses the dialog. The countdown stays paused until the
					// continue button is pressed.
					dialog.dismiss();
				}

			});
			//mostras el dialogo
			dialog.show();
		}

	}



}//END
