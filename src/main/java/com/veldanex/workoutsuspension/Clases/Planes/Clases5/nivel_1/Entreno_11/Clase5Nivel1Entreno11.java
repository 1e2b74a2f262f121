/*
 * Shows a workout before it starts: a header, fifteen exercise rows, and a 10-second start
 * countdown. Each row has a name, a looping GIF and a fixed "35" label. Tapping a row opens that
 * exercise's detail screen. The start button runs start(), which counts down from timeRemaining
 * and, at zero, plays a whistle, speaks the first row's name and opens MainActivity1, closing this
 * task's stack. Each tick reads isPaused and isCanceled. onPause and onResume use resumeOnReturn
 * to stop a running countdown when the screen is hidden and restart it on return. Close and back
 * open Clase5ActivityNivel_1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel1Entreno11 extends AppCompatActivity {

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * isPaused is set by pause, share, edit and row taps. isCanceled is set by row taps, the close
     * button and back. Either one makes the next tick cancel the timer and makes onFinish return
     * early. A set flag also stops onPause from marking the countdown for automatic restart.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * 10,000 ms is the 10-second start countdown. Each running tick lowers it, so start() after a
     * stop continues: stopped at 4,200 ms, the next start counts 4,200 ms.
     */
    private long timeRemaining = 10000;

    /**
     * Created in onCreate before the listeners that use it can fire.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.planes56_entreno11);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.planes56_desc_entreno11);

        // Rows are wired by index in separate places: text01..15 here, then gif01..15, secs01..15
        // and layoutEjer01..15 below. Adding or reordering an exercise means changing all four
        // groups, plus the matching titu and des strings and click extras, in the same order.
        TextView textEjer01 = findViewById(R.id.text01);
        textEjer01.setText(R.string.z63);
        TextView textEjer02 = findViewById(R.id.text02);
        textEjer02.setText(R.string.z33);
        TextView textEjer03 = findViewById(R.id.text03);
        textEjer03.setText(R.string.z38);
        TextView textEjer04 = findViewById(R.id.text04);
        textEjer04.setText(R.string.z39);
        TextView textEjer05 = findViewById(R.id.text05);
        textEjer05.setText(R.string.z43);
        TextView textEjer06 = findViewById(R.id.text06);
        textEjer06.setText(R.string.z49);
        TextView textEjer07 = findViewById(R.id.text07);
        textEjer07.setText(R.string.z52);
        TextView textEjer08 = findViewById(R.id.text08);
        textEjer08.setText(R.string.z55);
        TextView textEjer09 = findViewById(R.id.text09);
        textEjer09.setText(R.string.z64);
        TextView textEjer10 = findViewById(R.id.text10);
        textEjer10.setText(R.string.z65);
        TextView textEjer11 = findViewById(R.id.text11);
        textEjer11.setText(R.string.z74);
        TextView textEjer12 = findViewById(R.id.text12);
        textEjer12.setText(R.string.z78);
        TextView textEjer13 = findViewById(R.id.text13);
        textEjer13.setText(R.string.z83);
        TextView textEjer14 = findViewById(R.id.text14);
        textEjer14.setText(R.string.z32);
        TextView textEjer15 = findViewById(R.id.text15);
        // Row 15 shows the same z38 string as row 3.
        textEjer15.setText(R.string.z38);

        // Each asset is read fully into memory and started. An IOException is swallowed, which
        // leaves that row's image empty while the other rows still load. Asset names match the
        // string names of the row text, so row 1 uses z63 for both.
        final GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif11 = findViewById(R.id.gif11);
        try {
            InputStream inputStream = getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif12 = findViewById(R.id.gif12);
        try {
            InputStream inputStream = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif13 = findViewById(R.id.gif13);
        try {
            InputStream inputStream = getAssets().open("z83.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ignored) {  }
        final GifImageView gif14 = findViewById(R.id.gif14);
        try {
            InputStream inputStream = getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ignored) {  }
        // Row 15 loads z38.gif again, the same as row 3.
        final GifImageView gif15 = findViewById(R.id.gif15);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ignored) {  }

        // These "35" labels are text only. Nothing here times the exercises, and the start
        // countdown uses timeRemaining instead.
        TextView secs01 = findViewById(R.id.secs01); secs01.setText("35");
        TextView secs02 = findViewById(R.id.secs02); secs02.setText("35");
        TextView secs03 = findViewById(R.id.secs03); secs03.setText("35");
        TextView secs04 = findViewById(R.id.secs04); secs04.setText("35");
        TextView secs05 = findViewById(R.id.secs05); secs05.setText("35");
        TextView secs06 = findViewById(R.id.secs06); secs06.setText("35");
        TextView secs07 = findViewById(R.id.secs07); secs07.setText("35");
        TextView secs08 = findViewById(R.id.secs08); secs08.setText("35");
        TextView secs09 = findViewById(R.id.secs09); secs09.setText("35");
        TextView secs10 = findViewById(R.id.secs10); secs10.setText("35");
        TextView secs11 = findViewById(R.id.secs11); secs11.setText("35");
        TextView secs12 = findViewById(R.id.secs12); secs12.setText("35");
        TextView secs13 = findViewById(R.id.secs13); secs13.setText("35");
        TextView secs14 = findViewById(R.id.secs14); secs14.setText("35");
        TextView secs15 = findViewById(R.id.secs15); secs15.setText("35");

        // The row containers, not the GIFs or text, are the click targets that open the detail
        // screen.
        LinearLayout layout01 = findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = findViewById(R.id.layoutEjer15);

        // Titles and descriptions are read once into final locals so the anonymous row listeners
        // can capture them. Row 15 uses the z38 strings again, like row 3.
        final String titu01 = getString(R.string.z63); final String des01 = getString(R.string.Desc_z63);
        final String titu02 = getString(R.string.z33); final String des02 = getString(R.string.Desc_z33);
        final String titu03 = getString(R.string.z38); final String des03 = getString(R.string.Desc_z38);
        final String titu04 = getString(R.string.z39); final String des04 = getString(R.string.Desc_z39);
        final String titu05 = getString(R.string.z43); final String des05 = getString(R.string.Desc_z43);
        final String titu06 = getString(R.string.z49); final String des06 = getString(R.string.Desc_z49);
        final String titu07 = getString(R.string.z52); final String des07 = getString(R.string.Desc_z52);
        final String titu08 = getString(R.string.z55); final String des08 = getString(R.string.Desc_z55);
        final String titu09 = getString(R.string.z64); final String des09 = getString(R.string.Desc_z64);
        final String titu10 = getString(R.string.z65); final String des10 = getString(R.string.Desc_z65);
        final String titu11 = getString(R.string.z74); final String des11 = getString(R.string.Desc_z74);
        final String titu12 = getString(R.string.z78); final String des12 = getString(R.string.Desc_z78);
        final String titu13 = getString(R.string.z83); final String des13 = getString(R.string.Desc_z83);
        final String titu14 = getString(R.string.z32); final String des14 = getString(R.string.Desc_z32);
        final String titu15 = getString(R.string.z38); final String des15 = getString(R.string.Desc_z38);

        // A row tap sets both flags, so a running start countdown stops on its next tick and
        // onPause does not mark it for restart. The detail screen receives the title, description,
        // GIF asset name and video value. For example, a tap at 6,000 ms left means that on return
        // the display stays frozen at 6 until start is tapped, which then counts from about 6,000
        // ms.
        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01); intent.putExtra("desc", des01);
                intent.putExtra("gif", "z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });
        // Same pattern as row 1, with the z33 strings and asset.
        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02); intent.putExtra("desc", des02);
                intent.putExtra("gif", "z33.gif");
                intent.putExtra("video", "R4repvKqAmw");
                startActivity(intent);
            }
        });
        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03); intent.putExtra("desc", des03);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04); intent.putExtra("desc", des04);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent);
            }
        });
        layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05); intent.putExtra("desc", des05);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });
        layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06); intent.putExtra("desc", des06);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });
        layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07); intent.putExtra("desc", des07);
                intent.putExtra("gif", "z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");
                startActivity(intent);
            }
        });
        layout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08); intent.putExtra("desc", des08);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });
        layout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09); intent.putExtra("desc", des09);
                intent.putExtra("gif", "z64.gif");
                intent.putExtra("video", "kJTcAzsC1Go");
                startActivity(intent);
            }
        });
        layout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10); intent.putExtra("desc", des10);
                intent.putExtra("gif", "z65.gif");
                intent.putExtra("video", "BCW8kgr8D9c");
                startActivity(intent);
            }
        });
        layout11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11); intent.putExtra("desc", des11);
                intent.putExtra("gif", "z74.gif");
                intent.putExtra("video", "RbeZLKiAk50");
                startActivity(intent);
            }
        });
        layout12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12); intent.putExtra("desc", des12);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layout13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13); intent.putExtra("desc", des13);
                intent.putExtra("gif", "z83.gif");
                intent.putExtra("video", "gRpViqO-H6M");
                startActivity(intent);
            }
        });
        layout14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14); intent.putExtra("desc", des14);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);
            }
        });
        // Row 15 sends the same GIF and video values as row 3.
        layout15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15); intent.putExtra("desc", des15);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        // The banner must be found before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn flips the side it fills from.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // textView2 shows the start prompt until the first running tick clears it.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled before finish() means a running timer cancels itself on its
                // next tick, and onPause skips its restart bookkeeping. The level screen then
                // opens as a new activity.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share sets only isPaused. Because onPause already sees the flag, it does not
                // mark a restart, so the countdown stays stopped after sharing until start is
                // tapped.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the local variable is not used
                // further. Opening the menu changes no flags, so leaving through one of its links
                // stops a running countdown in onPause and restarts it in onResume.
                Clase5Nivel1Entreno11.DialogMenu dialogMenu = new Clase5Nivel1Entreno11.DialogMenu(Clase5Nivel1Entreno11.this);
            }
        });
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "voz" and "pito" settings are read from sharedPref each time they are used,
                // so changes made on the settings screen apply to the next announcement or
                // whistle.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners are registered, but before any tap or tick can read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping start while the countdown runs builds a fresh timer from the current
                // timeRemaining and repeats the start announcement.
                start();
            }
        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here. The timer stops on its next tick, and start() later
                // clears the flag and continues from timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = Clase5Nivel1Entreno11.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(this.getIntent());

    }

    //CUENTA ATRAS INICIAL//
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Called by the start button and by onResume after an automatic stop. Each call speaks start2
     * when "voz" is on, so resuming after a stop is announced again.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // Each call builds a new timer starting from timeRemaining, so a resume after a pause
        // continues from the saved value rather than from 10 seconds. A timer still running is
        // cancelled first, so only one counts down.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel taps only set flags; the timer stops itself on its next
                // tick, so up to one 100 ms interval can pass after the tap before it stops.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // millis / 100 against the full 10,000 ms scale: 10,000 gives 100 and 4,250
                    // gives 42. After a resume the bar keeps the same scale and continues from
                    // where it stopped.
                    int progress = (int) (millisUntilFinished/100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // A stopped or cancelled countdown reaching zero must not open the workout.
                if (isPaused || isCanceled) return;

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Speaks the same string that the first row shows.
                    String text = Clase5Nivel1Entreno11.this.getResources().getString(R.string.z63);
                    ttsManager.initQueue(text);
                }

                // The bar is cleared and MainActivity1 opens without a transition. finishAffinity
                // removes this screen and those below it in the task with the same affinity, so
                // leaving the workout does not return here.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase5Nivel1Entreno11.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String text = this.getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the close button: it cancels the countdown, finishes this
        // screen and opens the level screen.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_1.class));
    }

    // BANNER INFERIOR PARTE INFERIOR DE LA PANTALLA
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks below are
        // empty, so loading or closing the ad changes nothing else on screen.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so that each automatic stop leads to exactly one
        // restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped and marked. For example, going to
        // the background at 6,300 ms cancels the timer, sets isPaused and resumeOnReturn, and
        // onResume then restarts it from 6,300 ms. A countdown already paused or cancelled is left
        // alone, so it stays stopped on return.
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
        // Cancelling stops further ticks from reaching this activity's views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a menu dialog from its constructor. It is cancelable, so a back press or an
     * outside tap dismisses it like the cross.
     */
    public class DialogMenu {
        DialogMenu(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOthers = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens a store page with ACTION_VIEW. The dialog is not dismissed, so it is still
            // showing on return.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            // Opens the developer's store listing with ACTION_VIEW, again leaving the dialog open.
            buttonOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

}
