/*
 * Shows the plan for one workout day: fifteen exercise rows, each with a title, an animated GIF
 * from assets and a fixed 35-second label, plus a start countdown of 10 seconds. Pressing
 * continuar calls start(), which builds a timer from timeRemaining. If that timer ends
 * undisturbed, it whistles, speaks the first exercise's name, opens MainActivity1 and calls
 * finishAffinity. The flags isPaused, isCanceled and resumeOnReturn decide what happens to a
 * running countdown when the user taps a row, shares, leaves, or when the system pauses the
 * activity. The bottom ad view follows the activity's lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel1Entreno15 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Second timer label; every tick clears it.
     */
    private TextView textView2;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, share and the rows, and cleared by start(). While it is set, the next tick
     * cancels the timer and onPause leaves resumeOnReturn unset.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and the detail rows, so a running countdown cannot fire onFinish and
     * launch the workout in the background.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left in the start countdown, 10000 at first. Each tick overwrites it, so
     * start() continues from where the last timer stopped.
     */
    private long timeRemaining = 10000;

    /**
     * Assigned in onCreate after the listeners are set up. "voz" gates speech and "pito" the
     * whistle, both on when unset. start() reads it, which only happens from clicks or onResume,
     * after onCreate has finished.
     */
    private SharedPreferences sharedPref;

    /**
     * Fills all rows, wires the buttons and loads settings, but does not start the countdown. The
     * countdown begins only through continuar, or through onResume after onPause has stopped a
     * running one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView mImageView2 = findViewById(R.id.image);
        mImageView2.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia19);

        TextView mTextView = findViewById(R.id.desc);
        mTextView.setText(R.string.Desc_planes_12);

        // Row titles come from exercise string resources. Rows 9 and 13 repeat the exercises of
        // rows 1 and 5.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z01);

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z02);

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z63);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z07);

        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z28);

        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z11);

        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z15);

        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z78);

        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z01);

        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z38);

        TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.z22);

        TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.z73);

        TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.z28);

        TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.z32);

        TextView text15 = findViewById(R.id.text15);
        text15.setText(R.string.z102);

        // Each block reads one asset fully into memory and starts its animation. An IOException
        // leaves that row's GIF empty, and loading goes on with the next row.
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z01.gif"));
            gifImageView01.setBytes(gifBytes);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z02.gif"));
            gifImageView02.setBytes(gifBytes);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z63.gif"));
            gifImageView03.setBytes(gifBytes);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z07.gif"));
            gifImageView04.setBytes(gifBytes);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z28.gif"));
            gifImageView05.setBytes(gifBytes);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z11.gif"));
            gifImageView06.setBytes(gifBytes);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z15.gif"));
            gifImageView07.setBytes(gifBytes);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z78.gif"));
            gifImageView08.setBytes(gifBytes);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView09 = findViewById(R.id.gif09);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z01.gif"));
            gifImageView09.setBytes(gifBytes);
            gifImageView09.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView10 = findViewById(R.id.gif10);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z38.gif"));
            gifImageView10.setBytes(gifBytes);
            gifImageView10.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView11 = findViewById(R.id.gif11);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z22.gif"));
            gifImageView11.setBytes(gifBytes);
            gifImageView11.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView12 = findViewById(R.id.gif12);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z73.gif"));
            gifImageView12.setBytes(gifBytes);
            gifImageView12.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView13 = findViewById(R.id.gif13);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z28.gif"));
            gifImageView13.setBytes(gifBytes);
            gifImageView13.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView14 = findViewById(R.id.gif14);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z32.gif"));
            gifImageView14.setBytes(gifBytes);
            gifImageView14.startAnimation();
        } catch (IOException ignored) {

        }

        GifImageView gifImageView15 = findViewById(R.id.gif15);
        try {
            byte[] gifBytes = org.apache.commons.io.IOUtils.toByteArray(this.getAssets().open("z102.gif"));
            gifImageView15.setBytes(gifBytes);
            gifImageView15.startAnimation();
        } catch (IOException ignored) {

        }

        // Every row shows the same 35 seconds as plain text; these labels are not tied to any
        // timer here.
        final TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");
        final TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");
        final TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");
        final TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");
        final TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");
        final TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");
        final TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");
        final TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");
        final TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("35");
        final TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("35");
        final TextView secs11 = findViewById(R.id.secs11);
        secs11.setText("35");
        final TextView secs12 = findViewById(R.id.secs12);
        secs12.setText("35");
        final TextView secs13 = findViewById(R.id.secs13);
        secs13.setText("35");
        final TextView secs14 = findViewById(R.id.secs14);
        secs14.setText("35");
        final TextView secs15 = findViewById(R.id.secs15);
        secs15.setText("35");

        // Each row's text, GIF, seconds label, layout, title, description and listener are written
        // out separately. Adding or changing a row means editing all of these blocks together.
        final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // Titles and descriptions are fetched once so the row listeners can capture them as final
        // locals. Each pair must name the same exercise as the row's text and GIF above.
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

        // Tapping a row opens DetailActivityClases with the title, the description, the GIF asset
        // name and a video id. Both flags are raised first, so a running countdown cancels itself
        // on its next tick and onPause does not set resumeOnReturn. After returning, the user
        // presses continuar to resume from timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z02.gif");
                intent.putExtra("video", "sNKyT22Drak");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z07.gif");
                intent.putExtra("video", "HPfyY8XATxo");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z28.gif");
                intent.putExtra("video", "RpBphrBnkzM");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        // Same extras as row 1, since row 9 lists the same exercise.
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "z22.gif");
                intent.putExtra("video", "8DfxDglAL5Y");
                startActivity(intent);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });

        // Same extras as row 5, since row 13 lists the same exercise.
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "z28.gif");
                intent.putExtra("video", "RpBphrBnkzM");
                startActivity(intent);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);
            }
        });

        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel1Entreno15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });

        // Bottom banner ad.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Builds the ad request and loads it into the banner found just above.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction in which it fills and drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        // Shows the start prompt until the first tick of a countdown clears it.
        textView2.setText(R.string.start);

        // start() and the pause button queue speech through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the countdown before leaving.
                isCanceled = true;

                // Leaves for the level list Clase6ActivityNivel_1 in place of this screen;
                // onBackPressed does the same.
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set. The running timer cancels itself on its next tick, and
                // onPause then leaves resumeOnReturn unset, so after sharing the countdown waits
                // for continuar.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu touches no timer flags. Its store buttons start other activities, and
                // the onPause that follows stops a running countdown and arms its restart.
                new DialogMenu(Clase6Nivel1Entreno15.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening settings pauses a running countdown until the user returns.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                // Because no flag is set, onPause cancels a running timer and sets resumeOnReturn.
                // onResume then calls start(), which also repeats the start2 voice cue.
                startActivity(intent);
            }
        });

        // Cargamos la configuración global
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press creates a new timer from the current timeRemaining. start() cancels
                // any earlier timer first.
                start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks sn_pause if voice is on, then sets the flag. The timer cancels itself on
                // its next tick and keeps timeRemaining. With isPaused set, onPause will not arm
                // an automatic restart.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    /**
     * Timer of the current run, replaced on each start(); null until the first start().
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, builds a timer over timeRemaining, and speaks start2 if voice is on. The
     * cue is queued on every call, including restarts from onResume.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Without this, a second call while running would leave two timers writing to the same
        // views.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(final long millisUntilFinished) {

                // Checked on every tick because pausing only sets flags. Cancelling here leaves
                // timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 9950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // The fixed divisor maps the 10000 ms countdown to 0 to 100: 10000 / 100 = 100
                    // at the start and 4300 / 100 = 43. This scale holds because timeRemaining
                    // starts at 10000.
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if the countdown was never stopped. A paused or cancelled timer is
            // cancelled before it gets here.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the same string as row 1's title.
                    String inicial = getResources().getString(R.string.z01);
                    ttsManager.initQueue(inicial);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel1Entreno15.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and those below it with the same affinity, so
                // back from MainActivity1 does not return here.
                finishAffinity();
            }

        }.start();

        if (sharedPref.getBoolean("voz", true)) {
            String inicial = getResources().getString(R.string.start2);
            ttsManager.initQueue(inicial);
        }

    }

    @Override
    public void onBackPressed() {
        // Cancels the countdown and goes to Clase6ActivityNivel_1 in place of the default back
        // behaviour; super is not called.
        isCanceled = true;

        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }

    /**
     * Menu dialog that its constructor builds and shows. Close dismisses it; the two other buttons
     * open store pages through ACTION_VIEW intents and leave it open.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            dialog.show();

        }
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device, loads the banner, and attaches
     * a listener with empty callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;
        // Register the test device for ad requests.
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Load an ad into the bottom banner.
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

        // Resume the banner adView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Set only by onPause for a timer that was actually running. It is cleared before start()
        // so a later resume does not restart the countdown again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        // Pausing the activity pauses a running countdown and the ad view.
        super.onPause();

        // A timer counts as running only when neither flag is set, so after a row tap, a share or
        // a pause the countdown stays stopped on return. Example: with settings opened at 6200 ms
        // left, the timer is cancelled and isPaused and resumeOnReturn are set; onResume then
        // restarts it from 6200 ms.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }

        // Pause the banner adView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed and any pending countdown is cancelled.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the banner adView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
