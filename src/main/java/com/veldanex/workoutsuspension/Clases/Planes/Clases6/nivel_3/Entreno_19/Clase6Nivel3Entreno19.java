/*
 * Shows one workout's preview screen: fifteen exercise rows, each with a name, an animated GIF
 * read from the app's assets and a fixed 35-second label, above a 10-second countdown that leads
 * into the workout. The continue button calls start(), which builds a CountDownTimer from
 * timeRemaining. The pause, share, detail, close and back handlers only set the shared isPaused
 * and isCanceled flags, which the timer checks on each tick. onPause and onResume use
 * resumeOnReturn to stop a running countdown and restart it later. If the countdown ends
 * undisturbed, onFinish opens MainActivity1 and finishes the task's activities.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_19.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Clase6Nivel3Entreno19 extends AppCompatActivity {
    /**
     * Bottom banner ad view, looked up in onCreate before setUpBottomBanner runs. The lifecycle
     * methods check it for null before they forward resume, pause and destroy to it.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Spoken prompts for pause, start and finish go through this manager. It must be created and
     * initialised in onCreate before any initQueue call.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown bar. onCreate rotates it 180 degrees, and onTick sets it to a tenth of the
     * remaining milliseconds.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, from integer division in onTick, so 6432 ms shows "6".
     */
    private TextView textView;
    /**
     * Starts with the "start" prompt, and the first running tick clears it to empty.
     */
    private TextView textView2;
    /**
     * Default preferences. They are read for "voz" (spoken prompts) and "pito" (end whistle), and
     * both default to true when missing.
     */
    private SharedPreferences sharedPref;
    /**
     * True once the user pauses, shares or opens a detail row, or when onPause stops a running
     * countdown. The running timer then cancels itself on its next tick, and only start() sets it
     * back to false.
     */
    private boolean isPaused = false;
    /**
     * isCanceled also stops the timer on its next tick. It is set by close, back and the detail
     * rows; onDestroy cancels the timer too, so no timer outlives the screen and fires onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts down from. It begins at 10 seconds and onTick
     * overwrites it on every running tick, so after a pause at 6432 ms the next start() resumes
     * from 6432 rather than from 10000.
     */
    private long timeRemaining = 10000;

    /**
     * Builds the whole screen in one pass: exercise names, GIFs and labels, detail-row listeners,
     * the ad, the timer views, text-to-speech and the toolbar and control buttons. The countdown
     * is not started here; it waits for the continue button or for onResume after a stop in
     * onPause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imgEntreno = findViewById(R.id.image);
        imgEntreno.setImageResource(R.drawable.clases_06);
        TextView txtEntreno = findViewById(R.id.titulo);
        txtEntreno.setText(R.string.planes56_entreno19);
        TextView desEntreno = findViewById(R.id.desc);
        desEntreno.setText(R.string.planes56_desc_entreno19);

        // Row names, in display order. Rows 3 and 15 both use z38, so that exercise appears twice
        // in the list.
        TextView txtEjercicios01 = findViewById(R.id.text01);
        txtEjercicios01.setText(R.string.z63);
        TextView txtEjercicios02 = findViewById(R.id.text02);
        txtEjercicios02.setText(R.string.z33);
        TextView txtEjercicios03 = findViewById(R.id.text03);
        txtEjercicios03.setText(R.string.z38);
        TextView txtEjercicios04 = findViewById(R.id.text04);
        txtEjercicios04.setText(R.string.z39);
        TextView txtEjercicios05 = findViewById(R.id.text05);
        txtEjercicios05.setText(R.string.z43);
        TextView txtEjercicios06 = findViewById(R.id.text06);
        txtEjercicios06.setText(R.string.z49);
        TextView txtEjercicios07 = findViewById(R.id.text07);
        txtEjercicios07.setText(R.string.z52);
        TextView txtEjercicios08 = findViewById(R.id.text08);
        txtEjercicios08.setText(R.string.z55);
        TextView txtEjercicios09 = findViewById(R.id.text09);
        txtEjercicios09.setText(R.string.z64);
        TextView txtEjercicios10 = findViewById(R.id.text10);
        txtEjercicios10.setText(R.string.z65);
        TextView txtEjercicios11 = findViewById(R.id.text11);
        txtEjercicios11.setText(R.string.z74);
        TextView txtEjercicios12 = findViewById(R.id.text12);
        txtEjercicios12.setText(R.string.z78);
        TextView txtEjercicios13 = findViewById(R.id.text13);
        txtEjercicios13.setText(R.string.z83);
        TextView txtEjercicios14 = findViewById(R.id.text14);
        txtEjercicios14.setText(R.string.z32);
        TextView txtEjercicios15 = findViewById(R.id.text15);
        txtEjercicios15.setText(R.string.z38);



        // Each GIF block opens the asset with the same base name as the row's string, reads it
        // fully into a byte array and starts its animation. If an asset cannot be opened or read,
        // the IOException is swallowed and that row's GIF stays empty while the other rows still
        // load.
        GifImageView gifEjer_01 = findViewById(R.id.gif01);
        try{
            InputStream keyGif = getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_01.setBytes(bytes);
            gifEjer_01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_02 = findViewById(R.id.gif02);
        try{
            InputStream keyGif = getAssets().open("z33.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_02.setBytes(bytes);
            gifEjer_02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_03 = findViewById(R.id.gif03);
        try{
            InputStream keyGif = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_03.setBytes(bytes);
            gifEjer_03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_04 = findViewById(R.id.gif04);
        try{
            InputStream keyGif = getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_04.setBytes(bytes);
            gifEjer_04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_05 = findViewById(R.id.gif05);
        try{
            InputStream keyGif = getAssets().open("z43.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_05.setBytes(bytes);
            gifEjer_05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_06 = findViewById(R.id.gif06);
        try{
            InputStream keyGif = getAssets().open("z49.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_06.setBytes(bytes);
            gifEjer_06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_07 = findViewById(R.id.gif07);
        try{
            InputStream keyGif = getAssets().open("z52.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_07.setBytes(bytes);
            gifEjer_07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_08 = findViewById(R.id.gif08);
        try{
            InputStream keyGif = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_08.setBytes(bytes);
            gifEjer_08.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_09 = findViewById(R.id.gif09);
        try{
            InputStream keyGif = getAssets().open("z64.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_09.setBytes(bytes);
            gifEjer_09.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_10 = findViewById(R.id.gif10);
        try{
            InputStream keyGif = getAssets().open("z65.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_10.setBytes(bytes);
            gifEjer_10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_11 = findViewById(R.id.gif11);
        try{
            InputStream keyGif = getAssets().open("z74.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_11.setBytes(bytes);
            gifEjer_11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_12 = findViewById(R.id.gif12);
        try{
            InputStream keyGif = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_12.setBytes(bytes);
            gifEjer_12.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_13 = findViewById(R.id.gif13);
        try{
            InputStream keyGif = getAssets().open("z83.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_13.setBytes(bytes);
            gifEjer_13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gifEjer_14 = findViewById(R.id.gif14);
        try{
            InputStream keyGif = getAssets().open("z32.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_14.setBytes(bytes);
            gifEjer_14.startAnimation();
        } catch (IOException ignored) {
        }
        // Row 15 loads the same asset as row 3.
        GifImageView gifEjer_15 = findViewById(R.id.gif15);
        try{
            InputStream keyGif = getAssets().open("z38.gif");
            byte[] bytes = IOUtils.toByteArray(keyGif);
            gifEjer_15.setBytes(bytes);
            gifEjer_15.startAnimation();
        } catch (IOException ignored) {
        }

        // Per-row duration labels are fixed text of "35". Nothing in this class reads them back or
        // counts them down.
        TextView txtSecs_01 = findViewById(R.id.secs01);
        txtSecs_01.setText("35");
        TextView txtSecs_02 = findViewById(R.id.secs02);
        txtSecs_02.setText("35");
        TextView txtSecs_03 = findViewById(R.id.secs03);
        txtSecs_03.setText("35");
        TextView txtSecs_04 = findViewById(R.id.secs04);
        txtSecs_04.setText("35");
        TextView txtSecs_05 = findViewById(R.id.secs05);
        txtSecs_05.setText("35");
        TextView txtSecs_06 = findViewById(R.id.secs06);
        txtSecs_06.setText("35");
        TextView txtSecs_07 = findViewById(R.id.secs07);
        txtSecs_07.setText("35");
        TextView txtSecs_08 = findViewById(R.id.secs08);
        txtSecs_08.setText("35");
        TextView txtSecs_09 = findViewById(R.id.secs09);
        txtSecs_09.setText("35");
        TextView txtSecs_10 = findViewById(R.id.secs10);
        txtSecs_10.setText("35");
        TextView txtSecs_11 = findViewById(R.id.secs11);
        txtSecs_11.setText("35");
        TextView txtSecs_12 = findViewById(R.id.secs12);
        txtSecs_12.setText("35");
        TextView txtSecs_13 = findViewById(R.id.secs13);
        txtSecs_13.setText("35");
        TextView txtSecs_14 = findViewById(R.id.secs14);
        txtSecs_14.setText("35");
        TextView txtSecs_15 = findViewById(R.id.secs15);
        txtSecs_15.setText("35");

        // Row containers that receive the tap listeners below; the layout must define all fifteen
        // ids.
        LinearLayout ejer01 = findViewById(R.id.layoutEjer01);
        LinearLayout ejer02 = findViewById(R.id.layoutEjer02);
        LinearLayout ejer03 = findViewById(R.id.layoutEjer03);
        LinearLayout ejer04 = findViewById(R.id.layoutEjer04);
        LinearLayout ejer05 = findViewById(R.id.layoutEjer05);
        LinearLayout ejer06 = findViewById(R.id.layoutEjer06);
        LinearLayout ejer07 = findViewById(R.id.layoutEjer07);
        LinearLayout ejer08 = findViewById(R.id.layoutEjer08);
        LinearLayout ejer09 = findViewById(R.id.layoutEjer09);
        LinearLayout ejer10 = findViewById(R.id.layoutEjer10);
        LinearLayout ejer11 = findViewById(R.id.layoutEjer11);
        LinearLayout ejer12 = findViewById(R.id.layoutEjer12);
        LinearLayout ejer13 = findViewById(R.id.layoutEjer13);
        LinearLayout ejer14 = findViewById(R.id.layoutEjer14);
        LinearLayout ejer15 = findViewById(R.id.layoutEjer15);

        // Names and descriptions are resolved once here, as final locals, so the anonymous click
        // listeners below can capture them.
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


        ejer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening an exercise's detail page stops the countdown. Without this, onResume
                // would restart it on return. Listeners 02 to 15 below follow the same pattern.
                isPaused = true;
                isCanceled = true;
                // The detail screen receives four string extras: "titulo", "desc", "gif" (an asset
                // file name) and "video" (an opaque id string).
                Intent intent01 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent01.putExtra( "titulo", titu01);
                intent01.putExtra( "desc", des01);
                intent01.putExtra( "gif", "z63.gif");
                intent01.putExtra( "video", "W-whbDygCLM");
                startActivity(intent01);
            }
        });
        ejer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent02 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent02.putExtra( "titulo", titu02);
                intent02.putExtra( "desc", des02);
                intent02.putExtra( "gif", "z33.gif");
                intent02.putExtra( "video", "R4repvKqAmw");
                startActivity(intent02);
            }
        });
        ejer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent03 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent03.putExtra( "titulo", titu03);
                intent03.putExtra( "desc", des03);
                intent03.putExtra( "gif", "z38.gif");
                intent03.putExtra( "video", "8XToAM3I8YE");
                startActivity(intent03);
            }
        });
        ejer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent04 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent04.putExtra( "titulo", titu04);
                intent04.putExtra( "desc", des04);
                intent04.putExtra( "gif", "z39.gif");
                intent04.putExtra( "video", "GzjEFH4ioqY");
                startActivity(intent04);
            }
        });
        ejer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent05 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent05.putExtra( "titulo", titu05);
                intent05.putExtra( "desc", des05);
                intent05.putExtra( "gif", "z43.gif");
                intent05.putExtra( "video", "4h8Kr1iYGqs");
                startActivity(intent05);
            }
        });
        ejer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent06 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent06.putExtra( "titulo", titu06);
                intent06.putExtra( "desc", des06);
                intent06.putExtra( "gif", "z49.gif");
                intent06.putExtra( "video", "P7nsub4t6AE");
                startActivity(intent06);
            }
        });
        ejer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent07 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent07.putExtra( "titulo", titu07);
                intent07.putExtra( "desc", des07);
                intent07.putExtra( "gif", "z52.gif");
                intent07.putExtra( "video", "E0H8ps7zvb8");
                startActivity(intent07);
            }
        });
        ejer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent08 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent08.putExtra( "titulo", titu08);
                intent08.putExtra( "desc", des08);
                intent08.putExtra( "gif", "z55.gif");
                intent08.putExtra( "video", "yadSyxuu0DA");
                startActivity(intent08);
            }
        });
        ejer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent09 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent09.putExtra( "titulo", titu09);
                intent09.putExtra( "desc", des09);
                intent09.putExtra( "gif", "z64.gif");
                intent09.putExtra( "video", "kJTcAzsC1Go");
                startActivity(intent09);
            }
        });
        ejer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent10 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent10.putExtra( "titulo", titu10);
                intent10.putExtra( "desc", des10);
                intent10.putExtra( "gif", "z65.gif");
                intent10.putExtra( "video", "BCW8kgr8D9c");
                startActivity(intent10);
            }
        });
        ejer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent11 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent11.putExtra( "titulo", titu11);
                intent11.putExtra( "desc", des11);
                intent11.putExtra( "gif", "z74.gif");
                intent11.putExtra( "video", "RbeZLKiAk50");
                startActivity(intent11);
            }
        });
        ejer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent12 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent12.putExtra( "titulo", titu12);
                intent12.putExtra( "desc", des12);
                intent12.putExtra( "gif", "z78.gif");
                intent12.putExtra( "video", "P4JLDGwpY1w");
                startActivity(intent12);
            }
        });
        ejer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent13 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent13.putExtra( "titulo", titu13);
                intent13.putExtra( "desc", des13);
                intent13.putExtra( "gif", "z83.gif");
                intent13.putExtra( "video", "gRpViqO-H6M");
                startActivity(intent13);
            }
        });
        ejer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent14 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent14.putExtra( "titulo", titu14);
                intent14.putExtra( "desc", des14);
                intent14.putExtra( "gif", "z32.gif");
                intent14.putExtra( "video", "PCZJbQdYpsI");
                startActivity(intent14);
            }
        });
        ejer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent15 = new Intent(Clase6Nivel3Entreno19.this, DetailActivityClases.class);
                intent15.putExtra( "titulo", titu15);
                intent15.putExtra( "desc", des15);
                intent15.putExtra( "gif", "z38.gif");
                // Row 15 passes the same gif and video extras as row 3.
                intent15.putExtra( "video", "8XToAM3I8YE");
                startActivity(intent15);
            }
        });


        // Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Builds and loads the banner request; mBottomBanner must already be assigned, as on the
        // line above.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar's fill direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start prompt until the countdown's first running tick clears it.
        textView2.setText(R.string.start);

        // The manager is initialised here, after the views exist. The pause handler and start()
        // call initQueue on it, so both need this step first.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Close sets isCanceled and ends this screen, then opens the level's workout list. The
        // flag also stops a running timer on its next tick.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCanceled = true;
                finish();
                Intent intentCerrar = new Intent(getApplicationContext(), Clase6ActivityNivel_3.class);
                startActivity(intentCerrar);
            }
        });

        // Share pauses the countdown and opens the system chooser with a plain-text store link.
        // Because isPaused is already true when onPause runs, resumeOnReturn stays false and the
        // countdown does not restart on return; the user must press continue.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the DialogMenu shows it right away, so the reference is not kept. The
                // dialog stays within this activity, so the countdown keeps running behind it.
                new Clase6Nivel3Entreno19.DialogMenu(Clase6Nivel3Entreno19.this);
            }
        });

        // Opens the settings screen without touching the timer flags. onPause will therefore stop
        // a running countdown and mark it for restart, and onResume starts it again from
        // timeRemaining on return.
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Must be assigned before the continue and pause handlers or start() read preferences.
        // Both handlers run only after onCreate returns, so this order holds.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue resumes from timeRemaining; it does not restart from 10 seconds unless
                // no tick has run yet.
                start();
            }
        });
        // Pause speaks the pause prompt if "voz" is on, then only sets isPaused. The timer stops
        // on its next tick and timeRemaining keeps the last tick's value.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)){
                    String desPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(desPausa);
                }
                isPaused = true;
            }
        });
        // Passes the launching intent to onNewIntent once at the end of setup.
        onNewIntent(getIntent());
    }

    // metodo con cuenta regresiva
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining with 100 ms ticks. It clears both flags
     * first, so a timer built after a pause or cancel runs normally. It also cancels any earlier
     * timer before replacing it, so pressing continue twice never leaves two timers counting down.
     * It speaks the start2 prompt after the timer is started, if "voz" is on.
     */
    private void start() {
        isPaused = false;

        isCanceled = false;
        // Without this cancel, the old timer would keep ticking: its flags were just reset, so it
        // would never stop itself and would also write timeRemaining.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags are checked here, on the next tick, up to 100 ms later,
                // and the timer then stops itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the remainder, so the label reads 0 for the final
                    // second, for example at 850 ms left.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is the remaining time in tenths of a second, from 100 at 10000 ms
                    // down toward 0. For example, 6432 ms gives 64.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saving the tick value here lets start() resume from it after a pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A countdown stopped by pause or cancel must not move on to the workout.
                if (isPaused || isCanceled) return;
                // The whistle plays only when the "pito" preference is on or unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the name of the first exercise row, z63, as the workout begins.
                    String desComenzar = getResources().getString(R.string.z63);
                    ttsManager.initQueue(desComenzar);
                }
                // Progress is set to zero here, since the last tick may have left it above zero.
                progressBar.setProgress(0);
                // Hands off to the workout activity with no transition animation.
                Intent intent01 = new Intent(Clase6Nivel3Entreno19.this, MainActivity1.class);
                startActivity(intent01);
                overridePendingTransition(0, 0);
                // Finishing the affinity closes this screen and the screens below it in the task,
                // so back from the workout does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();
        if (sharedPref.getBoolean("voz", true)) {
            String desContinuar = getResources().getString(R.string.start2);
            ttsManager.initQueue(desContinuar);
        }
    }

    /**
     * Inner, non-static class, so its listeners call startActivity on the enclosing activity. Its
     * constructor builds and shows the menu dialog; there is no other state or method.
     */
    public class DialogMenu {

        /**
         * Builds a cancelable, untitled dialog from cuadro_dialogo_menu with a transparent window
         * background, wires its three buttons and shows it. The context passed in is used only to
         * create the Dialog.
         */
        DialogMenu( Context context ) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own background and shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing only dismisses the dialog; the countdown state is not touched.
                    dialog.dismiss();
                }
            });
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both store buttons open an ACTION_VIEW intent on a fixed web address,
                    // leaving the dialog open behind the new screen.
                    Intent intentPro = new Intent(Intent.ACTION_VIEW);
                    intentPro.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intentPro);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentApps = new Intent(Intent.ACTION_VIEW);
                    intentApps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intentApps);
                }
            });

            // Shows the dialog immediately; the caller does not need to keep this object.
            dialog.show();
        }
    }

    /**
     * Back works like the close button: it cancels the countdown, finishes this screen and opens
     * the level's workout list instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        Intent intentCerrar = new Intent(this, Clase6ActivityNivel_3.class);
        startActivity(intentCerrar);
    }

    /**
     * Loads a banner ad request that marks DEVICE_ID as a test device. It then attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
     * Forwards resume to the banner. If onPause stopped a running countdown, it clears the marker
     * and calls start(), which resumes from the saved timeRemaining. Screens left through share, a
     * detail row, close or back set a flag first, so they never set the marker and do not restart
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The marker is cleared before start() so a later resume cannot start the countdown again
        // unless onPause sets it anew.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    /**
     * Stops a countdown that is actually running, leaving a paused or canceled one alone, and
     * forwards pause to the banner.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The flag checks keep an intentional pause or cancel from being turned into an automatic
        // restart on return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Sets isPaused so any tick already queued also stops, and marks the countdown for
            // onResume to restart.
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Cancels any timer, so none outlives this screen and opens the workout from onFinish. It also
     * frees the banner.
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
}
