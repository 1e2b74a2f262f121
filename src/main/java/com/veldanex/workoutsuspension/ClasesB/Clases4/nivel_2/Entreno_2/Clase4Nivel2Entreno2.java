/*
 * Shows one workout session of ten exercises and runs a ten-second start countdown that hands over
 * to the workout run. onCreate fills the shared layout with exercise names, asset GIFs and a fixed
 * 40 per row, hides the five unused rows and wires every button; start() then builds a countdown
 * from timeRemaining whose ticks update the timer text and progress bar. The fields isPaused and
 * isCanceled are shared by all listeners, the countdown and the lifecycle methods: setting either
 * makes the next tick cancel the countdown and makes onFinish do nothing. timeRemaining keeps the
 * last tick, so a later start() carries on from where the countdown stopped. onPause and onResume
 * use resumeOnReturn to stop and restart a countdown the user did not stop, and when the countdown
 * ends it opens MainActivity1 and closes this task's activities.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Workout screen for one session of ten exercises, with a countdown that leads into the workout
 * run. The buttons stop a running countdown through two flags, isPaused and isCanceled.
 */
public class Clase4Nivel2Entreno2 extends AppCompatActivity {

    // Banner Publicidad
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, updated on every tick.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first tick blanks it.
     */
    private TextView textView2;

