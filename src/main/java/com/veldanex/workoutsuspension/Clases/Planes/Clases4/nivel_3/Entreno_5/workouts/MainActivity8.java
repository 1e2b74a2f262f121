/*
 * Runs one exercise step of a workout sequence as a single activity. onCreate loads the exercise
 * texts and GIF, wires every button, then starts a 50-second CountDownTimer that redraws the
 * seconds label and the progress bar on each 100 ms tick. The flags isPaused and isCanceled are
 * shared by all handlers and by both timer callbacks. They decide whether a tick keeps counting or
 * cancels the timer, and whether onFinish may advance. Pausing leaves the remaining milliseconds
 * in timeRemaining, and the continue button builds a fresh timer from that value. Leaving the step
 * goes through onCountdownFinish, the arrow handlers or the exit dialog, and each of these paths
 * finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.workouts;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.Clase4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.DialogInfoClases4Nivel3Entreno5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise screen: a 50-second countdown with a GIF, spoken cues and a banner ad. When
 * the countdown ends, or on the right arrow, it moves to Pause_9; the left arrow moves to Pause_8.
 */
public class MainActivity8 extends AppCompatActivity {
	/**
	 * Passed to every banner request in setUpBottomBanner, so the device it names is served test
	 * ads.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	/**
	 * Created near the end of onCreate, after the listeners that use it are set; every spoken cue
	 * goes through its initQueue.
	 */
	private TTSManager ttsManager = null;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	String ejercicioNext;
	private TextView textView;
	private int duration;
	private SharedPreferences sharedPref;
	private AdView mBottomBanner;
	private GifImageView gifImageView;
	private ProgressBar progressBar;
	/**
	 * Set by the pause, info, detail, share and close buttons and by back, and cleared only by the
	 * continue button; while it is true, ticks cancel the timer and onFinish returns early.
	 */
	private boolean isPaused = false;
	/**
	 * Marks that the step is being left, through either arrow or the exit dialog's exit button; it
	 * has the same effect on ticks and onFinish as isPaused, and continue clears it again.
	 */
	private boolean isCanceled = false;
	/**
	 * Remaining milliseconds, written on each counting tick; continue restarts from this value, so
	 * it holds whatever the last tick before the pause stored.
	 */
	private long timeRemaining = 0;
	/**
	 * The current timer; the continue button replaces it, and onDestroy cancels it.
	 */
	private CountDownTimer countDownTimer;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
		buttonInfo.setOnClickListener( new View.OnClickListener(){
			public void onClick (View view){
				// The info dialog and the detail screen below only pause the step; counting
				// resumes only through the continue button.
				gifImageView.stopAnimation();
				isPaused = true;
				// Abre el dialog personalizado
				new DialogInfoClases4Nivel3Entreno5(MainActivity8.this); // Envia el contexto actual
			}
		});
		
		
		
		
		// Inicializa todas las variables del ejercicio
		ejercicioName = getResources().getString(R.string.z37);
		// Exercise data for this step; ejercicioNext is the exercise announced when moving
		// forward, and the GIF name is a file in the app's assets.
		ejercicioDesc = getResources().getString(R.string.Desc_z37);
		ejercicioGif = "z37.gif";
		ejercicioVideo = "rOmAC7jScvU";
		ejercicioNext = getResources().getString(R.string.z32);
		ImageView imagen2 = (ImageView) findViewById(R.id.image);
		imagen2.setImageResource(R.drawable.clases_04);
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setText(ejercicioName);
		gifImageView = findViewById(R.id.gifImageView);
		// Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
		// cannot be opened, the catch leaves the view empty and onCreate carries on with the
		// timer.
		try {InputStream inputStream = getAssets().open(ejercicioGif);
				byte[] bytes = IOUtils.toByteArray(inputStream);
				gifImageView.setBytes(bytes);
				gifImageView.startAnimation();
			} catch (IOException ex) {}
		
		
		// Final copies, so the anonymous detail listener below can pass them as extras.
		final String titu = ejercicioName;
		final String des = ejercicioDesc;
		final String g = ejercicioGif;
		final String v = ejercicioVideo;
		ImageView ejercicio8 = (ImageView) findViewById(R.id.ejer8);
		ejercicio8.setImageResource(R.drawable.ic_tool_8);
		
		
		final LinearLayout buttonExplication = findViewById(R.id.info);
		buttonExplication.setOnClickListener( new View.OnClickListener(){
			public void onClick (View view){
				gifImageView.stopAnimation();
				isPaused = true;
				// The extra keys titulo, desc, gif and video are the names DetailActivityClases is
				// handed the exercise under.
				Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
				intent.putExtra("titulo",  titu);
				intent.putExtra("desc", des);
				intent.putExtra("gif", g);
				intent.putExtra("video", v);
				startActivity(intent);
			}
		});


		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Step length in seconds; both the timer total and the progress divisor derive from
		// duration, so changing it here changes both.
		String seconds = "50";
		duration = Integer.parseInt(seconds);
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		// The banner loads as soon as its view is found; onResume, onPause and onDestroy forward
		// its lifecycle.
		setUpBottomBanner();
		
		
		ImageView continuar = (ImageView) findViewById(R.id.continuar);
		continuar.setOnClickListener( new View.OnClickListener(){
			public void onClick(View view)
			{
				// Acts only while paused, so pressing continue during counting leaves the running
				// timer alone.
				if (!isPaused) return;
				gifImageView.startAnimation();
				isPaused = false;
				isCanceled = false;
					// Copies the field for the new timer's length; the new timer's ticks write
					// back to the field through MainActivity8.this.
					long timeRemaining = MainActivity8.this.timeRemaining;
						// The old timer is cancelled explicitly because isPaused is already false
						// again, so its next tick would otherwise keep counting beside the new
						// one.
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						// Same tick and finish logic as the first timer, counting from
						// timeRemaining; for example, a pause at 12,700 ms left restarts a 12,700
						// ms countdown that shows 12 and progress 25.
						countDownTimer = new CountDownTimer(timeRemaining, 100) {
							@Override
							public void onTick(long millisUntilFinished) {
								if (!isPaused && !isCanceled) {
									textView.setText(String.valueOf(millisUntilFinished / 1000));
									int progress = (int) (millisUntilFinished / (duration * 10));
									progressBar.setProgress(progress);
									MainActivity8.this.timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
								} else {
									cancel();
								}
							}
							@Override
							public void onFinish() {
								if (isPaused || isCanceled) return;
								onCountdownFinish();
							}
						};
						countDownTimer.start();
						
						// Spoken cues play unless the voz preference is false; this one announces
						// resuming.
						if (sharedPref.getBoolean("voz", true)) {
							String mensaje = getResources().getString(R.string.sn_weiter);
							ttsManager.initQueue(mensaje);
						}
			}
		});
		
		ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
		buttonPausa.setOnClickListener( new View.OnClickListener(){
			public void onClick(View view)
			{
				gifImageView.stopAnimation();
				if (sharedPref.getBoolean("voz", true))
				{
					String mensaje = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(mensaje);
				};
				// Only sets the flag; the timer cancels itself on its next tick, so timeRemaining
				// keeps the last counted value.
				isPaused = true;
			}
		});
		
		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener( new View.OnClickListener(){
			public void onClick(View view)
			{
				// Both flags are set before leaving, because the timer is not cancelled here; its
				// next tick stops it, and its onFinish cannot open a second pause screen.
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true))
				{
					String pausa =  getResources().getString(R.string.pausa);
					String ejercicio = ejercicioName;
					// Going back announces the current exercise, not the next one.
					ttsManager.initQueue(pausa + ejercicio);
				};
				Intent intent = new Intent(MainActivity8.this, Pause_8.class);
				startActivity(intent);
				// Called right after startActivity to suppress the transition animation; finish
				// then drops this step from the back stack.
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener( new View.OnClickListener() {
			public void onClick(View view) {
				isPaused = true;
				isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String pausa = getResources().getString(R.string.pausa);
					String ejercicio = ejercicioNext;
					// Going forward uses the same cue and target as onCountdownFinish.
					ttsManager.initQueue(pausa + ejercicio);
				}
				;
				Intent intent = new Intent(MainActivity8.this, Pause_9.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});


		ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener( new View.OnClickListener(){
			public void onClick(View view)
			{
				// Only pauses the step; the dialog's close and continue buttons just dismiss it,
				// so the countdown stays stopped until the continue arrow is pressed.
				new DialogCerrarRutina(MainActivity8.this); // Abre el dialog personalizado, estando fuera de la clase que lo deve enviar la APP
				gifImageView.stopAnimation();
				isPaused = true;
			}
		});

		ImageView buttonShare = findViewById(R.id.buttonShare);
		buttonShare.setOnClickListener( new View.OnClickListener(){
			public void onClick (View view){
				gifImageView.stopAnimation();
				// Sharing pauses the step like the other buttons that open another screen; the
				// chooser sends a fixed plain-text message.
				isPaused = true;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
				startActivity(Intent.createChooser(shareIntent, "Share with"));
			}
		});
		// codigo de tiempo:
		progressBar = findViewById(R.id.progressBar);
		// Gira la barra de progreso 180 grados
		progressBar.setRotation(180);
		// The timer views are looked up before the first timer is created, because its onTick
		// writes to them.
		textView = findViewById(R.id.timer);
		
		// Building TTSManager after the listeners is enough, since none of them can run before
		// onCreate returns.
		ttsManager = new TTSManager();
		ttsManager.init(this);
		
		// 50 s becomes 50,000 ms, with a tick every 100 ms.
		long timeTotal = duration * 1000;
		countDownTimer = new CountDownTimer(timeTotal, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled)
				{
					// Whole seconds left, truncated; 49,950 ms shows 49.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// The divisor is duration*10 = 500, so progress runs from 100 at the start
					// down to 0; 10,000 ms left gives 20.
					int progress = (int) (millisUntilFinished / (duration * 10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
				} else {
					// Once paused or leaving, the first tick cancels the timer instead of drawing.
					cancel();
				}
			}
			@Override
			public void onFinish() {
				// This guard stops a finish that arrives after a pause or a navigation from moving
				// on.
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		};
		countDownTimer.start();
	}

	protected void onStart () {
		super.onStart();
		// Restarts the GIF each time the activity becomes visible, including on return from the
		// detail or share screens; isPaused is not changed.
		gifImageView.startAnimation();
	}

	protected void onStop (){
		super.onStop();
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// Back does not leave directly; it opens the exit dialog and pauses the step, as the close
		// button does.
		new DialogCerrarRutina(MainActivity8.this); // Abre el dialog personalizado, estando fuera de la clase que lo deve enviar la APP
		gifImageView.stopAnimation();
		isPaused = true;
	}
	
	/**
	 * Runs only from a timer's onFinish when neither flag is set. It empties the bar, whistles
	 * unless pito is false, announces the next exercise when voz allows, and then replaces this
	 * step with Pause_9.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		if (sharedPref.getBoolean("pito", true)) {
			SoundPool.playWhistle(getApplicationContext());
		}
		if (sharedPref.getBoolean("voz", true))
		{
			String pausa =  getResources().getString(R.string.pausa);
			String ejercicio = ejercicioNext;
			ttsManager.initQueue(pausa + ejercicio);
		};
		// Pasa a la pausa antes del siguiente ejercicio
		Intent intent = new Intent(MainActivity8.this, Pause_9.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	
	/**
	 * The constructor builds and shows the dialog, so callers only create an instance.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Because the dialog is cancelable, tapping outside it or pressing back just closes
			// it, and the step stays paused.
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			
			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
			
			buttonCerrar.setOnClickListener( new View.OnClickListener(){
				public void onClick (View vista){
					dialog.dismiss();
				}
			});
			
			salir.setOnClickListener( new View.OnClickListener(){
				public void onClick (View view){
					// Setting isCanceled keeps the paused timer from advancing; finishAffinity
					// then closes this activity and those below it in the task before the plan
					// screen is opened.
					isCanceled = true;
					dialog.dismiss();
					finishAffinity();
					Intent intent = new Intent(getApplicationContext(), Clase4Nivel3Entreno5.class);
					startActivity(intent);
				}
			});
			
			continuar.setOnClickListener( new View.OnClickListener(){
				public void onClick (View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	private void setUpBottomBanner() {
		// Because of addTestDevice, the listed device is served test ads; the listener callbacks
		// below are empty.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //solo para tlf de prueba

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
		if (mBottomBanner != null) {
			// Only the banner is resumed here; the countdown follows isPaused alone.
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
		if (countDownTimer != null) {
			// Cancels whichever timer is current, either the first one or one built by continue.
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}
}
