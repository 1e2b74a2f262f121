/*
 * Shows one workout day as a list of fifteen exercises, each with a title, an animated GIF read
 * from the app assets and a fixed seconds label, plus a countdown that leads into the first
 * exercise screen. Tapping a row stops the countdown and opens a detail screen for that exercise.
 * The countdown is a single CountDownTimer held in a field. The button handlers never touch it
 * directly; they only set the shared flags isPaused and isCanceled, which the timer's tick and
 * finish callbacks read, while timeRemaining carries the time left from one start to the next.
 * onPause and onResume stop a running countdown when the screen is left and restart it on return,
 * and the bottom ad banner follows the same lifecycle. When the countdown ends without a pause, it
 * can whistle and speak, then replaces the task's activities with MainActivity1.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_1.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All fifteen rows are wired by hand in onCreate. Adding or changing an exercise means editing
 * that row's view lookup, GIF load, seconds label, title and description strings and click
 * listener together, and the layout must contain the matching ids.
 */
public class Clase6Nivel1Entreno1  extends AppCompatActivity {

    /**
     * Bottom ad banner. The lifecycle methods check it for null before resuming, pausing or
     * destroying it.
     */
    private AdView mBottomBanner;

    /**
     * Text-to-speech helper. It is created and initialised in onCreate before any handler that
     * speaks can run. Speech is queued only when the "voz" preference is true, and a missing key
     * counts as true.
     */
    private TTSManager ttsManager 				= null;

    /**
     * Drawn rotated 180 degrees and set to tenths of a second left, so 10000 ms shows 100 and 2500
     * ms shows 25.
     */
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, truncated: 9950 ms shows 9, not 10.
     */
    private TextView textView;
    /**
     * Shows the start prompt until the first running tick clears it.
     */
    private TextView textView2;
    /**
     * isPaused and isCanceled are read by the running CountDownTimer and onPause. Setting either
     * one stops the timer on its next tick. The handlers set them to different combinations, but
     * start() always clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10 s. Each running tick overwrites it, so a
     * later start() resumes from where the last timer stopped instead of from 10 s. The flags are
     * only read on ticks, so the stored value can be up to one 100 ms interval higher than the
     * time actually left when pause was pressed.
     */
    private long timeRemaining = 10000;
    /**
     * Default shared preferences, read for "voz" (speech) and "pito" (whistle), both defaulting to
     * true. Each handler reads them at the moment it runs, so a change made in settings applies at
     * the next read without restarting this screen.
     */
    private SharedPreferences sharedPref;

