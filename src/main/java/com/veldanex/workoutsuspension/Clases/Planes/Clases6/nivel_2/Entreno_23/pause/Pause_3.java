/*
 * Runs a 40-second preparation countdown before an exercise: it shows the exercise title and an
 * animated GIF from assets, then opens MainActivity3. The timer, the pause and continue buttons,
 * the arrow buttons and the close dialog all share the isPaused and isCanceled flags and
 * timeRemaining. Pausing only sets a flag, and the next tick then cancels the timer. Continue
 * builds a new timer from the saved remaining time. When the countdown ends, the "pito" and "voz"
 * preferences decide whether a whistle sounds and the exercise name is spoken.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.DialogInfoClases6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every exercise string is fixed in onCreate, so only the resources and the GIF file name tie this
 * screen to a specific exercise.
 */
public class Pause_3 extends AppCompatActivity {
	String ejercicio0Name;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	private AdView mBottomBanner;
	private SharedPreferences sharedPref;
	private ProgressBar progressBar;
	private TextView textView;
    /**
     * Created and initialised once in onCreate, then reused for every spoken cue on this screen.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private int duration;
	/**
	 * Set by pause, info, share, close and back. While it is true, the running timer cancels
	 * itself on its next tick and its onFinish does nothing.
	 */
	private boolean isPaused = false;
	private CountDownTimer countDownTimer;
    /**
     * Set when the user navigates away with an arrow or the exit button, so a timer that is still
     * pending never opens MainActivity3 on top of the new screen.
     */
    private boolean isCanceled = false;
	/**
	 * Holds the milliseconds left as of the last tick that was not paused. Continue uses it as the
	 * length of the new timer.
	 */
	private long timeRemaining = 0;
	/**
	 * Passed to addTestDevice when building each banner ad request.
	 */
	public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
	/**
	 * Only ejer11 to ejer15 are looked up here. ejer3 is a local variable in onCreate, and the
	 * rest of these fields stay null.
	 */
	ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_clase_ejercicio);

		ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
		buttonInfoClases.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				 isPaused = true;
				DialogInfoClases6Nivel2Entreno23 dialog = new DialogInfoClases6Nivel2Entreno23(Pause_3.this);
			}
		});


		// ejercicio0Name is spoken when the left arrow is pressed. ejercicioName is spoken when
		// moving forward or when the countdown ends.
		ejercicio0Name = getResources().getString( R.string.z15 );
		ejercicioName = getResources().getString( R.string.z32 );
		ejercicioDesc = getResources().getString( R.string.Desc_z32 );
		ejercicioGif = "z32.gif";
		ejercicioVideo = "PCZJbQdYpsI";

		// ocultar iconos
		ejer11 = (ImageView) findViewById(R.id.ejer11);
			ejer11.setVisibility(View.GONE);
		ejer12 = (ImageView) findViewById(R.id.ejer12);
			ejer12.setVisibility(View.GONE);
		ejer13 = (ImageView) findViewById(R.id.ejer13);
			ejer13.setVisibility(View.GONE);
		ejer14 = (ImageView) findViewById(R.id.ejer14);
			ejer14.setVisibility(View.GONE);
		ejer15 = (ImageView) findViewById(R.id.ejer15);
			ejer15.setVisibility(View.GONE);

		// Inicia el Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Inicia el Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

		byte[] bytes = null;
		// If the asset cannot be opened or read, the exception is swallowed. The GIF view then
		// stays empty while the countdown still runs normally.
		try {
			InputStream ims = getAssets().open(ejercicioGif);
			bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

		ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
		ejer3.setImageResource(R.drawable.ic_ejercicios);
		ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
		ImageView image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.clases_06);

		// Abrir una vista con la info del ejercicio al clickear
		LinearLayout info = (LinearLayout) findViewById(R.id.info);
		// Final copies so the anonymous click listener below can capture them for the detail
		// screen extras.
		final String title = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;

				Intent detail = new Intent(Pause_3.this, DetailActivityClases.class);

				detail.putExtra("titulo", title);
				detail.putExtra("desc", desc);
				detail.putExtra("gif", gif);
				detail.putExtra("video", video);

				startActivity(detail);
			}
		});

		// Comienza el Banner
		mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
		setUpBottomBanner();

		TextView textPausa = (TextView) findViewById(R.id.textPausa);
		textPausa.setText(R.string.preparate);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds. The tick handlers also use it to scale the progress
        // bar.
        duration = Integer.parseInt("40");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// Rotating by 180 degrees makes the shrinking progress drain from the opposite side.
		progressBar.setRotation(180);
		textView = (TextView) findViewById(R.id.timer);

        // Inicia TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

		// The timer runs for 40000 ms and ticks every 100 ms. The displayed seconds are truncated,
		// so 39999 ms shows as 39.
		countDownTimer = new CountDownTimer(duration * 1000, 100) {

			public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts the remaining time to a 0–100 scale: 40000 / (40 * 10) = 100, and
                    // 20000 / 400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing is handled here rather than in the pause button. The timer stops on
                    // the first tick after the flag is set, so timeRemaining keeps the value from
                    // the tick before.
                    cancel();
                }
			}

			public void onFinish() {
				// Prevents a finish that happens after a pause or a navigation from advancing to
				// the next screen.
				if (isPaused || isCanceled) return;
				if (sharedPref.getBoolean("pito", true)) {
					SoundPool.playWhistle(getApplicationContext());
				}
				if (sharedPref.getBoolean("voz", true)) {
					String ttsText = ejercicioName;
					ttsManager.initQueue(ttsText);
				}
				progressBar.setProgress(0);
				Intent main = new Intent(Pause_3.this, MainActivity3.class);
				startActivity(main);
				overridePendingTransition(0, 0);
				// finishAffinity closes this activity together with the activities below it that
				// share its task affinity, so back does not return to earlier workout screens.
				finishAffinity();
			}
		}.start();

		ImageView buttonClose = findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Constructing the dialog shows it straight away. The countdown is frozen through
				// isPaused, and none of the dialog's buttons un-pause it.
				DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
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
				// Ignored while the timer is already running, so a second running timer is never
				// created.
				if (!isPaused) return;
				if (sharedPref.getBoolean("voz", true)) {
					String ttsText = getResources().getString(R.string.sn_weiter);
					ttsManager.initQueue(ttsText);
				}
				gifImageView.startAnimation();
				isPaused = false;
                isCanceled = false;
				long millisInFuture = timeRemaining;
				// Cancels the old timer in case it is still scheduled, so only one timer drives
				// the view.
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				// Duplicates the original tick and finish logic, but starts from timeRemaining.
				// The progress still divides by the full duration, so the bar continues from where
				// it stopped.
				countDownTimer = new CountDownTimer(millisInFuture, 100) {
					@Override
					public void onTick(long millisUntilFinished) {
						if (!isPaused && !isCanceled) {
							textView.setText(String.valueOf(millisUntilFinished / 1000));
							int progress = (int) (millisUntilFinished / (duration * 10));
							progressBar.setProgress(progress);
							timeRemaining = millisUntilFinished;
						} else {
							cancel();
						}
					}

					@Override
					public void onFinish() {
						if (isPaused || isCanceled) return;
						if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
						if (sharedPref.getBoolean("voz", true)) {
							String ttsText2 = ejercicioName;
							ttsManager.initQueue(ttsText2);
						}
						progressBar.setProgress(0);
						Intent main = new Intent(Pause_3.this, MainActivity3.class);
						startActivity(main);
						overridePendingTransition(0, 0);
						finishAffinity();
					}
				}.start();

			}
		});

		ImageView buttonPause = findViewById(R.id.pausa);
		buttonPause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gifImageView.stopAnimation();
				isPaused = true;
				// Only the voice cue and the GIF stop here. The countdown itself stops on its next
				// tick.
				if (sharedPref.getBoolean("voz", true)) {
					String ttsText = getResources().getString(R.string.sn_pause);
					ttsManager.initQueue(ttsText);
				}
			}
		});

		ImageView left = findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
                // Both flags are set so that the running timer neither updates the views nor
                // advances after this activity finishes.
                isPaused = true;
                isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String ttsText = ejercicio0Name;
					ttsManager.initQueue(ttsText);
				}
				Intent left = new Intent(Pause_3.this, MainActivity2.class);
				startActivity(left);
				overridePendingTransition(0, 0);
				// Unlike the timer's finishAffinity, this uses finish, so only this activity is
				// closed.
				finish();
			}
		});

		ImageView right = findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
				if (sharedPref.getBoolean("voz", true)) {
					String ttsText = ejercicioName;
					ttsManager.initQueue(ttsText);
				}
				Intent left = new Intent(Pause_3.this, MainActivity3.class);
				startActivity(left);
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the GIF every time the activity becomes visible, whatever the value of
		// isPaused. The countdown is not resumed here.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	/**
	 * Builds and shows a title-less dialog with a transparent background as soon as it is
	 * constructed. The close and continue buttons only dismiss it.
	 */
	private class DialogCerrarRutina{
		private DialogCerrarRutina(Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

			dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

			ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
			Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
			Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

			buttonCerrar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			buttonSalir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, so its onFinish cannot open
                    // MainActivity3 afterwards.
                    isCanceled = true;
					dialog.dismiss();
					finish();
					// Returns to the plan screen. getApplicationContext is used because this code
					// runs in the dialog's listener.
					startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));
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
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour. Instead of leaving, it opens the exit confirmation
		// and pauses the countdown.
		DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_3.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	private void setUpBottomBanner() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

		mBottomBanner.loadAd(adRequest);
		// Both overrides only call through to the superclass, so ad load and close events add no
		// behaviour.
		mBottomBanner.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is assigned in onCreate before onResume runs. The null check only matters if
		// onCreate fails early.
		if (mBottomBanner != null) {
			mBottomBanner.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause the AdView.
		if (mBottomBanner != null) {
			mBottomBanner.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the active timer, which is either the original or the one created by continue, so
		// no tick or finish fires after the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Destroy the AdView.

		if (mBottomBanner != null) {
			mBottomBanner.destroy();
		}
	}


}
