/*
 * Runs one workout session screen: fifteen exercise rows, each with a title, an animated GIF and a
 * fixed 40-second label, plus a ten-second countdown, a bottom banner ad and a menu dialog. The
 * Continue button calls start(), which builds a CountDownTimer whose ticks write the seconds left,
 * the progress bar and timeRemaining. When the countdown runs out it plays a whistle and speaks,
 * as the preferences allow, then opens MainActivity1 and closes this screen through
 * finishAffinity. Buttons, rows and lifecycle callbacks stop the countdown by setting the shared
 * isPaused and isCanceled flags, and timeRemaining lets a later start() continue from where it
 * stopped. onPause and onResume add an automatic stop and restart when the screen is left
 * mid-count.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one session. Its state lives in the fields below and is shared by the anonymous
 * listeners built in onCreate and by the timer built in start(), all of which run on the main
 * thread.
 */
public class Clase6Nivel2Entreno5 extends AppCompatActivity {
    /**
     * Passed to the ad request in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Looked up in onCreate before setUpBottomBanner uses it, then paused, resumed and destroyed
     * along with the activity lifecycle.
     */
    private AdView mBottomBanner;

    /**
     * Built and initialised in onCreate before any listener that speaks can be clicked. Every use
     * is gated on the "voz" preference.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown views, looked up in onCreate before any timer can exist. onTick writes whole
     * seconds to textView and clears the start prompt held in textView2.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    /**
     * isPaused and isCanceled are read on every timer tick. Either one being true makes the
     * running countdown cancel itself at its next tick, so setting a flag is how the buttons stop
     * the timer.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, isCanceled is set only when the screen is being left or a row's detail is
     * opened. onPause treats either flag as already stopped and schedules no restart.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds still to count. It starts at 10 000 (ten seconds), is overwritten on each
     * accepted tick, and is the length of every timer that start() builds, so Continue after a
     * pause resumes instead of restarting. Example: paused with 6 420 ms left, the next start()
     * counts down from 6 420.
     */
    private long timeRemaining = 10 * 1000;
    /**
     * Default shared preferences, assigned in onCreate before any listener that reads it can run.
     * It is read with the keys "voz" (spoken cues) and "pito" (whistle), each defaulting to true
     * here.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotating the device does not recreate the activity in the
        // middle of a countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.dia6);
        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_01);

        // The rows are filled in a fixed order. For row N the same name is reused for the string
        // resource here, the GIF asset below, the Desc_ description string and the listener's
        // "gif" extra (row 1 uses z11 in all four), so changing a row means changing all four
        // places.
        TextView text01 = (TextView)findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = (TextView)findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView)findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = (TextView)findViewById(R.id.text04);
        text04.setText(R.string.z01);
        TextView text05 = (TextView)findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = (TextView)findViewById(R.id.text06);
        text06.setText(R.string.z73);
        TextView text07 = (TextView)findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = (TextView)findViewById(R.id.text08);
        text08.setText(R.string.z37);
        TextView text09 = (TextView)findViewById(R.id.text09);
        text09.setText(R.string.z32);
        TextView text10 = (TextView)findViewById(R.id.text10);
        text10.setText(R.string.z64);
        TextView text11 = (TextView)findViewById(R.id.text11);
        text11.setText(R.string.z33);
        TextView text12 = (TextView)findViewById(R.id.text12);
        text12.setText(R.string.z55);
        TextView text13 = (TextView)findViewById(R.id.text13);
        text13.setText(R.string.z49);
        TextView text14 = (TextView)findViewById(R.id.text14);
        text14.setText(R.string.z43);
        TextView text15 = (TextView)findViewById(R.id.text15);
        text15.setText(R.string.z75);

        // Each GIF asset is read fully into a byte array and handed to its view, which then starts
        // animating. Every row has its own try block, so a failure while reading one asset does
        // not stop the rows that follow.
        GifImageView gifImageView01 = (GifImageView) findViewById(R.id.gif01);
        try {
            gifImageView01.setBytes(IOUtils.toByteArray(getAssets().open("z11.gif")));
            gifImageView01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            gifImageView02.setBytes(IOUtils.toByteArray(getAssets().open("z15.gif")));
            gifImageView02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            gifImageView03.setBytes(IOUtils.toByteArray(getAssets().open("z78.gif")));
            gifImageView03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            gifImageView04.setBytes(IOUtils.toByteArray(getAssets().open("z01.gif")));
            gifImageView04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            gifImageView05.setBytes(IOUtils.toByteArray(getAssets().open("z38.gif")));
            gifImageView05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            gifImageView06.setBytes(IOUtils.toByteArray(getAssets().open("z73.gif")));
            gifImageView06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            gifImageView07.setBytes(IOUtils.toByteArray(getAssets().open("z102.gif")));
            gifImageView07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            gifImageView08.setBytes(IOUtils.toByteArray(getAssets().open("z37.gif")));
            gifImageView08.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView09 = (GifImageView) findViewById(R.id.gif09);
        try {
            gifImageView09.setBytes(IOUtils.toByteArray(getAssets().open("z32.gif")));
            gifImageView09.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView10 = (GifImageView) findViewById(R.id.gif10);
        try {
            gifImageView10.setBytes(IOUtils.toByteArray(getAssets().open("z64.gif")));
            gifImageView10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView11 = (GifImageView) findViewById(R.id.gif11);
        try {
            gifImageView11.setBytes(IOUtils.toByteArray(getAssets().open("z33.gif")));
            gifImageView11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView12 = (GifImageView) findViewById(R.id.gif12);
        try {
            gifImageView12.setBytes(IOUtils.toByteArray(getAssets().open("z55.gif")));
            gifImageView12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView13 = (GifImageView) findViewById(R.id.gif13);
        try {
            gifImageView13.setBytes(IOUtils.toByteArray(getAssets().open("z49.gif")));
            gifImageView13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView14 = (GifImageView) findViewById(R.id.gif14);
        try {
            gifImageView14.setBytes(IOUtils.toByteArray(getAssets().open("z43.gif")));
            gifImageView14.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gifImageView15 = (GifImageView) findViewById(R.id.gif15);
        try {
            gifImageView15.setBytes(IOUtils.toByteArray(getAssets().open("z75.gif")));
            gifImageView15.startAnimation();
        } catch (IOException e) {
        }

        // Every row shows the same literal "40". These labels are set once and nothing else in
        // this class updates them.
        TextView secs01 = (TextView)findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = (TextView)findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = (TextView)findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = (TextView)findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = (TextView)findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = (TextView)findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = (TextView)findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = (TextView)findViewById(R.id.secs08);
        secs08.setText("40");
        TextView secs09 = (TextView)findViewById(R.id.secs09);
        secs09.setText("40");
        TextView secs10 = (TextView)findViewById(R.id.secs10);
        secs10.setText("40");
        TextView secs11 = (TextView)findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView)findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView)findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView)findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView)findViewById(R.id.secs15);
        secs15.setText("40");

        // Each layout is a whole clickable exercise row that opens that exercise's detail screen.
        final LinearLayout layout01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        final LinearLayout layout02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout layout03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout layout04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout layout05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout layout06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout layout07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        final LinearLayout layout08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        final LinearLayout layout09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        final LinearLayout layout10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        final LinearLayout layout11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        final LinearLayout layout12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        final LinearLayout layout13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        final LinearLayout layout14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        final LinearLayout layout15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Resolved once here and declared final so each row's anonymous listener can capture its
        // own title and description.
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
        final String titu11 = getString(R.string.z33);
        final String des11 = getString(R.string.Desc_z33);
        final String titu12 = getString(R.string.z55);
        final String des12 = getString(R.string.Desc_z55);
        final String titu13 = getString(R.string.z49);
        final String des13 = getString(R.string.Desc_z49);
        final String titu14 = getString(R.string.z43);
        final String des14 = getString(R.string.Desc_z43);
        final String titu15 = getString(R.string.z75);
        final String des15 = getString(R.string.Desc_z75);

        // Opening a detail screen sets both flags. A running countdown cancels at its next tick,
        // and onPause then sees the flags already set and does not mark it for an automatic
        // restart. On returning, the user presses Continue, which resumes from timeRemaining.
        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // The extras use the keys "titulo", "desc", "gif" (an asset file name) and "video"
                // (an id string) for DetailActivityClases.
                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu01);
                intent.putExtra("desc",des01);
                intent.putExtra("gif","z11.gif");
                intent.putExtra("video","FgA3zq0ygXE");
                startActivity(intent);
            }
        });
        // Rows 2 to 15 repeat the first row's pattern with their own strings, GIF asset and video
        // id.
        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu02);
                intent.putExtra("desc",des02);
                intent.putExtra("gif","z15.gif");
                intent.putExtra("video","SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu03);
                intent.putExtra("desc",des03);
                intent.putExtra("gif","z78.gif");
                intent.putExtra("video","P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu04);
                intent.putExtra("desc",des04);
                intent.putExtra("gif","z01.gif");
                intent.putExtra("video","qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu05);
                intent.putExtra("desc",des05);
                intent.putExtra("gif","z38.gif");
                intent.putExtra("video","8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu06);
                intent.putExtra("desc",des06);
                intent.putExtra("gif","z73.gif");
                intent.putExtra("video","CfPpScpPQVc");
                startActivity(intent);
            }
        });
        layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu07);
                intent.putExtra("desc",des07);
                intent.putExtra("gif","z102.gif");
                intent.putExtra("video","qWGC6RQJqGk");
                startActivity(intent);
            }
        });
        layout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu08);
                intent.putExtra("desc",des08);
                intent.putExtra("gif","z37.gif");
                intent.putExtra("video","rOmAC7jScvU");
                startActivity(intent);
            }
        });
        layout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu09);
                intent.putExtra("desc",des09);
                intent.putExtra("gif","z32.gif");
                intent.putExtra("video","PCZJbQdYpsI");
                startActivity(intent);
            }
        });
        layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu10);
                intent.putExtra("desc",des10);
                intent.putExtra("gif","z64.gif");
                intent.putExtra("video","kJTcAzsC1Go");
                startActivity(intent);
            }
        });
        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu11);
                intent.putExtra("desc",des11);
                intent.putExtra("gif","z33.gif");
                intent.putExtra("video","R4repvKqAmw");
                startActivity(intent);
            }
        });
        layout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu12);
                intent.putExtra("desc",des12);
                intent.putExtra("gif","z55.gif");
                intent.putExtra("video","yadSyxuu0DA");
                startActivity(intent);
            }
        });
        layout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu13);
                intent.putExtra("desc",des13);
                intent.putExtra("gif","z49.gif");
                intent.putExtra("video","P7nsub4t6AE");
                startActivity(intent);
            }
        });
        layout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu14);
                intent.putExtra("desc",des14);
                intent.putExtra("gif","z43.gif");
                intent.putExtra("video","4h8Kr1iYGqs");
                startActivity(intent);
            }
        });
        // Last row. It follows the same pattern and stops the countdown the same way.
        layout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno5.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu15);
                intent.putExtra("desc",des15);
                intent.putExtra("gif","z75.gif");
                intent.putExtra("video","sFNgGBd9M7w");
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its filled part is drawn from the opposite end as the
        // progress value falls on each tick.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // This prompt stays visible until the first accepted tick of a countdown clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Close sets only isCanceled. That is enough to stop the timer at its next tick, and it
        // keeps onPause from scheduling a restart. The activity then finishes and the level's
        // class list is opened.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(),Clase6ActivityNivel_2.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share sets only isPaused, so the countdown stops while the chooser covers the
                // screen. Because the flag is already set, onPause schedules no restart, and
                // Continue is needed afterwards.
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is a fixed link to the app's store page.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        // The menu leaves both flags alone. A dialog shown over the activity does not pause it, so
        // the countdown keeps running behind the menu.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogMenu(Clase6Nivel2Entreno5.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stopping rule as Share: the settings screen opens with the countdown
                // stopped, and Continue resumes it.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // The listeners below read sharedPref only when clicked, which can happen only after
        // onCreate has returned and this assignment is done.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Continue always goes through start(), for the first run and after a pause alike.
        // Pressing it while counting replaces the running timer with a new one built from the
        // latest timeRemaining.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause cue is queued before the flag is set. The timer stops at its next
                // tick, roughly 100 ms later at most, and timeRemaining keeps the last value
                // shown.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        onNewIntent( getIntent() );
    }

    /**
     * The one active timer. It stays null until start() first runs, which is why onPause and
     * onDestroy check it first.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Begins a fresh CountDownTimer from timeRemaining. Both flags are cleared first; otherwise the
     * new timer would see a leftover flag on its first tick and cancel at once. Each call builds a
     * new timer. A timer still running is cancelled first, so only one counts down.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Copied before the timer is built, so the new timer's length stays fixed even as its own
        // ticks overwrite timeRemaining.
        final long time = timeRemaining;
        if (countDownTimer != null) countDownTimer.cancel();
        // The second argument asks for a tick every 100 ms. That interval matches the progress
        // scale of one unit per tenth of a second.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                // Every tick checks both flags first, so setting either one from any listener
                // stops the countdown without holding a reference to the timer.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates to whole seconds. Example: at 7 350 ms left this
                    // shows "7" and the next line sets progress to 73. At the start of a fresh
                    // ten-second run, progress is 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Only accepted ticks update timeRemaining, so after a stop it holds the value
                    // from the last tick the user saw.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick stops this timer's later ticks. The views
                    // keep whatever the last accepted tick wrote.
                    cancel();
                }
            }

            public void onFinish() {
                // This guard means a stopped or abandoned countdown never plays the whistle or
                // moves on to the exercise screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(Clase6Nivel2Entreno5.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    // The spoken cue is the first row's exercise name, the same string shown in
                    // text01.
                    String text2 = getResources().getString(R.string.z11);
                    ttsManager.initQueue(text2);
                }
                progressBar.setProgress(0);
                // MainActivity1 starts without extras, and the transition animation is turned off.
                // finishAffinity then closes this activity and the activities below it in the task
                // with the same affinity, so Back from MainActivity1 does not return here.
                Intent intent = new Intent(Clase6Nivel2Entreno5.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start cue is queued after the timer begins, on every call to start(), including
        // resumes from Continue and from onResume.
        if (sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the Close button: isCanceled stops the timer and prevents a restart,
        // and the level's class list replaces this screen.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase6Nivel2Entreno5.this, Clase6ActivityNivel_2.class));
    }

    /**
     * Carga los anuncios
     */
    private void setUpBottomBanner() {
        // The ad request marks DEVICE_ID as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd. Both callbacks are empty, so a loaded or closed
        // ad changes nothing on this screen.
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
     * Inner, non-static class, so its listeners can call the enclosing activity's startActivity.
     * All of its work happens in the constructor, which builds and shows the dialog; the caller
     * keeps no reference to it.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // Android requires window features to be requested before content is set, so this call
            // has to stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, just as the close icon does.
            dialog.setCancelable(true);
            // The transparent window background lets only the shapes drawn by the dialog's own
            // layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // These views are looked up on the dialog rather than the activity, because they
            // belong to the dialog's layout.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These ACTION_VIEW links leave the dialog open and do not touch the countdown
                    // flags; onPause stops a running timer until the user comes back.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens a fixed store page with whichever app handles ACTION_VIEW for the
                    // link.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Opens a second fixed store link the same way, also leaving the dialog open.
                    i.setData((Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907")));
                    startActivity(i);
                }
            });
            // The dialog is shown only after all three listeners are attached.
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check matches the one in onPause and onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();

        // A restart happens only when onPause stopped a countdown that was running. The flag is
        // cleared before start(), which in turn clears isPaused and continues from timeRemaining.
        // Leaving through a button or a row sets a flag before onPause runs, so those paths never
        // arrive here with resumeOnReturn set.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is still running is stopped here, meaning neither flag is set.
        // Example: the screen is locked with 4 200 ms left; the timer is cancelled, isPaused and
        // resumeOnReturn become true, and onResume later calls start(), which continues from the
        // last accepted tick near 4 200 ms. Setting isPaused also makes any later onTick or
        // onFinish from the cancelled timer return early.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops this timer from ticking on into a destroyed activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The banner is destroyed only after the timer is cancelled. Like every other banner call,
        // it is guarded against a null field.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