    /**
     * Passed to the ad request builder as a test device, so the ads library serves test ads to
     * that device instead of live ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait so a rotation does not recreate the activity. A
        // recreation would reset timeRemaining to 10 s.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must supply every id looked up below. findViewById returns null for a missing
        // id, and the setText or setImageResource call that follows would then throw.
        setContentView(R.layout.activity_clase);

        // Header image, then the day title and description, are fixed resources for this one
        // training day.
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(R.string.dia1);

        TextView desc = (TextView)findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_10);

        // Each row title uses the same resource name as its GIF asset file and as the title sent
        // to the detail screen below, for example z11 for row one. A row's text, animation and
        // detail only stay in step if all three are changed together.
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

        // Each GIF is read fully into memory from the assets folder and handed to the view as
        // bytes before its animation starts. If the asset cannot be opened or read, the
        // IOException is caught, that row shows no animation, and setup carries on with the next
        // row.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("z11.gif");
            // The fully qualified IOUtils here is the same Apache Commons IO class the other rows
            // reach through the import.
            gif01.setBytes(org.apache.commons.io.IOUtils.toByteArray(inputStream));
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream2 = getAssets().open("z15.gif");
            gif02.setBytes(IOUtils.toByteArray(inputStream2));
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream3 = getAssets().open("z78.gif");
            gif03.setBytes(IOUtils.toByteArray(inputStream3));
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream4 = getAssets().open("z01.gif");
            gif04.setBytes(IOUtils.toByteArray(inputStream4));
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream5 = getAssets().open("z38.gif");
            gif05.setBytes(IOUtils.toByteArray(inputStream5));
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream6 = getAssets().open("z73.gif");
            gif06.setBytes(IOUtils.toByteArray(inputStream6));
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream7 = getAssets().open("z102.gif");
            gif07.setBytes(IOUtils.toByteArray(inputStream7));
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream8 = getAssets().open("z37.gif");
            gif08.setBytes(IOUtils.toByteArray(inputStream8));
            gif08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream9 = getAssets().open("z32.gif");
            gif09.setBytes(IOUtils.toByteArray(inputStream9));
            gif09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream10 = getAssets().open("z64.gif");
            gif10.setBytes(IOUtils.toByteArray(inputStream10));
            gif10.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            InputStream inputStream11 = getAssets().open("z33.gif");
            gif11.setBytes(IOUtils.toByteArray(inputStream11));
            gif11.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            InputStream inputStream12 = getAssets().open("z55.gif");
            gif12.setBytes(IOUtils.toByteArray(inputStream12));
            gif12.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            InputStream inputStream13 = getAssets().open("z49.gif");
            gif13.setBytes(IOUtils.toByteArray(inputStream13));
            gif13.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            InputStream inputStream14 = getAssets().open("z43.gif");
            gif14.setBytes(IOUtils.toByteArray(inputStream14));
            gif14.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            InputStream inputStream15 = getAssets().open("z75.gif");
            gif15.setBytes(IOUtils.toByteArray(inputStream15));
            gif15.startAnimation();
        } catch (IOException ignored) {}

        // Every row shows the same fixed "35" label. It is display text only and does not feed the
        // countdown, which runs from timeRemaining.
        TextView secs01 = (TextView)findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = (TextView)findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = (TextView)findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = (TextView)findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = (TextView)findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = (TextView)findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = (TextView)findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = (TextView)findViewById(R.id.secs08);
        secs08.setText("35");

        TextView secs09 = (TextView)findViewById(R.id.secs09);
        secs09.setText("35");

        TextView secs10 = (TextView)findViewById(R.id.secs10);
        secs10.setText("35");

        TextView secs11 = (TextView)findViewById(R.id.secs11);
        secs11.setText("35");

        TextView secs12 = (TextView)findViewById(R.id.secs12);
        secs12.setText("35");

        TextView secs13 = (TextView)findViewById(R.id.secs13);
        secs13.setText("35");

        TextView secs14 = (TextView)findViewById(R.id.secs14);
        secs14.setText("35");

        TextView secs15 = (TextView)findViewById(R.id.secs15);
        secs15.setText("35");


        // The whole row containers are the tap targets that open each exercise's detail screen.
        LinearLayout layoutEjer01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout)findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout)findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout)findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout)findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout)findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout)findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout)findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout)findViewById(R.id.layoutEjer15);


        // Titles and descriptions are resolved once here and captured by the anonymous click
        // listeners, which can only use final locals.
        final String titu01 = getString(R.string.z11);
        final String desc01 = getString(R.string.Desc_z11);

        final String titu02 = getString(R.string.z15);
        final String desc02 = getString(R.string.Desc_z15);

        final String titu03 = getString(R.string.z78);
        final String desc03 = getString(R.string.Desc_z78);

        final String titu04 = getString(R.string.z01);
        final String desc04 = getString(R.string.Desc_z01);

        final String titu05 = getString(R.string.z38);
        final String desc05 = getString(R.string.Desc_z38);

        final String titu06 = getString(R.string.z73);
        final String desc06 = getString(R.string.Desc_z73);

        final String titu07 = getString(R.string.z102);
        final String desc07 = getString(R.string.Desc_z102);

        final String titu08 = getString(R.string.z37);
        final String desc08 = getString(R.string.Desc_z37);

        final String titu09 = getString(R.string.z32);
        final String desc09 = getString(R.string.Desc_z32);

        final String titu10 = getString(R.string.z64);
        final String desc10 = getString(R.string.Desc_z64);

        final String titu11 = getString(R.string.z33);
        final String desc11 = getString(R.string.Desc_z33);

        final String titu12 = getString(R.string.z55);
        final String desc12 = getString(R.string.Desc_z55);

        final String titu13 = getString(R.string.z49);
        final String desc13 = getString(R.string.Desc_z49);

        final String titu14 = getString(R.string.z43);
        final String desc14 = getString(R.string.Desc_z43);

        final String titu15 = getString(R.string.z75);
        final String desc15 = getString(R.string.Desc_z75);



        // Opening a detail screen sets both flags. A running countdown cancels itself on its next
        // tick, and onPause then finds isPaused already set and does not mark resumeOnReturn. On
        // return the countdown stays stopped until continue is pressed, which picks up from
        // timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu01);
                detail.putExtra("desc", desc01);
                detail.putExtra("gif", "z11.gif");
                // The extras are the title, the description, the GIF asset file name and a video
                // identifier, under the keys titulo, desc, gif and video. The receiving screen has
                // to use these same keys.
                detail.putExtra("video", "FgA3zq0ygXE");
                startActivity(detail);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu02);
                detail.putExtra("desc", desc02);
                detail.putExtra("gif", "z15.gif");
                detail.putExtra("video", "SzlE8B9SV6U");
                startActivity(detail);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu03);
                detail.putExtra("desc", desc03);
                detail.putExtra("gif", "z78.gif");
                detail.putExtra("video", "P4JLDGwpY1w");
                startActivity(detail);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu04);
                detail.putExtra("desc", desc04);
                detail.putExtra("gif", "z01.gif");
                detail.putExtra("video", "qcRAk5ydfu0");
                startActivity(detail);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu05);
                detail.putExtra("desc", desc05);
                detail.putExtra("gif", "z38.gif");
                detail.putExtra("video", "8XToAM3I8YE");
                startActivity(detail);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu06);
                detail.putExtra("desc", desc06);
                detail.putExtra("gif", "z73.gif");
                detail.putExtra("video", "CfPpScpPQVc");
                startActivity(detail);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu07);
                detail.putExtra("desc", desc07);
                // The GIF name sent here must match the asset loaded for this row's view above, or
                // the detail screen shows a different animation from the list.
                detail.putExtra("gif", "z102.gif");
                detail.putExtra("video", "qWGC6RQJqGk");
                startActivity(detail);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu08);
                detail.putExtra("desc", desc08);
                detail.putExtra("gif", "z37.gif");
                detail.putExtra("video", "rOmAC7jScvU");
                startActivity(detail);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu09);
                detail.putExtra("desc", desc09);
                detail.putExtra("gif", "z32.gif");
                detail.putExtra("video", "PCZJbQdYpsI");
                startActivity(detail);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu10);
                detail.putExtra("desc", desc10);
                detail.putExtra("gif", "z64.gif");
                detail.putExtra("video", "kJTcAzsC1Go");
                startActivity(detail);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu11);
                detail.putExtra("desc", desc11);
                detail.putExtra("gif", "z33.gif");
                detail.putExtra("video", "R4repvKqAmw");
                startActivity(detail);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu12);
                detail.putExtra("desc", desc12);
                detail.putExtra("gif", "z55.gif");
                detail.putExtra("video", "yadSyxuu0DA");
                startActivity(detail);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu13);
                detail.putExtra("desc", desc13);
                detail.putExtra("gif", "z49.gif");
                detail.putExtra("video", "P7nsub4t6AE");
                startActivity(detail);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu14);
                detail.putExtra("desc", desc14);
                detail.putExtra("gif", "z43.gif");
                detail.putExtra("video", "4h8Kr1iYGqs");
                startActivity(detail);
            }
        });

        // The last of the fifteen rows follows the same pattern as the first, with its own title,
        // description, GIF and video identifier.
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase6Nivel1Entreno1.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu15);
                detail.putExtra("desc", desc15);
                detail.putExtra("gif", "z75.gif");
                detail.putExtra("video", "sFNgGBd9M7w");
                startActivity(detail);
            }
        });

        // The banner is found and its first ad requested during onCreate, before the first
        // onResume runs.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // The rotation makes the bar drain from the opposite side as the progress value falls
        // toward zero.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        textView2 = findViewById(R.id.timer2);
        // The first running tick replaces this prompt with an empty string.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised with the activity as its context before any button that queues speech can be
        // tapped.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing cancels the countdown before leaving.
                isCanceled = true;
                // finish() only schedules this activity to close once the listener returns, so the
                // startActivity call that follows still runs.
                finish();
                // The level list is opened as a new activity rather than returned to through the
                // back stack, so this screen is replaced, not popped.
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share sets only isPaused. The countdown stops on its next tick, and because
                // isPaused is already true, onPause does not schedule a restart. Pressing continue
                // resumes it from timeRemaining.
                isPaused = true;

                // A plain-text ACTION_SEND carrying the store link, shown through the system
                // chooser so the user picks the app to share with.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu dialog builds and shows itself from its constructor. No flag is set, so
                // a running countdown keeps going behind the dialog.
                new DialogMenu(Clase6Nivel1Entreno1.this);
            }
        });

        ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with share, only isPaused is set. After returning from settings, the
                // countdown waits for continue rather than restarting by itself.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Must be assigned before start() or the pause handler reads it. Both are reached only
        // through taps or onResume, all of which come after onCreate returns.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView)findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press creates a new CountDownTimer. A timer already running is cancelled
                // first.
                start();
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause prompt is spoken only when voz is on. The flag below is set either
                // way.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The timer is not cancelled here. Its next tick sees the flag and cancels itself,
                // and timeRemaining keeps the value from the last running tick.
                isPaused = true;
            }
        });

        // Hands the launching intent to onNewIntent, which this class does not override.
        onNewIntent(getIntent());
    }

    /**
     * The single countdown, replaced on each start() and cancelled in onDestroy. It stays non-null
     * after it stops, so onPause must also check the flags to tell a running timer from one that
     * is already stopped.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or restarts the countdown from timeRemaining with a 100 ms tick. Both flags are
     * cleared first so the new timer's ticks run, and any earlier timer is cancelled so two timers
     * never update the same views. Example: pausing at 6400 ms and pressing continue creates a
     * 6400 ms timer, whose ticks show 6 and progress values from about 64 downward.
     */
    private void start(){
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel buttons never stop the timer directly; they only set flags
                // that the next tick reads. A timer can therefore run up to one more 100 ms
                // interval after pause is pressed before it cancels itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 999 ms left already shows 0 while the timer
                    // is still running.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Tenths of a second: 10000 ms gives 100, and 4370 ms gives 43.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Only updated while running, so the tick that cancels leaves the last running
                    // value in place for the next start().
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // If a flag was set but the timer reached its end without a tick that cancelled
                // it, nothing below runs: no whistle, no speech, no next screen.
                if (isPaused || isCanceled) return;
                // The whistle plays unless pito is explicitly false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the first exercise's title, the same string shown on the first row,
                    // as the name of what comes next.
                    String play = getResources().getString(R.string.z11);
                    ttsManager.initQueue(play);
                }
                // Clears any small value the last tick left, so the bar shows empty before the
                // screen changes.
                progressBar.setProgress(0);
                Intent nextSet = new Intent(Clase6Nivel1Entreno1.this, MainActivity1.class);
                startActivity(nextSet);
                // Zero enter and exit animations make the switch to the exercise screen look
                // instant.
                overridePendingTransition(0,0);
                // Closes this activity and the ones below it in the task with the same affinity,
                // so pressing back on the exercise screen does not return to this countdown.
                finishAffinity();
            }
        }.start();
        // The start prompt is queued after the timer starts, on every call, including the
        // automatic restart from onResume.
        if(sharedPref.getBoolean("voz", true)) {
            String play = getResources().getString(R.string.start2);
            ttsManager.initQueue(play);
        }
    }

    /**
     * Replaces the default back behaviour without calling super. The countdown is flagged
     * cancelled and the level list is started explicitly, the same as the close button.
     */
    @Override
    public void onBackPressed() {
        // Without this flag, a pending tick or finish callback could still start the next exercise
        // screen after leaving.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner.
     * Both listener callbacks are empty, so the load and close events change nothing on this
     * screen.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });

    }


    /**
     * The banner is resumed, paused and destroyed together with the activity. The null checks
     * cover the case where the banner was never found. A running countdown is stopped in onPause
     * and started again here.
     */
    @Override
    public void onResume()
    {
        // The banner is resumed before any countdown restart, whether or not a restart follows.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null)
            mBottomBanner.resume();

        // Cleared before start() so that one return restarts the countdown only once. start() also
        // clears the isPaused that onPause set.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Only a timer that is still running, not already stopped by a handler's flags, is
        // cancelled here and marked for restart. Leaving through share, settings or a row
        // therefore keeps the countdown stopped after return, while leaving another way, such as
        // the home button, restarts it from timeRemaining.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Setting isPaused also makes any callback that still arrives do nothing, matching the
            // state the handlers leave behind.
            isPaused = true;
            resumeOnReturn = true;
        }
        // Pause the AdView.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops any callback from updating views or opening the next screen after
        // the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //CLASES
    public class DialogMenu {

        /**
         * Builds, wires and shows the menu in one step, so the caller does not need to keep the
         * instance. Because this is an inner class, its startActivity calls go through the
         * enclosing activity.
         */
        DialogMenu(Context context) {

            // The dialog's window belongs to the context passed in, which is this activity when
            // opened from the menu button.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it as well as the close icon.
            dialog.setCancelable(true);

            // The transparent window background and missing title leave only the custom layout's
            // own shapes visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The layout must provide buttonCerrar, buttonPro and buttonOtherApps. A missing one
            // is returned as null and the listener setup below throws.
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button    buttonPro    = (Button) dialog.findViewById(R.id.buttonPro);
            Button    buttonOtherApps    = (Button) dialog.findViewById(R.id.buttonOtherApps);


            buttonCerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens a store page for another app with ACTION_VIEW, so the system picks the
            // handler. The dialog stays open behind it.
            buttonPro.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(goToMarket);
                }
            });

            // Opens a developer page in the store. Like the pro button, it does not dismiss the
            // dialog.
            buttonOtherApps.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(goToMarket);
                }
            });

            // The dialog is shown only after every listener is attached, so no button can be
            // tapped before it works.
            dialog.show();
        }
    } // FIN CLASE DIALOG

}
