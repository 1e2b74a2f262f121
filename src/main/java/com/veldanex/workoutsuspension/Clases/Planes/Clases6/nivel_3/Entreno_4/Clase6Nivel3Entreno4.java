/*
 * Runs the pre-workout countdown for this training day and keeps it consistent with the Android
 * lifecycle. onCreate fills the exercise list, wires the buttons and creates the speech helper,
 * but it does not start counting; the first countdown starts on the continue button. start()
 * builds a fresh timer from timeRemaining. onPause and onResume stop and restart that timer
 * through resumeOnReturn, while user actions stop it by raising isPaused or isCanceled. When the
 * countdown completes, the first exercise screen replaces this whole task.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one workout day: it lists eight exercises and runs a 10-second countdown that then
 * opens the first exercise screen. Pause and exit stop a running countdown through isPaused and
 * isCanceled, which each countdown checks on every tick.
 */
public class Clase6Nivel3Entreno4 extends AppCompatActivity {

    /**
     * Registered as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Raised by the pause button, the share button, the exercise rows and onPause; only start()
     * clears it again.
     */
    private boolean isPaused = false;
    /**
     * Raised by the close button, back, and the exercise rows; like isPaused it is cleared only by
     * start(), and any tick or finish that sees it set does nothing more.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left to count, starting at 10000 and overwritten by every unpaused tick, so
     * each start() continues where the last countdown stopped instead of restarting from ten
     * seconds.
     */
    private long timeRemaining = 10000;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would lose
        // timeRemaining and the flags held only in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // DETAIL
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(R.string.dia5);

        TextView textView2 = findViewById(R.id.desc);
        textView2.setText(R.string.Desc_planes_22);

        TextView texto01 = findViewById(R.id.text01);
        texto01.setText(R.string.z63);
        TextView texto02 = findViewById(R.id.text02);
        texto02.setText(R.string.z33);
        TextView texto03 = findViewById(R.id.text03);
        texto03.setText(R.string.z38);
        TextView texto04 = findViewById(R.id.text04);
        texto04.setText(R.string.z39);
        TextView texto05 = findViewById(R.id.text05);
        texto05.setText(R.string.z43);
        TextView texto06 = findViewById(R.id.text06);
        texto06.setText(R.string.z49);
        TextView texto07 = findViewById(R.id.text07);
        texto07.setText(R.string.z52);
        TextView texto08 = findViewById(R.id.text08);
        texto08.setText(R.string.z55);

        // GIF
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        // The whole asset is read into memory before being handed to the view; on an IOException
        // the view stays blank and the rest of onCreate still runs. The same pattern repeats for
        // all eight GIFs below.
        try {
            InputStream inputStream01 = getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream01);
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {

        }

