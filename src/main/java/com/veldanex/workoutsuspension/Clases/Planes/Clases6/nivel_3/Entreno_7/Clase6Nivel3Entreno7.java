/*
 * Shows one fixed ten-exercise workout page and runs a short countdown. When the countdown reaches
 * zero, it opens MainActivity1 and closes this activity along with those below it in the task that
 * share its affinity. onCreate fills ten rows with a title, a looping GIF from assets and a "40"
 * label, hides the five unused rows, and links each row to a detail screen; header buttons close,
 * share, open a menu dialog or open settings. Countdown state lives in timeRemaining, isPaused and
 * isCanceled: start() builds a fresh timer from timeRemaining, flags set by buttons stop it at the
 * next tick, and onPause/onResume stop and restart a running count through resumeOnReturn. Voice
 * and whistle cues read default shared preferences each time they fire.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel3Entreno7 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any listener can run; every spoken cue (pause,
     * start, finish) is queued through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Stop request polled by the countdown on each tick and checked again in onFinish; set by the
     * pause, share and row buttons and by onPause, and cleared only by start().
     */
    private boolean isPaused = false;
    /**
     * Second stop flag, set when leaving the screen by close, back or a row tap; the countdown
     * treats it exactly like isPaused, and start() clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10000. Each running tick stores the current
     * value, so a later start() resumes from where the count stopped rather than from ten seconds.
     */
    private long timeRemaining = 10000;
    /**
     * Default shared preferences, assigned in onCreate. The "voz" key gates spoken cues and "pito"
     * gates the whistle; both default to true and are read at each use, so a change made in
     * UserSettingsActivity applies to the next cue.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner, so requests from that device are served as
     * test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left while the countdown runs.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first tick clears it.
     */
    private TextView textView2;

    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a device turn from recreating the activity, which would rebuild
        // the countdown fields from their initial values.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // activity_clase is a shared layout; this class fills it with this workout's image, title,
        // description and rows.
        ImageView imgagenClase = findViewById(R.id.image);
        imgagenClase.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia8);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_17);

        // Rows 1 to 10 use the same string resources as the titles later passed to the detail
        // screen, and each one matches the GIF asset loaded for that row.
        TextView texto01 = findViewById(R.id.text01);
        texto01.setText(R.string.z11);

        TextView texto02 = findViewById(R.id.text02);
        texto02.setText(R.string.z15);

        TextView texto03 = findViewById(R.id.text03);
        texto03.setText(R.string.z32);

        TextView texto04 = findViewById(R.id.text04);
        texto04.setText(R.string.z38);

        TextView texto05 = findViewById(R.id.text05);
        texto05.setText(R.string.z39);

        TextView texto06 = findViewById(R.id.text06);
        texto06.setText(R.string.z43);

        TextView texto07 = findViewById(R.id.text07);
        texto07.setText(R.string.z49);

        TextView texto08 = findViewById(R.id.text08);
        texto08.setText(R.string.z74);

        TextView texto09 = findViewById(R.id.text09);
        texto09.setText(R.string.z75);

        TextView texto10 = findViewById(R.id.text10);
        texto10.setText(R.string.z99);

        // Each GIF is read in full from assets into a byte array, handed to the view and then
        // animated. An IOException skips only that row's animation, and the rest of the screen
        // still loads.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gif01.setBytes(bFile);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gif02.setBytes(bFile);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gif03.setBytes(bFile);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gif04.setBytes(bFile);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z39.gif"));
            gif05.setBytes(bFile);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z43.gif"));
            gif06.setBytes(bFile);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z49.gif"));
            gif07.setBytes(bFile);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z74.gif"));
            gif08.setBytes(bFile);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z75.gif"));
            gif09.setBytes(bFile);
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            byte[] bFile = IOUtils.toByteArray(getAssets().open("z99.gif"));
            gif10.setBytes(bFile);
            gif10.startAnimation();
        } catch (IOException e) {
        }

        // Every row shows the fixed label "40"; these labels are display only and do not drive the
        // ten-second countdown.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("40");

        // The layout holds fifteen exercise rows. Rows 1 to 10 get click handlers below, and rows
        // 11 to 15 are hidden.
        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here and captured by the anonymous row
        // listeners, which can only read final or effectively final locals.
        final String titu01 = getString(R.string.z11);
        final String des01 = getString(R.string.Desc_z11);
        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z32);
        final String des03 = getString(R.string.Desc_z32);
        final String titu04 = getString(R.string.z38);
        final String des04 = getString(R.string.Desc_z38);
        final String titu05 = getString(R.string.z39);
        final String des05 = getString(R.string.Desc_z39);
        final String titu06 = getString(R.string.z43);
        final String des06 = getString(R.string.Desc_z43);
        final String titu07 = getString(R.string.z49);
        final String des07 = getString(R.string.Desc_z49);
        final String titu08 = getString(R.string.z74);
        final String des08 = getString(R.string.Desc_z74);
        final String titu09 = getString(R.string.z75);
        final String des09 = getString(R.string.Desc_z75);
        final String titu10 = getString(R.string.z99);
        final String des10 = getString(R.string.Desc_z99);


        // A row tap sets both flags, so the next tick cancels the count, then opens
        // DetailActivityClases with the title, description, GIF asset name and a video key.
        // Because isPaused is already true when onPause runs, resumeOnReturn stays false and the
        // count stays stopped on return until continue is tapped. Rows 2 to 10 follow the same
        // pattern.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z74.gif");
                intent.putExtra("video", "RbeZLKiAk50");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z75.gif");
                intent.putExtra("video", "sFNgGBd9M7w");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z99.gif");
                intent.putExtra("video", "eEH107-AsGI");
                startActivity(intent);
            }
        });

        // This workout has ten exercises; hide the remaining rows
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The banner has to be found before setUpBottomBanner loads an ad into it; the lifecycle
        // methods below also check it for null.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so the falling progress value (100 down to
        // 0) empties it toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // The speech helper must be initialised before the pause, start or finish cues call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops a running count at its next tick. It also keeps onPause from
                // setting resumeOnReturn while this activity finishes and the level screen is
                // started explicitly.
                isCanceled = true;
                Clase6Nivel3Entreno7.this.finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share sets only isPaused and queues no voice cue. A running count stops at its
                // next tick and stays stopped after the chooser closes, since onPause then finds
                // isPaused already set.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds, wires and shows itself in its constructor, so the instance is
                // not kept.
                new DialogMenu(Clase6Nivel3Entreno7.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is set here. onPause stops a running count and sets resumeOnReturn, so
                // onResume restarts it from timeRemaining when settings closes.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners are registered but before any of them can run, because
        // clicks are delivered only after onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue both starts the first count and resumes after a pause. start() cancels
                // the previous timer, so repeated taps never leave two timers counting.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With voice on, the pause cue is queued before the flag is set; the timer itself
                // stops at its next tick, within one 100 ms interval.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }


    /**
     * The current countdown, null until the first start() and replaced on each later call.
     */
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both stop flags, cancels any older timer and builds a new one from timeRemaining with
     * a 100 ms tick. For example, a fresh screen counts 10000 ms; if the last running tick stored
     * 6300 before a pause, the next start() counts from 6300 ms.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;
        long total = timeRemaining;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {

                // Flag stops are polled here; start(), onPause and onDestroy cancel directly. The
                // last saved timeRemaining is the value from the tick before the stop.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down: 9950 ms reads 9, and
                    // anything under 1000 ms reads 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is tenths of a second left: 10000 ms gives 100, and 6300 ms gives
                    // 63.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Stored only while running, so after a stop it holds the value from the last
                    // tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // onFinish checks the same flags as onTick, so a stop requested before it runs
                // keeps the next screen from opening.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    // The finish cue speaks the title of row 1 (z11).
                    String text = res.getString(R.string.z11);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase6Nivel3Entreno7.this, MainActivity1.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation. finishAffinity
                // closes this activity and those below it with the same affinity, so Back from
                // MainActivity1 does not return to this countdown.
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();
        // Queued right after the timer starts, so the start cue plays on every start(), resumes
        // included.
        if (sharedPref.getBoolean("voz", true)) {
            Resources res = getResources();
            String text = res.getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {

        // Back works like the close button: it stops the count and opens the level screen
        // explicitly instead of relying on the back stack.
        isCanceled = true;
        this.finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the bottom
     * banner. The listener callbacks do nothing, so ad load or close events do not change the
     * screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner is resumed first. The countdown restarts only if onPause stopped it, and the
        // flag is cleared before start() so a later resume without a new stop does nothing.
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();

        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        // Only a running, unflagged count is stopped here. Setting isPaused makes any late tick of
        // the old timer cancel itself, and resumeOnReturn lets onResume call start() from the
        // saved timeRemaining. Counts that were already paused or cancelled stay stopped.
        super.onPause();

        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps a live timer from reaching onFinish and opening MainActivity1
        // after this activity is destroyed; the banner is then released.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * An inner, non-static class, so its listeners can call the enclosing activity's
     * startActivity; constructing it builds, wires and shows the dialog in one step.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back also dismisses it, not only buttonCerrar.
            dialog.setCancelable(true);
            // Clearing the window background means only what the layout itself draws is visible
            // around its content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the pro app's store listing through whatever app handles ACTION_VIEW for that
            // link.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // Opens the developer's store page through whatever app handles ACTION_VIEW for that
            // link.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // Shown only after all three buttons are wired, so no tap can reach an unwired button.
            dialog.show();
        }
    }
}
