/*
 * Runs one training-session screen: it fills ten exercise rows with names, animated GIFs read from
 * assets and a fixed 40-second label, and opens a detail screen when a row is tapped. A single
 * countdown that starts at 10 seconds is driven by start(), the pause button and the lifecycle
 * callbacks. These share the isPaused, isCanceled, timeRemaining and resumeOnReturn fields, and
 * each tick stores the time left so a later start() continues from there. If the countdown ends
 * without being paused or canceled, it can whistle and speak, depending on preferences, and then
 * replaces this screen with MainActivity1. Toolbar buttons close, share, open settings or show a
 * menu dialog, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel2Entreno2  extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier, and used
     * nowhere else in this class.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // timer
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left on each tick, using integer division, so 7350 ms shows 7.
     */
    private TextView textView;
    /**
     * Holds the start prompt set in onCreate; the first tick that is not paused or canceled clears
     * it.
     */
    private TextView textView2;
    /**
     * Created and initialised in onCreate, and used for spoken prompts only while the "voz"
     * preference is true, which is its default.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, share, edit and exercise-row handlers and by onPause, and cleared only by
     * start(). While it is true, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen (close, back, or tapping an exercise row), and cleared
     * only by start(). It stops the countdown the same way isPaused does.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10000. Each tick overwrites it, so after a
     * pause start() resumes from the last tick (for example 6400) rather than from 10000; nothing
     * in this class resets it.
     */
    private long timeRemaining = 10000;
    /**
     * Default shared preferences, assigned in onCreate before the start and pause buttons get
     * their listeners, so start() and the pause handler always find it set.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(R.string.dia3);

        TextView Desc = findViewById(R.id.desc);
        Desc.setText(R.string.Desc_clases_b_02);

        // The ten rows are filled in a fixed order: trx_11, trx_15, trx_02, trx_01, then trx_03
        // through trx_08. The GIF assets, the strings passed to the detail screen and the click
        // handlers below all follow this same order, so reordering one of them means reordering
        // all of them.
        TextView txt01 = findViewById(R.id.text01);
        txt01.setText(R.string.trx_11);

        TextView txt02 = findViewById(R.id.text02);
        txt02.setText(R.string.trx_15);

        TextView txt03 = findViewById(R.id.text03);
        txt03.setText(R.string.trx_02);

        TextView txt04 = findViewById(R.id.text04);
        txt04.setText(R.string.trx_01);

        TextView txt05 = findViewById(R.id.text05);
        txt05.setText(R.string.trx_03);

        TextView txt06 = findViewById(R.id.text06);
        txt06.setText(R.string.trx_04);

        TextView txt07 = findViewById(R.id.text07);
        txt07.setText(R.string.trx_05);

        TextView txt08 = findViewById(R.id.text08);
        txt08.setText(R.string.trx_06);

        TextView txt09 = findViewById(R.id.text09);
        txt09.setText(R.string.trx_07);

        TextView txt10 = findViewById(R.id.text10);
        txt10.setText(R.string.trx_08);

        // Each GIF block reads the whole asset into a byte array, hands it to the view and starts
        // the animation. If an asset cannot be opened or read, the empty catch leaves that view
        // without animation and setup moves on to the next row.
        GifImageView gifDisco01 = findViewById(R.id.gif01);
        try {
            InputStream inputStreamTrx = getAssets().open("trx_11.gif");
            byte[] bytesTrx = IOUtils.toByteArray(inputStreamTrx);
            gifDisco01.setBytes(bytesTrx);
            gifDisco01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco02 = findViewById(R.id.gif02);
        try {
            InputStream inputStreamTrx02 = getAssets().open("trx_15.gif");
            byte[] bytesTrx02 = IOUtils.toByteArray(inputStreamTrx02);
            gifDisco02.setBytes(bytesTrx02);
            gifDisco02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco03 = findViewById(R.id.gif03);
        try {
            InputStream inputStreamTrx03 = getAssets().open("trx_02.gif");
            byte[] bytesTrx03 = IOUtils.toByteArray(inputStreamTrx03);
            gifDisco03.setBytes(bytesTrx03);
            gifDisco03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco04 = findViewById(R.id.gif04);
        try {
            InputStream inputStreamTrx = getAssets().open("trx_01.gif");
            byte[] bytesTrx = IOUtils.toByteArray(inputStreamTrx);
            gifDisco04.setBytes(bytesTrx);
            gifDisco04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco05 = findViewById(R.id.gif05);
        try {
            InputStream inputStreamTrx02 = getAssets().open("trx_03.gif");
            byte[] bytesTrx02 = IOUtils.toByteArray(inputStreamTrx02);
            gifDisco05.setBytes(bytesTrx02);
            gifDisco05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco06 = findViewById(R.id.gif06);
        try {
            InputStream inputStreamTrx03 = getAssets().open("trx_04.gif");
            byte[] bytesTrx03 = IOUtils.toByteArray(inputStreamTrx03);
            gifDisco06.setBytes(bytesTrx03);
            gifDisco06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco07 = findViewById(R.id.gif07);
        try {
            InputStream inputStreamTrx = getAssets().open("trx_05.gif");
            byte[] bytesTrx = IOUtils.toByteArray(inputStreamTrx);
            gifDisco07.setBytes(bytesTrx);
            gifDisco07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco08 = findViewById(R.id.gif08);
        try {
            InputStream inputStreamTrx02 = getAssets().open("trx_06.gif");
            byte[] bytesTrx02 = IOUtils.toByteArray(inputStreamTrx02);
            gifDisco08.setBytes(bytesTrx02);
            gifDisco08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco09 = findViewById(R.id.gif09);
        try {
            InputStream inputStreamTrx03 = getAssets().open("trx_07.gif");
            byte[] bytesTrx03 = IOUtils.toByteArray(inputStreamTrx03);
            gifDisco09.setBytes(bytesTrx03);
            gifDisco09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifDisco10 = findViewById(R.id.gif10);
        try {
            InputStream inputStreamTrx = getAssets().open("trx_08.gif");
            byte[] bytesTrx = IOUtils.toByteArray(inputStreamTrx);
            gifDisco10.setBytes(bytesTrx);
            gifDisco10.startAnimation();
        } catch (IOException ex) {
        }

        // These "40" labels are only display text for each exercise; the countdown driven by
        // start() uses timeRemaining and does not read them.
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


        // The layout has fifteen exercise rows, but this session uses only the first ten; rows 11
        // to 15 are hidden further down.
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

        // Each row passes the same string resource as both title and description, so the detail
        // screen receives identical text in "titulo" and "desc".
        final String titu01 = getString(R.string.trx_11);
        final String des01 = getString(R.string.trx_11);
        final String titu02 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);
        final String titu03 = getString(R.string.trx_02);
        final String des03 = getString(R.string.trx_02);
        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);
        final String titu05 = getString(R.string.trx_03);
        final String des05 = getString(R.string.trx_03);
        final String titu06 = getString(R.string.trx_04);
        final String des06 = getString(R.string.trx_04);
        final String titu07 = getString(R.string.trx_05);
        final String des07 = getString(R.string.trx_05);
        final String titu08 = getString(R.string.trx_06);
        final String des08 = getString(R.string.trx_06);
        final String titu09 = getString(R.string.trx_07);
        final String des09 = getString(R.string.trx_07);
        final String titu10 = getString(R.string.trx_08);
        final String des10 = getString(R.string.trx_08);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before opening the detail screen makes a running countdown
                // cancel itself at its next tick. It also keeps onPause from scheduling an
                // automatic restart, so after coming back the user has to press start again, and
                // the countdown resumes from the saved timeRemaining.
                isPaused = true;
                isCanceled = true;
                // Besides the title and description, the detail screen gets the GIF asset file
                // name and a video identifier string, both passed through unchanged as extras.
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu01);
                detailIntent.putExtra("desc", des01);
                detailIntent.putExtra("gif", "trx_11.gif");
                detailIntent.putExtra("video", "Fk57kheTfgQ");
                startActivity(detailIntent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu02);
                detailIntent.putExtra("desc", des02);
                detailIntent.putExtra("gif", "trx_15.gif");
                detailIntent.putExtra("video", "1vX7DHlMyOo");
                startActivity(detailIntent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu03);
                detailIntent.putExtra("desc", des03);
                detailIntent.putExtra("gif", "trx_02.gif");
                detailIntent.putExtra("video", "S8EtXsz4uhk");
                startActivity(detailIntent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu04);
                detailIntent.putExtra("desc", des04);
                detailIntent.putExtra("gif", "trx_01.gif");
                detailIntent.putExtra("video", "zo6UENcKIsg");
                startActivity(detailIntent);
            }
        });


        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu05);
                detailIntent.putExtra("desc", des05);
                detailIntent.putExtra("gif", "trx_03.gif");
                detailIntent.putExtra("video", "71elshiqis0");
                startActivity(detailIntent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu06);
                detailIntent.putExtra("desc", des06);
                detailIntent.putExtra("gif", "trx_04.gif");
                detailIntent.putExtra("video", "YydaGr2-88o");
                startActivity(detailIntent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu07);
                detailIntent.putExtra("desc", des07);
                detailIntent.putExtra("gif", "trx_05.gif");
                detailIntent.putExtra("video", "Le_HtGd7_SU");
                startActivity(detailIntent);
            }
        });


        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu08);
                detailIntent.putExtra("desc", des08);
                detailIntent.putExtra("gif", "trx_06.gif");
                detailIntent.putExtra("video", "k7OD8v9VTC8");
                startActivity(detailIntent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu09);
                detailIntent.putExtra("desc", des09);
                detailIntent.putExtra("gif", "trx_07.gif");
                detailIntent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(detailIntent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase5Nivel2Entreno2.this,DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu10);
                detailIntent.putExtra("desc", des10);
                detailIntent.putExtra("gif", "trx_08.gif");
                detailIntent.putExtra("video", "puC1GZkIyxA");
                startActivity(detailIntent);
            }
        });

        // Hides the five unused rows so they take up no space in the list.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned on the previous line, because setUpBottomBanner
        // dereferences it without a null check.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so as the tick handler lowers the progress,
        // the filled part shrinks toward the opposite edge from the default.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The manager is initialised with this activity before any button can queue speech through
        // initQueue.
        ttsManager.init(this);

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Canceling first stops any pending tick or finish from launching MainActivity1
                // after this screen has been closed and the level screen opened.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here means onPause sees isPaused already true and does not set
                // resumeOnReturn, so the countdown stays stopped after the share chooser closes.
                isPaused = true;
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is the fixed link string below, sent as plain text through the
                // system chooser.
                final String appLink = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, appLink);
                Clase5Nivel2Entreno2.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //Menu Adicional
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so no reference
                // needs to be kept here.
                new DialogMenu(Clase5Nivel2Entreno2.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the share button, this pauses the countdown without scheduling an automatic
                // restart when the user returns from settings.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls start() each time, whether this is the first run or a resume after a
                // pause; start() always picks up from the stored timeRemaining.
                start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken pause prompt depends on the "voz" preference (default true). The flag
                // set next does not stop the timer at once: the timer cancels itself on its next
                // tick, so timeRemaining keeps the value from the last tick it completed.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });
        // Hands the launch intent to onNewIntent, which this class does not override.
        onNewIntent(getIntent());

    } //close oncreate

    /**
     * The most recent countdown; it is replaced on every call to start() and canceled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any existing timer with a new one that starts from the saved
     * timeRemaining, and then queues the spoken start prompt if voice is enabled. Both the start
     * button and onResume call it.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // This local copy is what the new timer is built from; the field is then updated from
        // inside onTick as time passes.
        final long timeRemaining = this.timeRemaining;
        // Canceling the previous timer first means two timers never run side by side, which would
        // otherwise both write timeRemaining and both be able to reach onFinish.
        if (countDownTimer != null) countDownTimer.cancel();
        // The first argument is the remaining milliseconds. The second, 100, matches the divisor
        // the tick handler uses for the progress bar.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // The flags are checked on every tick, which is how the pause button, the row taps
                // and the close action stop the timer from outside.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is measured in tenths of a second, so 10000 ms gives 100 and 7350
                    // ms gives 73.
                    progressBar.setProgress((int)(millisUntilFinished / 100));
                    // Written to the field, not the local copy, so the next start() resumes from
                    // this point.
                    Clase5Nivel2Entreno2.this.timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Even if the timer reaches its end, it does nothing when the screen was paused or
                // left in the meantime.
                if (isPaused || isCanceled) return;
                // The whistle ("pito") and the spoken cue ("voz") each depend on their own
                // preference, and both default to true when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(mensaje);
                }
                // Empties the bar before moving on, since the last tick may have left a small
                // non-zero value.
                progressBar.setProgress(0);
                Intent i = new Intent(Clase5Nivel2Entreno2.this, MainActivity1.class);
                startActivity(i);
                // Passing zero for both transition animations switches to MainActivity1 without an
                // animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so going back from MainActivity1 does not return here.
                finishAffinity();
            }
        }.start();
        // The start prompt is queued after the timer has begun, so speaking does not delay the
        // countdown.
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.start2);
            ttsManager.initQueue(mensaje);
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves like the close button: it cancels the countdown, finishes this screen and opens
        // the level screen, instead of simply returning to the previous activity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_2.class));
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, loads it into the banner,
     * and then attaches a listener whose load and close callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                }
        );
    }


    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout that lacks the banner view, in which case findViewById
        // returns null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only a countdown that onPause itself stopped. The flag is cleared first so a
        // later onResume does not start the timer again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops a countdown that is actually running when the activity leaves the foreground and
        // remembers to restart it. If the user had already paused or left, resumeOnReturn stays
        // false and nothing restarts on return.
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
        // Cancels any timer still held, so a pending tick or onFinish cannot act on a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so the startActivity calls inside resolve to the enclosing
     * activity. Everything happens in the constructor, which builds, wires up and shows the
     * dialog.
     */
    public class DialogMenu {
        DialogMenu(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the dialog close with the back button or a tap outside, as
            // well as with its close icon.
            dialog.setCancelable(true);

            // The transparent window background lets the dialog layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button close = dialog.findViewById(R.id.buttonPro);
            Button otherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Despite the variable name, this button does not close the dialog; it opens a store
            // listing through an ACTION_VIEW intent and leaves the dialog open.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.
                            parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(browserIntent);
                }
            });

            // Opens a developer store listing through an ACTION_VIEW intent, leaving the dialog
            // open.
            otherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.
                            parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(browserIntent);
                }
            });
            // The dialog is shown only after all three listeners are attached.
            dialog.show();
        }
    }
}
