/*
 * Shows one fixed workout plan of fifteen exercise rows and runs a short lead-in countdown which,
 * when it runs out, opens MainActivity1 and closes this task's activities. onCreate fills each row
 * and wires it to open DetailActivityClases with that exercise's texts, GIF asset name and video
 * id. It also sets up the banner, the toolbar buttons and the continue and pause controls.
 * Countdown state lives in timeRemaining, isPaused, isCanceled and resumeOnReturn: start() builds
 * a fresh timer from timeRemaining, each tick saves the time left, and either flag makes the next
 * tick cancel the timer.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase7ActivityNivel_1 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Stays null until onCreate calls init on it; every initQueue call comes from a click handler
     * or a timer callback, and neither can run before onCreate has finished.
     */
    private TTSManager ttsManager = null;
    /**
     * Means the countdown should stop but keep its remaining time; start() clears it, and onPause
     * reads it to decide whether a return to this screen should restart the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen or closes this one. Like isPaused, it makes the
     * next tick cancel the timer and makes onFinish return early, and it also keeps onPause from
     * setting resumeOnReturn.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, starting at 10,000. Only running ticks update it, so pausing
     * when a tick has recorded 6,340 makes the next start() count down 6,340 ms instead of 10,000.
     */
    private long timeRemaining = 10000;
    /**
     * Default preferences; "voz" gates every queued phrase and "pito" gates the whistle, and both
     * read as true when never set.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * The id passed to addTestDevice each time setUpBottomBanner builds a banner request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is inflated, so the screen is built once in that
        // orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titu = findViewById(R.id.titulo);
        titu.setText(R.string.planes_07);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_07);
        // Row NN's label, its GIF asset, its titleNN and descNN strings and its click extras all
        // use the same resource and asset name, for example z02 and z02.gif for row 1; changing
        // one of them means changing all four places.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z02);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z52);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z44);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z23);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z38);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z78);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z93);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z88);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z63);
        TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.z45);
        TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.z55);
        TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.z39);
        TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.z75);
        TextView text15 = findViewById(R.id.text15);
        text15.setText(R.string.z49);


        // Each of the fifteen blocks opens one asset, reads all of its bytes with IOUtils, hands
        // them to the GifImageView and starts the animation. If opening or reading throws
        // IOException, the catch takes it, that row shows no animation, and onCreate goes on with
        // the next row.
        com.felipecsl.gifimageview.library.GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("z02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("z44.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("z23.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("z93.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("z88.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif11 = findViewById(R.id.gif11);
        try {
            InputStream inputStream = getAssets().open("z45.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif11.setBytes(bytes);
            gif11.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif12 = findViewById(R.id.gif12);
        try {
            InputStream inputStream = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif12.setBytes(bytes);
            gif12.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif13 = findViewById(R.id.gif13);
        try {
            InputStream inputStream = getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif13.setBytes(bytes);
            gif13.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif14 = findViewById(R.id.gif14);
        try {
            InputStream inputStream = getAssets().open("z75.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif14.setBytes(bytes);
            gif14.startAnimation();
        } catch (IOException ex) {
        }
        com.felipecsl.gifimageview.library.GifImageView gif15 = findViewById(R.id.gif15);
        try {
            InputStream inputStream = getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif15.setBytes(bytes);
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        // Every row's seconds label gets the same literal "35"; the countdown below does not read
        // these labels, it runs from timeRemaining.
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
        TextView secs11 = findViewById(R.id.secs11);
        secs11.setText("35");
        TextView secs12 = findViewById(R.id.secs12);
        secs12.setText("35");
        TextView secs13 = findViewById(R.id.secs13);
        secs13.setText("35");
        TextView secs14 = findViewById(R.id.secs14);
        secs14.setText("35");
        TextView secs15 = findViewById(R.id.secs15);
        secs15.setText("35");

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

        // Titles and descriptions are read once into final locals so that the anonymous click
        // listeners below can capture them.
        final String titu01 = getString(R.string.z02);
        final String des01 = getString(R.string.Desc_z02);
        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z52);
        final String des03 = getString(R.string.Desc_z52);
        final String titu04 = getString(R.string.z44);
        final String des04 = getString(R.string.Desc_z44);
        final String titu05 = getString(R.string.z23);
        final String des05 = getString(R.string.Desc_z23);
        final String titu06 = getString(R.string.z38);
        final String des06 = getString(R.string.Desc_z38);
        final String titu07 = getString(R.string.z78);
        final String des07 = getString(R.string.Desc_z78);
        final String titu08 = getString(R.string.z93);
        final String des08 = getString(R.string.Desc_z93);
        final String titu09 = getString(R.string.z88);
        final String des09 = getString(R.string.Desc_z88);
        final String titu10 = getString(R.string.z63);
        final String des10 = getString(R.string.Desc_z63);
        final String titu11 = getString(R.string.z45);
        final String des11 = getString(R.string.Desc_z45);
        final String titu12 = getString(R.string.z55);
        final String des12 = getString(R.string.Desc_z55);
        final String titu13 = getString(R.string.z39);
        final String des13 = getString(R.string.Desc_z39);
        final String titu14 = getString(R.string.z75);
        final String des14 = getString(R.string.Desc_z75);
        final String titu15 = getString(R.string.z49);
        final String des15 = getString(R.string.Desc_z49);

        // Both flags are set so the running countdown cancels itself on its next tick. Because
        // isPaused is already true when onPause runs, resumeOnReturn stays false, so coming back
        // from the detail screen leaves the countdown stopped until continuar is pressed.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused=true;
                isCanceled=true;

                // The gif extra is the same asset file name loaded for this row above, and video
                // is an id string; the receiving activity gets them under the keys titulo, desc,
                // gif and video.
                Intent intent01 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent01.putExtra("titulo", titu01);
                intent01.putExtra("desc", des01);
                intent01.putExtra("gif", "z02.gif");
                intent01.putExtra("video", "sNKyT22Drak");
                startActivity(intent01);

            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent02 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent02.putExtra("titulo", titu02);
                intent02.putExtra("desc", des02);
                intent02.putExtra("gif", "z15.gif");
                intent02.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent02);

            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent03 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent03.putExtra("titulo", titu03);
                intent03.putExtra("desc", des03);
                intent03.putExtra("gif", "z52.gif");
                intent03.putExtra("video", "E0H8ps7zvb8");
                startActivity(intent03);

            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent04 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent04.putExtra("titulo", titu04);
                intent04.putExtra("desc", des04);
                intent04.putExtra("gif", "z44.gif");
                intent04.putExtra("video", "47MsLuknI1w");
                startActivity(intent04);

            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent05 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent05.putExtra("titulo", titu05);
                intent05.putExtra("desc", des05);
                intent05.putExtra("gif", "z23.gif");
                intent05.putExtra("video", "hovRGLJPQtU");
                startActivity(intent05);

            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent06 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent06.putExtra("titulo", titu06);
                intent06.putExtra("desc", des06);
                intent06.putExtra("gif", "z38.gif");
                intent06.putExtra("video", "8XToAM3I8YE");
                startActivity(intent06);

            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent07 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent07.putExtra("titulo", titu07);
                intent07.putExtra("desc", des07);
                intent07.putExtra("gif", "z78.gif");
                intent07.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent07);

            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent08 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent08.putExtra("titulo", titu08);
                intent08.putExtra("desc", des08);
                intent08.putExtra("gif", "z93.gif");
                intent08.putExtra("video", "Q2eWSg5oHZw");
                startActivity(intent08);

            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent09 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent09.putExtra("titulo", titu09);
                intent09.putExtra("desc", des09);
                intent09.putExtra("gif", "z88.gif");
                intent09.putExtra("video", "rOk4p4_Rjdc");
                startActivity(intent09);

            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent10 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent10.putExtra("titulo", titu10);
                intent10.putExtra("desc", des10);
                intent10.putExtra("gif", "z63.gif");
                intent10.putExtra("video", "W-whbDygCLM");
                startActivity(intent10);

            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent11 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent11.putExtra("titulo", titu11);
                intent11.putExtra("desc", des11);
                intent11.putExtra("gif", "z45.gif");
                intent11.putExtra("video", "Gd_n6VHpwJQ");
                startActivity(intent11);

            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent12 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent12.putExtra("titulo", titu12);
                intent12.putExtra("desc", des12);
                intent12.putExtra("gif", "z55.gif");
                intent12.putExtra("video", "yadSyxuu0DA");
                startActivity(intent12);

            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent13 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent13.putExtra("titulo", titu13);
                intent13.putExtra("desc", des13);
                intent13.putExtra("gif", "z39.gif");
                intent13.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent13);

            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent14 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent14.putExtra("titulo", titu14);
                intent14.putExtra("desc", des14);
                intent14.putExtra("gif", "z75.gif");
                intent14.putExtra("video", "sFNgGBd9M7w");
                startActivity(intent14);

            }
        });
        // Row 15 is the last. A new row needs its own label, GIF block, seconds label, layout,
        // title and description pair and listener, all using the same resource and asset name.
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                Intent intent15 = new Intent(Clase7ActivityNivel_1.this, DetailActivityClases.class);
                intent15.putExtra("titulo", titu15);
                intent15.putExtra("desc", des15);
                intent15.putExtra("gif", "z49.gif");
                intent15.putExtra("video", "P7nsub4t6AE");
                startActivity(intent15);

            }
        });

//==============================================================Baners===============================================
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so as progress falls it shrinks toward the
        // opposite end from the default.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // textView2 shows the start prompt until the first running tick blanks it.
        textView2.setText(R.string.start);

        // The manager is created and given this activity once; the start, pause and finish phrases
        // are all queued on this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the countdown on its next tick and keeps onPause from marking
                // it for restart; the screen then closes and RutinasSinEquipActivity opens, just
                // as in onBackPressed.
                isCanceled=true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasSinEquipActivity.class));
            }
        });

        ImageView btn_Share = findViewById(R.id.buttonShare);
        btn_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops on its next tick and, since onPause
                // then sees isPaused, stays stopped when the share sheet closes.
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView btn_Menu = findViewById(R.id.buttonMenu);
        btn_Menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself. No flag is set
                // here, so the countdown keeps running while the menu is open.
                new DialogMenu(Clase7ActivityNivel_1.this);
            }
        });

        ImageView btn_Editar = findViewById(R.id.buttonEditar);
        btn_Editar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pausing first means the countdown stays stopped after returning from settings,
                // where "voz" and "pito" may have changed; they are read again on each use.
                isPaused=true;
                Intent configuracion = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(configuracion);
            }
        });

        // The listeners above read sharedPref but are registered before it is assigned; this works
        // because none of them can run before onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase7ActivityNivel_1.this);


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() resets both flags and counts down from timeRemaining, so it resumes
                // after a pause; pressed while running, it replaces the timer with one starting
                // from the last recorded time.
                start();

            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause phrase is queued only when "voz" is on; the flag below is set either
                // way and stops the timer on its next tick.
                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);

                }
                isPaused = true;
            }
        });
        // The launching intent is handed to onNewIntent, which this class does not override, so
        // the inherited handler receives it.
        onNewIntent(getIntent());
    }

    /**
     * The single live timer. Each start() replaces it, and it is stopped by its own tick, by
     * start(), by onPause or by onDestroy.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and starts a timer that ticks every 100 ms over timeRemaining. For
     * example, after a pause recorded at 4,200 ms, the new timer runs 4,200 ms and its ticks
     * continue from there.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

            if (countDownTimer != null) countDownTimer.cancel();
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer stops itself on a tick, or start(), onPause or onDestroy cancel it.
                // Setting isPaused or isCanceled anywhere only takes effect on the next tick, up
                // to 100 ms later.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 9,950 ms shows "9" and 999 ms shows "0", so the
                    // last second on screen reads 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Tenths of a second become progress: 10,000 ms gives 100 and 6,340 ms gives
                    // 63.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved only on ticks that pass the flag check. After a pause, the next tick
                    // cancels without updating, so the value kept is the one from the last running
                    // tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set. Whether it can still run
            // after cancel() depends on the helper CountDownTimer, not on this class.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String status = getResources().getString(R.string.z01);
                    ttsManager.initQueue(status);
                }

                // Progress is set to 0 because the last tick can leave a small value on the bar.
                progressBar.setProgress(0);
                Intent mainIntent1 = new Intent(Clase7ActivityNivel_1.this, MainActivity1.class);
                startActivity(mainIntent1);
                // The zero arguments turn off the transition animation for this switch.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so going back from MainActivity1 does not return to this screen.
                finishAffinity();

            }
        }.start();

        // The spoken start cue is queued after the timer is started, so speech and countdown begin
        // together. A timer still running is cancelled first, so only one counts down.
        if (sharedPref.getBoolean("voz", true)) {
            String status2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(status2);
        }
    }

    @Override
    public void onBackPressed() {
        // Same as the close button: isCanceled stops the countdown and blocks onFinish, then this
        // screen is replaced by RutinasSinEquipActivity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasSinEquipActivity.class));
    }

//--------------------------------------------------cuadro dialpgo menu-------------------------
    public class DialogMenu {
        /**
         * An inner, non-static class, so its handlers can call the enclosing activity's
         * startActivity. All its work happens in this constructor, and callers do not keep the
         * object.
         */
        DialogMenu(Context context) {
            final Dialog menuDialog = new Dialog(context);
            menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means the back key dismisses the dialog without any of its buttons.
            menuDialog.setCancelable(true);
            // A transparent window background leaves only what the dialog layout itself draws.
            menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            menuDialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView btn_Close = menuDialog.findViewById(R.id.buttonCerrar);

            Button btn_pro = menuDialog.findViewById(R.id.buttonPro);
            Button btn_MoreApps = menuDialog.findViewById(R.id.buttonOtherApps);

            btn_Close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    menuDialog.dismiss();
                }
            });

            // Opens a store page with ACTION_VIEW and leaves the dialog open. If the countdown is
            // running, onPause stops it and sets resumeOnReturn, so it starts again when the user
            // comes back.
            btn_pro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent20 = new Intent(Intent.ACTION_VIEW);
                    intent20.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent20);
                }
            });

            // Works the same way as the button above, with a developer listing page as the target.
            btn_MoreApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent19 = new Intent(Intent.ACTION_VIEW);
                    intent19.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent19);
                }
            });

            menuDialog.show();
        }
    }

    /**
     * Builds a request with DEVICE_ID as a test device, starts loading it, then attaches a
     * listener whose two callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(Clase7ActivityNivel_1.DEVICE_ID).build();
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
        // The banner is paused and resumed alongside the activity. So is a countdown that was
        // running when the activity paused.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so that a later onPause sets it again only if that
        // countdown is still running.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped and marked for restart. One never
        // started, or already stopped by a flag (detail row, share, settings, pause), is left
        // alone, so returning from those screens does not restart it.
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
        // Cancelling here stops later timer callbacks, notably an onFinish that would open
        // MainActivity1 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // The banner is destroyed with the activity, after the timer is cancelled.
            mBottomBanner.destroy();
        }
    }
}
