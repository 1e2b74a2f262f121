/*
 * Runs a ten-second "get ready" countdown before an exercise, showing that exercise's title,
 * looping GIF and a shrinking progress bar. One boolean pair, isPaused and isCanceled, controls
 * every timer: buttons and dialogs only set the flags, and each running timer cancels itself on
 * its next tick or returns early from onFinish. Continue rebuilds a timer from timeRemaining, the
 * last value an active tick recorded. When a timer finishes unpaused it optionally whistles and
 * speaks, then opens MainActivity7 and calls finishAffinity(). The arrow buttons jump straight to
 * MainActivity6 or MainActivity7, and the close dialog leaves for Clase6Nivel2Entreno3. A bottom
 * ad banner follows the activity's resume, pause and destroy calls.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.Clase6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.DialogInfoClases6Nivel2Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_3.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

	private AdView mBottomBanner;
	private SharedPreferences sharedPref;
	private TTSManager ttsManager = null;
	private TextView textView;
	private ProgressBar progressBar;
	private int duration;
	/**
	 * Read by every timer callback. While true, the next tick cancels its timer and onFinish does
	 * nothing, so setting it is how the countdown is paused.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * Set when the screen is being left, so no leftover timer callback can start another activity.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last unpaused tick; Continue restarts the countdown from this
	 * value.
	 */
	private long timeRemaining = 0;
	String ejercicioName, ejercicio0Name,  ejercicioDesc, ejercicioVideo, ejercicioGif;
	private GifImageView gifImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio_tabata);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
	            // Only constructing the dialog is needed here; the countdown stays paused until
	            // the Continue image is pressed.
	            final DialogInfoClases6Nivel2Entreno3 DialogInfoClases6Nivel2Entreno3 = new DialogInfoClases6Nivel2Entreno3(Pause_7.this);
            }
        });

        ejercicio0Name = this.getResources().getString(R.string.z73);
		ejercicioName = this.getResources().getString(R.string.z102);
		ejercicioDesc =  this.getResources().getString(R.string.Desc_z102);
		ejercicioGif = "z102.gif";
		ejercicioVideo = "qWGC6RQJqGk";

		TextView titulo = findViewById(R.id.titulo);
		titulo.setText(ejercicioName);

		gifImageView = findViewById(R.id.gifImageView);
		InputStream inputStream;
		byte[] bytes;

		// If the asset cannot be read, the exception is swallowed and the GIF view is left empty;
		// onStart still calls startAnimation on it.
		try {
			inputStream = this.getAssets().open(ejercicioGif);
			bytes = IOUtils.toByteArray(inputStream);
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ignored) {
		}

        ImageView ejer  =  findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // The strings are copied into finals here and captured by the info click listener.
        final String titulo_clase = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

		final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the exercise title, description, GIF file name and video id under the keys
                // titulo, desc, gif and video.
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo_clase);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        // Configurar y cargar el anuncio del banner de la parte inferior.
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		final TextView textPausa = findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		String time = "10";
		// Parses to 10 seconds, which gives durationInMillis = 10000 below and a progress divisor
		// of duration*10 = 100.
		duration = Integer.parseInt(time);

		progressBar = findViewById(R.id.progressBar);
		// Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
		progressBar.setRotation(180);

		textView = findViewById(R.id.timer);
		ttsManager = new TTSManager();
		// Must run before any initQueue call in the listeners or timer callbacks.
		ttsManager.init(this);

		long durationInMillis = duration * 1000;

		countDownTimer = new CountDownTimer(durationInMillis, 100){
			public void onTick(long millisUntilFinished){
				if(!isPaused   &&  !isCanceled) {
					// Integer division truncates, so 9950 ms shows as 9.
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					// Gives a value from 0 to 100 for the 10-second span: 10000/100 = 100,
					// 5000/100 = 50, 99/100 = 0.
					int progress=(int) (millisUntilFinished/(duration*10));
					progressBar.setProgress(progress );
					timeRemaining = millisUntilFinished;
				} else {
					// A pause or cancel flag does not stop the timer directly; it shuts itself
					// down here on the first tick after the flag is set.
					cancel();
				}
			}
			@Override
			public void onFinish(){
				// Stops a timer that reaches its end after a pause or navigation from opening the
				// next screen.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true))
					SoundPool.playWhistle(getApplicationContext());
					if (sharedPref.getBoolean("voz", true)) {
						String txt_3 = ejercicioName;
						ttsManager.initQueue(txt_3);
					}
					progressBar.setProgress(0);
					Intent intent = new Intent(Pause_7.this, MainActivity7.class);
					startActivity(intent);
					overridePendingTransition( 0, 0);
					// Unlike the arrow buttons, which call finish(), this closes every activity
					// below this one in the task as well.
					finishAffinity();
			}
		}.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; setting isPaused stops the
                // countdown on its next tick whichever dialog button is used.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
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
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			}
		});

        ImageView imageView = findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
		        // A press while not paused is ignored.
		        if (!isPaused) return;
		        if (sharedPref.getBoolean("voz", true)) {
			        String txt_3 = getResources().getString(R.string.sn_weiter);
			        ttsManager.initQueue(txt_3);
		        }

			    // The flags are cleared before the new timer starts, so its first tick is treated
			    // as active.
			    gifImageView.startAnimation();
		        isPaused = false;
		        isCanceled = false;

		        // Continue does nothing while the countdown runs, so only one timer counts down.
		        long durationInMillis = timeRemaining;

		        // Cancels the old timer, which has normally already cancelled itself after the
		        // pause.
		        if (countDownTimer != null) {
		        	countDownTimer.cancel();
		        }
		        countDownTimer = new CountDownTimer(durationInMillis, 100){
			        public void onTick(long millisUntilFinished){
				        if(!isPaused   &&  !isCanceled) {
					        textView.setText(String.valueOf(millisUntilFinished / 1000));
					        // Uses the original duration, not the remaining time, so the bar
					        // resumes at the level it had when paused.
					        int progress=(int) (millisUntilFinished/(duration*10));
					        progressBar.setProgress(progress );
					        timeRemaining = millisUntilFinished;
				        } else {
					        cancel();
				        }
			        }
			        @Override
			        public void onFinish(){
				        if (isPaused || isCanceled) return;
				        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
				        if (sharedPref.getBoolean("voz", true)) {
					        String txt_3 = ejercicioName;
					        ttsManager.initQueue(txt_3);
				        }
				        progressBar.setProgress(0);
				        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
				        startActivity(intent);
				        overridePendingTransition( 0, 0);
				        finishAffinity();
			        }
		        }       .start();
	        }
        });


        ImageView pausa = findViewById(R.id.pausa);
		pausa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				gifImageView.stopAnimation();
				// Only the flag pauses the countdown; the displayed number and bar keep their last
				// values until Continue.
				isPaused = true;
				if (sharedPref.getBoolean("voz", true)) {
					String txt_3 = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(txt_3);
				}
			}
		});


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	            // Setting both flags makes any pending tick cancel its timer and keeps onFinish
	            // from also starting an activity.
	            isPaused = true;
	            isCanceled = true;

	           if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise on the screen being opened, taken from
                    // R.string.z73 in onCreate.
                    String ejercicio0 = ejercicio0Name;
	               ttsManager.initQueue(ejercicio0);
                }
               Intent intent = new Intent(Pause_7.this, MainActivity6.class);
               startActivity(intent);
		        overridePendingTransition( 0, 0);
		        finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	            // Skips the rest of the countdown and opens the same MainActivity7 the timer would
	            // open on finishing.
	            isPaused = true;
	            isCanceled = true;
	            if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
					ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
		        overridePendingTransition( 0, 0);
		        finish();
            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF whenever the activity becomes visible, whatever isPaused holds.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; it pauses the countdown and asks through the close dialog.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_7.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Carga el anuncio del banner inferior.
	 */
	private void setUpBottomBanner() {
		// Cree su instancia de AdRequest. Agregue un ID de dispositivo de prueba.
		AdRequest adRequest =
				new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

		// Iniciar la carga del anuncio en el banner inferior
		mBottomBanner.loadAd(adRequest);
		// Both listener hooks are empty, so load and close events cause no action here.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Cargó con éxito el anuncio.
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null checks guard the banner calls; mBottomBanner is assigned in onCreate.
		if (mBottomBanner != null) mBottomBanner.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBottomBanner != null) mBottomBanner.pause();
	}

	/**
	 * Destruye el anuncio al salir de esta actividad.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a timer still running when the activity goes away, so it cannot start
		// MainActivity7 afterwards.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) mBottomBanner.destroy();

	}

	/**
	 * The constructor builds and shows the dialog, so creating an instance is all a caller does.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Tapping outside or pressing back only dismisses the dialog, the same as Cerrar and
			// Continuar, leaving the countdown paused.
			dialog.setCancelable(true);

			// A transparent window background lets the layout's own shape show instead of the
			// default dialog frame.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				                                @Override
				                                public void onClick(View v) {
					                                dialog.dismiss();
				                                }
			                                }
			);

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				                               @Override
				                               public void onClick(View v) {
					                               // Marks the screen canceled before finishing so no
					                               // timer callback runs navigation while it closes.
					                               isCanceled = true;
					                               dialog.dismiss();
					                               finish();
					                               // Returns to Clase6Nivel2Entreno3 after this
					                               // activity is finished.
					                               startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno3.class));
				                               }
			                               }
			);

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				                                   @Override
				                                   public void onClick(View v) {
					                                   // Only closes the dialog; the countdown resumes only
					                                   // through the Continue image on the main screen.
					                                   dialog.dismiss();
				                                   }
			                                   }
			);

			dialog.show();
		}
	}
}
