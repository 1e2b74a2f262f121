/*
 * A workout-preview screen that lists ten suspension exercises, each with its name, a looping GIF
 * and a 35-second label, above a 10-second start countdown shown as a number and a progress bar.
 * The continue button calls start(), which runs a CountDownTimer whose callbacks read the shared
 * isPaused and isCanceled flags and save the remaining time into timeRemaining, so a later start()
 * picks up where the last one stopped. The pause, share, detail, close and back handlers only set
 * those flags and never stop the timer directly, while onPause and onResume stop and restart it
 * around leaving the screen. When the countdown ends it optionally whistles and speaks, then opens
 * MainActivity1 and closes this task's activities with finishAffinity. A bottom banner ad follows
 * the activity lifecycle, and DialogMenu shows a small dialog with external links.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_14.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state in fields rather than locals, because the anonymous timer, the click
 * listeners and the lifecycle callbacks all read and write the same values.
 */
public class Clase6Nivel2Entreno14 extends AppCompatActivity {

    /**
     * Banner ad view that setUpBottomBanner loads and that onResume, onPause and onDestroy resume,
     * pause and destroy; each of those calls checks it for null first.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice, so a device reporting this id receives test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private ProgressBar progressBar;
    private TextView textView, textView2;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every spoken prompt goes through initQueue, and only
     * when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, the share button, every exercise row and onPause; only start()
     * clears it. The timer behaves the same for this flag and isCanceled: the next tick cancels
     * and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, the back key and every exercise row; only start() clears it.
     * Because onPause checks both flags, a screen left this way never has resumeOnReturn set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts down from: 10000 at first, then whatever the last tick
     * saved. It is not reset after the countdown finishes.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia27);

        final TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_11);

        final TextView titu01  = findViewById(R.id.text01);
        titu01.setText(R.string.trx_11);
        TextView titu02  = findViewById(R.id.text02);
        titu02.setText(R.string.trx_15);
        TextView titu03  = findViewById(R.id.text03);
        titu03.setText(R.string.trx_02);
        TextView titu04  = findViewById(R.id.text04);
        titu04.setText(R.string.trx_01);
        TextView titu05  = findViewById(R.id.text05);
        titu05.setText(R.string.trx_03);
        TextView titu06  = findViewById(R.id.text06);
        titu06.setText(R.string.trx_04);
        TextView titu07  = findViewById(R.id.text07);
        titu07.setText(R.string.trx_05);
        TextView titu08  = findViewById(R.id.text08);
        titu08.setText(R.string.trx_06);
        TextView titu09  = findViewById(R.id.text09);
        titu09.setText(R.string.trx_07);
        TextView titu10  = findViewById(R.id.text10);
        titu10.setText(R.string.trx_08);

        // Each GIF is read whole from assets into a byte array before it is handed to the view; an
        // IOException is caught and ignored, so that view simply stays without an animation.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream ins = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {}

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream ins = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {}

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream ins = getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {}

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream ins = getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {}

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream ins = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {}

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream ins = getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {}

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream ins = getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {}

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream ins = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {}

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream ins = getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException e) {}

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream ins = getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(ins);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException e) {}

        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");
        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("35");

        // Fifteen rows exist in the shared layout, but this workout fills and wires only the first
        // ten and hides the remaining five further down.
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

        // Read into final locals so the anonymous click listeners below can capture them. Each
        // title and desc pair is read from one and the same resource.
        final String titu01_01  = getString(R.string.trx_11);
        final String desc01_01  = getString(R.string.trx_11);
        final String titu02_02  = getString(R.string.trx_15);
        final String desc02_02  = getString(R.string.trx_15);
        final String titu03_03  = getString(R.string.trx_02);
        final String desc03_03  = getString(R.string.trx_02);
        final String titu04_04  = getString(R.string.trx_01);
        final String desc04_04  = getString(R.string.trx_01);
        final String titu05_05  = getString(R.string.trx_03);
        final String desc05_05  = getString(R.string.trx_03);
        final String titu06_06  = getString(R.string.trx_04);
        final String desc06_06  = getString(R.string.trx_04);
        final String titu07_07  = getString(R.string.trx_05);
        final String desc07_07  = getString(R.string.trx_05);
        final String titu08_08  = getString(R.string.trx_06);
        final String desc08_08  = getString(R.string.trx_06);
        final String titu09_09  = getString(R.string.trx_07);
        final String desc09_09  = getString(R.string.trx_07);
        final String titu10_10  = getString(R.string.trx_08);
        final String desc10_10  = getString(R.string.trx_08);


        // Setting both flags before opening the detail screen makes the next tick cancel a running
        // countdown. It also means onPause will not mark it for resuming, so after coming back the
        // user has to press continue.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01_01);
                intent.putExtra("desc", desc01_01);
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02_02);
                intent.putExtra("desc", desc02_02);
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
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03_03);
                intent.putExtra("desc", desc03_03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04_04);
                intent.putExtra("desc", desc04_04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05_05);
                intent.putExtra("desc", desc05_05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06_06);
                intent.putExtra("desc", desc06_06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07_07);
                intent.putExtra("desc", desc07_07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08_08);
                intent.putExtra("desc", desc08_08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09_09);
                intent.putExtra("desc", desc09_09);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10_10);
                intent.putExtra("desc", desc10_10);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", "puC1GZkIyxA");
                startActivity(intent);
            }
        });

        // Rows 11 to 15 are removed from the layout entirely (GONE, not INVISIBLE), so they take
        // up no space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        this.mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        this.setUpBottomBanner();

        this.progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar fills from the opposite end; it is driven in tenths of a
        // second by onTick.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the first tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView close = findViewById(R.id.buttonClose);
        // isCanceled stops a running countdown on its next tick and keeps onPause from setting
        // resumeOnReturn. The previous list screen is then started fresh instead of being returned
        // to through the back stack.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                startActivity(intent);
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so a running countdown stops on its next tick and stays
                // stopped after the chooser closes, because onPause then sees the flag and does
                // not set resumeOnReturn.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the instance is not kept. A
                // dialog does not pause the activity, so the countdown keeps running while it is
                // open.
                new DialogMenu(Clase6Nivel2Entreno14.this);
            }
        });

        ImageView editar = findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flag is set here, so if a countdown is running, onPause cancels it and sets
                // resumeOnReturn, and onResume restarts it from the saved time when this screen
                // returns.
                Intent i = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(i);
            }
        });

        // Assigned after the listeners are created, which is fine because they read it only when
        // clicked; start() and the pause button rely on it being set by then.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start() can also serve as resume: it restarts from the time saved on the last
                // tick instead of from 10 seconds.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken prompt is queued right away, but the countdown stops only on its next
                // tick, up to about 100 ms later.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                isPaused = true;
            }
        });

        // No onNewIntent override is declared in this class, so this passes the launching intent
        // to the inherited implementation.
        onNewIntent(getIntent());
    }

    /**
     * The only live timer; start() cancels any previous one before replacing it, so two countdowns
     * never update the views at once.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and starts a new countdown from the saved remaining time. It is called by
     * the continue button and by onResume when resumeOnReturn is set.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // This local shadows the field, which is why the tick callback must write the field as
        // Clase6Nivel2Entreno14.this.timeRemaining.
        long timeRemaining = this.timeRemaining;

        // Ticks every 100 ms. The pause button never stops a running timer directly: the next tick
        // sees the flag, cancels, and the remaining time saved on the previous tick is what the
        // next start() resumes from.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long msUntilFinished) {
                // Both flags are checked on every tick. For example, at 9950 ms left the label
                // reads 9 (integer division by 1000) and the bar is set to 99 (9950 / 100).
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(msUntilFinished / 1000));
                    textView2.setText("");
                    int i = (int) (msUntilFinished / 100);
                    progressBar.setProgress(i);
                    // Saved only on ticks that run, so a later start() resumes from the last shown
                    // value. Stopped at 7340 ms after a tick at 7400, it restarts from 7400.
                    Clase6Nivel2Entreno14.this.timeRemaining = msUntilFinished;
                } else {
                    // cancel() from inside the callback ends this timer for good; no more ticks or
                    // onFinish follow, and the saved remaining time is left as it was.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Covers a finish that arrives after a flag was set but before any tick could
                // cancel the timer; the saved time then lets a later start() finish the countdown.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true and are read when needed, not
                // cached, so a changed value takes effect at the next use.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name stored under trx_11, the first exercise listed on this
                    // screen.
                    String str = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(str);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel2Entreno14.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // overridePendingTransition(0, 0) drops the switch animation, and finishAffinity
                // closes this activity along with those below it in the task that share its
                // affinity, so back from MainActivity1 does not return here.
                finishAffinity();
            }
        }.start();

        // Queued after the timer starts, so the start announcement runs alongside the first ticks
        // rather than delaying them.
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.start2);
            ttsManager.initQueue(texto);
        }
    }

    @Override
    public void onBackPressed() {
        // Same path as the close button: the flag stops the countdown and prevents a resume, and
        // the list screen is started again as a new instance.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, Clase6ActivityNivel_2.class);
        startActivity(intent);
    }

    private void setUpBottomBanner() {
        // The request is built and loaded before the listener is set; both listener callbacks are
        // empty, so load and close events have no effect here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Set the AdListener.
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() runs, so it triggers only once for each time onPause
        // stopped a countdown.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a countdown that is actually running. It cancels at once instead of waiting
        // for a tick because the screen is going away, and it sets isPaused so stray callbacks
        // stay idle until start() runs again.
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
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled here so no tick or finish callback touches views or starts MainActivity1 after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner, non-static class, so its listeners call startActivity on the enclosing activity.
     * Constructing it builds, wires and shows the dialog in one step.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the back key dismiss the dialog as well as the close icon.
            dialog.setCancelable(true);
            // A transparent window background leaves only the drawing of cuadro_dialogo_menu
            // visible, without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button pro = dialog.findViewById(R.id.buttonPro);
            Button otherApps = dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutpro"));
                    startActivity(i);
                }
            });

            otherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });

            // Shown last, after every view is set and every listener is attached.
            dialog.show();
        }
    }
}
