/*
 * Runs one timed exercise screen of a class workout. onCreate loads the exercise texts and GIF
 * asset, wires the control buttons, and then starts a 40-second countdown that updates the timer
 * text and the progress bar. Pause, info, share and close only set isPaused. The running timer
 * notices this on its next tick, cancels itself and keeps the last remaining milliseconds in
 * timeRemaining, which continue uses to start a fresh timer. When the countdown ends unpaused, or
 * forward is pressed, the screen announces the next exercise and hands over to Pause_15; back goes
 * to Pause_14 instead, and isCanceled stops any late timer callback from navigating again.
 */
package com.veldanex.workoutsuspension.Clases.Clases24.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.Clases.Clases24.DialogInfoClases24NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_14;
import com.veldanex.workoutsuspension.Clases.Clases24.pause.Pause_15;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The click handlers and whichever timer is current share isPaused, isCanceled and timeRemaining.
 * Handlers never stop a timer directly while it runs; they flip the flags, and the timer reacts on
 * its next tick.
 */
public class MainActivity14 extends AppCompatActivity {
	private TTSManager ttsManager = null;
	private ProgressBar progressBar;
	private TextView textView;
	/**
	 * Exercise length in seconds. It is also the base of the progress divisor, so it must stay
	 * above zero.
	 */
	private int duration;
	private GifImageView gifImageView;
	private SharedPreferences sharedPref;
	/**
	 * Set by every control that interrupts the workout and cleared only by continue. The timer
	 * reads it on each tick and in onFinish.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
	/**
	 * True once the screen is leaving through back, forward or the exit dialog, so a timer that
	 * still reaches onFinish cannot start another screen.
	 */
	private boolean isCanceled = false;
	/**
	 * Last millisUntilFinished seen by a running tick, and the starting value for the timer that
	 * continue creates. It stays 0 until the first tick has run.
	 */
	private long timeRemaining = 0;
	private AdView mBottomBanner;
	/**
	 * Registered as a test device in every ad request built here.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
	//Elementos del ejercicio
	String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);
		/*Configuración de la informacion del ejercicio*/
		//Elementos del ejercicio ir a la clase string y adicionar un valor z +número correspondiente al ejercicio
		// el nombre de la imagen en DrawableResource debes estar en letra minuscula y el nombre de la clase debe tener el mismo número
		ejercicioName = getResources().getString(R.string.z101);
		ejercicioDesc = getResources().getString(R.string.Desc_z101);
		// Asset file name, read through getAssets() below rather than as a drawable resource.
		ejercicioGif = "z101.gif";
	    // Only forwarded unchanged to DetailActivityClases as the "video" extra.
	    ejercicioVideo = "zZxMxLtjVgI";
	    // Only the next exercise's name is kept, for the spoken announcement on forward or when
	    // the countdown ends.
	    ejercicioNext = getResources().getString(R.string.z105);
	    ImageView img=findViewById(R.id.image);
	    img.setImageResource(R.drawable.clases_24);
	    TextView txtView=findViewById(R.id.titulo);
	    txtView.setText(ejercicioName);
		gifImageView = (GifImageView) findViewById(R.id.gifImageView);
		// If the asset cannot be opened, the IOException is ignored and setup continues with no
		// bytes set on the view.
		try {
			byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
			gifImageView.setBytes(bytes);
			gifImageView.startAnimation();
		} catch (IOException ex) {
		}
	    // PASAR LOS PARAMETROS DE DEL EJERCICIO A LA CLASE DetailActivityClases
		final String titulo = ejercicioName;
		final String desc =ejercicioDesc;
		final String gif=ejercicioGif;
		final String video=ejercicioVideo;
		ImageView exerciseImage = findViewById(R.id.ejer14);
		exerciseImage.setImageResource(R.drawable.ic_tool_8);
		LinearLayout layout = findViewById(R.id.info);
	    layout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				gifImageView.stopAnimation();
				// Pausing before opening the details lets the timer cancel itself on its next
				// tick, so the countdown cannot run out while the details screen is on top.
				isPaused = true;
			    Intent intent = new Intent(MainActivity14.this, DetailActivityClases.class);
			    // PASAR LAS VARIABLES A DetailActivityClases
			    intent.putExtra("titulo", titulo);
			    intent.putExtra("desc", desc);
			    intent.putExtra("gif", gif);
			    intent.putExtra("video", video);
			    startActivity(intent);
		    }
	    });
	    ImageView pausa = findViewById(R.id.pausa);
	    sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
	    final String time = "40";
	    // The fixed string parses to 40. All later countdown math treats duration as seconds.
	    duration = Integer.parseInt(time);
	    ImageView buttonInfo=findViewById(R.id.buttonInfoClases);
	    buttonInfo.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    gifImageView.stopAnimation();
			    isPaused = true;
			    DialogInfoClases24NoEquip infoClases24 =new DialogInfoClases24NoEquip(MainActivity14.this);
		    }
	    });
	    /*******************BANNER***********************************/

	    mBottomBanner =  findViewById(R.id.av_bottom_banner);

	    // The banner request is sent once here. Pause, resume and destroy are forwarded in the
	    // lifecycle methods below.
	    setUpBottomBanner();

	    /**************************Botones de control**************************/

	    ImageView continuar =  findViewById(R.id.continuar);
	    continuar.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Continue acts only after a pause, so taps while the countdown runs never stack a
			    // second timer.
			    if (!isPaused) return;
			    gifImageView.startAnimation();
			    isPaused = false;
			    isCanceled = false;
				long remaining = timeRemaining;
				// The old timer may not have ticked since the pause, so it could still be running
				// and is cancelled explicitly.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Example: paused with 23450 ms left, the new timer counts down from 23450. Its
				// first tick shows 23 and sets progress to 23450 / 400 = 58.
				countDownTimer = new CountDownTimer(remaining, 100) {
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							// Dividing by duration * 10 turns milliseconds into a percentage of
							// the full length: 40000 / 400 = 100 at the start and 10000 / 400 = 25
							// with ten seconds left.
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished; // actualizar tiempo restante
						} else {
							// Here a pause or exit is noticed. The timer stops itself and
							// timeRemaining keeps the last running value.
							cancel();
						}
					}

					public void onFinish() {
						// A timer that reaches its end after a pause or exit must not advance the
						// workout.
						if (isPaused || isCanceled) return;
						onCountdownFinish();
					}
				}.start();
			    // Voice prompts default to on when the "voz" preference has never been set.
			    boolean voz=sharedPref.getBoolean("voz", true);
			    if (voz==true) {
				    String s1 = getResources().getString(R.string.sn_weiter);
				    // ttsManager is assigned later in onCreate, but clicks are handled only after
				    // onCreate returns, so it is set by then.
				    ttsManager.initQueue(s1);
			    }
		    }
	    });
	    pausa.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Pause only flags the state. The timer stops on its next tick and leaves
			    // timeRemaining for continue.
			    gifImageView.stopAnimation();
			    boolean voz=sharedPref.getBoolean("voz", true);
			    if (voz==true) {
				    String s1 = getResources().getString(R.string.sn_pause);
				    ttsManager.initQueue(s1);
			    }
			    isPaused = true;
		    }
	    });
	    //Atrás y adelante
	    ImageView atras = findViewById(R.id.left);
	    atras.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    //atras
			    isPaused = true;
			    // Setting isCanceled makes the running timer cancel itself, so onCountdownFinish
			    // cannot also start Pause_15 after this Activity has moved to Pause_14.
			    isCanceled = true;
			    String ejer=ejercicioName;
			    boolean voz=sharedPref.getBoolean("voz", true);
			    if (voz==true) {
				    String s1 = getResources().getString(R.string.pausa);
				    ttsManager.initQueue(s1 + ejer);
			    }
			    Intent i = new Intent(MainActivity14.this, Pause_14.class);
			    startActivity(i);
			    // Passing zero animations makes the switch instant, and finish removes this screen
			    // from the back stack.
			    overridePendingTransition(0, 0);
			    finish();
		    }
	    });
	    ImageView adelante = findViewById(R.id.right);
	    adelante.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    isPaused = true;
			    // The timer is cancelled before leaving, so only this handler starts Pause_15.
			    isCanceled = true;
			    String ejer=ejercicioNext;
			    boolean voz=sharedPref.getBoolean("voz", true);
			    if (voz==true) {
				    String s1 = getResources().getString(R.string.pausa);
				    ttsManager.initQueue(s1 + ejer);
			    }
			    Intent i = new Intent(MainActivity14.this, Pause_15.class);
			    startActivity(i);
			    overridePendingTransition(0, 0);
			    finish();
		    }
	    });
	    //fin de Atrás y adelante
	    ImageView cerrar=findViewById(R.id.buttonClose);
	    cerrar.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // cerrar todo y mostrar el dialogo de cerrar entrenamiento
			    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);
			    gifImageView.stopAnimation();
			    isPaused=true;
		    }
	    });
	    ImageView compartir=findViewById(R.id.buttonShare);
	    compartir.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    gifImageView.stopAnimation();
			    isPaused=true;
			    // mostrar el Share
			    Intent intent = new Intent(Intent.ACTION_SEND);
			    intent.setType("text/plain");
			    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
			    startActivity(Intent.createChooser(intent, "Share with"));
		    }
	    });

	    /*************************Fin de Botones de control**************************/

	    /*******************************cuenta atras************************************/

		progressBar = findViewById(R.id.progressBar);
		// The 180-degree rotation draws the bar's fill from the opposite side as progress falls.
		progressBar.setRotation(180);
		textView = findViewById(R.id.timer);

		// iniciar tts
		ttsManager = new TTSManager();
		ttsManager.init(this);
		// 40 * 1000 = 40000 ms.
		long remaining = duration * 1000;
		countDownTimer = new CountDownTimer(remaining, 100) {
			public void onTick(long millisUntilFinished) {
				if (!isPaused && !isCanceled) {
					textView.setText(String.valueOf(millisUntilFinished / 1000));
					int progress = (int) (millisUntilFinished / (duration*10));
					progressBar.setProgress(progress);
					timeRemaining = millisUntilFinished;
				} else {cancel(); }
			}
			public void onFinish() {
				if (isPaused || isCanceled) return;
				onCountdownFinish();
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation restarts whenever the screen becomes visible again, for example after the
		// details screen. isPaused is untouched, so the countdown stays stopped until continue is
		// pressed.
		gifImageView.startAnimation();
	}
	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}
	@Override
	public void onBackPressed() {
		// super is not called, so back opens the exit dialog instead of closing the screen, and
		// the workout pauses meanwhile.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity14.this);
		gifImageView.stopAnimation();
		isPaused=true;
	}

	/**
	 * Reached only from an onFinish that was neither paused nor canceled. The whistle and voice
	 * each default to on. Then Pause_15 replaces this screen without a transition.
	 */
	private void onCountdownFinish() {
		progressBar.setProgress(0);
		boolean pito = sharedPref.getBoolean("pito", true);
		if (pito) {
			SoundPool.playWhistle(getApplicationContext());
		}
		boolean voz = sharedPref.getBoolean("voz", true);
		if (voz) {
			String s1 = getResources().getString(R.string.pausa);
			String ejercicio = ejercicioNext;
			ttsManager.initQueue(s1 + ejercicio);
		}
		startActivity(new Intent(MainActivity14.this, Pause_15.class));
		overridePendingTransition(0, 0);
		finish();
	}

	//***********************BANNER*****************************//

	private void setUpBottomBanner() {

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(DEVICE_ID)
				.build();

		mBottomBanner.loadAd(adRequest);

		// The listener is attached after loadAd, and both of its callbacks do nothing.
		mBottomBanner.setAdListener(
				new AdListener() {
					@Override
					public void onAdLoaded() {
						// Code to be executed when an ad finishes loading.
					}

					@Override
					public void onAdClosed() {
						// Code to be executed when the banner ad is closed.
					}
				});
	}

	/**
	 * Banner lifecycle calls follow the activity's; the null check covers a layout without the
	 * banner view.
	 */
	@Override
	public void onResume() {
		super.onResume();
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
		// Cancelling here keeps timer callbacks from touching views or starting Pause_15 after the
		// screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}

	/**
	 * Builds and shows the exit confirmation inside its constructor. Close and continue only
	 * dismiss it, so the workout stays paused until the screen's continue button is pressed. Exit
	 * leaves for Clase24Activity.
	 */
	private class DialogCerrarRutina {
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// A transparent window background leaves only the custom layout's own shape visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
			ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);

			Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
			Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isCanceled is set before finish so any pending timer callback stays inert.
					isCanceled = true;
					dialog.dismiss();
					finish();
					startActivity(new Intent(getApplicationContext(), Clase24Activity.class));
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
}
