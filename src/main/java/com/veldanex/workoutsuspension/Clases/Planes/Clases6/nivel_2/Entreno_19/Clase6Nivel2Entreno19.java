/*
 * Shows a workout session screen that lists fifteen exercises and runs a short countdown before
 * the workout starts. onCreate fills each exercise row with a name, an animated GIF read from the
 * assets and a fixed "35" seconds label, and wires each row to a detail screen. The continue and
 * pause buttons drive one countdown, coordinated through isPaused, isCanceled and timeRemaining.
 * The countdown shows whole seconds and a progress bar, and when it ends it whistles, speaks,
 * opens MainActivity1 and clears this task's stack. onPause and onResume stop and restart the
 * countdown, and a banner ad and a small menu dialog round out the screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_19.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener in onCreate and the countdown callbacks share this activity's fields. The three
 * countdown fields (isPaused, isCanceled and timeRemaining) are the only link between the buttons,
 * the lifecycle methods and the running timer.
 */
public class Clase6Nivel2Entreno19 extends AppCompatActivity {

    /**
     * Filled by the countdown as timeRemaining / 100, so 10000 ms starts it at 100 and it drops by
     * one every tenth of a second.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left during the countdown.
     */
    private TextView textView;
    /**
     * Shows the start label until the first countdown tick clears it.
     */
    private TextView textView2;
    /**
     * Loaded in setUpBottomBanner and kept in step with the activity through resume, pause and
     * destroy.
     */
    private AdView mBottomBanner;
    /**
     * Created and initialised in onCreate before any button can trigger speech; start, pause and
     * onFinish queue text on it.
     */
    private TTSManager ttsManager = null;

    //Shared
    private SharedPreferences sharedPref;

    //Variables cuenta regresiva
    private boolean isPaused = false;
    /**
     * Set by close, back and the exercise rows; the next tick then stops the timer, and onFinish
     * does nothing while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, starting at 10 s. Each live tick overwrites it, so a later
     * start() continues from where the last tick left off instead of starting over.
     */
    private long timeRemaining = 10000;

