/*
 * Runs one timed exercise of a workout: it plays an exercise GIF loaded from the app assets and
 * counts down 40 seconds with a number and a progress bar. It can also speak prompts, blow a
 * whistle and show a bottom banner ad. The click listeners and the timers share the isPaused,
 * isCanceled, timeRemaining and countDownTimer fields. Pausing only sets a flag: the timer's next
 * tick sees it and cancels itself, and the continue button later builds a new timer from the last
 * remaining time. When time runs out or next is pressed, the screen moves to Pause_13, previous
 * moves to Pause_12, and leaving through the close dialog restarts the task at
 * Clase5Nivel3Entreno12.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.Clase5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.DialogInfoClases5Nivel3Entreno12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_12.pause.Pause_13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	private SharedPreferences sharedPref;
	private TextView textView;
	private int duration;
	private AdView mBottomBanner;
	
	private TTSManager ttsManager = null;
	
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	
	/**
	 * Set to true by the info, detail, share, pause and close actions and by back press. Each
	 * running tick checks it and cancels its timer, and the continue button acts only while it is
	 * true.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set to true when leaving through previous, next or the exit dialog, so that no later
	 * onFinish opens the next pause screen a second time.
	 */
	private boolean isCanceled = false;
	/**
	 * Holds the millisUntilFinished of the last tick that ran unpaused and is the length of the
	 * resumed timer. It stays 0 until the first such tick.
	 */
	private long timeRemaining = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//{Establece la vista como vertical!
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//}
		
		setContentView(R.layout.activity_clase_ejercicio);
		
		//BOTON INFORMACION CLASES
		ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
		// Pauses the run through the shared flag before opening the info dialog. Closing the
		// dialog does not resume; only the continue button restarts the timer.
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				isPaused = true; // Set isPaused to true
				new DialogInfoClases5Nivel3Entreno12(MainActivity12.this);
			}
		});
		
		//DATOS DEL EJERCICIO
		ejercicioName = getResources().getString(R.string.z55);
		ejercicioDesc = getResources().getString(R.string.Desc_z55);
		ejercicioGif = "z55.gif";
		ejercicioVideo = "yadSyxuu0DA";
		
		ejercicioNext = getResources().getString(R.string.z49);
		
		//VISIBLE TITULO
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_05); // Fondo del título
		
		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		
		//IDENTIFICACION DEL GIF
		gifImageView = (GifImageView)findViewById(R.id.gifImageView);
		
		// Reads the whole GIF asset into memory for the view. If the asset cannot be read, the
		// exception is swallowed and the countdown still runs without an animation.
		try {
			InputStream inputStream = getAssets().open(ejercicioGif);
			byte[] bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		
		}
		// These locals are effectively final, so the anonymous listener below can capture them.
		String titulo2 = ejercicioName;
		String desc = ejercicioDesc;
		String gif = ejercicioGif;
		String video = ejercicioVideo;
		
		//VISIBLE EJERCICIO IMAGEN
		ImageView ejer = (ImageView) findViewById(R.id.ejer12);
		ejer.setImageResource(R.drawable.ic_tool_8); // Fondo del Información
		
		//VISIBLE INFORMACION DEL EJERCICIO
		LinearLayout info = findViewById(R.id.info); // container de información
		
		// Pauses first so the countdown stops while the detail screen is in front, then passes the
		// name, description, GIF file and video id as extras.
		info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation(); // Pause the GIF
				isPaused = true;
				Intent intent = new Intent(MainActivity12.this, DetailActivityClases.class);
				intent.putExtra("titulo", titulo2);
				intent.putExtra("desc", desc);
				intent.putExtra("gif", gif);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
		
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		
		//DURACION DEL EJERCICIO EN SEGUNDOS
		duration = Integer.parseInt("40"); // (Segundos)
		
		//{BANNER
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();
		//}
		
		//BOTON CONTINUAR WEITER
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps while already running are ignored, so no second timer is started on top of
				// the one in progress.
				if (!isPaused) return;
				gifImageView.startAnimation(); // Resume the GIF
				isPaused = false; // Set isPaused to false
				isCanceled = false; // Set isCanceled to false
				// The replacement timer starts from the last recorded remaining time. The old
				// instance is cancelled first so that only one timer ticks at a time.
				long remainingTime = timeRemaining; // Restore the timer remaining time
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				countDownTimer = new CountDownTimer(remainingTime, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							long seconds = millisUntilFinished / 1000;
							textView.setText(String.valueOf(seconds));
							// update progress bar here
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished; // Update the timer remaining time
						} else {
							// A paused or canceled timer stops itself here without updating
							// timeRemaining, so the next resume starts from the last value shown.
							cancel();
						}
					}
					
					@Override
					public void onFinish() {
						// Stops a timer that was paused or left from moving on to the next pause
						// screen.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
				
				// The "voz" preference turns the spoken prompts on or off and defaults to on when
				// it was never saved.
				boolean speak = sharedPref.getBoolean("voz", true);
				if (speak) {
					String texto = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(texto);
				}
			}
		});
		
		//BOTON PAUSAR TIMER
		ImageView pausa = (ImageView) findViewById(R.id.pausa);
		// Does not cancel the timer directly. Setting isPaused makes the next tick cancel it and
		// keep timeRemaining for the continue button.
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation(); // Pause the GIF
				boolean speak = sharedPref.getBoolean("voz", true);
				if (speak) {
					String texto = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(texto);
				}
				isPaused = true;
			}
		});
		
		//BOTON ANTERIOR
		ImageView previo = (ImageView) findViewById(R.id.left);
		previo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both flags are set before leaving so that a tick or finish still pending can no
				// longer act on this screen.
				isPaused = true;
				isCanceled = true;
				boolean speak = sharedPref.getBoolean("voz", true);
				if (speak) {
					String etiqueta = getResources().getString(R.string.pausa);
					String etiqueta2 = ejercicioName;
					String texto = etiqueta + etiqueta2;
					ttsManager.initQueue(texto);
				}
				Intent intent = new Intent(MainActivity12.this,
						Pause_12.class);
				startActivity(intent);
				// Switches screens without a transition animation, and finish() removes this
				// exercise from the back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		//BOTON SIGUIENTE
		ImageView sgte = (ImageView) findViewById(R.id.right);
		sgte.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				isPaused = true;
				isCanceled = true;
				boolean speak = sharedPref.getBoolean("voz", true);
				if (speak) {
					String etiqueta = getResources().getString(R.string.pausa);
					String etiqueta2 = ejercicioNext;
					String texto = etiqueta + etiqueta2;
					ttsManager.initQueue(texto);
				}
				Intent intent = new Intent(MainActivity12.this,
						Pause_13.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		//BOTON CERRAR RUTINA
		ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
		cerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The run stays paused whichever way the dialog is closed, unless the user exits.
				// Resuming needs the continue button.
				new DialogCerrarRutina(MainActivity12.this);
				gifImageView.stopAnimation(); // Pause the GIF
				isPaused = true;
			}
		});
		
		//BOTON PARA COMPARTIR
		ImageView button_share = (ImageView) findViewById(R.id.buttonShare);
		button_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				gifImageView.stopAnimation(); // Pause the GIF
				isPaused = true;
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});
		
		//START PROGRESS BAR
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Turning the bar by 180 degrees makes it drain from the opposite end as progress falls
		// from 100 to 0.
		progressBar.setRotation(180);
		
		//START TIMER
		textView = (TextView) findViewById(R.id.timer);
		
		//START VOICE
		ttsManager = new TTSManager();
		// The voice manager is created before the first timer starts. The listeners above use it
		// only when they are clicked, which happens after onCreate returns.
		ttsManager.init(this);
		
		// duración total en milisegundos
		int milliseconds = duration * 1000;
		// The first countdown over the full duration, ticking every 100 ms. Its tick and finish
		// logic matches the timer that the continue button builds.
		countDownTimer = new CountDownTimer(milliseconds, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					long seconds = millisUntilFinished / 1000;
					textView.setText(String.valueOf(seconds));
					// update progress bar here
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished; // Update the timer remaining time
				} else {
					cancel();
				}
			}
			
			@Override
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}
	
	//GIF EJERCICIOS
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the animation every time the screen becomes visible, whatever the value of
		// isPaused.
		gifImageView.startAnimation();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	
	//MENSAJE PRIMERO CUANDO SALE
	@Override
	public void onBackPressed() {
		// Back press does not leave directly. It pauses the run and asks for confirmation through
		// the same dialog as the close button.
		new DialogCerrarRutina(this);
		gifImageView.stopAnimation(); // Pause the GIF
		isPaused = true;
	}
	
	/**
	 * Called only by an unpaused, uncanceled timer. It empties the bar, blows the whistle if
	 * "pito" is on (default on), announces the next exercise if voice is on and moves to Pause_13.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		//PITO SONIDO
		boolean speak1 = sharedPref.getBoolean("pito", true);
		if (speak1) {
			SoundPool.playWhistle(getApplicationContext());
		}
		//SINTESIS DE VOZ
		boolean speak = sharedPref.getBoolean("voz", true);
		if (speak) {
			String etiqueta = getResources().getString(R.string.pausa);
			String etiqueta2 = ejercicioNext;
			String texto = etiqueta + etiqueta2;
			ttsManager.initQueue(texto);
		}
		Intent intent = new Intent(MainActivity12.this,
				Pause_13.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	
	//CUADRO DIALOGO AL CERRAR
	private class DialogCerrarRutina {
		
		/**
		 * Builds and shows a title-less dialog with a transparent background. The close icon and
		 * the continue button only dismiss it, leaving the run paused.
		 */
		private DialogCerrarRutina(Context context) {
			// Cuadro de dialogo para confirmar la salida de la rutina
			final Dialog ventana = new Dialog(context);
			ventana.requestWindowFeature(Window.FEATURE_NO_TITLE); // Quitar el título
			ventana.setCancelable(true);
			ventana.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			ventana.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			ImageView cerrar = ventana.findViewById(R.id.buttonCerrar);
			Button salir = (Button) ventana.findViewById(R.id.buttonSalir);
			Button continuar = (Button) ventana.findViewById(R.id.buttonContinuar);
			
			
			cerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ventana.dismiss();
				}
			});
			
			salir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Marks the run canceled, then finishAffinity() closes this task's activities
					// before the plan screen Clase5Nivel3Entreno12 is started fresh.
					isCanceled = true;
					ventana.dismiss();
					finishAffinity();
					Intent intent = new Intent(getApplicationContext(), Clase5Nivel3Entreno12.class);
					startActivity(intent);
				}
			});
			
			continuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ventana.dismiss();
				}
			});
			
			ventana.show();
		}
	}
	
	// Create Banner
	private void setUpBottomBanner() {
		// The request is built with the DEVICE_ID constant registered as a test device, then
		// loaded into the bottom banner.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
		mBottomBanner.loadAd(adRequest);
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Nothing to do when the ad finishes loading.
			}
			
			@Override
			public void onAdClosed() {
				// Nothing to do when the ad is closed.
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The banner is resumed and paused along with the activity. The null checks cover a call
		// that comes before onCreate has set the field.
		if(mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the current timer so that no tick or finish runs against this activity's views
		// after it is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if(mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
	
}
