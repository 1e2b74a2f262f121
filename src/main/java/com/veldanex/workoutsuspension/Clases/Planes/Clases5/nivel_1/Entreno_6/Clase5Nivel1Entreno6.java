/*
 * Shows a fixed 15-exercise workout day, with a title, description, animated GIF and a seconds
 * label per row, plus a 10-second countdown that leads into the first exercise screen. Tapping a
 * row stops the countdown and opens DetailActivityClases with that exercise's title, description,
 * GIF asset and video id. The continue and pause buttons, onPause, onResume and onDestroy all
 * drive one CountDownTimer through the shared flags isPaused and isCanceled and the field
 * timeRemaining. When the countdown finishes without being paused or canceled, it optionally
 * whistles and speaks, opens MainActivity1 and closes this task's affinity stack. A banner ad is
 * loaded at creation and follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns the timer, the text-to-speech manager and the ad banner, and it releases the
 * timer and banner in onDestroy.
 */
public class Clase5Nivel1Entreno6 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * The id is passed to the ad request builder as a test device, so ads served to that device
     * are marked as test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Read lazily in callbacks for the "voz" (speech) and "pito" (whistle) flags, each of which
     * defaults to true; it is assigned later in onCreate, before any button that reads it can be
     * tapped.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView, textView2;
    /**
     * Created and initialised in onCreate; it queues the spoken cues for start, pause and finish.
     */
    private TTSManager ttsManager = null;

    /**
     * isPaused and isCanceled are checked inside onTick, so setting either one stops the
     * running countdown on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left on the countdown. It starts at 10000, and each live tick overwrites
     * it, so a later start() resumes from where the last tick stopped rather than from 10 seconds.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so a rotation never recreates the activity and never loses the timer
        // state held in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia7);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_12);

        // The first block of eight rows takes its names from string resources; the asset GIFs and
        // detail extras further down use matching file names, so changing one exercise means
        // editing its row label, GIF, title and description strings, and click extras together.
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

        // The second block repeats two exercises from the first block: row 9 matches row 1 and row
        // 13 matches row 5.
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


        // Each GIF is read in full from the app's assets into a byte array before animation
        // starts; if the asset is missing or unreadable, the IOException is swallowed and that
        // view simply stays empty.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(this.getAssets().open("z01.gif")));
            gif01.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(this.getAssets().open("z02.gif")));
            gif02.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(this.getAssets().open("z63.gif")));
            gif03.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(this.getAssets().open("z07.gif")));
            gif04.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(this.getAssets().open("z28.gif")));
            gif05.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(this.getAssets().open("z11.gif")));
            gif06.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(this.getAssets().open("z15.gif")));
            gif07.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(this.getAssets().open("z78.gif")));
            gif08.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            gif09.setBytes(IOUtils.toByteArray(this.getAssets().open("z01.gif")));
            gif09.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            gif10.setBytes(IOUtils.toByteArray(this.getAssets().open("z38.gif")));
            gif10.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            gif11.setBytes(IOUtils.toByteArray(this.getAssets().open("z22.gif")));
            gif11.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            gif12.setBytes(IOUtils.toByteArray(this.getAssets().open("z73.gif")));
            gif12.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            gif13.setBytes(IOUtils.toByteArray(this.getAssets().open("z28.gif")));
            gif13.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            gif14.setBytes(IOUtils.toByteArray(this.getAssets().open("z32.gif")));
            gif14.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            gif15.setBytes(IOUtils.toByteArray(this.getAssets().open("z102.gif")));
            gif15.startAnimation();
        } catch (IOException ignored) {}


        // These labels are display text only; the countdown below uses timeRemaining (10 seconds)
        // and does not read them.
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


        // The titles and descriptions are resolved once, here, and captured as finals by the click
        // listeners, so each listener sends text in the locale that was active when the activity
        // was created.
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


        // Each row listener follows the same pattern: stop the countdown, then open the detail
        // screen with four extras keyed "titulo", "desc", "gif" and "video", where "gif" is an
        // asset file name and "video" is an id string.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the next tick cancel the timer, and it also makes
                // onPause skip setting resumeOnReturn, so the countdown does not restart by itself
                // when the user comes back; they must press continue.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        // Identical extras to row 1, because both rows show the same exercise.
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });

        // Identical extras to row 5, because both rows show the same exercise.
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });

        // The banner must be found before setUpBottomBanner runs, and before onResume and onPause,
        // which guard against it being null.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ///////////////////Temporizador///////////////////////////////

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties in the opposite direction from
        // the default as progress falls toward zero.
        progressBar.setRotation(180);

        // textView shows the whole seconds left; textView2 shows the start prompt until the first
        // live tick clears it.
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);


        // Constructed and initialised here so that it exists before any button that speaks can be
        // tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isCanceled is needed here, because the activity finishes immediately
                // afterwards and onDestroy cancels the timer.
                isCanceled = true;
                Clase5Nivel1Entreno6.this.finish();
                // The level screen is started explicitly rather than relying on the back stack,
                // which matches what onBackPressed does.
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so the countdown stops on its next tick; onPause then sees
                // isPaused and does not schedule an automatic restart.
                isPaused = true;
                Intent compartir = new Intent(Intent.ACTION_SEND);
                compartir.setType("text/plain");
                compartir.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // The chooser lets the user pick any app that accepts plain text, and the message
                // carries the app's store page address.
                startActivity(Intent.createChooser(compartir, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogMenu builds and shows the dialog itself, so the new instance
                // is not kept.
                new DialogMenu(Clase5Nivel1Entreno6.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening settings does not set either flag, but onPause stops a running
                // countdown until the user returns.
                Clase5Nivel1Entreno6.this.startActivity(new Intent(Clase5Nivel1Entreno6.this.getApplication(), UserSettingsActivity.class));
            }
        });

        // The default shared preferences are the same store that the settings screen opened by
        // buttonEditar presumably writes, so changes to voice or whistle apply on the next
        // callback that reads them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continue again while the countdown is running restarts it from the
                // latest timeRemaining, because start() cancels any previous timer first.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause cue is spoken only when voice is enabled; the flag is set either way,
                // and the running timer stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = Clase5Nivel1Entreno6.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });


        onNewIntent(getIntent());

    }


    //Menú emergente/////////////////

    public class DialogMenu {
        /**
         * A non-static inner class, so its listeners can call the enclosing activity's
         * startActivity; the dialog is cancelable, which means back or an outside tap dismisses
         * it.
         */
        DialogMenu(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the rounded or custom shape in the dialog
            // layout show without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonPro = dialog.findViewById(R.id.buttonPro);

            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens a store listing with ACTION_VIEW; whichever app handles that address (a store
            // app or a browser) resolves it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // Opens the publisher's store page the same way.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // The dialog is shown at the end of construction, after every listener has been
            // attached.
            dialog.show();
        }
    }


    /**
     * The timer currently running, or null before the first start(); start() replaces it, and
     * onPause and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both stop flags, replaces any existing timer with a new one that runs for
     * timeRemaining at 100 ms ticks, then queues the spoken start cue if voice is enabled.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Cancelling first prevents two timers from ticking at once and racing to write
        // timeRemaining and the progress bar.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The flags are rechecked on every tick, because pause, row taps and close set
                // them from outside the timer.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates: at 7350 ms the label shows 7, and during the
                    // last second it shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");

                    // One progress unit per 100 ms: a full 10000 ms gives 100, and 7350 ms gives
                    // 73, which assumes the layout's bar maximum matches that scale.
                    int progress = (int) (millisUntilFinished / 100);

                    progressBar.setProgress(progress);

                    // Only live ticks save the remaining time, so after a pause timeRemaining
                    // holds the value from the last tick shown, at most 100 ms stale.
                    timeRemaining = millisUntilFinished;

                } else {
                    // The timer cancels itself from within its own tick callback once a stop flag
                    // is seen, so no further ticks or onFinish are expected from it.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The guard keeps a paused or canceled countdown from launching the next screen if
                // finish is still delivered.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext()); // Activar el sonido del pito
                }
                if (sharedPref.getBoolean("voz", true)) {

                    // The spoken cue is the name of the first exercise, the same string used for
                    // row 1.
                    String texto = Clase5Nivel1Entreno6.this.getResources().getString(R.string.z01);
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);

                // The next screen is started before this one is closed, so the task still has an
                // activity to show.
                Intent intent = new Intent(Clase5Nivel1Entreno6.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the first exercise screen
                // appear instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();
        // The start cue is queued right after the timer begins, so it overlaps the first ticks
        // rather than delaying them.
        if (sharedPref.getBoolean("voz", true)) {

            String texto = this.getResources().getString(R.string.start2);
            ttsManager.initQueue(texto);
        }
    }


    /**
     * Back behaves like the close button: it stops the countdown, finishes this screen and opens
     * the level list explicitly.
     */
    @Override
    public void onBackPressed() {

        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_1.class));
    }



    /**
     * The request is built once and loaded into the banner; the listener callbacks are empty, so
     * load and close events cause no action.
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
     * The banner resumes first, then a countdown that onPause stopped is restarted from
     * timeRemaining; clearing resumeOnReturn before start() means each pause gives at most one
     * automatic restart.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();

        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Only a countdown that is running, not already paused or canceled by the user, is stopped
     * here and marked for restart, so a user pause survives a trip away from the screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Cancelling at once, instead of waiting for the next tick, stops onFinish from launching
        // the next screen while this activity is in the background.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /**
     * Cancelling the timer here stops a pending onFinish from starting MainActivity1 after this
     * screen is gone; the banner is then destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