    /**
     * Passed to the ad request builder so that this device is registered as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Builds the whole screen in one pass: static content first, then listeners, then the timer
     * views and TTS. The countdown does not start here; it starts only from the continue button or
     * from onResume after an interrupted run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and reset the
        // countdown fields mid-run.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        //IMAGEN 1
        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.clases_06);

        //TITULO
        TextView te = findViewById(R.id.titulo);
        te.setText(R.string.planes56_entreno19);

        //DESCRIPCION
        TextView de = findViewById(R.id.desc);
        de.setText(R.string.planes56_desc_entreno19);

        //TEXTOS
        TextView t01 = findViewById(R.id.text01);
        // Row labels in list order. Rows 3 and 15 use the same string, so the same exercise
        // appears twice in the list.
        t01.setText(R.string.z63);
        TextView t02 = findViewById(R.id.text02);
        t02.setText(R.string.z33);
        TextView t03 = findViewById(R.id.text03);
        t03.setText(R.string.z38);
        TextView t04 = findViewById(R.id.text04);
        t04.setText(R.string.z39);
        TextView t05 = findViewById(R.id.text05);
        t05.setText(R.string.z43);
        TextView t06 = findViewById(R.id.text06);
        t06.setText(R.string.z49);
        TextView t07 = findViewById(R.id.text07);
        t07.setText(R.string.z52);
        TextView t08 = findViewById(R.id.text08);
        t08.setText(R.string.z55);
        TextView t09 = findViewById(R.id.text09);
        t09.setText(R.string.z64);
        TextView t10 = findViewById(R.id.text10);
        t10.setText(R.string.z65);
        TextView t11 = findViewById(R.id.text11);
        t11.setText(R.string.z74);
        TextView t12 = findViewById(R.id.text12);
        t12.setText(R.string.z78);
        TextView t13 = findViewById(R.id.text13);
        t13.setText(R.string.z83);
        TextView t14 = findViewById(R.id.text14);
        t14.setText(R.string.z32);
        TextView t15 = findViewById(R.id.text15);
        t15.setText(R.string.z38);

        //GIFIMAGEVIEW
        GifImageView gif01 = findViewById(R.id.gif01);
        // Each GIF is read in full into memory, handed to its view and animated. If an asset
        // cannot be opened or read, the exception is caught, that view stays empty and the rest of
        // the screen is still built.
        try {
            InputStream inputStream = getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            InputStream inputStream = getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            InputStream inputStream = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            InputStream inputStream = getAssets().open("z83.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            InputStream inputStream = getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) { }
        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) { }

        //SEGUNDOS
        TextView se01 = findViewById(R.id.secs01);
        // Every row shows the same fixed "35". These labels are display text only and play no part
        // in the countdown, which works from timeRemaining.
        se01.setText("35");
        TextView se02 = findViewById(R.id.secs02);
        se02.setText("35");
        TextView se03 = findViewById(R.id.secs03);
        se03.setText("35");
        TextView se04 = findViewById(R.id.secs04);
        se04.setText("35");
        TextView se05 = findViewById(R.id.secs05);
        se05.setText("35");
        TextView se06 = findViewById(R.id.secs06);
        se06.setText("35");
        TextView se07 = findViewById(R.id.secs07);
        se07.setText("35");
        TextView se08 = findViewById(R.id.secs08);
        se08.setText("35");
        TextView se09 = findViewById(R.id.secs09);
        se09.setText("35");
        TextView se10 = findViewById(R.id.secs10);
        se10.setText("35");
        TextView se11 = findViewById(R.id.secs11);
        se11.setText("35");
        TextView se12 = findViewById(R.id.secs12);
        se12.setText("35");
        TextView se13 = findViewById(R.id.secs13);
        se13.setText("35");
        TextView se14 = findViewById(R.id.secs14);
        se14.setText("35");
        TextView se15 = findViewById(R.id.secs15);
        se15.setText("35");

        //LAYOUTS EJERCICIOS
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

        // Titles and descriptions are resolved once here. They are declared final so the anonymous
        // click listeners below can capture them.
        final String titu01 = getString(R.string.z63);
        final String des01 = getString(R.string.Desc_z63);
        final String titu02 = getString(R.string.z33);
        final String des02 = getString(R.string.Desc_z33);
        final String titu03 = getString(R.string.z38);
        final String des03 = getString(R.string.Desc_z38);
        final String titu04 = getString(R.string.z39);
        final String des04 = getString(R.string.Desc_z39);
        final String titu05 = getString(R.string.z43);
        final String des05 = getString(R.string.Desc_z43);
        final String titu06 = getString(R.string.z49);
        final String des06 = getString(R.string.Desc_z49);
        final String titu07 = getString(R.string.z52);
        final String des07 = getString(R.string.Desc_z52);
        final String titu08 = getString(R.string.z55);
        final String des08 = getString(R.string.Desc_z55);
        final String titu09 = getString(R.string.z64);
        final String des09 = getString(R.string.Desc_z64);
        final String titu10 = getString(R.string.z65);
        final String des10 = getString(R.string.Desc_z65);
        final String titu11 = getString(R.string.z74);
        final String des11 = getString(R.string.Desc_z74);
        final String titu12 = getString(R.string.z78);
        final String des12 = getString(R.string.Desc_z78);
        final String titu13 = getString(R.string.z83);
        final String des13 = getString(R.string.Desc_z83);
        final String titu14 = getString(R.string.z32);
        final String des14 = getString(R.string.Desc_z32);
        final String titu15 = getString(R.string.z38);
        final String des15 = getString(R.string.Desc_z38);

        // All fifteen row listeners follow this pattern and differ only in the title, description,
        // GIF asset name and video value they pass to the detail screen.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both flags are set before leaving, so a running countdown cancels itself on its
                // next tick. Because isPaused is already true when onPause runs, resumeOnReturn is
                // not set, and coming back shows a stopped countdown until continue is pressed.
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu01);
                ejer.putExtra("desc", des01);
                ejer.putExtra("gif", "z63.gif");
                // The video value is passed unchanged under the "video" key for the detail screen
                // to use.
                ejer.putExtra("video", "W-whbDygCLM");
                startActivity(ejer);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu02);
                ejer.putExtra("desc", des02);
                ejer.putExtra("gif", "z33.gif");
                ejer.putExtra("video", "R4repvKqAmw");
                startActivity(ejer);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu03);
                ejer.putExtra("desc", des03);
                ejer.putExtra("gif", "z38.gif");
                ejer.putExtra("video", "8XToAM3I8YE");
                startActivity(ejer);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu04);
                ejer.putExtra("desc", des04);
                ejer.putExtra("gif", "z39.gif");
                ejer.putExtra("video", "GzjEFH4ioqY");
                startActivity(ejer);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu05);
                ejer.putExtra("desc", des05);
                ejer.putExtra("gif", "z43.gif");
                ejer.putExtra("video", "4h8Kr1iYGqs");
                startActivity(ejer);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu06);
                ejer.putExtra("desc", des06);
                ejer.putExtra("gif", "z49.gif");
                ejer.putExtra("video", "P7nsub4t6AE");
                startActivity(ejer);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu07);
                ejer.putExtra("desc", des07);
                ejer.putExtra("gif", "z52.gif");
                ejer.putExtra("video", "E0H8ps7zvb8");
                startActivity(ejer);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu08);
                ejer.putExtra("desc", des08);
                ejer.putExtra("gif", "z55.gif");
                ejer.putExtra("video", "yadSyxuu0DA");
                startActivity(ejer);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu09);
                ejer.putExtra("desc", des09);
                ejer.putExtra("gif", "z64.gif");
                ejer.putExtra("video", "kJTcAzsC1Go");
                startActivity(ejer);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu10);
                ejer.putExtra("desc", des10);
                ejer.putExtra("gif", "z65.gif");
                ejer.putExtra("video", "BCW8kgr8D9c");
                startActivity(ejer);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu11);
                ejer.putExtra("desc", des11);
                ejer.putExtra("gif", "z74.gif");
                ejer.putExtra("video", "RbeZLKiAk50");
                startActivity(ejer);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu12);
                ejer.putExtra("desc", des12);
                ejer.putExtra("gif", "z78.gif");
                ejer.putExtra("video", "P4JLDGwpY1w");
                startActivity(ejer);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu13);
                ejer.putExtra("desc", des13);
                ejer.putExtra("gif", "z83.gif");
                ejer.putExtra("video", "gRpViqO-H6M");
                startActivity(ejer);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu14);
                ejer.putExtra("desc", des14);
                ejer.putExtra("gif", "z32.gif");
                ejer.putExtra("video", "PCZJbQdYpsI");
                startActivity(ejer);
            }
        });
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                isPaused = true;
                isCanceled = true;
                Intent ejer = new Intent(Clase6Nivel2Entreno19.this, DetailActivityClases.class);
                ejer.putExtra("titulo", titu15);
                ejer.putExtra("desc", des15);
                // Passes exactly the same extras as row 3, so both rows open identical detail
                // screens.
                ejer.putExtra("gif", "z38.gif");
                ejer.putExtra("video", "8XToAM3I8YE");
                startActivity(ejer);
            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, because setUpBottomBanner calls loadAd
        // on it directly.
        setUpBottomBanner();

        //Progres Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar's fill is drawn mirrored from the opposite end as it
        // drains.
        progressBar.setRotation(180);

        // Assigned here, before any listener can call start(), because onTick writes to it without
        // a null check.
        textView = findViewById(R.id.timer);

        //TextView Start
        textView2 = findViewById(R.id.timer2);
        // Shown until the first tick replaces it with an empty string.
        textView2.setText(R.string.start);

        //init TTS
        ttsManager = new TTSManager();
        ttsManager.init(Clase6Nivel2Entreno19.this);

        //Botón cerrar
        ImageView close = findViewById(R.id.buttonClose);
        // Cancels rather than pauses, so any running timer stops on its next tick. onFinish also
        // returns early, so MainActivity1 is never opened from a closed screen.
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCanceled = true;
                finish();
                // Opens the level screen as a new activity after finishing this one, instead of
                // relying on whatever lies below in the back stack.
                Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                startActivity(intent);
            }
        });

        //button share app
        ImageView buttonShareApp = findViewById(R.id.buttonShare);
        buttonShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set. The timer still stops on its next tick, and onPause then
                // sees isPaused and does not arrange an automatic restart.
                isPaused = true;
                String link = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String body = link;
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //button Menu
        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the instance is enough, because the constructor builds and shows the
                // dialog itself. Opening the menu does not touch the countdown flags, so a running
                // countdown keeps going behind it.
                new DialogMenu(Clase6Nivel2Entreno19.this);
            }

        });

        //button Editar
        ImageView editar = findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing first keeps the countdown from expiring while the settings screen is
                // open; the user must press continue on return.
                isPaused = true;
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Preferences are read at each use rather than cached, so "voz" and "pito" changes made in
        // the settings screen apply to the next start, pause or finish.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //button Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also used to resume after a pause, since start() builds a fresh timer from the
                // saved timeRemaining.
                start();
            }
        });

        //button Pausar
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Spoken only when the "voz" preference is on, which is the default when the key
                // was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);}
                // Does not cancel the timer directly. The next onTick sees the flag and cancels,
                // leaving timeRemaining at the value from the last tick before the pause.
                isPaused = true;
            }
        });

        // Passes the launching intent through onNewIntent, so the same handling runs on first
        // launch as on a later delivery.
        onNewIntent(getIntent());
    }

    //Inicio cuenta regresiva
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Callable again and again. Each call starts over from timeRemaining, cancels any previous
     * timer and speaks the start prompt after the timer is running.
     */
    private void start() {
        // Both flags must be cleared before the timer is built; otherwise its first tick would see
        // the old values and cancel it at once.
        isPaused = false;
        isCanceled = false;

        // A new timer is built on every start, seeded with the remaining time and ticking every
        // 100 ms. Any earlier timer is cancelled first.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Evitar que la cuenta regresiva siga en segundo plano
                if (isPaused || isCanceled) {
                    // Stopping here, rather than in the pause handlers, means that any code path
                    // setting a flag ends the run without holding a reference to the timer.
                    cancel();
                } else {
                    // Integer division drops the fraction, so 7350 ms left shows "7" and anything
                    // under 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // The remaining milliseconds divided by 100 become the bar value, so 7350 ms
                    // gives 73 and the starting 10000 ms gives 100.
                    int deg = (int) (millisUntilFinished );
                    progressBar.setProgress(deg / 100);
                    // Saved on every live tick so that pause, leaving the screen or onPause can
                    // resume from this point instead of the full 10 s.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs when the countdown reaches zero, and is where the screen hands over to the
            // first workout step.
            public void onFinish() {
                // Covers a flag set after the last tick, for example a row tapped just before
                // zero, so the screen is not left and MainActivity1 is not opened.
                if (isPaused || isCanceled) return;
                // The whistle plays unless the "pito" preference is off; a missing key counts as
                // on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise in the list, which matches row 1's title.
                    String speak = getResources().getString(R.string.z63);
                    ttsManager.initQueue(speak);}
                // Resets the bar explicitly, because the last tick can leave a small value above
                // zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel2Entreno19.this, MainActivity1.class);
                startActivity(intent);
                // Zero for both animations makes the switch to MainActivity1 instant.
                overridePendingTransition(0, 0);
                // Finishes this activity and those beneath it in the task that share its affinity,
                // so going back from the workout does not return to this countdown.
                finishAffinity();
            }
        }.start();

