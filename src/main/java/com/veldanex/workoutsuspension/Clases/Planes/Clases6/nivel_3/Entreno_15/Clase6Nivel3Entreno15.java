/*
 * Shows a workout screen of fifteen exercise rows, each with a name, an animated GIF and a fixed
 * seconds label, plus a 10-second countdown that moves on to MainActivity1 when it runs out.
 * Tapping a row opens DetailActivityClases for that exercise. The countdown state lives in
 * isPaused, isCanceled, timeRemaining and resumeOnReturn. start() builds a timer from
 * timeRemaining and each tick writes the time back. Setting either flag makes the next tick cancel
 * the timer, and onPause/onResume stop and restart it around leaving the screen. Voice and whistle
 * cues follow the "voz" and "pito" preferences, and a bottom ad banner follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_15.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The anonymous click listeners, the timer callbacks and the lifecycle methods all read and write
 * the same instance fields. Changing one of the flags affects every one of those paths.
 */
public class Clase6Nivel3Entreno15 extends AppCompatActivity {

    /**
     * Passed to each banner ad request through addTestDevice, so the device with this identifier
     * is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Loaded once in onCreate. It is then resumed, paused and destroyed together with the
     * activity.
     */
    private AdView mBottomBanner;

    /**
     * Created and initialized in onCreate before any listener or timer callback can queue speech
     * through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Its progress is set to millisUntilFinished / 100 on each tick, so a 10000 ms countdown
     * starts at 100 and drains to 0.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, taken from each tick.
     */
    private TextView textView;
    /**
     * Shows the start prompt until the first tick of a countdown clears it.
     */
    private TextView textView2;
    /**
     * Read on every cue rather than cached, so changes made in the settings screen apply to later
     * cues. Both keys default to true.
     */
    private SharedPreferences sharedPref;

