/*
 * The countdown here lasts 10 seconds (timeRemaining starts at 10 000 ms) and begins only when the
 * start button is pressed. When it runs out, the cues play, MainActivity1 opens and finishAffinity
 * clears this screen from the back stack. The exercise rows, close, back and share buttons stop
 * the timer through the flags. Other ways of leaving are handled in onPause, which stops a running
 * timer and sets resumeOnReturn so onResume calls start() again. Close and back both lead to
 * RutinasSinEquipActivity.
 */
package com.veldanex.workoutsuspension.Clases.Clases4;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Clases4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one class of exercises. It lists fifteen exercises, each opening a detail screen, and
 * runs a short countdown before handing over to the workout screen. The countdown is controlled by
 * the isPaused, isCanceled and timeRemaining fields.
 */
public class Clase4Activity extends AppCompatActivity {

    /**
     * Registered as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Shows the start prompt until the first tick blanks it.
     */
    private TextView textView2;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the running timer cancel itself at its next tick and skip its finish step.
     * start() clears both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Countdown length in milliseconds, overwritten on every tick, so start() resumes from the
     * last value. The first start runs for 10 000 ms, which is 10 seconds.
     */
    private long timeRemaining = 10000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ORIENTACION VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);

        // EN CADA NUEVA ACTIVIDAD
        // IMAGEN PRINCIPAL
        ImageView iv = (ImageView) findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_04);

        // TITULO PRINCIPAL
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.clases04);

        // DESCRIPCION PRINCIPAL
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases04);

        // NOMBRES DE CADA EJERCICIO
        TextView text01 = (TextView) findViewById(R.id.text01);
        // Row n's label, GIF asset, title and description all come from the same exercise string.
        // For example, row 1 uses z63 for all of them.
        text01.setText(R.string.z63);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.z28);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.z37);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.z39);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.z43);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.z49);
        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.z55);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.z62);
        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.z70);
        TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.z78);
        TextView text11 = (TextView) findViewById(R.id.text11);
        text11.setText(R.string.z88);
        TextView text12 = (TextView) findViewById(R.id.text12);
        text12.setText(R.string.z93);
        TextView text13 = (TextView) findViewById(R.id.text13);
        text13.setText(R.string.z95);
        TextView text14 = (TextView) findViewById(R.id.text14);
        // The last two rows use z76 and z77, so the row order doesn't follow the resource
        // numbering.
        text14.setText(R.string.z76);
        TextView text15 = (TextView) findViewById(R.id.text15);
        text15.setText(R.string.z77);

        // GIFS
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        // Each GIF has its own try block, so a missing or unreadable asset leaves only that view
        // empty and the others still load. The whole file is read into memory before setBytes.
        try {
            InputStream stream01 = getAssets().open("z63.gif");
            byte[] bytes01 = IOUtils.toByteArray(stream01);
            gif01.setBytes(bytes01);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        // The exception is swallowed, so a failing asset shows only as a blank tile. This applies
        // to every GIF block below.
        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream stream02 = getAssets().open("z28.gif");
            byte[] bytes02 = IOUtils.toByteArray(stream02);
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream stream03 = getAssets().open("z37.gif");
            byte[] bytes03 = IOUtils.toByteArray(stream03);
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream stream04 = getAssets().open("z39.gif");
            byte[] bytes04 = IOUtils.toByteArray(stream04);
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream stream05 = getAssets().open("z43.gif");
            byte[] bytes05 = IOUtils.toByteArray(stream05);
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream stream06 = getAssets().open("z49.gif");
            byte[] bytes06 = IOUtils.toByteArray(stream06);
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream stream07 = getAssets().open("z55.gif");
            byte[] bytes07 = IOUtils.toByteArray(stream07);
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            InputStream stream08 = getAssets().open("z62.gif");
            byte[] bytes08 = IOUtils.toByteArray(stream08);
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException e) {
        }
        // Row 9 uses the z70 asset, matching its z70 label and title.
        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            InputStream stream09 = getAssets().open("z70.gif");
            byte[] bytes09 = IOUtils.toByteArray(stream09);
            gif09.setBytes(bytes09);
            gif09.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {
            InputStream stream10 = getAssets().open("z78.gif");
            byte[] bytes10 = IOUtils.toByteArray(stream10);
            gif10.setBytes(bytes10);
            gif10.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif11 = (GifImageView) findViewById(R.id.gif11);
        try {
            InputStream stream11 = getAssets().open("z88.gif");
            byte[] bytes11 = IOUtils.toByteArray(stream11);
            gif11.setBytes(bytes11);
            gif11.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif12 = (GifImageView) findViewById(R.id.gif12);
        try {
            InputStream stream12 = getAssets().open("z93.gif");
            byte[] bytes12 = IOUtils.toByteArray(stream12);
            gif12.setBytes(bytes12);
            gif12.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif13 = (GifImageView) findViewById(R.id.gif13);
        try {
            InputStream stream13 = getAssets().open("z95.gif");
            byte[] bytes13 = IOUtils.toByteArray(stream13);
            gif13.setBytes(bytes13);
            gif13.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif14 = (GifImageView) findViewById(R.id.gif14);
        try {
            InputStream stream14 = getAssets().open("z76.gif");
            byte[] bytes14 = IOUtils.toByteArray(stream14);
            gif14.setBytes(bytes14);
            gif14.startAnimation();
        } catch (IOException e) {
        }
        // Row 15 loads z77.gif, the same name its listener later sends as the gif extra.
        GifImageView gif15 = (GifImageView) findViewById(R.id.gif15);
        try {
            InputStream stream15 = getAssets().open("z77.gif");
            byte[] bytes15 = IOUtils.toByteArray(stream15);
            gif15.setBytes(bytes15);
            gif15.startAnimation();
        } catch (IOException e) {
        }

        // DURACION DE CADA EJERCICIO
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        // These durations are display labels only. No code on this screen reads them, and the
        // countdown uses timeRemaining.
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
        TextView secs11 = (TextView) findViewById(R.id.secs11);
        secs11.setText("40");
        TextView secs12 = (TextView) findViewById(R.id.secs12);
        secs12.setText("40");
        TextView secs13 = (TextView) findViewById(R.id.secs13);
        secs13.setText("40");
        TextView secs14 = (TextView) findViewById(R.id.secs14);
        secs14.setText("40");
        TextView secs15 = (TextView) findViewById(R.id.secs15);
        secs15.setText("40");

        // LAYOUTS DE CADA EJERCICIO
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

        // Titles and descriptions are resolved once here and captured as finals by the row
        // listeners.
        final String titu01 = getString(R.string.z63);
        final String desc01 = getString(R.string.Desc_z63);
        final String titu02 = getString(R.string.z28);
        final String desc02 = getString(R.string.Desc_z28);
        final String titu03 = getString(R.string.z37);
        final String desc03 = getString(R.string.Desc_z37);
        final String titu04 = getString(R.string.z39);
        final String desc04 = getString(R.string.Desc_z39);
        final String titu05 = getString(R.string.z43);
        final String desc05 = getString(R.string.Desc_z43);
        final String titu06 = getString(R.string.z49);
        final String desc06 = getString(R.string.Desc_z49);
        final String titu07 = getString(R.string.z55);
        final String desc07 = getString(R.string.Desc_z55);
        final String titu08 = getString(R.string.z62);
        final String desc08 = getString(R.string.Desc_z62);
        final String titu09 = getString(R.string.z70);
        final String desc09 = getString(R.string.Desc_z70);
        final String titu10 = getString(R.string.z78);
        final String desc10 = getString(R.string.Desc_z78);
        final String titu11 = getString(R.string.z88);
        final String desc11 = getString(R.string.Desc_z88);
        final String titu12 = getString(R.string.z93);
        final String desc12 = getString(R.string.Desc_z93);
        final String titu13 = getString(R.string.z95);
        final String desc13 = getString(R.string.Desc_z95);
        final String titu14 = getString(R.string.z76);
        final String desc14 = getString(R.string.Desc_z76);
        final String titu15 = getString(R.string.z77);
        final String desc15 = getString(R.string.Desc_z77);

        // Opening a detail screen sets both flags, so the countdown stops at its next tick.
        // onPause then finds the flags set and doesn't set resumeOnReturn, so the countdown stays
        // stopped after returning until start is pressed.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", desc01);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z63.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", desc02);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z28.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "RpBphrBnkzM");
                startActivity(intent);
            }
        });
        // All four extras are strings: the title, the description, the GIF asset file name and the
        // video id.
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", desc03);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z37.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", desc04);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z39.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", desc05);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z43.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", desc06);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z49.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", desc07);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z55.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", desc08);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z62.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "8bOE-awwvdc");
                startActivity(intent);
            }
        });
        // The GIF extra names the same asset this row's GIF view loaded.
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", desc09);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z70.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "loYlX3awwt0");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", desc10);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z78.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", desc11);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z88.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "rOk4p4_Rjdc");
                startActivity(intent);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", desc12);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z93.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "Q2eWSg5oHZw");
                startActivity(intent);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", desc13);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z95.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "GvXwMoOGGiE");
                startActivity(intent);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", desc14);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z76.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "5P_54Ds7-D4");
                startActivity(intent);
            }
        });
        // Row 15's extras are built the same way as row 1's, with its own exercise strings, asset
        // and video id.
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", desc15);
                // NOMBRE DEL GIF
                intent.putExtra("gif", "z77.gif");
                // ID DEL VIDEO
                intent.putExtra("video", "1uZfCPPS5Hk");
                startActivity(intent);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // ProgressBar, Texto
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the fill is drawn from the opposite side. Ticks set it from 100
        // down toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        //LANZAMOS START
        textView2.setText(R.string.start);

        // Created in onCreate before any button can be tapped, because the pause button, start()
        // and the finish step all queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Close sets isCanceled before finishing, so the next tick cancels the timer and onPause
        // doesn't set resumeOnReturn. RutinasSinEquipActivity opens next.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled= true;
                finish();
                Intent intent= new Intent(getApplicationContext(),RutinasSinEquipActivity.class);
                startActivity(intent);
            }
        });

        // BOTON COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share sets only isPaused. The countdown stops at its next tick and doesn't
                // resume by itself, because onPause finds the flag already set.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.suspensionapp");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // BOTON MENU
        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu dialog sets no flag, so a running countdown keeps ticking while it is
                // open.
                new Clase4Activity.DialogMenu(Clase4Activity.this);
            }
        });

        // BOTON EDITAR
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening settings sets no flag. onPause stops a running countdown and sets
                // resumeOnReturn, and onResume restarts it from timeRemaining after returning.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));

            }
        });

        // INICIAMOS START
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One button both starts and resumes. start() continues from timeRemaining, so
                // after a pause it carries on instead of going back to 10 seconds.
                start();
            }
        });
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause cue is spoken whenever "voz" is on, even if the countdown never
                // started. Only the flag stops the timer, and timeRemaining keeps its last ticked
                // value for the next start().
                if (sharedPref.getBoolean("voz", true)) {
                    String resting = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resting);
                }
                isPaused = true;
            }
        });
        // Hands the launching intent to onNewIntent once during creation.
        onNewIntent(getIntent());
    }

    /**
     * Only one timer is kept. start() cancels the previous one before replacing it, so two timers
     * never tick at once.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining. It clears both stop flags first, because
     * the new timer would cancel itself on its first tick if either flag were still set.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // A snapshot of the field is taken here. The timer below writes into the field through
        // Clase4Activity.this, and the local name would hide the field inside this method.
        long timeRemaining = this.timeRemaining;
        // Ticks every 100 ms. Stopping by flag is cooperative, so after a flag is set one more tick
        // may pass before cancel() runs.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by integer division: 9 950 ms shows 9, and the last 999 ms
                    // show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Clears the start prompt. This happens on every tick, but only the first one
                    // changes what is shown.
                    textView2.setText("");
                    // Progress in tenths of a second: 10 000 ms gives 100 and 5 500 ms gives 55.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    Clase4Activity.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // If a flag was set when time ran out, nothing advances and the screen stays as it
                // is.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first row's exercise, z63, as the countdown ends.
                    String lista = getResources().getString(R.string.z63);
                    ttsManager.initQueue(lista);
                }
                // The bar is emptied before the next screen opens.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase4Activity.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the workout screen doesn't return here.
                finishAffinity();
            }
        }.start();
        // The start cue is queued after the timer has begun, so it plays while the first seconds
        // are already counting.
        if (sharedPref.getBoolean("voz", true)) {
            String resting = getResources().getString(R.string.start2);
            ttsManager.initQueue(resting);
        }
    }

    /**
     * Builds and shows the menu dialog inside its constructor, so callers keep no reference.
     */
    public class DialogMenu {

        DialogMenu(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Clears the window background to transparent, so only the layout's content is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // BOTON CERRAR
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // BOTONES CUADRO DE DIALOGO
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            // BOTON CERRAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // BOTON PRO
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a viewer for the given address. Leaving this screen this way goes
                    // through onPause, which stops a running countdown and sets resumeOnReturn.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.suspensionapppro"));
                    startActivity(intent);
                }
            });

            // BOTON OTRA APP
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the pro button, but with a different address.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            // The dialog is shown only after every listener is attached.
            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: it sets the cancel flag, finishes this screen and opens
        // RutinasSinEquipActivity.
        isCanceled=true;
        finish();
        Intent intent= new Intent(this,RutinasSinEquipActivity.class);
        startActivity(intent);

    }

    private void setUpBottomBanner() {

        // Builds the ad request with the test-device id. Both listener callbacks below are empty.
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts the countdown only if onPause was what stopped it. The flag is cleared first,
        // so a later resume won't restart it again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is really running (a timer exists and neither flag is set) is
        // stopped here. Pauses and cancels made by the user stay in place after returning.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // isPaused is set too, so the screen counts as paused until onResume calls start(),
            // which clears it.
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
        // Cancelling here keeps a running timer from reaching its finish step and opening
        // MainActivity1 after this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }

}
