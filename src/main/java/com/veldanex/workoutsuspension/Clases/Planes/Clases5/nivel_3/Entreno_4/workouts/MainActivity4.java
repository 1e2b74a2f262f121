/*
 * Runs one timed exercise screen in a workout sequence. It loads the exercise's name, description,
 * animated GIF from assets and video id, then counts down 20 seconds, updating a text timer and a
 * progress bar every 100 ms. The timer callbacks and every button share the flags isPaused and
 * isCanceled and the field timeRemaining. Interrupting taps only set flags, the next tick cancels
 * the running timer, and Continue builds a new timer from the saved time. When the exercise ends
 * or an arrow is tapped, the screen hands over to a pause screen and finishes. Voice ("voz") and
 * whistle ("pito") cues come from default shared preferences, and banner and interstitial ads are
 * loaded alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.Clase5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.DialogInfoClases5Nivel3Entreno4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause.Pause_4;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_4.pause.Pause_5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity4 extends AppCompatActivity{

	/**
	 * Registered through addTestDevice on every ad request built in this class, for both the
	 * banner and the interstitial.
	 */
	public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It scales the first timer (duration * 1000 ms) and the progress
     * divisor, so the bar always starts at 100 whatever the value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
	private AdView mBottomBanner;
	/**
	 * Set by every tap that interrupts the exercise. Timer callbacks read it to stop updating and
	 * to skip the end-of-exercise handover. Only Continue clears it.
	 */
	private boolean isPaused = false;
	private CountDownTimer timer;
	/**
	 * Set when the screen is being left, by an arrow or by exiting, so a late tick or onFinish
	 * cannot touch views or open another screen.
	 */
	private boolean isCanceled = false;
	/**
	 * Milliseconds left at the last tick that ran unpaused. Continue restarts from this value, so
	 * it can trail the real pause moment by the time since that tick.
	 */
	private long timeRemaining = 0;
	String ejercicioName;
	String ejercicioDesc;
	String ejercicioGif;
	String ejercicioVideo;
	/**
	 * Name of the following exercise, spoken when moving forward. The left arrow speaks
	 * ejercicioName instead.
	 */
	String ejercicioNext;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

	    ImageView buttonInfoTabata = (ImageView) findViewById(R.id.buttonInfoClases);
	    buttonInfoTabata.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Pausing here means the next tick cancels the countdown. The user resumes with
			    // the Continue button after closing the dialog.
			    gifImageView.stopAnimation();
			    isPaused = true;
			    DialogInfoClases5Nivel3Entreno4 dialogInfoTabata = new DialogInfoClases5Nivel3Entreno4(MainActivity4.this);
		    }
	    });

	    // Per-exercise data: a display name, a description, the asset file name loaded below and a
	    // video id passed on to the detail screen.
	    ejercicioName= getResources().getString(R.string.z39);
	    ejercicioDesc= getResources().getString(R.string.Desc_z39);
	    ejercicioGif= "z39.gif";
	    ejercicioVideo= "GzjEFH4ioqY";
	    ejercicioNext= getResources().getString(R.string.z43);

	    ImageView image = (ImageView) findViewById(R.id.image);
	    image.setImageResource(R.drawable.clases_05);
	    TextView title = (TextView) findViewById(R.id.titulo);
	    title.setText(ejercicioName);

	    gifImageView = (GifImageView) findViewById(R.id.gifImageView);
	    // The whole GIF is read into memory from assets. If opening or reading fails, the view
	    // gets no animation and the rest of setup still runs.
	    try {
		    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
		    gifImageView.setBytes(bytes);
		    gifImageView.startAnimation();
	    } catch (IOException ex) {
	    }

		// Final copies so the anonymous click listener below can capture them.
		final String titulo = ejercicioName;
		final String desc = ejercicioDesc;
		final String gif = ejercicioGif;
		final String video = ejercicioVideo;

	    ImageView imagen = (ImageView) findViewById(R.id.ejer4);
	    imagen.setImageResource(R.drawable.ic_tool_8);
		LinearLayout linear = (LinearLayout) findViewById(R.id.info);
	    linear.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    gifImageView.stopAnimation();
			    isPaused = true;
			    // The detail screen receives the four values under the keys titulo, desc, gif and
			    // video. The countdown stays paused while it is open.
			    Intent i = new Intent (MainActivity4.this, DetailActivityClases.class);
			    i.putExtra("titulo",titulo);
			    i.putExtra("desc",desc);
			    i.putExtra("gif",gif);
			    i.putExtra("video",video);
			    startActivity(i);
		    }
	    });

	    sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 20, so totalTime below becomes 20000 ms.
        String durations = "20";
        duration = Integer.parseInt(durations);

	    mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

	    ImageView buttonContinuar = findViewById(R.id.continuar);
	    buttonContinuar.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    // Ignored while the countdown runs, so a restart and the voice cue only happen
			    // after a pause.
			    if (!isPaused) return;
			    gifImageView.startAnimation();
			    isPaused = false;
			    isCanceled = false;
			    // Snapshot taken at the tap. For example, a pause recorded at 12300 ms starts a
			    // 12300 ms timer whose first bar value is 12300 / 200 = 61.
			    final long[] remainingTime = {timeRemaining};

			    // The old timer is cancelled before it is replaced, so only one timer drives the
			    // views.
			    if (timer != null) {
			    	timer.cancel();
			    }
			    timer = new CountDownTimer(remainingTime[0], 100) {
				    @Override
				    public void onTick(long millisUntilFinished) {
					    if (!isPaused && !isCanceled) {

						    textView.setText(String.valueOf(millisUntilFinished / 1000));
						    // duration * 10 is 200, so the bar shows millis / 200: 20000 ms gives
						    // 100, 10000 gives 50, and it reaches 0 in the last 200 ms. Because
						    // the divisor uses the full duration, a resumed timer continues from
						    // the same bar position.
						    int progress = (int) (millisUntilFinished / (duration * 10));
						    progressBar.setProgress(progress);
						    timeRemaining = millisUntilFinished;
					    } else {
						    // A tick that arrives after a pause or cancel stops this timer. This
						    // is how the pause buttons halt the countdown without calling cancel
						    // themselves.
						    cancel();
					    }
				    }

				    @Override
				    public void onFinish() {
					    // A countdown that ends while paused or after leaving must not trigger the
					    // handover.
					    if (isPaused || isCanceled) return;
					    onCountdownFinish();
				    }
			    };
			    timer.start();

			    // Voice cues are on when the "voz" preference has never been set.
			    if (sharedPref.getBoolean("voz", true)) {
				    String ready = getResources().getString(R.string.sn_weiter);
				    ttsManager.initQueue(ready);
			    }
		    }
	    });

	    ImageView buttonPausa = findViewById(R.id.pausa);
	    buttonPausa.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			    // Only the flag is set. The countdown stops on its own next tick, and
			    // timeRemaining keeps the value from the last active tick.
			    gifImageView.stopAnimation();
			    if (sharedPref.getBoolean("voz", true)) {
				    String pause = getResources().getString(R.string.sn_pause);
				    ttsManager.initQueue(pause);
			    }
			    isPaused = true;
		    }
	    });

		ImageView left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before the next activity starts, so any tick or onFinish
				// still pending does nothing on this finishing screen.
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)){
					String text = getResources().getString(R.string.pausa);
					// The spoken text is the "pausa" string with the exercise name appended
					// directly. No separator is added here.
					text += ejercicioName;
					ttsManager.initQueue(text);
				}
				// Left goes to Pause_4 and names the current exercise. Right and a finished
				// countdown go to Pause_5 and name the next one.
				Intent intent = new Intent(MainActivity4.this, Pause_4.class);
				startActivity(intent);
				// Passing zero animations makes the switch instant, and finish ends this screen so
				// back does not return to it.
				overridePendingTransition(0, 0);
				finish();
			}
		});

		ImageView right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;

				if (sharedPref.getBoolean("voz", true)){
					String text = getResources().getString(R.string.pausa);
					text += ejercicioNext;
					ttsManager.initQueue(text);
				}
				Intent intent = new Intent(MainActivity4.this, Pause_5.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				finish();
			}
		});

	    ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
	    buttonClose.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // The dialog shows itself from its constructor, so creating it is enough. The
			    // countdown is paused while it is open.
			    DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
			    gifImageView.stopAnimation();
			    isPaused = true;
		    }
	    });

	    ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
	    buttonShare.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Pauses the workout, then opens a chooser for a plain-text message.
			    gifImageView.stopAnimation();
			    isPaused = true;
			    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			    sharingIntent.setType("text/plain");
			    String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
			    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			    startActivity(Intent.createChooser(sharingIntent, "Share with"));
		    }
	    });

        // Both views must be assigned before the timer below starts, because onTick writes to
        // them.
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar, whose value falls from 100, empties in the opposite
        // direction to the default fill.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first countdown starts and before any tap can run. The buttons and
        // onCountdownFinish queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed as int and then widened to long: 20 * 1000 = 20000 ms.
        long totalTime = duration * 1000;

	    // The first countdown of the screen. Its callbacks match the ones Continue builds, but it
	    // starts from the full duration.
	    timer = new CountDownTimer(totalTime, 100) {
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
			    onCountdownFinish();
		    }
	    };
	    timer.start();


	    //ADD de intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so another is requested for the next show.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// The GIF animation follows visibility: it starts here and stops in onStop.
		gifImageView.startAnimation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		gifImageView.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the screen. It opens the exit dialog and pauses the countdown.
		DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity4.this);
		gifImageView.stopAnimation();
		isPaused = true;
	}

	/**
	 * Builds and shows the exit confirmation in its constructor and keeps no state of its own.
	 */
	private class DialogCerrarRutina {

		private DialogCerrarRutina (final Context context) {
			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Being cancelable, the dialog closes on back. The workout stays paused afterwards.
			dialog.setCancelable(true);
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
			});

			buttonSalir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving starts Clase5Nivel3Entreno4 and shows the interstitial. It also sets
					// isCanceled so a remaining timer callback cannot open a pause screen after
					// this one finishes.
					startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno4.class));
					mInterstitialAd.show();
					isCanceled = true;
					dialog.dismiss();
					finish();
				}
			});

			buttonContinuar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only closes the dialog. isPaused stays true, so the countdown resumes only
					// through the on-screen Continue button.
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Runs when a countdown reaches zero. It plays the whistle if "pito" is on and announces the
	 * next exercise if "voz" is on, both on by default. Then it moves to Pause_5 with no
	 * transition animation.
	 */
	private void onCountdownFinish() {
        // The bar is set to 0 explicitly, because the last tick can leave it at a small positive
        // value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
	        SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
	        String text = getResources().getString(R.string.pausa);
	        text+= ejercicioNext;
	        ttsManager.initQueue(text);
        }
		Intent intent = new Intent(MainActivity4.this, Pause_5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

	private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so banner load and close events cause no action here.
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

        // The banner is resumed and paused along with the activity.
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
        // Cancelling here stops a live countdown from ticking against a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

	/**
	 * Loads a new ad into the same InterstitialAd instance. It is called once during onCreate and
	 * again after each close.
	 */
	private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