    /**
     * Set by the pause button, the share button, any row tap and onPause. Cleared only by start().
     * While it is true, the next tick cancels the timer and onFinish does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through a row, the close button or back. Like isPaused, it stops
     * the timer on its next tick and blocks onFinish. onPause also checks it to avoid scheduling
     * an automatic restart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10000 (10 s), is overwritten by each tick
     * while running, and is the length start() gives the next timer, which is how a countdown
     * continues from where it stopped.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Makes phone vertical orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every findViewById call below resolves against this layout, so it has to be set before
        // any of them run.
        setContentView(R.layout.activity_clase);

        // The header image, title and description are fixed resources for this day's session.
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia19);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_12);

        // Fills the fifteen row titles from text01 to text15 in list order. Rows 9 and 13 reuse
        // the names of rows 1 and 5, so those two exercises appear twice.
        TextView z01 = (TextView) findViewById(R.id.text01);
        z01.setText(R.string.z01);

        TextView z02 = (TextView) findViewById(R.id.text02);
        z02.setText(R.string.z02);

        TextView z63 = (TextView) findViewById(R.id.text03);
        z63.setText(R.string.z63);

        TextView z07 = (TextView) findViewById(R.id.text04);
        z07.setText(R.string.z07);

        TextView z28 = (TextView) findViewById(R.id.text05);
        z28.setText(R.string.z28);

        TextView z11 = (TextView) findViewById(R.id.text06);
        z11.setText(R.string.z11);

        TextView z15 = (TextView) findViewById(R.id.text07);
        z15.setText(R.string.z15);

        TextView z78 = (TextView) findViewById(R.id.text08);
        z78.setText(R.string.z78);

        TextView z101 = (TextView) findViewById(R.id.text09);
        z101.setText(R.string.z01);

        TextView z38 = (TextView) findViewById(R.id.text10);
        z38.setText(R.string.z38);

        TextView z22 = (TextView) findViewById(R.id.text11);
        z22.setText(R.string.z22);

        TextView z73 = (TextView) findViewById(R.id.text12);
        z73.setText(R.string.z73);

        TextView z22z = (TextView) findViewById(R.id.text13);
        z22z.setText(R.string.z28);

        TextView z32 = (TextView) findViewById(R.id.text14);
        z32.setText(R.string.z32);

        TextView z102 = (TextView) findViewById(R.id.text15);
        z102.setText(R.string.z102);

        // Each GIF view gets its asset read whole into a byte array and then starts animating. The
        // asset names follow the same order as the titles above, so row 9 shows the same GIF as
        // row 1 and row 13 the same as row 5.
        GifImageView gifImageView01 = (GifImageView) findViewById(R.id.gif01);
        // If the asset can't be opened or read, the IOException is swallowed. That row then shows
        // no animation while the rest of onCreate carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z02.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z63.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z07.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z28.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gifImageView08.setBytes(bytes);
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView09 = (GifImageView) findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gifImageView09.setBytes(bytes);
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView10 = (GifImageView) findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView11 = (GifImageView) findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z22.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView12 = (GifImageView) findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z73.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView13 = (GifImageView) findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z28.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView14 = (GifImageView) findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifImageView15 = (GifImageView) findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z102.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }

        // Every row gets the same literal label "35". The countdown in start() doesn't read these
        // labels; its length comes only from timeRemaining.
        TextView secz01 = (TextView) findViewById(R.id.secs01);
        secz01.setText("35");

        TextView secz02 = (TextView) findViewById(R.id.secs02);
        secz02.setText("35");

        TextView secz63 = (TextView) findViewById(R.id.secs03);
        secz63.setText("35");

        TextView secz07 = (TextView) findViewById(R.id.secs04);
        secz07.setText("35");

        TextView secz28 = (TextView) findViewById(R.id.secs05);
        secz28.setText("35");

        TextView secz11 = (TextView) findViewById(R.id.secs06);
        secz11.setText("35");

        TextView secz15 = (TextView) findViewById(R.id.secs07);
        secz15.setText("35");

        TextView secz78 = (TextView) findViewById(R.id.secs08);
        secz78.setText("35");

        TextView secz101 = (TextView) findViewById(R.id.secs09);
        secz101.setText("35");

        TextView secz38 = (TextView) findViewById(R.id.secs10);
        secz38.setText("35");

        TextView secz22 = (TextView) findViewById(R.id.secs11);
        secz22.setText("35");

        TextView secz73 = (TextView) findViewById(R.id.secs12);
        secz73.setText("35");

        TextView secz22z = (TextView) findViewById(R.id.secs13);
        secz22z.setText("35");

        TextView secz32 = (TextView) findViewById(R.id.secs14);
        secz32.setText("35");

        TextView secz102 = (TextView) findViewById(R.id.secs15);
        secz102.setText("35");

        // These containers are the clickable rows. Each gets a listener below that opens that
        // exercise's detail screen.
        LinearLayout layout01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here and captured by the row listeners, so the
        // lookups don't repeat on each tap. Row 9 uses the same pair as row 1, and row 13 the same
        // as row 5.
        final String titu01 = getString(R.string.z01);
        final String des01 = getString(R.string.Desc_z01);
        final String titu02 = getString(R.string.z02);
        final String des02 = getString(R.string.Desc_z02);
        final String titu03 = getString(R.string.z63);
        final String des03 = getString(R.string.Desc_z63);
        final String titu04 = getString(R.string.z07);
        final String des04 = getString(R.string.Desc_z07);
        final String titu05 = getString(R.string.z28);
        final String des05 = getString(R.string.Desc_z28);
        final String titu06 = getString(R.string.z11);
        final String des06 = getString(R.string.Desc_z11);
        final String titu07 = getString(R.string.z15);
        final String des07 = getString(R.string.Desc_z15);
        final String titu08 = getString(R.string.z78);
        final String des08 = getString(R.string.Desc_z78);
        final String titu09 = getString(R.string.z01);
        final String des09 = getString(R.string.Desc_z01);
        final String titu10 = getString(R.string.z38);
        final String des10 = getString(R.string.Desc_z38);
        final String titu11 = getString(R.string.z22);
        final String des11 = getString(R.string.Desc_z22);
        final String titu12 = getString(R.string.z73);
        final String des12 = getString(R.string.Desc_z73);
        final String titu13 = getString(R.string.z28);
        final String des13 = getString(R.string.Desc_z28);
        final String titu14 = getString(R.string.z32);
        final String des14 = getString(R.string.Desc_z32);
        final String titu15 = getString(R.string.z102);
        final String des15 = getString(R.string.Desc_z102);

        // Each row first pauses and cancels any running countdown, so it stops on its next tick
        // and onResume does not restart it. The time left is kept, so "continuar" resumes from it
        // on return.
        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                // Sends four extras under the keys "titulo", "desc", "gif" and "video". The gif
                // value is the same asset name this row's GIF view was loaded from, so both
                // screens show the same animation.
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z01.gif");
                // The video value is an opaque identifier string, sent as is.
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);

            }
        });

        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z02.gif");
                intent.putExtra("video", "sNKyT22Drak");
                startActivity(intent);

            }
        });

        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);

            }
        });

        layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z07.gif");
                intent.putExtra("video", "HPfyY8XATxo");
                startActivity(intent);

            }
        });

        layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z28.gif");
                intent.putExtra("video", "RpBphrBnkzM");
                startActivity(intent);

            }
        });

        layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);

            }
        });

        layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);

            }
        });

        layout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);

            }
        });

        layout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                // Row 9 sends exactly the same extras as row 1.
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);

            }
        });

        layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);

            }
        });

        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "z22.gif");
                intent.putExtra("video", "8DfxDglAL5Y");
                startActivity(intent);

            }
        });

        layout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);

            }
        });

        layout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                // Row 13 sends exactly the same extras as row 5.
                intent.putExtra("gif", "z28.gif");
                intent.putExtra("video", "RpBphrBnkzM");
                startActivity(intent);

            }
        });

        layout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);

            }
        });

        layout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel3Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Builds and loads the ad request right after the view lookup, before the timer views are
        // set up.
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar 180 degrees, so as the progress value falls the filled part empties from
        // the opposite end to an unrotated bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Until the user presses continuar the screen shows only this prompt. onResume does not
        // start the countdown on first launch because resumeOnReturn is still false.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The activity is the context handed to the speech manager. Speech is queued through it
        // from pause, start and finish.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isCanceled makes any pending tick cancel the timer. It also means onPause skips
                // its automatic stop-and-restart bookkeeping, because this screen is being left
                // for good.
                isCanceled = true;

                // finish() followed by an explicit start of the level screen goes back to
                // Clase6ActivityNivel_3 directly, instead of relying on whatever is below in the
                // back stack.
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only isPaused is set, so the timer stops on its next tick. Because the flag is
                // already true when the chooser covers the screen, onPause does not set
                // resumeOnReturn, and the user must press continuar to go on.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DialogMenu constructor builds and shows the dialog, so creating the instance
                // is all that is needed. A dialog shows in front of this activity without leaving
                // it, so the countdown keeps running while the menu is open.
                new DialogMenu(Clase6Nivel3Entreno15.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flag is touched here. If the countdown is running, onPause cancels it and
                // sets resumeOnReturn, and onResume restarts it from timeRemaining once the
                // settings screen closes.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Assigned after the listeners are registered, but those listeners only run after onCreate
        // returns, so it is always set by the time any of them reads it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Each press starts a fresh CountDownTimer from timeRemaining. start() cancels the
        // previous one and clears both flags.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the pause by voice only when the "voz" preference is on, or missing.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The running timer is cancelled on its next tick, within about 100 ms, and
                // timeRemaining keeps that tick's value. For example, if the last tick reported
                // 6200 ms, continuar restarts from 6200 and the label shows 6. Pressing pause
                // before any countdown exists only sets the flag, which start() clears.
                isPaused = true;
            }
        });

        // Hands the launching intent to onNewIntent. This class declares no override of it, so the
        // inherited handler receives it.
        onNewIntent(getIntent());
    }

    /**
     * Null until the first start(). Only the most recent timer is kept, because start() cancels
     * the previous one before replacing it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Runs from the continuar button and from onResume after an automatic pause. Each call creates
     * a new timer from the current timeRemaining, so repeated presses never leave two timers
     * ticking.
     */
    private void start() {
        isPaused = false;
        // Both flags are cleared before the timer is created. Otherwise its first tick would see a
        // stale flag and cancel it at once.
        isCanceled = false;

        if (countDownTimer != null) countDownTimer.cancel();
        // Ticks every 100 ms, which matches the progress scale of one unit per 100 ms.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Views and timeRemaining change only while neither flag is set. Once a flag is
                // set, the timer stops itself instead of updating.
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds. At 7350 ms the label reads 7 and the
                    // bar gets 73; at 10000 ms it reads 10 and the bar gets 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saving the tick's value here is what lets a later start() continue from this
                    // point instead of from 10 s.
                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancelling from inside the tick stops any further callbacks from this timer.
                    // That is how setting a flag anywhere else ends the countdown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that was stopped by either flag must not advance to the next screen,
                // even if its finish callback still fires.
                if (isPaused || isCanceled) return;

                // The whistle plays when the "pito" preference is on, or missing.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the z01 exercise title as the finish cue when voice is enabled.
                    String text = getResources().getString(R.string.z01);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Moves on to MainActivity1 with no transition animation. finishAffinity then
                // closes this activity and the activities below it in the task that share its
                // affinity.
                Intent intent = new Intent(Clase6Nivel3Entreno15.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // Queues the start cue right after the timer begins. This also happens on every automatic
        // restart from onResume, so the cue plays again each time.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {

        // Same exit path as the close button: isCanceled stops any pending tick and keeps onPause
        // from scheduling a restart. The level screen is then started explicitly.
        isCanceled = true;

        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    /**
     * Builds a single request that registers DEVICE_ID as a test device and loads it into the
     * bottom banner. Nothing else in this file reloads the banner.
     */
    private void setUpBottomBanner  () {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
            }
            @Override public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() runs, so the restart happens once per automatic pause
        // and not on every later resume.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The timer is stopped here only when it exists and neither flag is set, meaning it is
        // actually counting. If a pause, share or row tap already set isPaused, resumeOnReturn
        // stays false and the countdown stays paused when the user comes back.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // The timer is cancelled directly instead of waiting for a tick, so no tick runs while
            // the screen is hidden. isPaused also makes onFinish return if it fires anyway.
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
        // Cancelling here keeps a still-live timer from ticking or finishing into this activity
        // after it has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A non-static inner class, so its click handlers can call this activity's startActivity
     * directly.
     */
    public class DialogMenu {
        DialogMenu(final Context context) {
            final Dialog dialog1 = new Dialog(context);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Besides the close icon, the dialog can also be dismissed with back or a touch
            // outside it.
            dialog1.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView cerrar = dialog1.findViewById(R.id.buttonCerrar);
            Button pro = dialog1.findViewById(R.id.buttonPro);
            Button otgerapps= dialog1.findViewById(R.id.buttonOtherApps);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the close icon dismisses the dialog from code. The other two buttons
                    // leave it open behind the page they launch.
                    dialog1.dismiss();
                }
            });
            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens an external page with ACTION_VIEW in whichever app handles that URI.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(myIntent);
                }
            });
            otgerapps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(myIntent);
                }
            });
            // Showing the dialog is the constructor's last step, after all three buttons have
            // their listeners.
            dialog1.show();
        }
    }

}