    /**
     * Default shared preferences. "voz" gates the spoken prompts and "pito" gates the whistle, and
     * both count as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Created and initialised in onCreate, before any click handler or countdown callback can
     * queue speech.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, share, edit, row taps and onPause. The countdown reads it on each tick and in
     * onFinish, and only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and row taps, and read in the same places as isPaused. For stopping the
     * countdown the two flags act the same.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in milliseconds. It starts at 10000 and each live tick overwrites it, so
     * start() resumes from the last value seen instead of from 10000.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only. A rotation would recreate the activity and reset timeRemaining and both
        // flags, since they are not saved in the bundle.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout has up to fifteen exercise rows. This session fills ten and hides rows 11 to
        // 15 further down.
        setContentView(R.layout.activity_clase);
        ImageView picView = (ImageView) findViewById(R.id.image);
        picView.setImageResource(R.drawable.clases_b_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia3);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_02);

        // Row n gets the same exercise resource as its GIF and its detail screen; for example, row
        // 1 uses trx_11 with trx_11.gif.
        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        // Each GIF is read whole from assets into a byte array and handed to its view. An
        // IOException is swallowed, so a missing asset leaves only that row without animation
        // while the others still load.
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_08.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same fixed value, 40.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView) findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView) findViewById(R.id.secs10);
        secs10.setText("40");


        // Final so the anonymous click listeners below can capture the rows.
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

        // The title and description extras both come from the exercise name resource, so the
        // detail screen receives the same text twice.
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


        // Both flags are set before leaving. A running countdown therefore cancels on its next
        // tick, and onPause does not set resumeOnReturn, so the user must press continuar after
        // coming back. The handler passes the title, the description, the asset GIF name and a
        // video id string.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu01);
                nextScreen.putExtra("desc", des01);
                nextScreen.putExtra("gif", "trx_11.gif");
                nextScreen.putExtra("video", "Fk57kheTfgQ");
                startActivity(nextScreen);
            }
        });

        // Rows 2 to 10 repeat the row 1 handler, each with its own name, GIF asset and video id
        // string, in the same order as the text and GIF setup above.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu02);
                nextScreen.putExtra("desc", des02);
                nextScreen.putExtra("gif", "trx_15.gif");
                nextScreen.putExtra("video", "1vX7DHlMyOo");
                startActivity(nextScreen);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu03);
                nextScreen.putExtra("desc", des03);
                nextScreen.putExtra("gif", "trx_02.gif");
                nextScreen.putExtra("video", "S8EtXsz4uhk");
                startActivity(nextScreen);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu04);
                nextScreen.putExtra("desc", des04);
                nextScreen.putExtra("gif", "trx_01.gif");
                nextScreen.putExtra("video", "zo6UENcKIsg");
                startActivity(nextScreen);

            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu05);
                nextScreen.putExtra("desc", des05);
                nextScreen.putExtra("gif", "trx_03.gif");
                nextScreen.putExtra("video", "71elshiqis0");
                startActivity(nextScreen);

            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu06);
                nextScreen.putExtra("desc", des06);
                nextScreen.putExtra("gif", "trx_04.gif");
                nextScreen.putExtra("video", "YydaGr2-88o");
                startActivity(nextScreen);

            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu07);
                nextScreen.putExtra("desc", des07);
                nextScreen.putExtra("gif", "trx_05.gif");
                nextScreen.putExtra("video", "Le_HtGd7_SU");
                startActivity(nextScreen);

            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu08);
                nextScreen.putExtra("desc", des08);
                nextScreen.putExtra("gif", "trx_06.gif");
                nextScreen.putExtra("video", "k7OD8v9VTC8");
                startActivity(nextScreen);

            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu09);
                nextScreen.putExtra("desc", des09);
                nextScreen.putExtra("gif", "trx_07.gif");
                nextScreen.putExtra("video", "s-ImSgX1Fl4");
                startActivity(nextScreen);

            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu10);
                nextScreen.putExtra("desc", des10);
                nextScreen.putExtra("gif", "trx_08.gif");
                nextScreen.putExtra("video", "puC1GZkIyxA");
                startActivity(nextScreen);

            }
        });

        // These are the rows this ten-exercise session does not use.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Banner Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is assigned, because setUpBottomBanner loads the ad into it
        // straight away.
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The first tick from 10000 ms sets progress to about 100, and it falls toward 0. The
        // rotation makes the bar empty toward the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised with this activity as context before any handler can speak.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isCanceled is set before finish, so a running countdown cancels on its next tick
                // and its onFinish cannot open the workout. The handler then starts
                // Clase4ActivityNivel_2.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only isPaused is set, which is still enough to stop the countdown on its next
                // tick. It also keeps onPause from setting resumeOnReturn, so the countdown stays
                // stopped after the chooser closes until continuar is pressed.
                isPaused = true;
                // acción de compartir
                Intent share
                        = new Intent(Intent.ACTION_SEND);

                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id="
                                + "com.veldanex.workoutsuspension");

                // The chooser wrapper makes the system ask which app should receive the text.
                Intent shareIntent
                        = Intent.createChooser(share, "Share with");

                startActivity(shareIntent);
            }
        });
        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogMenu cuadro;
                // The DialogMenu constructor builds and shows the dialog by itself, so creating
                // the object is the whole action.
                cuadro = new DialogMenu(Clase4Nivel2Entreno2.this);
            }
        });
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same effect as share: the countdown stops on its next tick and does not restart
                // on return.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Read here, but used only in click handlers, countdown callbacks and start(). All of
        // these run after onCreate returns, so sharedPref is set by then.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This is the only button that starts or resumes the countdown; onResume is the
                // only other caller of start().
                start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The pause prompt is spoken only when "voz" is on. The flag then stops the
                // countdown on its next tick, leaving timeRemaining at the previous tick's value.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                isPaused = true;
            }
        });

        // Hands the launching intent to onNewIntent, which this class does not override.
        onNewIntent(getIntent());

    }

    /**
     * The live countdown, replaced only in start(). It stays null until the first start(), and
     * onPause and onDestroy test for that.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining and announces the start. Callers are the
     * continuar button and onResume.
     */
    private void start() {

        // Both flags are cleared first; otherwise the new countdown's first tick would see a stale
        // flag and cancel at once.
        isPaused = false;
        isCanceled = false;

        // The previous countdown is cancelled before the reference is replaced, so two countdowns
        // never drive the same views.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked only here and in onFinish, so a stop takes effect on the
                // next tick rather than at once.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                    // Integer division truncates. For example, 7350 ms shows "7" and sets progress
                    // 73, while 9999 ms shows "9" and sets progress 99.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                // Guard for a countdown that was stopped after its last live tick, so it does not
                // launch the workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise by the same trx_11 resource as row 1.
                    String textoVoz = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(textoVoz);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Clase4Nivel2Entreno2.this, MainActivity1.class);
                startActivity(i);
                // No transition animation is used. finishAffinity then finishes this activity and
                // those below it in the task, so leaving MainActivity1 does not come back here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start announcement is queued after the countdown has already started.
        if (sharedPref.getBoolean("voz", true)) {
            String textoVoz = getResources().getString(R.string.start2);
            ttsManager.initQueue(textoVoz);
        }

    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it cancels the countdown, finishes, and opens
        // Clase4ActivityNivel_2.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase4ActivityNivel_2.class));
    }

    private void setUpBottomBanner() {
        // The request is built with the test device id. Both listener callbacks are empty, so load
        // and close events change nothing on this screen.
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
        // Forwards the lifecycle to the AdView, guarded against a null view.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }

        // Set only by onPause when it stopped a countdown that the user had left running.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown the user has not stopped is recorded for restart, so one stopped by
        // pause, a row tap, share or edit stays stopped on return. Before the first start() the
        // timer is null, so leaving and returning starts nothing.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its onFinish cannot start MainActivity1 after this screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its button handlers can call this activity's startActivity.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The title feature is requested before setContentView, which Android requires for
            // window features.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside can dismiss the dialog, as well as buttonCerrar.
            dialog.setCancelable(true);
            // The transparent window background leaves only the dialog layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // These views are looked up on the dialog, not the activity, because they belong to
            // cuadro_dialogo_menu.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens a store page with ACTION_VIEW and lets the system pick the app that
                    // handles it.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Same approach as buttonPro, but with a different store page.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // Shown from the constructor. Nothing keeps a reference, and the dialog closes through
            // dismiss, back or an outside tap.
            dialog.show();
        }
    }
}
