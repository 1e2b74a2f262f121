/*
 * Shows one ten-exercise workout day and runs a ten-second countdown before the next screen.
 * onCreate fills ten rows with titles, GIFs read from assets and a fixed label, hides five spare
 * rows, and makes each row open a detail screen. The continue button calls start(), which counts
 * down from timeRemaining, and each tick checks the isPaused and isCanceled flags. Pause, close,
 * back, share, edit and row taps set those flags to stop it, and onPause/onResume stop and restart
 * a running countdown through resumeOnReturn. When the countdown ends it plays optional whistle
 * and voice cues and replaces this screen with MainActivity1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase4Nivel2Entreno2 extends AppCompatActivity {

    /**
     * Used only by setUpBottomBanner, which registers this device id as a test device on the ad
     * request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Default shared preferences, assigned near the end of onCreate. The "voz" flag gates every
     * spoken cue and the "pito" flag gates the whistle; both count as true when unset.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Created and initialised in onCreate before any listener or timer callback can call initQueue
     * on it.
     */
    private TTSManager ttsManager = null;
    /**
     * Read on every tick, so setting it stops a running countdown within one 100 ms interval.
     * Pause, share, edit, row taps and onPause set it; only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Stops the countdown like isPaused and also makes onFinish return early. Close, back and row
     * taps set it; only start() clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count. start() counts down from this value and onTick overwrites it,
     * so a restart resumes at the last tick: paused at 6,300 ms, continue runs a 6.3 s countdown.
     */
    private long timeRemaining = 10 * 1000; // 10 secs * 1000 milisecs


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and lose the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia2);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_02);
        // Row titles. The same string resources are read again below as detail-screen titles, so a
        // row and its detail page show the same name.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z01);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z73);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z37);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z32);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z64);

        // For each GIF, the whole asset is read into a byte array and handed to the view. If
        // opening or reading throws IOException, that row's animation stays empty and loading
        // continues with the next row.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("z11.gif")));
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("z15.gif")));
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("z78.gif")));
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("z01.gif")));
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("z38.gif")));
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("z73.gif")));
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("z102.gif")));
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("z37.gif")));
            gif08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            gif09.setBytes(IOUtils.toByteArray(getAssets().open("z32.gif")));
            gif09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            gif10.setBytes(IOUtils.toByteArray(getAssets().open("z64.gif")));
            gif10.startAnimation();
        } catch (IOException ignored) {
        }

        // Every row shows the same fixed "40" label. It is display text only; the countdown uses
        // timeRemaining instead.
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

        // The layout has fifteen row containers. Only the first ten get content and click
        // handlers; rows 11 to 15 are hidden further down.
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

        // Declared final so the anonymous click listeners below can capture them.
        final String titu01 = getString(R.string.z11);
        final String des01 = getString(R.string.Desc_z11);
        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z78);
        final String des03 = getString(R.string.Desc_z78);
        final String titu04 = getString(R.string.z01);
        final String des04 = getString(R.string.Desc_z01);
        final String titu05 = getString(R.string.z38);
        final String des05 = getString(R.string.Desc_z38);
        final String titu06 = getString(R.string.z73);
        final String des06 = getString(R.string.Desc_z73);
        final String titu07 = getString(R.string.z102);
        final String des07 = getString(R.string.Desc_z102);
        final String titu08 = getString(R.string.z37);
        final String des08 = getString(R.string.Desc_z37);
        final String titu09 = getString(R.string.z32);
        final String des09 = getString(R.string.Desc_z32);
        final String titu10 = getString(R.string.z64);
        final String des10 = getString(R.string.Desc_z64);

        // A row tap sets both flags, so a running countdown cancels at its next tick. Because
        // isPaused is already true when onPause runs, resumeOnReturn stays false, and on return
        // the timer stays stopped until continue is pressed. The detail screen gets the title, the
        // description, the GIF asset name and a video id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });

        // Same pattern as the first row; only the strings, asset name and video id differ. This
        // holds for each row through the tenth.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z64.gif");
                intent.putExtra("video", "kJTcAzsC1Go");
                startActivity(intent);
            }
        });

        // These spare rows have no content for this day, so they are removed from the layout
        // rather than left blank.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end. onTick sets its value to
        // the remaining milliseconds divided by 100.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        // The start prompt stays visible until the first tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Close sets isCanceled so any running countdown stops, finishes this screen, and opens
        // the level screen explicitly instead of relying on the back stack.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_2.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Opening the share chooser sets isPaused, so the countdown stops at its next tick.
        // onPause then does not arm resumeOnReturn, and the user resumes with continue.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        // Constructing DialogMenu builds and shows the dialog; the instance is not kept. The
        // countdown flags are left untouched.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogMenu(Clase4Nivel2Entreno2.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        // Like share, this sets isPaused before leaving, so returning from settings leaves the
        // countdown stopped.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners above are registered but before onCreate returns, so it is
        // set before any click handler, start() or onResume can read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        // start() serves both the first start and each resume after a pause, because it always
        // counts from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // The spoken cue comes before the flag is set. The timer then cancels itself at its next
        // tick, leaving timeRemaining at the value from that tick's predecessor.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // Passes the launching intent to onNewIntent. This class does not override that method, so
        // the inherited handling runs.
        this.onNewIntent(this.getIntent());
    }

    /**
     * An instance of the app's own helper CountDownTimer. start() cancels any previous one before
     * replacing it, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, then builds a new timer from timeRemaining with a 100 ms tick. About a
     * hundred ticks cover the full 10,000 ms.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long first = timeRemaining;

        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(first, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Stopping happens here, not where the flags are set: the timer cancels itself on
                // the first tick that sees a flag. Otherwise the whole seconds are shown by
                // integer division, so 4,567 ms displays "4" and the last 999 ms display "0".
                if ((isPaused) || (isCanceled)) {
                    //cancel the timer
                    cancel();
                } else {
                    //display the remaining seconds to app interface 1 second = 1000 milliseconds
                    //millisUntilFinished is the remaining time in milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Clearing timer2 removes the start prompt set in onCreate.
                    textView2.setText("");
                    //and in progress bar too
                    int progressing = (int) (millisUntilFinished / 100);
                    // Tenths of a second left: 10,000 ms gives 100 and 4,567 ms gives 45.
                    progressBar.setProgress(progressing);
                    //remember the remaining time so a paused timer can resume
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // Guards against the end firing after a pause or cancel, which would otherwise
                // play the cues and open the next screen.
                if (isPaused || isCanceled) return;

                // The whistle plays only while the "pito" preference is on; it defaults to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speaks the same string resource used as the first row's title, and only while
                // "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.z11);
                    ttsManager.initQueue(text);
                }

                //When timer is finished
                progressBar.setProgress(0);

                // Opens the next screen with no transition animation.
                Intent intent = new Intent(Clase4Nivel2Entreno2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so back from MainActivity1 does not return here.
                finishAffinity();
            }
        }.start();

        // A timer still running is cancelled first, so only one counts down.
        if (sharedPref.getBoolean("voz", true)) {
            // Spoken on every start() call, including resumes from the pause button and from
            // onResume.
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Back behaves like the close button: it cancels the countdown, finishes this screen and
     * explicitly opens the level screen.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, Clase4ActivityNivel_2.class);
        startActivity(intent);
    }

    /**
     * Sets up the banner at the bottom of the screen.
     */
    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device, and the banner starts loading at once.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect on this screen.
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
     * The banner is resumed first. The countdown restarts only when onPause stopped a running one;
     * a countdown the user had already paused stays paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before calling start() so it cannot trigger a second restart on a
        // later resume.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * This arms resumeOnReturn only for a timer that is actually running, that is, neither paused
     * nor canceled. Setting isPaused here keeps the flags in line with the cancelled timer.
     */
    @Override
    public void onPause() {
        super.onPause();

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
     * The timer is cancelled unconditionally, whether or not it has already stopped, so it cannot
     * go on calling back into this destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner, non-static class, so its listeners can call the activity's startActivity. All of
     * its work happens in the constructor.
     */
    public class DialogMenu {
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside the dialog dismisses it as well as the
            // close icon.
            dialog.setCancelable(true);
            // A transparent window background, so only the dialog layout's own drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = dialog.findViewById(R.id.buttonPro);
            final Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens a store listing through ACTION_VIEW. The dialog is not dismissed, so it is
            // still showing when the user comes back.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(i);
                }
            });
            // Shown only after every button listener is wired.
            dialog.show();
        }
    }
}
