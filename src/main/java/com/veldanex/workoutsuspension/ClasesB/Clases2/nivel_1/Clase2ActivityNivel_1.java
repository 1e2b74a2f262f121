/*
 * Displays a list of ten exercises, each with a name, an animated GIF read from assets and a fixed
 * seconds label, and runs a countdown that, on reaching zero, opens MainActivity1 and calls
 * finishAffinity(). The countdown is driven by start(), which builds a new CountDownTimer from
 * timeRemaining; every tick stores the remaining milliseconds back there, so stopping and calling
 * start() again continues where it left off. isPaused and isCanceled are the shared stop flags:
 * setting either makes the running timer cancel itself on its next tick, and start() clears both.
 * onPause and onResume use resumeOnReturn to stop and restart a countdown that was running when
 * the screen was left, while buttons that navigate away set a flag first so the countdown stays
 * stopped. Speech and the whistle are gated by the "voz" and "pito" preferences, each read as true
 * when unset.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase2ActivityNivel_1 extends AppCompatActivity {
    /**
     * Created in onCreate; start(), the pause button and onFinish hand it phrases through
     * initQueue, each only when "voz" is true.
     */
    private TTSManager ttsManager = null;

    /**
     * Read for the boolean keys "voz" (gates every ttsManager call) and "pito" (gates the whistle
     * in onFinish). Assigned near the end of onCreate, which is enough because the handlers that
     * read it only run after onCreate returns.
     */
    private SharedPreferences sharedPref;

    /**
     * Set to millisUntilFinished / 100 on each tick and to 0 when the countdown ends.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left; textView2 shows the start prompt until the first tick clears it.
     */
    private TextView textView;
    private TextView textView2;

    /**
     * Stop flag set by the pause, share and edit buttons, row taps and onPause; the timer checks
     * it on every tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;
    /**
     * Second stop flag, set by close, back and row taps; it stops the timer exactly as isPaused
     * does, and onFinish also returns early when either flag is set.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left on the countdown, starting at 10000 and overwritten on each tick; it is
     * never reset, so each start() resumes from the last value a tick stored.
     */
    private long timeRemaining = 10000;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait means rotating the device does not recreate the activity, which
        // would reset timeRemaining to 10000 ms and lose a running countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout has fifteen exercise rows; this screen fills the first ten and hides the
        // other five further down.
        setContentView(R.layout.activity_clase);

        ImageView image01 = findViewById(R.id.image);
        image01.setImageResource(R.drawable.clases_b_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.clases_b_02);

        TextView desc01 = findViewById(R.id.desc);
        desc01.setText(R.string.Desc_clases_b_02);


        // Each row gets one exercise name, and the GIF asset, seconds label and click extras for
        // the same row use the matching name; for example row 1 uses trx_11 and trx_11.gif.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_02);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_01);

        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_03);

        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_05);

        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.trx_07);

        TextView phase10 = findViewById(R.id.text10);
        phase10.setText(R.string.trx_08);

		GifImageView gif_1 = findViewById(R.id.gif01);
        // The whole GIF asset is read into a byte array for GifImageView; if it cannot be opened,
        // the IOException is caught, that row shows no animation and onCreate carries on.
        try {
            gif_1.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
            gif_1.startAnimation();
        } catch (IOException ex) {
	    }
	    
		GifImageView gif_2 = findViewById(R.id.gif02);
        try {
            gif_2.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
            gif_2.startAnimation();
        } catch (IOException ex) {
	    }
		
		GifImageView gif_3 = findViewById(R.id.gif03);
        try {
            gif_3.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gif_3.startAnimation();
        } catch (IOException ex) {
	    }
		
		GifImageView gif_4 = findViewById(R.id.gif04);
        try {
            gif_4.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gif_4.startAnimation();
        } catch (IOException ex) {
	    }
		
		GifImageView gif_5 = findViewById(R.id.gif05);
        try {
            gif_5.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
            gif_5.startAnimation();
        } catch (IOException ex) {
	    }
		
		GifImageView gif_6 = findViewById(R.id.gif06);
        try {
            gif_6.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
            gif_6.startAnimation();
        } catch (IOException ex) {
	    }
		
		GifImageView gif_7 = findViewById(R.id.gif07);
        try {
            gif_7.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
            gif_7.startAnimation();
        } catch (IOException ex) {
	    }
		
		GifImageView gif_8 = findViewById(R.id.gif08);
        try {
            gif_8.setBytes(IOUtils.toByteArray(getAssets().open("trx_06.gif")));
            gif_8.startAnimation();
        } catch (IOException ex) {
	    }
		
		GifImageView gif_9 = findViewById(R.id.gif09);
        try {
            gif_9.setBytes(IOUtils.toByteArray(getAssets().open("trx_07.gif")));
            gif_9.startAnimation();
        } catch (IOException ex) {
	    }
		
		GifImageView gif_10 = findViewById(R.id.gif10);
        try {
            gif_10.setBytes(IOUtils.toByteArray(getAssets().open("trx_08.gif")));
            gif_10.startAnimation();
        } catch (IOException ex) {
	    }

        // These labels are fixed text and are not linked to the countdown, which runs from
        // timeRemaining.
        TextView ejercicio01 = findViewById(R.id.secs01);
        ejercicio01.setText("35");

        TextView ejercicio02 = findViewById(R.id.secs02);
        ejercicio02.setText("35");

        TextView ejercicio03 = findViewById(R.id.secs03);
        ejercicio03.setText("35");

        TextView ejercicio04 = findViewById(R.id.secs04);
        ejercicio04.setText("35");

        TextView ejercicio05 = findViewById(R.id.secs05);
        ejercicio05.setText("35");

        TextView ejercicio06 = findViewById(R.id.secs06);
        ejercicio06.setText("35");

        TextView ejercicio07 = findViewById(R.id.secs07);
        ejercicio07.setText("35");

        TextView ejercicio08 = findViewById(R.id.secs08);
        ejercicio08.setText("35");

        TextView ejercicio09 = findViewById(R.id.secs09);
        ejercicio09.setText("35");

        TextView ejercicio10 = findViewById(R.id.secs10);
        ejercicio10.setText("35");
	
	
		// Rows 1 to 10 get click handlers that open the exercise detail screen; rows 11 to 15 are
		// hidden below.
		LinearLayout layoutE01 = findViewById(R.id.layoutEjer01);
		LinearLayout layoutE02 = findViewById(R.id.layoutEjer02);
		LinearLayout layoutE03 = findViewById(R.id.layoutEjer03);
		LinearLayout layoutE04 = findViewById(R.id.layoutEjer04);
		LinearLayout layoutE05 = findViewById(R.id.layoutEjer05);
		LinearLayout layoutE06 = findViewById(R.id.layoutEjer06);
		LinearLayout layoutE07 = findViewById(R.id.layoutEjer07);
		LinearLayout layoutE08 = findViewById(R.id.layoutEjer08);
		LinearLayout layoutE09 = findViewById(R.id.layoutEjer09);
		LinearLayout layoutE10 = findViewById(R.id.layoutEjer10);
		LinearLayout layoutE11 = findViewById(R.id.layoutEjer11);	
		LinearLayout layoutE12 = findViewById(R.id.layoutEjer12);	
		LinearLayout layoutE13 = findViewById(R.id.layoutEjer13);
		LinearLayout layoutE14 = findViewById(R.id.layoutEjer14);
		LinearLayout layoutE15 = findViewById(R.id.layoutEjer15);
	
	
		// For each exercise the title and the description extras are loaded from the same name
		// string.
		String titu_01 = getString(R.string.trx_11);
		String desc_01 = getString(R.string.trx_11);
		String titu_02 = getString(R.string.trx_15);
		String desc_02 = getString(R.string.trx_15);
		String titu_03 = getString(R.string.trx_02);
		String desc_03 = getString(R.string.trx_02);
		String titu_04 = getString(R.string.trx_01);
		String desc_04 = getString(R.string.trx_01);		
		String titu_05 = getString(R.string.trx_03);
		String desc_05 = getString(R.string.trx_03);
		String titu_06 = getString(R.string.trx_04);
		String desc_06 = getString(R.string.trx_04);
		String titu_07 = getString(R.string.trx_05);
		String desc_07 = getString(R.string.trx_05);
		String titu_08 = getString(R.string.trx_06);
		String desc_08 = getString(R.string.trx_06);
		String titu_09 = getString(R.string.trx_07);
		String desc_09 = getString(R.string.trx_07);
		String titu_10 = getString(R.string.trx_08);
		String desc_10 = getString(R.string.trx_08);

		layoutE01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before leaving, so a running timer cancels on its next tick
				// and onPause finds nothing to restart; when the user comes back the countdown
				// stays stopped until continue is pressed.
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_01);
				intent.putExtra("desc", desc_01);
				intent.putExtra("gif", "trx_11.gif");
				// The detail screen receives the display strings, the GIF asset name and a video
				// identifier under the keys "titulo", "desc", "gif" and "video".
				intent.putExtra("video", "Fk57kheTfgQ");
				startActivity(intent);
			}
		});

		// Same pattern as row 1, with this row's name, GIF and video identifier; rows 3 to 10
		// repeat it.
		layoutE02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_02);
				intent.putExtra("desc", desc_02);
				intent.putExtra("gif", "trx_15.gif");
				intent.putExtra("video", "1vX7DHlMyOo");
				startActivity(intent);
			}
		});

		layoutE03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_03);
				intent.putExtra("desc", desc_03);
				intent.putExtra("gif", "trx_02.gif");
				intent.putExtra("video", "S8EtXsz4uhk");
				startActivity(intent);
			}
		});

		layoutE04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_04);
				intent.putExtra("desc", desc_04);
				intent.putExtra("gif", "trx_01.gif");
				intent.putExtra("video", "zo6UENcKIsg");
				startActivity(intent);
			}
		});

		layoutE05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_05);
				intent.putExtra("desc", desc_05);
				intent.putExtra("gif", "trx_03.gif");
				intent.putExtra("video", "71elshiqis0");
				startActivity(intent);
			}
		});

		layoutE06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_06);
				intent.putExtra("desc", desc_06);
				intent.putExtra("gif", "trx_04.gif");
				intent.putExtra("video", "YydaGr2-88o");
				startActivity(intent);
			}
		});

		layoutE07.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_07);
				intent.putExtra("desc", desc_07);
				intent.putExtra("gif", "trx_05.gif");
				intent.putExtra("video", "Le_HtGd7_SU");
				startActivity(intent);
			}
		});
		
		layoutE08.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_08);
				intent.putExtra("desc", desc_08);
				intent.putExtra("gif", "trx_06.gif");
				intent.putExtra("video", "k7OD8v9VTC8");
				startActivity(intent);
			}
		});

		layoutE09.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_09);
				intent.putExtra("desc", desc_09);
				intent.putExtra("gif", "trx_07.gif");
				intent.putExtra("video", "s-ImSgX1Fl4");
				startActivity(intent);
			}
		});

		layoutE10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isPaused = true;
				isCanceled = true;
				Intent intent = new Intent(Clase2ActivityNivel_1.this, DetailActivityClases.class);
				intent.putExtra("titulo", titu_10);
				intent.putExtra("desc", desc_10);
				intent.putExtra("gif", "trx_08.gif");
				intent.putExtra("video", "puC1GZkIyxA");
				startActivity(intent);
			}
		});

		
		// GONE rather than INVISIBLE, so the unused rows take no space in the list.
		layoutE11.setVisibility(View.GONE);
		layoutE12.setVisibility(View.GONE);
		layoutE13.setVisibility(View.GONE);
		layoutE14.setVisibility(View.GONE);
		layoutE15.setVisibility(View.GONE);


        // Configurar bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
	

        // Inicializar vistas y variables
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction it fills, so the falling progress
        // empties it from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The first tick replaces this prompt with an empty string.
        textView2.setText(R.string.start);


        // Created before any button can call start(), which may queue speech straight away.
        ttsManager = new TTSManager();
        ttsManager.init(this);
	
		
		// Configurar BUTTON close activity
        ImageView button_close = findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled stops a running timer at its next tick and keeps onPause from
                // scheduling a restart; finish() only marks the activity to close, so the
                // startActivity call after it still runs.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasActivity.class));
            }
        });
		
		// Configurar BUTTON share with
        ImageView button_comp = findViewById(R.id.buttonShare);
        button_comp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set: the timer stops on its next tick and onPause leaves
                // resumeOnReturn false, so after sharing the user restarts with continue.
                isPaused = true;
                String textoAComp = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendInt = new Intent();
                sendInt.setAction(Intent.ACTION_SEND);
                sendInt.setType("text/plain");
                sendInt.putExtra(Intent.EXTRA_TEXT, textoAComp);
                startActivity(Intent.createChooser(sendInt, "Share with"));
            }
        });
		
		// Configurar BUTTON menu 
        ImageView button_dl = findViewById(R.id.buttonMenu);
        button_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog, so each tap opens a new one.
                DialogMenu dialog = new DialogMenu(Clase2ActivityNivel_1.this);
            }
        });
		
		// Button Menu Edit
        ImageView button_ed = findViewById(R.id.buttonEditar);
        button_ed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As with sharing, the countdown stops and is not restarted when the settings
                // screen closes.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Button CONT
        ImageView button_cont = findViewById(R.id.continuar);
        button_cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also how a paused countdown is resumed, because start() continues from
                // timeRemaining.
                start();
            }
        });

        // Button PAUSE
        ImageView button_pause = findViewById(R.id.pausa);
        button_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause phrase is queued before the flag is set; the timer itself stops at its
                // next tick, leaving the last shown seconds and progress on screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String phrasePause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrasePause);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Nothing in onCreate calls this, so the countdown waits for the continue button or an
     * automatic restart from onResume. The flags are cleared first, otherwise the new timer would
     * cancel itself on its first tick.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Any earlier timer is cancelled before being replaced, so it does not keep ticking and
        // writing timeRemaining alongside the new one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for timeRemaining with a 100 ms tick; for example, after a pause at 6400 ms the new
        // timer runs for 6400 ms, and a tick at 5500 shows 5 and sets progress to 55.
        countDownTimer = new

                CountDownTimer(timeRemaining, 100) {
                    public void onTick ( long millisUntilFinished){
                        // Cancelling inside the tick is how pause, close and navigation take
                        // effect; timeRemaining keeps the value from the previous tick, ready for
                        // the next start().
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division truncates, so 9950 ms shows 9 and the final second
                        // shows 0.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        textView2.setText("");
                        int progres = (int) (millisUntilFinished / 100);
                        progressBar.setProgress(progres);
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // Skips the sounds and navigation when a stop was requested after the last
                        // tick.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            // The spoken phrase is the name of the first listed exercise, trx_11,
                            // the same one row 1 shows.
                            String phraseNext = getResources().getString(R.string.trx_11);
                            ttsManager.initQueue(phraseNext);
                        }
                        progressBar.setProgress(0);
                        // The next screen opens with no transition animation, and finishAffinity
                        // then finishes this activity and those below it with the same affinity,
                        // so Back from there does not return here.
                        Intent intent = new Intent(Clase2ActivityNivel_1.this, MainActivity1.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.

                start();
	    // The start phrase is queued after the timer starts, on every call, including automatic
	    // restarts from onResume.
	    if (sharedPref.getBoolean("voz", true)) {
            String phrase = getResources().getString(R.string.start2);
            ttsManager.initQueue(phrase);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to RutinasActivity rather than to the previous screen; isCanceled stops any
        // running timer on its next tick.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasActivity.class));
    }

    /**
     * The banner is loaded once, in onCreate. The lifecycle methods below pause, resume or destroy
     * it, and also stop or restart the countdown.
     */
    private void setUpBottomBanner() {
        // Request test (offline) ads on devices.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to onscreen events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * If there's an ad on screen, pause it.
     */
    @Override
    public void onPause() {
        super.onPause();

        // A countdown counts as running only when the timer exists and neither flag is set; only
        // then is it cancelled and marked for restart, so a countdown stopped earlier by a button
        // or row tap stays stopped.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * If there's an ad on screen, resume it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start(), so each pause leads to exactly one restart; start()
        // also queues the start phrase again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * If there's an ad, destroy it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled together with the banner, covering the case where the
        // activity is destroyed while it is still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * A non-static inner class, so its click handlers can call the activity's startActivity; all
     * the work happens in the constructor, which shows the dialog before returning.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView, as Android requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the Back key dismiss the dialog as well as the close button.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own background and shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtApps = (Button) dialog.findViewById(R.id.buttonOtherApps);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					// Opens a store web address with ACTION_VIEW and lets the system choose the
					// app; the dialog is not dismissed and stays behind it.
					Intent browserIntentpro = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(browserIntentpro);
                }
            });
            buttonOtApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
					// Same as the button above, for a second store address.
					Intent browserIntentot = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(browserIntentot);
                }
            });
            dialog.show();
        }
    }

}