        // GIF
        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream02 = getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream02);
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {

        }

        // GIF
        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream03 = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream03);
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {

        }

        // GIF
        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream04 = getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream04);
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {

        }

        // GIF
        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream05 = getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream05);
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {

        }

        // GIF
        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream06 = getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream06);
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {

        }

        // GIF
        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream07 = getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream07);
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {

        }

        // GIF
        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream08 = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream08);
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException ex) {

        }

        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("20");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("20");

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);


        // Strings are resolved once here and captured as finals by the row listeners below.
        final String titu01 = getString(R.string.z63);
        final String des01 = getString(R.string.Desc_z63);
        final String titu02 = getString(R.string.z33);
        final String des02 = getString(R.string.Desc_z33);
        final String titu03 = getString(R.string.z38);
        final String des03 = getString(R.string.Desc_z38);
        final String titu04 = getString(R.string.z39);
        final String des04 = getString(R.string.Desc_z39);
        final String titu05 = getString(R.string.z43);
        final String des05 = getString(R.string.Desc_z43);
        final String titu06 = getString(R.string.z49);
        final String des06 = getString(R.string.Desc_z49);
        final String titu07 = getString(R.string.z52);
        final String des07 = getString(R.string.Desc_z52);
        final String titu08 = getString(R.string.z55);
        final String des08 = getString(R.string.Desc_z55);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Raising both flags makes the countdown cancel itself on its next tick. Because
                // isPaused is already set when this screen goes to the background, onPause does
                // not mark it for restart, so on return the timer stays stopped until continue is
                // pressed.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc",des01);
                intent.putExtra("gif", "z63.gif");
                // Each row sends its exercise through the same four extras, keyed titulo, desc,
                // gif and video, so the detail screen can be reused for every exercise.
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc",des02);
                intent.putExtra("gif", "z33.gif");
                intent.putExtra("video", "R4repvKqAmw");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc",des03);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu04);
                intent.putExtra("desc",des04);
                intent.putExtra("gif","z39.gif");
                intent.putExtra("video","GzjEFH4ioqY");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu05);
                intent.putExtra("desc",des05);
                intent.putExtra("gif","z43.gif");
                intent.putExtra("video","4h8Kr1iYGqs");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu06);
                intent.putExtra("desc",des06);
                intent.putExtra("gif","z49.gif");
                intent.putExtra("video","P7nsub4t6AE");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu07);
                intent.putExtra("desc",des07);
                intent.putExtra("gif","z52.gif");
                intent.putExtra("video","E0H8ps7zvb8");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu08);
                intent.putExtra("desc",des08);
                intent.putExtra("gif","z55.gif");
                intent.putExtra("video","yadSyxuu0DA");
                startActivity(intent);
            }
        });

        // AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it fills from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        this.textView2 = findViewById(R.id.timer2);
        // This label holds the start prompt until the first tick clears it.
        this.textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised before any handler can queue speech through initQueue.
        ttsManager.init(this);

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled before leaving makes any pending tick cancel the timer and
                // any pending finish return early, so the first exercise screen cannot open after
                // the user has exited.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is raised here, so the countdown stops on its next tick and stays
                // stopped after the share sheet closes, because onPause sees the flag and does not
                // set resumeOnReturn.
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog by itself, so creating the instance
                // is enough to display the menu.
                Clase6Nivel3Entreno4.DialogMenu cdd = new Clase6Nivel3Entreno4.DialogMenu(Clase6Nivel3Entreno4.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is set here: if the countdown is running, onPause stops it when the
                // settings screen covers this one, and onResume starts it again on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned before onCreate returns, so start(), onResume and every click handler see it
        // already set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase6Nivel3Entreno4.this);


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Used both for the first start and for resuming; start() clears both flags and
                // counts down from the saved timeRemaining.
                start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here directly; it cancels itself on the next tick, at
                // most one interval later.
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * There is at most one live countdown: start() cancels the previous one before replacing it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    private void start() {
        isPaused = false;
        isCanceled = false;
        // 100 ms ticks match the division by 100 used for the progress value, so the bar moves one
        // unit per tick and reaches 100 at the full 10000 ms.
        long countDownInterval = 100;
        // Cancelling first keeps two timers from ticking and finishing side by side when continue
        // is pressed twice or onResume restarts the countdown.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // PAUSE & CANCEL
                if (isPaused || isCanceled) {
                    // A stopped countdown is left without updating timeRemaining, so the resume
                    // point is the last unpaused tick, at most 100 ms before the stop.
                    cancel();
                } else {
                    // TEMPORIZADOR
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    textView2.setText("");
                    // For example, 7350 ms gives progress 73 and the label 7.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The flags may have been raised between the last tick and the finish; returning
                // here keeps a paused or exited countdown from opening the workout.
                if (isPaused || isCanceled) return;
                // pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.z63);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel3Entreno4.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
                // Closes this activity and the ones beneath it in the same task, so going back
                // from the exercise screen does not return to this countdown.
                finishAffinity();
            }
        }.start();
        // VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }


    @Override
    public void onBackPressed() {
        // Stops any running countdown the same way the close button does, before the level screen
        // opens.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    private void setUpBottomBanner() {
        // The banner is loaded once, from onCreate; onResume, onPause and onDestroy then only
        // resume, pause or destroy it.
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so that a later onPause can set it again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped and marked for restart; one already
        // stopped by the user stays stopped after the app returns. It is cancelled directly rather
        // than on its next tick, and isPaused makes any tick or finish still queued do nothing.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from calling back into an activity that has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * An inner class so its button listeners can call the enclosing activity's startActivity. All
     * of the setup happens in the constructor, which ends by showing the dialog.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key may dismiss the dialog, in addition to the close button.
            dialog.setCancelable(true);
            // Replaces the window's default background so that only what the layout draws is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button btnpro = dialog.findViewById(R.id.buttonPro);
            Button btnMoreApps2 = dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            btnpro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens an external page through ACTION_VIEW without dismissing the dialog, so
                    // it is still open when the user comes back.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);

                }
            });

            btnMoreApps2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);

                }
            });

            // Shown only after every listener is attached, so no button is ever visible without
            // its handler.
            dialog.show();
        }
    }
}
