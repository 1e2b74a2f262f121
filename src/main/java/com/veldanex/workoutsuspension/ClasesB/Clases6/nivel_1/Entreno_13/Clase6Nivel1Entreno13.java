/*
 * Runs one workout screen: it lists eight exercise rows, runs a ten-second countdown with a
 * progress bar and spoken or whistled cues, and when the countdown ends it opens the
 * exercise-sequence screen and closes this task's activities. Two flags, isPaused and isCanceled,
 * are shared by every button handler, the lifecycle callbacks and the timer, and the timer checks
 * them on each tick. Pausing keeps the last remaining time in timeRemaining, so start() continues
 * from there instead of from ten seconds. onPause stops a running countdown and marks it so
 * onResume restarts it, while a countdown the user already paused stays paused.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one training day, with an inner DialogMenu class for the menu popup; it owns the
 * countdown, the text-to-speech helper and the bottom ad banner, and releases the timer and banner
 * in its lifecycle callbacks.
 */
public class Clase6Nivel1Entreno13 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as the test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Created and initialised in onCreate; start(), the pause button and onFinish queue speech on
     * it only when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Either flag being true makes the countdown cancel itself on its next tick and skips
     * onFinish, so setting a flag is how handlers stop the timer without holding a reference to
     * it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10000 (ten seconds); each tick overwrites
     * it, so after a pause start() builds a new timer from the last value seen rather than from
     * the start.
     */
    private long timeRemaining = 10000;
    /**
     * Default shared preferences, read with default true for the "voz" (speech) and "pito"
     * (whistle) keys; assigned partway through onCreate, before the start and pause handlers that
     * use it can run.
     */
    private SharedPreferences sharedPref;

    /**
     * Fills the layout with eight identical exercise entries, hides the unused rows, loads the
     * banner, sets up the timer views and speech, wires every button and finally passes the
     * launching intent to onNewIntent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Establecer la orientación de la pantalla como vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every findViewById below depends on this layout being set first; an id missing from it
        // would throw when the returned view is used.
        setContentView(R.layout.activity_clase);

        // Header image and day title and description for this session.
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia25);

        TextView desID = (TextView) findViewById(R.id.desc);
        desID.setText(R.string.Desc_clases_b_25);

        // All eight exercise titles use the same string resource.
        TextView titulo01 = (TextView) findViewById(R.id.text01);
        titulo01.setText(R.string.trx_15);

        TextView titulo02 = (TextView) findViewById(R.id.text02);
        titulo02.setText(R.string.trx_15);

        TextView titulo03 = (TextView) findViewById(R.id.text03);
        titulo03.setText(R.string.trx_15);

        TextView titulo04 = (TextView) findViewById(R.id.text04);
        titulo04.setText(R.string.trx_15);

        TextView titulo05 = (TextView) findViewById(R.id.text05);
        titulo05.setText(R.string.trx_15);

        TextView titulo06 = (TextView) findViewById(R.id.text06);
        titulo06.setText(R.string.trx_15);

        TextView titulo07 = (TextView) findViewById(R.id.text07);
        titulo07.setText(R.string.trx_15);

        TextView titulo08 = (TextView) findViewById(R.id.text08);
        titulo08.setText(R.string.trx_15);

        // Each GIF view reads the whole asset into a byte array and then starts the animation; on
        // IOException the view is left without bytes and no error is shown, and the other seven
        // GIFs still load.
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        InputStream inputStream01;
        try {
            inputStream01 = getAssets().open("trx_15.gif");
            byte[] bytes01 = IOUtils.toByteArray(inputStream01);
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        InputStream inputStream02;
        try {
            inputStream02 = getAssets().open("trx_15.gif");
            byte[] bytes02 = IOUtils.toByteArray(inputStream02);
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        InputStream inputStream03;
        try {
            inputStream03 = getAssets().open("trx_15.gif");
            byte[] bytes03 = IOUtils.toByteArray(inputStream03);
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        InputStream inputStream04;
        try {
            inputStream04 = getAssets().open("trx_15.gif");
            byte[] bytes04 = IOUtils.toByteArray(inputStream04);
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        InputStream inputStream05;
        try {
            inputStream05 = getAssets().open("trx_15.gif");
            byte[] bytes05 = IOUtils.toByteArray(inputStream05);
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        InputStream inputStream06;
        try {
            inputStream06 = getAssets().open("trx_15.gif");
            byte[] bytes06 = IOUtils.toByteArray(inputStream06);
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        InputStream inputStream07;
        try {
            inputStream07 = getAssets().open("trx_15.gif");
            byte[] bytes07 = IOUtils.toByteArray(inputStream07);
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        InputStream inputStream08;
        try {
            inputStream08 = getAssets().open("trx_15.gif");
            byte[] bytes08 = IOUtils.toByteArray(inputStream08);
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Per-exercise seconds labels are fixed text "20" and are not tied to the ten-second
        // countdown in timeRemaining.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("20");

        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("20");

        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("20");

        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("20");

        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("20");

        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("20");

        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("20");

        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("20");

        // Fifteen rows exist in the layout; rows 1 to 8 get click handlers and rows 9 to 15 are
        // hidden further down.
        final LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Title and description strings are resolved once here and captured by the click handlers;
        // every pair uses the same resource, so all eight detail screens receive identical text.
        final String titu01 = getString(R.string.trx_15);
        final String des01 = getString(R.string.trx_15);

        final String titu02 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);

        final String titu03 = getString(R.string.trx_15);
        final String des03 = getString(R.string.trx_15);

        final String titu04 = getString(R.string.trx_15);
        final String des04 = getString(R.string.trx_15);

        final String titu05 = getString(R.string.trx_15);
        final String des05 = getString(R.string.trx_15);

        final String titu06 = getString(R.string.trx_15);
        final String des06 = getString(R.string.trx_15);

        final String titu07 = getString(R.string.trx_15);
        final String des07 = getString(R.string.trx_15);

        final String titu08 = getString(R.string.trx_15);
        final String des08 = getString(R.string.trx_15);

        // Each row handler sets both flags so a running countdown cancels itself on its next tick,
        // then opens the detail screen with the exercise's title, description, GIF asset name and
        // video id; because isPaused is already true, onPause does not mark the timer for restart.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        // Only eight exercises are filled in above, so the remaining seven rows are removed from
        // layout with GONE rather than left as empty space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //BOTTOM BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is assigned on the line above, since setUpBottomBanner uses
        // that field.
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it visually drains in the opposite direction
        // as progress falls from about 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Until the first tick, timer2 shows the start prompt; onTick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Speech is initialised here, before any button can call initQueue on it.
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Cancels the countdown, closes this screen and opens the level list, the same steps
        // onBackPressed takes.
        buttonClose.setOnClickListener(new View.OnClickListener() {//llamamos al metodo que se ejecuta cuando hacemos clic
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_1.class);
                startActivity(intent);
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Only isPaused is set, so onPause leaves resumeOnReturn false and the countdown stays
        // paused after the share chooser closes until the user presses start again.
        buttonShare.setOnClickListener(new View.OnClickListener() {//llamamos al metodo que se ejecuta cuando hacemos clic
            @Override
            public void onClick(View view) {//este es el metodo que determina lo que sucede al hacer clic
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        // Builds and shows the menu dialog; the DialogMenu object itself is not kept.
        buttonMenu.setOnClickListener(new View.OnClickListener() {//llamamos al metodo que se ejecuta cuando hacemos clic
            @Override
            public void onClick(View view) {//este es el metodo que determina lo que sucede al hacer clic
                new DialogMenu(Clase6Nivel1Entreno13.this);
            }
        });
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        // This handler does not touch the flags, so a running countdown is stopped by onPause and
        // restarted by onResume when the settings screen returns.
        buttonEditar.setOnClickListener(new View.OnClickListener() {//llamamos al metodo que se ejecuta cuando hacemos clic
            @Override
            public void onClick(View view) {//este es el metodo que determina lo que sucede al hacer clic
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonStart = findViewById(R.id.continuar);
        // Each press restarts the countdown from timeRemaining, whether it was never started,
        // paused or already running.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Speaks the pause message when voice is on and raises isPaused; the timer itself stops on
        // its next tick, and timeRemaining keeps the last value that tick left.
        buttonPausa.setOnClickListener(new View.OnClickListener() {//llamamos al metodo que se ejecuta cuando hacemos clic
            @Override
            public void onClick(View view) {//este es el metodo que determina lo que sucede al hacer clic
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;
            }
        });
        // Hands the launching intent to onNewIntent, which this class does not override.
        onNewIntent(getIntent());
    }

    /**
     * Replaced by each start() call and cancelled in start(), onPause and onDestroy; it is still
     * non-null after the countdown finishes.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags before building the timer, because a flag left true would make the new
     * timer cancel itself on its first tick.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Cancelling the previous timer first keeps two timers from ticking at once and both
        // writing timeRemaining.
        if (countDownTimer != null) countDownTimer.cancel();
        // Ticks every 100 ms from the remaining time; for a fresh run that is 10000 ms, for a
        // resumed run whatever the last tick stored.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancels from inside the tick instead of updating, so a flag set by any handler
                // stops the countdown within one 100 ms interval.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, truncated; at 9650 ms the text shows "9", and the last
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Tenths of a second left, so 10000 ms gives 100 and 9650 ms gives 96; the bar
                    // falls by one step per tick.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved on every tick so that a later start() continues from here; a pause
                    // between ticks can lose at most one 100 ms interval.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A flag set after the last tick still blocks the end-of-countdown actions, so no
                // screen change happens after a pause or cancel.
                if (isPaused || isCanceled) return;
                // The whistle and the spoken exercise name each follow their own preference, both
                // on by default.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.trx_15);
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);

                // Opens the exercise sequence without a transition animation, then finishAffinity
                // closes this activity and the ones below it in the task, so back from the next
                // screen does not return here.
                Intent intent = new Intent(Clase6Nivel1Entreno13.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // The start cue is queued after the timer has already begun, so the countdown does not
        // wait for speech.
        if (sharedPref.getBoolean("voz", true)) {
            String tts = getResources().getString(R.string.start2);
            ttsManager.initQueue(tts);
        }
    }

    /**
     * Does not call the superclass; it cancels the countdown, finishes, and opens the level list
     * explicitly, matching the close button.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, Clase6ActivityNivel_1.class);
        startActivity(intent);
    }

    /**
     * Requests an ad for the bottom banner with the test device set on the request; the listener's
     * loaded and closed callbacks take no action.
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

    /**
     * Non-static inner class so its button handlers can call this activity's startActivity; the
     * constructor alone builds, wires and shows the dialog.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent so only the
            // custom layout's own drawing shows; setCancelable(true) lets back or an outside tap
            // dismiss it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // These ids must exist in the dialog layout, as the casts and listener calls below use
            // the results directly.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {//llamamos al metodo que se ejecuta cuando hacemos clic
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens a store page through ACTION_VIEW, letting the system pick the handling app;
            // the dialog stays open behind it.
            buttonPro.setOnClickListener(new View.OnClickListener() {//llamamos al metodo que se ejecuta cuando hacemos clic
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            // Opens a developer page the same way as the button above.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {//llamamos al metodo que se ejecuta cuando hacemos clic
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            // Shown only after every listener is attached, so no tap can reach an unwired button.
            dialog.show();
        }
    }

    /**
     * Resumes the banner, then restarts the countdown only if onPause stopped a running one.
     */
    @Override
    public void onResume() {
        super.onResume();

        //BOTTOM BANNER -> Reanudar el banner inferior para que se puedan mostrar los anuncios nuevamente
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so a later resume does not restart the countdown a
        // second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner stops its refreshes while the screen is hidden. A running countdown is
        // also stopped here, and onResume starts it again.
        super.onPause();

        // Only a countdown that exists and is neither paused nor cancelled is stopped and marked;
        // one the user paused, or one stopped by an exercise tap or share, is left alone so it
        // does not start by itself on return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }

        //BOTTOM BANNER -> Pausar el banner inferior para que no reciba ni muestre anuncios
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels any countdown so it cannot reach onFinish and open the next screen after this
     * activity is destroyed, then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        //BOTTOM BANNER -> Destruir el banner inferior
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
