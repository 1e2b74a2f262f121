/*
 * Shows one workout session as fifteen exercise rows, each with a name, an animated GIF from the
 * app assets and a seconds label, above a single countdown with voice prompts, a whistle and a
 * banner ad. Tapping a row stops the countdown and opens a detail screen for that exercise. The
 * continue and pause buttons drive the countdown through the shared isPaused and isCanceled flags
 * and the timeRemaining field, which carries the time left from one timer instance to the next.
 * When a countdown ends without being stopped, the activity moves on to MainActivity1 and closes
 * this task's stack. Lifecycle callbacks stop a running countdown when the screen leaves the
 * foreground, restart it when the screen returns, and cancel it on destroy.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns the countdown state, and its anonymous listeners and the inner DialogMenu
 * reach that state and its methods directly.
 */
public class Clase6Nivel3Entreno11 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set to progress values equal to the remaining milliseconds divided by 100 on each tick, and
     * to 0 when the countdown finishes.
     */
    private ProgressBar progressBar;
    /**
     * textView shows the whole seconds left. textView2 shows the start prompt until the first tick
     * clears it.
     */
    private TextView textView, textView2;
    /**
     * Created and initialised in onCreate, then used to queue the start, pause and finish phrases
     * when the "voz" preference allows it.
     */
    private TTSManager ttsManager = null;
    /**
     * Both flags are polled by the running timer rather than acting on it. A row tap or the close
     * button sets isCanceled, and row taps, the share button, the pause button and onPause set
     * isPaused. Only start() clears them.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds the next timer counts down from. It starts at 10000 and is overwritten on each
     * tick, so a restart resumes from the last tick rather than from the beginning. For example, a
     * pause at 7350 ms resumes at 7350.
     */
    private long timeRemaining = 10000;
    private AdView mBottomBanner;
    /**
     * Default preferences, read for the "voz" and "pito" flags. Both default to true when unset.
     * The field is assigned before any button that reads it can be tapped.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia21);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_13);

        // The fifteen name labels are filled in order from the exercise string resources. Row k's
        // label, GIF, seconds label and tappable layout all share the same index k.
        TextView text01 = (TextView) findViewById(R.id.text01);
        TextView text02 = (TextView) findViewById(R.id.text02);
        TextView text03 = (TextView) findViewById(R.id.text03);
        TextView text04 = (TextView) findViewById(R.id.text04);
        TextView text05 = (TextView) findViewById(R.id.text05);
        TextView text06 = (TextView) findViewById(R.id.text06);
        TextView text07 = (TextView) findViewById(R.id.text07);
        TextView text08 = (TextView) findViewById(R.id.text08);
        TextView text09 = (TextView) findViewById(R.id.text09);
        TextView text10 = (TextView) findViewById(R.id.text10);
        TextView text11 = (TextView) findViewById(R.id.text11);
        TextView text12 = (TextView) findViewById(R.id.text12);
        TextView text13 = (TextView) findViewById(R.id.text13);
        TextView text14 = (TextView) findViewById(R.id.text14);
        TextView text15 = (TextView) findViewById(R.id.text15);
        text01.setText(R.string.trx_17);
        text02.setText(R.string.trx_09);
        text03.setText(R.string.trx_03);
        text04.setText(R.string.trx_18);
        text05.setText(R.string.trx_13);
        text06.setText(R.string.trx_12);
        text07.setText(R.string.trx_19);
        text08.setText(R.string.trx_10);
        text09.setText(R.string.trx_08);
        text10.setText(R.string.trx_23);
        text11.setText(R.string.trx_21);
        text12.setText(R.string.trx_02);
        text13.setText(R.string.trx_24);
        text14.setText(R.string.trx_07);
        // Rows 3 and 15 use the same exercise string, and later the same GIF asset and the same
        // detail extras.
        text15.setText(R.string.trx_03);

        // Each block reads one asset fully into a byte array through IOUtils, hands the bytes to
        // its GifImageView and starts the animation. An IOException is swallowed, so a missing or
        // unreadable asset leaves only that view without a GIF while the remaining rows still
        // load.
        try {
            GifImageView gifView01 = (GifImageView) findViewById(R.id.gif01);
            InputStream inputStream = getAssets().open("trx_17.gif");
            gifView01.setBytes(IOUtils.toByteArray(inputStream));
            gifView01.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView02 = (GifImageView) findViewById(R.id.gif02);
            InputStream inputStream = getAssets().open("trx_09.gif");
            gifView02.setBytes(IOUtils.toByteArray(inputStream));
            gifView02.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView03 = (GifImageView) findViewById(R.id.gif03);
            InputStream inputStream = getAssets().open("trx_03.gif");
            gifView03.setBytes(IOUtils.toByteArray(inputStream));
            gifView03.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView04 = (GifImageView) findViewById(R.id.gif04);
            InputStream inputStream = getAssets().open("trx_18.gif");
            gifView04.setBytes(IOUtils.toByteArray(inputStream));
            gifView04.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView05 = (GifImageView) findViewById(R.id.gif05);
            InputStream inputStream = getAssets().open("trx_13.gif");
            gifView05.setBytes(IOUtils.toByteArray(inputStream));
            gifView05.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView06 = (GifImageView) findViewById(R.id.gif06);
            InputStream inputStream = getAssets().open("trx_12.gif");
            gifView06.setBytes(IOUtils.toByteArray(inputStream));
            gifView06.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView07 = (GifImageView) findViewById(R.id.gif07);
            InputStream inputStream = getAssets().open("trx_19.gif");
            gifView07.setBytes(IOUtils.toByteArray(inputStream));
            gifView07.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView08 = (GifImageView) findViewById(R.id.gif08);
            InputStream inputStream = getAssets().open("trx_10.gif");
            gifView08.setBytes(IOUtils.toByteArray(inputStream));
            gifView08.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView09 = (GifImageView) findViewById(R.id.gif09);
            InputStream inputStream = getAssets().open("trx_08.gif");
            gifView09.setBytes(IOUtils.toByteArray(inputStream));
            gifView09.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView10 = (GifImageView) findViewById(R.id.gif10);
            InputStream inputStream = getAssets().open("trx_23.gif");
            gifView10.setBytes(IOUtils.toByteArray(inputStream));
            gifView10.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView11 = (GifImageView) findViewById(R.id.gif11);
            InputStream inputStream = getAssets().open("trx_21.gif");
            gifView11.setBytes(IOUtils.toByteArray(inputStream));
            gifView11.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView12 = (GifImageView) findViewById(R.id.gif12);
            InputStream inputStream = getAssets().open("trx_02.gif");
            gifView12.setBytes(IOUtils.toByteArray(inputStream));
            gifView12.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView13 = (GifImageView) findViewById(R.id.gif13);
            InputStream inputStream = getAssets().open("trx_24.gif");
            gifView13.setBytes(IOUtils.toByteArray(inputStream));
            gifView13.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView14 = (GifImageView) findViewById(R.id.gif14);
            InputStream inputStream = getAssets().open("trx_07.gif");
            gifView14.setBytes(IOUtils.toByteArray(inputStream));
            gifView14.startAnimation();
        } catch (IOException ignored) {
        }
        try {
            GifImageView gifView15 = (GifImageView) findViewById(R.id.gif15);
            InputStream inputStream = getAssets().open("trx_03.gif");
            gifView15.setBytes(IOUtils.toByteArray(inputStream));
            gifView15.startAnimation();
        } catch (IOException ignored) {
        }

        // These labels only display a duration. The countdown never reads them, since it starts
        // from timeRemaining.
        TextView text01b = (TextView) findViewById(R.id.secs01);
        TextView text02b = (TextView) findViewById(R.id.secs02);
        TextView text03b = (TextView) findViewById(R.id.secs03);
        TextView text04b = (TextView) findViewById(R.id.secs04);
        TextView text05b = (TextView) findViewById(R.id.secs05);
        TextView text06b = (TextView) findViewById(R.id.secs06);
        TextView text07b = (TextView) findViewById(R.id.secs07);
        TextView text08b = (TextView) findViewById(R.id.secs08);
        TextView text09b = (TextView) findViewById(R.id.secs09);
        TextView text10b = (TextView) findViewById(R.id.secs10);
        TextView text11b = (TextView) findViewById(R.id.secs11);
        TextView text12b = (TextView) findViewById(R.id.secs12);
        TextView text13b = (TextView) findViewById(R.id.secs13);
        TextView text14b = (TextView) findViewById(R.id.secs14);
        TextView text15b = (TextView) findViewById(R.id.secs15);

        // Each of the fifteen rows is given the same "40" label.
        String secs01 = "40";
        String secs02 = "40";
        String secs03 = "40";
        String secs04 = "40";
        String secs05 = "40";
        String secs06 = "40";
        String secs07 = "40";
        String secs08 = "40";
        String secs09 = "40";
        String secs10 = "40";
        String secs11 = "40";
        String secs12 = "40";
        String secs13 = "40";
        String secs14 = "40";
        String secs15 = "40";

        text01b.setText(secs01);
        text02b.setText(secs02);
        text03b.setText(secs03);
        text04b.setText(secs04);
        text05b.setText(secs05);
        text06b.setText(secs06);
        text07b.setText(secs07);
        text08b.setText(secs08);
        text09b.setText(secs09);
        text10b.setText(secs10);
        text11b.setText(secs11);
        text12b.setText(secs12);
        text13b.setText(secs13);
        text14b.setText(secs14);
        text15b.setText(secs15);

        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // These are declared final so the anonymous click listeners below can capture them. Each
        // title and description pair is read from the same string resource, so the detail screen
        // receives identical text for both extras.
        final String titu01 = getString(R.string.trx_17);
        final String des01 = getString(R.string.trx_17);
        final String titu02 = getString(R.string.trx_09);
        final String des02 = getString(R.string.trx_09);
        final String titu03 = getString(R.string.trx_03);
        final String des03 = getString(R.string.trx_03);
        final String titu04 = getString(R.string.trx_18);
        final String des04 = getString(R.string.trx_18);
        final String titu05 = getString(R.string.trx_13);
        final String des05 = getString(R.string.trx_13);
        final String titu06 = getString(R.string.trx_12);
        final String des06 = getString(R.string.trx_12);
        final String titu07 = getString(R.string.trx_19);
        final String des07 = getString(R.string.trx_19);
        final String titu08 = getString(R.string.trx_10);
        final String des08 = getString(R.string.trx_10);
        final String titu09 = getString(R.string.trx_08);
        final String des09 = getString(R.string.trx_08);
        final String titu10 = getString(R.string.trx_23);
        final String des10 = getString(R.string.trx_23);
        final String titu11 = getString(R.string.trx_21);
        final String des11 = getString(R.string.trx_21);
        final String titu12 = getString(R.string.trx_02);
        final String des12 = getString(R.string.trx_02);
        final String titu13 = getString(R.string.trx_24);
        final String des13 = getString(R.string.trx_24);
        final String titu14 = getString(R.string.trx_07);
        final String des14 = getString(R.string.trx_07);
        final String titu15 = getString(R.string.trx_03);
        final String des15 = getString(R.string.trx_03);

        // Each row listener follows the same steps: stop the countdown, then open
        // DetailActivityClases with the row's title, description, GIF asset name and video
        // identifier as extras.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes the next tick cancel the timer. onPause then sees
                // isPaused set and leaves resumeOnReturn false, so after returning from the detail
                // screen the user must press continue to resume.
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu01);
                detailIntent.putExtra("desc", des01);
                // This asset name matches the GIF loaded into row 1, so the detail screen can load
                // the same file from assets.
                detailIntent.putExtra("gif", ("trx_17.gif"));
                detailIntent.putExtra("video", ("bbwHnc35guY"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu02);
                detailIntent.putExtra("desc", des02);
                detailIntent.putExtra("gif", ("trx_09.gif"));
                detailIntent.putExtra("video", ("YzOvnvRDBLQ"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu03);
                detailIntent.putExtra("desc", des03);
                detailIntent.putExtra("gif", ("trx_03.gif"));
                detailIntent.putExtra("video", ("71elshiqis0"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu04);
                detailIntent.putExtra("desc", des04);
                detailIntent.putExtra("gif", ("trx_18.gif"));
                detailIntent.putExtra("video", ("wh105gSfmVI"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu05);
                detailIntent.putExtra("desc", des05);
                detailIntent.putExtra("gif", ("trx_13.gif"));
                detailIntent.putExtra("video", ("q9oUsnOHtME"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu06);
                detailIntent.putExtra("desc", des06);
                detailIntent.putExtra("gif", ("trx_12.gif"));
                detailIntent.putExtra("video", ("0ClPx1LCoBg"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu07);
                detailIntent.putExtra("desc", des07);
                detailIntent.putExtra("gif", ("trx_19.gif"));
                detailIntent.putExtra("video", ("IOi_UpRf5a4"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu08);
                detailIntent.putExtra("desc", des08);
                detailIntent.putExtra("gif", ("trx_10.gif"));
                detailIntent.putExtra("video", ("X4llxIUyG6s"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu09);
                detailIntent.putExtra("desc", des09);
                detailIntent.putExtra("gif", ("trx_08.gif"));
                detailIntent.putExtra("video", ("puC1GZkIyxA"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu10);
                detailIntent.putExtra("desc", des10);
                detailIntent.putExtra("gif", ("trx_23.gif"));
                detailIntent.putExtra("video", ("jgL64QfouPQ"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu11);
                detailIntent.putExtra("desc", des11);
                detailIntent.putExtra("gif", ("trx_21.gif"));
                detailIntent.putExtra("video", ("WNcOTAtM6n4"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu12);
                detailIntent.putExtra("desc", des12);
                detailIntent.putExtra("gif", ("trx_02.gif"));
                detailIntent.putExtra("video", ("S8EtXsz4uhk"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu13);
                detailIntent.putExtra("desc", des13);
                detailIntent.putExtra("gif", ("trx_24.gif"));
                detailIntent.putExtra("video", ("PpHk_idgmws"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu14);
                detailIntent.putExtra("desc", des14);
                detailIntent.putExtra("gif", ("trx_07.gif"));
                detailIntent.putExtra("video", ("s-ImSgX1Fl4"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu15);
                detailIntent.putExtra("desc", des15);
                detailIntent.putExtra("gif", ("trx_03.gif"));
                detailIntent.putExtra("video", ("71elshiqis0"));
                Clase6Nivel3Entreno11.this.startActivity(detailIntent);
            }
        });

        // Banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner view must be looked up before setUpBottomBanner runs, because that method
        // calls loadAd on this field.
        setUpBottomBanner();

        // Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end to its
        // default direction.
        progressBar.setRotation(180);

        // Text view
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // This prompt stays until the first tick of a countdown replaces it with an empty string.
        textView2.setText(R.string.start);

        // Voz
        ttsManager = new TTSManager();
        // init receives this activity as its context, so the speech engine is prepared before any
        // button can queue a phrase.
        ttsManager.init(this);

        // Close button
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes any running timer cancel itself on its next tick, and
                // also makes onFinish return without navigating if it fires first.
                isCanceled = true;
                finish();
                // Opens the session list for this level after finishing this screen. onBackPressed
                // performs the same sequence.
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });

        // Share button
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set here, so the countdown stops while the share chooser is
                // shown. onPause then does not schedule an automatic resume, and the user resumes
                // with continue.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // The plain-text intent is wrapped in a chooser, so the system asks the user which
                // app should receive the store link each time.
                startActivity(Intent.createChooser(sharingIntent,"Share with"));
            }
        });

        // Menu button
        ((ImageView) findViewById(R.id.buttonMenu)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance is not kept.
                new DialogMenu(Clase6Nivel3Entreno11.this);
            }
        });

        // Editar button
        ((ImageView) findViewById(R.id.buttonEditar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the settings screen. The "voz" and "pito" values are read from preferences
                // each time they are needed, so changes made there apply to the next prompt
                // without restarting this screen.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Continuar button
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() also works as a resume, because it counts down from timeRemaining, which
                // holds the value from the last tick.
                start();
            }
        });

        // Pausa button
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause phrase is queued before the flag is set. The timer itself stops on its
                // next tick, when onTick reads isPaused.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech_pause);
                }
                isPaused = true;
            }
        });

        // Passes the launching intent to onNewIntent. This class defines no onNewIntent of its
        // own, so the inherited handler receives it.
        onNewIntent(getIntent());

    }

    /**
     * Holds the most recent timer only. start() replaces it, and onPause and onDestroy cancel it
     * through this field.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown. A timer still running is cancelled first, so only one counts
     * down.
     */
    private void start() {
        // Clearing both flags has to happen before the new timer's first tick. Otherwise that tick
        // would still see a stale flag and cancel the new timer at once.
        isPaused = false;
        isCanceled = false;

        // Cancelling the previous instance first means a double tap on continue cannot leave two
        // timers writing to the same views and to timeRemaining.
        if (countDownTimer != null) countDownTimer.cancel();
        // A 100 ms interval matches the progress scale below, where one progress unit equals 100
        // ms.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button never stops the timer directly; the flags are read here, so
                // the countdown ends on the next tick, within about 100 ms. Each call to start()
                // builds a new timer, and clearing the flags first is what keeps the new one
                // running.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // The remaining milliseconds are divided by 100 for the bar and by 1000 for
                    // the label. For example, 7350 ms shows "7" and progress 73, and the first
                    // tick of a fresh 10000 ms countdown gives progress of up to 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved on every tick, so a later start() resumes from the last tick rather
                    // than from the start of the countdown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // onFinish returns at once if isPaused or isCanceled is set. Otherwise the whistle,
                // voice and navigation all happen.
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays only when the "pito" preference is true or unset.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken phrase here comes from the string resource used for the first
                    // exercise row's name.
                    String speech_to_text = getResources().getString(R.string.trx_17);
                    ttsManager.initQueue(speech_to_text);
                }
                // The bar is emptied explicitly, because the last tick can leave it at a small
                // value above zero.
                progressBar.setProgress(0);
                Intent closeIntent = new Intent(Clase6Nivel3Entreno11.this, MainActivity1.class);
                startActivity(closeIntent);
                // Passing 0, 0 replaces the default transition with no animation when
                // MainActivity1 is shown.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity1 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        // The start phrase is queued after the timer has been started, so a spoken prompt does not
        // delay the first tick.
        if (sharedPref.getBoolean("voz", true)) {
            String speech_continue = getResources().getString(R.string.start2);
            ttsManager.initQueue(speech_continue);
        }
    }

    // Back Button
    @Override
    public void onBackPressed() {
        // The flag must be set before finish(), so that a tick or onFinish arriving during
        // teardown does nothing instead of navigating to MainActivity1.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID passed to addTestDevice, and the same request is
        // used for the single loadAd call below.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Clase6Nivel3Entreno11.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called, and both of its callbacks have
        // empty bodies.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * DialogMenu is an inner, non-static class, so the startActivity calls in its listeners run on
     * the enclosing activity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // Removing the title bar must happen before setContentView; the platform rejects a
            // window feature request made after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with the back button, not only through the
            // close button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shapes and corners show
            // without the default dialog frame behind them.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            // These lookups assume the dialog layout contains all three views. A missing view
            // would return null and fail when its listener is set.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the two link buttons opens its web address with ACTION_VIEW and
                    // leaves the dialog open behind the new screen.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            // show() is called only after all listeners are attached, so every button works as
            // soon as the dialog appears.
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        // The ad view is paused and resumed together with the activity. It stays null only if
        // onCreate did not assign it.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is reset before start() runs, so a later resume does not restart the countdown
        // a second time. start() clears isPaused and continues from timeRemaining.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The check counts the timer as running only when neither flag is set. A countdown already
        // stopped by the pause button, a row tap, share or close is left alone and is not resumed
        // automatically.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Setting isPaused here also makes any tick already queued on the old timer cancel
            // instead of updating views.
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
        // Cancelling on destroy stops any further ticks or an onFinish from touching views or
        // starting MainActivity1 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
