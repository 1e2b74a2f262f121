/*
 * Shows a workout day screen with a header, fifteen exercise rows and a countdown that opens
 * MainActivity1 when it runs out. Each row has a title, an animated GIF read from the app assets
 * and a fixed seconds label. onCreate fills the rows and wires every button. start() runs the
 * countdown from timeRemaining, and the flags isPaused and isCanceled, read on each tick and in
 * onFinish, are how clicks, back, close and lifecycle callbacks stop it. onPause and onResume use
 * resumeOnReturn to halt a countdown that nobody stopped while another screen is in front, then
 * restart it on return. The inner DialogMenu builds and shows a small menu dialog whose buttons
 * open external pages.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * A single screen that holds all of its state in fields, because the anonymous listeners and the
 * timer callbacks created in onCreate and start() read and write them after those methods return.
 */
public class Clase6Nivel3Entreno11 extends AppCompatActivity {

    /**
     * Assigned in onCreate after all row listeners are set, and updated only from onTick and
     * onFinish.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, set on every tick that runs while neither flag is raised.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first active tick clears it, and stays empty after that.
     */
    private TextView textView2;
    /**
     * Built and initialised in onCreate before any button can be pressed, so start() and the pause
     * button can queue speech without a null check.
     */
    private TTSManager ttsManager = null;
    /**
     * Read at click or tick time, never in onCreate itself, so assigning it after the listeners
     * are registered is enough.
     */
    private SharedPreferences sharedPref;
    /**
     * Pausing and leaving stop the running CountDownTimer through these two flags, or directly in
     * onPause and onDestroy. Every action that leaves or pauses this screen sets at least one of
     * them.
     */
    private boolean isPaused = false;
    /**
     * Raised alone by close and back, and together with isPaused by the exercise rows. Either flag
     * alone stops the next tick and makes onFinish return early.
     */
    private boolean isCanceled = false;
    /**
     * Countdown budget in milliseconds. It starts at 10000 and is overwritten on every active
     * tick, so a later start() continues from the last saved value. It is never reset to 10000.
     */
    private long timeRemaining = 10000;
    /**
     * Banner ad view found in onCreate; its resume, pause and destroy calls follow this activity's
     * lifecycle.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built, so the device with this identifier
     * is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so rotation never recreates the activity and drops the running timer
        // and the flags.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        //IMAGE
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //titulos
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia13);

        TextView descripcion = (TextView) findViewById(R.id.desc);
        descripcion.setText(R.string.Desc_planes_13);

        //textos
        TextView title_01 = (TextView) findViewById(R.id.text01);
        // Rows 3 and 15 both show the same exercise string, and later the same GIF asset and the
        // same extras.
        title_01.setText(R.string.z63);
        TextView title_02 = (TextView) findViewById(R.id.text02);
        title_02.setText(R.string.z33);
        TextView title_03 = (TextView) findViewById(R.id.text03);
        title_03.setText(R.string.z38);
        TextView title_04 = (TextView) findViewById(R.id.text04);
        title_04.setText(R.string.z39);
        TextView title_05 = (TextView) findViewById(R.id.text05);
        title_05.setText(R.string.z43);
        TextView title_06 = (TextView) findViewById(R.id.text06);
        title_06.setText(R.string.z49);
        TextView title_07 = (TextView) findViewById(R.id.text07);
        title_07.setText(R.string.z52);
        TextView title_08 = (TextView) findViewById(R.id.text08);
        title_08.setText(R.string.z55);
        TextView title_09 = (TextView) findViewById(R.id.text09);
        title_09.setText(R.string.z64);
        TextView title_10 = (TextView) findViewById(R.id.text10);
        title_10.setText(R.string.z65);
        TextView title_11 = (TextView) findViewById(R.id.text11);
        title_11.setText(R.string.z74);
        TextView title_12 = (TextView) findViewById(R.id.text12);
        title_12.setText(R.string.z78);
        TextView title_13 = (TextView) findViewById(R.id.text13);
        title_13.setText(R.string.z83);
        TextView title_14 = (TextView) findViewById(R.id.text14);
        title_14.setText(R.string.z32);
        TextView title_15 = (TextView) findViewById(R.id.text15);
        title_15.setText(R.string.z38);


        //GIFS
        GifImageView gifImageView = (GifImageView) findViewById(R.id.gif01);
        try {
            // The whole asset is read into memory before being handed to the view. An IOException
            // is swallowed, so a missing asset leaves that row without animation while the
            // remaining rows still load.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z63.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView2 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z33.gif"));
            gifImageView2.setBytes(bytes);
            gifImageView2.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView3 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifImageView3.setBytes(bytes);
            gifImageView3.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView4 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z39.gif"));
            gifImageView4.setBytes(bytes);
            gifImageView4.startAnimation();
        } catch (IOException ex) {
        }
        // Each remaining row repeats the same read, set and start steps with its own asset name,
        // and each failure is isolated in its own try block.
        GifImageView gifImageView5 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z43.gif"));
            gifImageView5.setBytes(bytes);
            gifImageView5.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView6 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z49.gif"));
            gifImageView6.setBytes(bytes);
            gifImageView6.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView7 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z52.gif"));
            gifImageView7.setBytes(bytes);
            gifImageView7.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView8 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z55.gif"));
            gifImageView8.setBytes(bytes);
            gifImageView8.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView9 = (GifImageView) findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z64.gif"));
            gifImageView9.setBytes(bytes);
            gifImageView9.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView10 = (GifImageView) findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z65.gif"));
            gifImageView10.setBytes(bytes);
            gifImageView10.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView11 = (GifImageView) findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z74.gif"));
            gifImageView11.setBytes(bytes);
            gifImageView11.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView12 = (GifImageView) findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gifImageView12.setBytes(bytes);
            gifImageView12.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView13 = (GifImageView) findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z83.gif"));
            gifImageView13.setBytes(bytes);
            gifImageView13.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView14 = (GifImageView) findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gifImageView14.setBytes(bytes);
            gifImageView14.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gifImageView15 = (GifImageView) findViewById(R.id.gif15);
        try {
            // Reads the same asset as row 3 a second time, so the two views each hold their own
            // byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifImageView15.setBytes(bytes);
            gifImageView15.startAnimation();
        } catch (IOException ex) {
        }

        //TEXTOS secs
        TextView sec01 = findViewById(R.id.secs01);
        // Every row shows the literal "40". It is not derived from timeRemaining or any other
        // value in this class.
        sec01.setText("40");
        TextView sec02 = findViewById(R.id.secs02);
        sec02.setText("40");
        TextView sec03 = findViewById(R.id.secs03);
        sec03.setText("40");
        TextView sec04 = findViewById(R.id.secs04);
        sec04.setText("40");
        TextView sec05 = findViewById(R.id.secs05);
        sec05.setText("40");
        TextView sec06 = findViewById(R.id.secs06);
        sec06.setText("40");
        TextView sec07 = findViewById(R.id.secs07);
        sec07.setText("40");
        TextView sec08 = findViewById(R.id.secs08);
        sec08.setText("40");
        TextView sec09 = findViewById(R.id.secs09);
        sec09.setText("40");
        TextView sec10 = findViewById(R.id.secs10);
        sec10.setText("40");
        TextView sec11 = findViewById(R.id.secs11);
        sec11.setText("40");
        TextView sec12 = findViewById(R.id.secs12);
        sec12.setText("40");
        TextView sec13 = findViewById(R.id.secs13);
        sec13.setText("40");
        TextView sec14 = findViewById(R.id.secs14);
        sec14.setText("40");
        TextView sec15 = findViewById(R.id.secs15);
        sec15.setText("40");


        //LAYOUT's
        final LinearLayout ejercicio01 = findViewById(R.id.layoutEjer01);
        // Held as finals so the anonymous click listeners below can capture them.
        final LinearLayout ejercicio02 = findViewById(R.id.layoutEjer02);
        final LinearLayout ejercicio03 = findViewById(R.id.layoutEjer03);
        final LinearLayout ejercicio04 = findViewById(R.id.layoutEjer04);
        final LinearLayout ejercicio05 = findViewById(R.id.layoutEjer05);
        final LinearLayout ejercicio06 = findViewById(R.id.layoutEjer06);
        final LinearLayout ejercicio07 = findViewById(R.id.layoutEjer07);
        final LinearLayout ejercicio08 = findViewById(R.id.layoutEjer08);
        final LinearLayout ejercicio09 = findViewById(R.id.layoutEjer09);
        final LinearLayout ejercicio10 = findViewById(R.id.layoutEjer10);
        final LinearLayout ejercicio11 = findViewById(R.id.layoutEjer11);
        final LinearLayout ejercicio12 = findViewById(R.id.layoutEjer12);
        final LinearLayout ejercicio13 = findViewById(R.id.layoutEjer13);
        final LinearLayout ejercicio14 = findViewById(R.id.layoutEjer14);
        final LinearLayout ejercicio15 = findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here. Each listener captures its own pair, so
        // a tap passes whatever strings the locale gave at creation time.
        final String titu01 = getString(R.string.z63);
        final String desc01 = getString(R.string.Desc_z63);
        final String titu02 = getString(R.string.z33);
        final String desc02 = getString(R.string.Desc_z33);
        final String titu03 = getString(R.string.z38);
        final String desc03 = getString(R.string.Desc_z38);
        final String titu04 = getString(R.string.z39);
        final String desc04 = getString(R.string.Desc_z39);
        final String titu05 = getString(R.string.z43);
        final String desc05 = getString(R.string.Desc_z43);
        final String titu06 = getString(R.string.z49);
        final String desc06 = getString(R.string.Desc_z49);
        final String titu07 = getString(R.string.z52);
        final String desc07 = getString(R.string.Desc_z52);
        final String titu08 = getString(R.string.z55);
        final String desc08 = getString(R.string.Desc_z55);
        final String titu09 = getString(R.string.z64);
        final String desc09 = getString(R.string.Desc_z64);
        final String titu10 = getString(R.string.z65);
        final String desc10 = getString(R.string.Desc_z65);
        final String titu11 = getString(R.string.z74);
        final String desc11 = getString(R.string.Desc_z74);
        final String titu12 = getString(R.string.z78);
        final String desc12 = getString(R.string.Desc_z78);
        final String titu13 = getString(R.string.z83);
        final String desc13 = getString(R.string.Desc_z83);
        final String titu14 = getString(R.string.z32);
        final String desc14 = getString(R.string.Desc_z32);
        final String titu15 = getString(R.string.z38);
        final String desc15 = getString(R.string.Desc_z38);


        //CLICKS
        ejercicio01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i01 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                // The extras use the keys "titulo", "desc", "gif" and "video". The gif value is an
                // asset name matching the one loaded for this row above.
                i01.putExtra("titulo", titu01);
                i01.putExtra("desc", desc01);
                i01.putExtra("gif", "z63.gif");
                i01.putExtra("video", "W-whbDygCLM");
                startActivity(i01);
            }
        });

        ejercicio02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i02 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i02.putExtra("titulo", titu02);
                i02.putExtra("desc", desc02);
                i02.putExtra("gif", "z33.gif");
                i02.putExtra("video", "R4repvKqAmw");
                startActivity(i02);

            }
        });

        ejercicio03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i03 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i03.putExtra("titulo", titu03);
                i03.putExtra("desc", desc03);
                i03.putExtra("gif", "z38.gif");
                i03.putExtra("video", "8XToAM3I8YE");
                startActivity(i03);

            }
        });
        ejercicio04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i04 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i04.putExtra("titulo", titu04);
                i04.putExtra("desc", desc04);
                i04.putExtra("gif", "z39.gif");
                i04.putExtra("video", "GzjEFH4ioqY");
                startActivity(i04);

            }
        });
        ejercicio05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i05 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i05.putExtra("titulo", titu05);
                i05.putExtra("desc", desc05);
                i05.putExtra("gif", "z43.gif");
                i05.putExtra("video", "4h8Kr1iYGqs");
                startActivity(i05);

            }
        });

        ejercicio06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i06 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i06.putExtra("titulo", titu06);
                i06.putExtra("desc", desc06);
                i06.putExtra("gif", "z49.gif");
                i06.putExtra("video", "P7nsub4t6AE");
                startActivity(i06);

            }
        });

        ejercicio07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i07 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i07.putExtra("titulo", titu07);
                i07.putExtra("desc", desc07);
                i07.putExtra("gif", "z52.gif");
                i07.putExtra("video", "E0H8ps7zvb8");
                startActivity(i07);

            }
        });

        ejercicio08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i08 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i08.putExtra("titulo", titu08);
                i08.putExtra("desc", desc08);
                i08.putExtra("gif", "z55.gif");
                i08.putExtra("video", "yadSyxuu0DA");
                startActivity(i08);

            }
        });

        ejercicio09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i09 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i09.putExtra("titulo", titu09);
                i09.putExtra("desc", desc09);
                i09.putExtra("gif", "z64.gif");
                i09.putExtra("video", "kJTcAzsC1Go");
                startActivity(i09);

            }
        });

        ejercicio10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i10 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i10.putExtra("titulo", titu10);
                i10.putExtra("desc", desc10);
                i10.putExtra("gif", "z65.gif");
                i10.putExtra("video", "BCW8kgr8D9c");
                startActivity(i10);

            }
        });

        ejercicio11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i11 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i11.putExtra("titulo", titu11);
                i11.putExtra("desc", desc11);
                i11.putExtra("gif", "z74.gif");
                i11.putExtra("video", "RbeZLKiAk50");
                startActivity(i11);

            }
        });
        ejercicio12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i12 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i12.putExtra("titulo", titu12);
                i12.putExtra("desc", desc12);
                i12.putExtra("gif", "z78.gif");
                i12.putExtra("video", "P4JLDGwpY1w");
                startActivity(i12);

            }
        });

        ejercicio13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i13 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i13.putExtra("titulo", titu13);
                i13.putExtra("desc", desc13);
                i13.putExtra("gif", "z83.gif");
                i13.putExtra("video", "gRpViqO-H6M");
                startActivity(i13);
            }
        });

        ejercicio14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i14 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                i14.putExtra("titulo", titu14);
                i14.putExtra("desc", desc14);
                i14.putExtra("gif", "z32.gif");
                i14.putExtra("video", "PCZJbQdYpsI");
                startActivity(i14);

            }
        });
        ejercicio15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i15 = new Intent(Clase6Nivel3Entreno11.this, DetailActivityClases.class);
                // Row 15 sends exactly the same gif and video extras as row 3, with the title and
                // description captured for row 15.
                i15.putExtra("titulo", titu15);
                i15.putExtra("desc", desc15);
                i15.putExtra("gif", "z38.gif");
                i15.putExtra("video", "8XToAM3I8YE");
                startActivity(i15);
            }
        });

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must run after mBottomBanner is found, since setUpBottomBanner dereferences it without a
        // null check.
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it flipped, so as progress falls from its start
        // value the fill shrinks toward the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer); //text sec

        textView2 = (TextView) findViewById(R.id.timer2); //text start
        textView2.setText(R.string.start); //text

        ttsManager = new TTSManager();
        // Initialised with this activity as context; the same manager is used by the pause button,
        // by start() and by onFinish.
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            // Raises only isCanceled, then finishes and opens Clase6ActivityNivel_3, the same
            // route as the back key. The timer is stopped by its next tick or by onDestroy,
            // whichever comes first.
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });
        //COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Raises only isPaused, so the onPause that follows the chooser skips its
            // cancel-and-resume branch. After sharing, the countdown stays stopped until continue
            // is pressed.
            public void onClick(View v) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //MENU
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            // Constructing DialogMenu builds and shows the dialog; the instance is not kept.
            public void onClick(View v) {
                new DialogMenu(Clase6Nivel3Entreno11.this);
            }
        });

        //USER
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            // No flag is raised here. If the countdown is running, onPause cancels it and arms
            // resumeOnReturn, and onResume restarts it from timeRemaining when the settings screen
            // closes.
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Default preferences shared across the app. The keys "voz" and "pito" default to true
        // when unset, so speech and whistle are on unless turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView btn_continuar = findViewById(R.id.continuar);
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            // Every press calls start(), so repeated presses restart the timer from the saved
            // remaining time, and each press speaks the start phrase again when "voz" is on.
            public void onClick(View v) {
                start();
            }
        });

        ImageView btn_pausa = findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            // Speech is queued before the flag is set. The timer keeps running until its next tick
            // sees isPaused and cancels itself, and timeRemaining keeps the value from the last
            // active tick.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Passes the launch intent to onNewIntent, which this class does not override, so the base
        // activity handling applies.
        onNewIntent(getIntent());
    }

    /**
     * Null until continue is first pressed; onPause and onDestroy check for null before
     * cancelling.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags first, so the new timer's ticks and onFinish act even if an earlier tap
     * left a flag raised.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // The countdown resumes from timeRemaining, which onTick saves, so after a pause, a cancel
        // or a tap on an exercise, pressing continue picks up where it left off and does not
        // restart at 10 seconds. Each press cancels the old timer and builds a new one.
        if (countDownTimer != null) countDownTimer.cancel();
        // The countdown runs for timeRemaining milliseconds with an interval argument of 100. A
        // tick with 7350 ms left shows "7" and sets progress to 73; the first tick from a fresh
        // 10000 sets progress near 100.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause button does not stop the timer directly. The next tick, at most 100 ms
                // later, sees the flag and cancels it.
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so the label reads "0" during the last 999 ms
                    // before onFinish.
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved only on active ticks, so a later start() resumes from the last value
                    // shown, not from the moment the flag was raised.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancels this timer instance from inside its own tick; countDownTimer still
                    // refers to it, so later cancel calls on it are repeats.
                    cancel();
                }
            }

            public void onFinish() {
                // A flag raised after the last tick still blocks navigation, so leaving or pausing
                // just before the end does not open the next screen.
                if (isPaused || isCanceled) return;
                // The whistle sound is played only when the "pito" preference is on; speech is
                // queued below only when "voz" is on.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String fin = (getResources().getString(R.string.z63));
                    ttsManager.initQueue(fin);
                }
                progressBar.setProgress(0);
                // MainActivity1 is started before finishAffinity. The transition animation is
                // suppressed and this activity, with those below it in the task that share its
                // affinity, is finished, so back from MainActivity1 does not return here.
                Intent intent = new Intent(Clase6Nivel3Entreno11.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // The start phrase is queued after the timer has started, so the count runs while the
        // phrase is spoken.
        if (sharedPref.getBoolean("voz", true)) {
            String s = (getResources().getString(R.string.start2));
            ttsManager.initQueue(s);
        }
    }

    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    private void setUpBottomBanner() {
        // The request is built once per activity creation and loaded into the banner found in
        // onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener is attached after loadAd.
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

        if (resumeOnReturn) {
            // Cleared before start() so a later onResume without a matching onPause does not
            // restart the countdown a second time.
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Example: continue pressed, then the user settings screen opened. Both flags are false,
        // so the timer is cancelled here, isPaused is set so any queued tick stays inert, and
        // resumeOnReturn is armed. After a pause press or an exercise tap the flags are already
        // up, so nothing is armed.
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner, not static, so its listeners can call this activity's startActivity. All of its work
     * happens in the constructor, which ends by showing the dialog.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView, as the platform
            // rejects feature requests once content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background define the visible
            // shape of the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            // Only this button and the cancelable setting close the dialog; the two buttons below
            // leave it open while the external page is in front.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            // Opens a store page with ACTION_VIEW. Leaving for it passes through onPause, so a
            // countdown that nobody stopped is cancelled and restarted on return.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // Same pattern as the button above, opening a developer page through ACTION_VIEW.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            // Shown last, after the content view and all three listeners are in place.
            dialog.show();
        }
    }

}