        // Queued after the timer is created, so the spoken prompt and the countdown start together
        // on every start, including automatic restarts from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String speak = getResources().getString(R.string.start2);
            ttsManager.initQueue(speak);}
    }

    /**
     * Works the same way as the close button: it cancels the countdown and opens the level screen
     * as a new activity instead of going back through the stack.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, Clase6ActivityNivel_2.class);
        startActivity(intent);
    }

    /**
     * Builds one ad request and loads it into the bottom banner. The listener's callbacks are
     * empty, so loading and closing the ad have no effect on the screen.
     */
    private void setUpBottomBanner() {
        // A request built with a test device ID is still sent as a normal request; the device ID
        // only marks that device as a test device.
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
     * Besides resuming the banner, restarts the countdown only when onPause interrupted a live
     * run. A run stopped by the pause button, a row tap or the settings button stays stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so that a second resume without a new interruption
        // does not restart the countdown again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Stops a live countdown at once instead of waiting for a tick, and records that it should
     * come back on resume.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The check skips three cases: no timer yet, a run already paused by a button, or a
        // cancelled screen. None of these gets an automatic restart later.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // isPaused is set as well as the timer being cancelled, so a stray tick already in
            // flight still sees a stopped state.
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Stops the timer and frees the banner when the screen is destroyed. Both are null-checked,
     * because the timer exists only after the first start() call.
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

    //button menu
    public class DialogMenu {

        /**
         * Being an inner class, the dialog's buttons call the enclosing activity's startActivity.
         * The constructor builds, wires and shows the dialog in one go, so the caller does not
         * need to keep the instance.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the dialog layout show without the
            // default frame. setCancelable(true) also lets a back press or an outside tap dismiss
            // it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonApps = dialog.findViewById(R.id.buttonOtherApps);
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens the target page with ACTION_VIEW, so the system chooses which installed app
            // handles the link.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = "https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });
            // Works like the button above, opening a second page with ACTION_VIEW. Neither button
            // closes the dialog, so it is still open when the user comes back.
            buttonApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String url = "https://play.google.com/store/apps/dev?id=8259563491158815907";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });
            // Shown last, after every view is found and wired, so a tap cannot reach a button
            // before its listener is set.
            dialog.show();
        }

    }
}
