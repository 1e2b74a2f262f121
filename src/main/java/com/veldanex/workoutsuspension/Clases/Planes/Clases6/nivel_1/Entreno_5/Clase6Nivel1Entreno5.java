/*
 * Shows one workout session screen with a header, fifteen exercise rows and a 10-second countdown
 * that leads into MainActivity1. Each row gets a title, an animated GIF read from assets and a
 * fixed "40" label, and tapping it opens DetailActivityClases with that exercise's data. The
 * countdown does not run until the continuar button calls start(), which builds a new
 * CountDownTimer from timeRemaining. The isPaused and isCanceled flags are shared by the click
 * handlers, the lifecycle callbacks and the timer callbacks: if either is set, the next tick
 * cancels the timer and onFinish does nothing. onPause and onResume use resumeOnReturn to stop a
 * running countdown while the screen is hidden and restart it on return.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_5.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity owns the countdown state, and every handler below reads or writes it. The order of
 * calls in onCreate matters only in that views and ttsManager are bound before any button can
 * start the timer.
 */
public class Clase6Nivel1Entreno5 extends AppCompatActivity {
    //Barra Progreso
    private TextView textView;
    private TextView textView2;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate. It speaks the start, pause and next-exercise prompts
     * through initQueue when the "voz" preference allows it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, share, edit and exercise-row handlers and by onPause. Cleared only by
     * start(). While it is true, onTick cancels the timer instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through a row, the close button or back, so that a timer still
     * ticking stops on its next tick and onFinish skips the hand-over. Cleared only by start().
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10000 (ten seconds). Each live tick
     * overwrites it, so a pause keeps the last value seen, and the next start() resumes from there
     * rather than from ten seconds.
     */
    private long timeRemaining = 10000;
    /**
     * Default shared preferences, read for the "voz" and "pito" flags. It is assigned in onCreate
     * after the button listeners are set, but those listeners only read it when clicked.
     */
    private SharedPreferences sharedPref;
    //Bannerdeanuncio inferior
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * The banner view at the bottom of the layout. Its load, resume, pause and destroy calls
     * follow the activity lifecycle in setUpBottomBanner, onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and reset the
        // countdown fields to their initial values.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia6);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_01);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z11);

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z15);

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z78);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z01);

        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z38);

        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z73);

        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z102);

        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z37);

        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z32);

        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z64);

        TextView text11 = findViewById(R.id.text11);
        text11.setText(R.string.z33);

        TextView text12 = findViewById(R.id.text12);
        text12.setText(R.string.z55);

        TextView text13 = findViewById(R.id.text13);
        text13.setText(R.string.z49);

        TextView text14 = findViewById(R.id.text14);
        text14.setText(R.string.z43);

        TextView text15 = findViewById(R.id.text15);
        text15.setText(R.string.z75);
        /////////////////////////////GIF//////////////////////////////////

        GifImageView gifImageView = findViewById(R.id.gif01);
        // Each block reads the whole asset into memory and hands the bytes to the GIF view before
        // starting its animation. If the asset cannot be opened, the IOException is dropped, and
        // only that view stays without an animation; the remaining blocks still run.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // The same load pattern repeats for rows 2 to 15. Each asset file name matches the string
        // resource used for that row's title, such as "z15.gif" with R.string.z15.
        gifImageView = findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView= findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z73.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z102.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z37.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z64.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z33.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z55.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z49.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z43.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        gifImageView = findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z75.gif"));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        ////////////////////////////////////////////////////////////////////

        TextView secs01 = findViewById(R.id.secs01);
        // Each row's seconds label is set to the literal "40". These labels are display only and
        // are not tied to the 10-second countdown on this screen.
        secs01.setText("40");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("40");

        TextView secs11 = findViewById(R.id.secs11);
        secs11.setText("40");

        TextView secs12 = findViewById(R.id.secs12);
        secs12.setText("40");

        TextView secs13 = findViewById(R.id.secs13);
        secs13.setText("40");

        TextView secs14 = findViewById(R.id.secs14);
        secs14.setText("40");

        TextView secs15 = findViewById(R.id.secs15);
        secs15.setText("40");

        ///////////////////////////////////////////////////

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
        /////////////////////////////////////////////////////

        final String title01 = getString(R.string.z11);
        // Titles and descriptions are resolved once here as final locals, so each anonymous click
        // listener below can capture its own pair.
        final String description01 = getString(R.string.Desc_z11);

        final String title02 = getString(R.string.z15);
        final String description02 = getString(R.string.Desc_z15);

        final String title03 = getString(R.string.z78);
        final String description03 = getString(R.string.Desc_z78);

        final String title04 = getString(R.string.z01);
        final String description04 = getString(R.string.Desc_z01);

        final String title05 = getString(R.string.z38);
        final String description05 = getString(R.string.Desc_z38);

        final String title06 = getString(R.string.z73);
        final String description06 = getString(R.string.Desc_z73);

        final String title07 = getString(R.string.z102);
        final String description07 = getString(R.string.Desc_z102);

        final String title08 = getString(R.string.z37);
        final String description08 = getString(R.string.Desc_z37);

        final String title09 = getString(R.string.z32);
        final String description09 = getString(R.string.Desc_z32);

        final String title10 = getString(R.string.z64);
        final String description10 = getString(R.string.Desc_z64);

        final String title11 = getString(R.string.z33);
        final String description11 = getString(R.string.Desc_z33);

        final String title12 = getString(R.string.z55);
        final String description12 = getString(R.string.Desc_z55);

        final String title13 = getString(R.string.z49);
        final String description13 = getString(R.string.Desc_z49);

        final String title14 = getString(R.string.z43);
        final String description14 = getString(R.string.Desc_z43);

        final String title15 = getString(R.string.z75);
        final String description15 = getString(R.string.Desc_z75);
        ///////////////////////////////////////////////////////

        layoutEjer01.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Setting both flags before leaving means the countdown stops on its next tick and
                // onPause sees it as already paused. resumeOnReturn therefore stays false, and the
                // user must press continuar after coming back.
                isPaused = true;
                isCanceled = true;
                Intent myIntent01 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent01.putExtra("titulo", title01);
                myIntent01.putExtra("desc", description01);
                myIntent01.putExtra("gif", "z11.gif");
                myIntent01.putExtra("video", "FgA3zq0ygXE");

                // The extras keys "titulo", "desc", "gif" and "video" are what
                // DetailActivityClases receives. The gif value is an asset file name, the same one
                // loaded into this row above.
                Clase6Nivel1Entreno5.this.startActivity(myIntent01);

            }

        });
        ///////////////////////
        layoutEjer02.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent02 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent02.putExtra("titulo", title02);
                myIntent02.putExtra("desc", description02);
                myIntent02.putExtra("gif", "z15.gif");
                myIntent02.putExtra("video", "SzlE8B9SV6U");

                Clase6Nivel1Entreno5.this.startActivity(myIntent02);

            }

        });
        ///////////////////////
        layoutEjer03.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent03 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent03.putExtra("titulo", title03);
                myIntent03.putExtra("desc", description03);
                myIntent03.putExtra("gif", "z78.gif");
                myIntent03.putExtra("video", "P4JLDGwpY1w");

                Clase6Nivel1Entreno5.this.startActivity(myIntent03);

            }

        });
        ///////////////////////
        layoutEjer04.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent04 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent04.putExtra("titulo", title04);
                myIntent04.putExtra("desc", description04);
                myIntent04.putExtra("gif", "z01.gif");
                myIntent04.putExtra("video", "qcRAk5ydfu0");

                Clase6Nivel1Entreno5.this.startActivity(myIntent04);

            }

        });
        ///////////////////////
        layoutEjer05.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // Rows 2 to 15 repeat the row 1 handler, changing only the captured title and
                // description, the GIF asset name and the video id.
                isPaused = true;
                isCanceled = true;
                Intent myIntent05 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent05.putExtra("titulo", title05);
                myIntent05.putExtra("desc", description05);
                myIntent05.putExtra("gif", "z38.gif");
                myIntent05.putExtra("video", "8XToAM3I8YE");

                Clase6Nivel1Entreno5.this.startActivity(myIntent05);

            }

        });
        ///////////////////////
        layoutEjer06.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent06 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent06.putExtra("titulo", title06);
                myIntent06.putExtra("desc", description06);
                myIntent06.putExtra("gif", "z73.gif");
                myIntent06.putExtra("video", "CfPpScpPQVc");

                Clase6Nivel1Entreno5.this.startActivity(myIntent06);

            }

        });
        ///////////////////////
        layoutEjer07.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent07 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent07.putExtra("titulo", title07);
                myIntent07.putExtra("desc", description07);
                myIntent07.putExtra("gif", "z102.gif");
                myIntent07.putExtra("video", "qWGC6RQJqGk");

                Clase6Nivel1Entreno5.this.startActivity(myIntent07);

            }

        });
        ///////////////////////
        layoutEjer08.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent08 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent08.putExtra("titulo", title08);
                myIntent08.putExtra("desc", description08);
                myIntent08.putExtra("gif", "z37.gif");
                myIntent08.putExtra("video", "rOmAC7jScvU");

                Clase6Nivel1Entreno5.this.startActivity(myIntent08);

            }

        });
        ///////////////////////
        layoutEjer09.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent09 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent09.putExtra("titulo", title09);
                myIntent09.putExtra("desc", description09);
                myIntent09.putExtra("gif", "z32.gif");
                myIntent09.putExtra("video", "PCZJbQdYpsI");

                Clase6Nivel1Entreno5.this.startActivity(myIntent09);

            }

        });
        ///////////////////////
        layoutEjer10.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent10 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent10.putExtra("titulo", title10);
                myIntent10.putExtra("desc", description10);
                myIntent10.putExtra("gif", "z64.gif");
                myIntent10.putExtra("video", "kJTcAzsC1Go");

                Clase6Nivel1Entreno5.this.startActivity(myIntent10);

            }

        });
        ///////////////////////
        layoutEjer11.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent11 = new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent11.putExtra("titulo", title11);
                myIntent11.putExtra("desc", description11);
                myIntent11.putExtra("gif", "z33.gif");
                myIntent11.putExtra("video", "R4repvKqAmw");

                Clase6Nivel1Entreno5.this.startActivity(myIntent11);

            }

        });
////////////////////////////////////////////
        layoutEjer12.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent12= new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent12.putExtra("titulo", title12);
                myIntent12.putExtra("desc", description12);
                myIntent12.putExtra("gif", "z55.gif");
                myIntent12.putExtra("video", "yadSyxuu0DA");

                Clase6Nivel1Entreno5.this.startActivity(myIntent12);

            }

        });
        ////////////////////////////////////////////
        layoutEjer13.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent13= new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent13.putExtra("titulo", title13);
                myIntent13.putExtra("desc", description13);
                myIntent13.putExtra("gif", "z49.gif");
                myIntent13.putExtra("video", "P7nsub4t6AE");

                Clase6Nivel1Entreno5.this.startActivity(myIntent13);

            }

        });
        ///////////////////////
        layoutEjer14.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent14= new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent14.putExtra("titulo", title14);
                myIntent14.putExtra("desc", description14);
                myIntent14.putExtra("gif", "z43.gif");
                myIntent14.putExtra("video", "4h8Kr1iYGqs");

                Clase6Nivel1Entreno5.this.startActivity(myIntent14);

            }

        });
        ////////////////////////////////
        layoutEjer15.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                Intent myIntent15= new Intent(Clase6Nivel1Entreno5.this, DetailActivityClases.class);
                myIntent15.putExtra("titulo", title15);
                myIntent15.putExtra("desc", description15);
                myIntent15.putExtra("gif", "z75.gif");
                myIntent15.putExtra("video", "sFNgGBd9M7w");

                Clase6Nivel1Entreno5.this.startActivity(myIntent15);

            }

        });
        ////////////////////////////////


////////////////////////////////////
        // init bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads the banner as soon as the view is bound, before the countdown views are set up.
        setUpBottomBanner();
        /////////////////////////////////////////////

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the other end as onTick lowers its
        // progress.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Until start() runs, the timer text view keeps its layout text and the second view shows
        // the start string. The first tick clears that string.
        textView2.setText(R.string.start);

        /////////////////////////////

        ttsManager = new TTSManager();
        // Must run before any handler calls initQueue. Pause, continuar and onFinish all use
        // ttsManager without a null check.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close and back both set isCanceled, finish this screen and open
                // Clase6ActivityNivel_1, so a timer that is still ticking cannot later launch
                // MainActivity1.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set here, not resumeOnReturn, so after the share chooser
                // returns the countdown stays stopped until continuar is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogMenu mDialogMenu;
                // The DialogMenu constructor builds and shows the dialog itself, so creating the
                // object is the whole action.
                mDialogMenu = new DialogMenu(Clase6Nivel1Entreno5.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like share, this pauses the countdown without arming resumeOnReturn before
                // opening UserSettingsActivity, where the preferences this screen reads may
                // change.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonCont = findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Used both to begin the countdown the first time and to continue after a pause.
                // start() resumes from the saved timeRemaining.
                start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken prompt depends on the "voz" flag, which defaults to true when the key
                // is absent. The actual stop happens when the next onTick sees isPaused and
                // cancels the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = Clase6Nivel1Entreno5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Passes the launching intent through onNewIntent. This class does not override that
        // method, so the base implementation handles it.
        onNewIntent(getIntent());
    }

    /**
     * Holds the single running timer. start() replaces it, and onPause and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Builds a fresh timer from timeRemaining with a 100 ms interval. For example, a pause at 4500
     * ms followed by continuar runs a new timer of 4500 ms.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Both flags are cleared first, or the first tick of the new timer would cancel it again
        // at once.
        long startTime = timeRemaining;
        // Cancelling the old timer before replacing the field keeps two timers from updating the
        // same views and both reaching onFinish.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For a tick value of 4500, the text shows 4500 / 1000 = 4 (whole seconds, rounded
                // down), the bar gets 4500 / 100 = 45, and timeRemaining becomes 4500.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // This value is only stored while the timer is live, so the time kept across a
                    // pause is that of the last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The flags are polled here rather than cancelled at the source, so a pause
                    // takes effect on the next tick and never updates the views.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The guard keeps a timer that was paused or cancelled just before its end from
                // playing cues or opening MainActivity1.
                if (isPaused || isCanceled) return;
                // The whistle and the voice prompt are controlled by the separate "pito" and "voz"
                // flags, and both default to true.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The prompt spoken here is the same string resource shown as the first row's
                    // title.
                    String siguiente = Clase6Nivel1Entreno5.this.getResources().getString(R.string.z11);
                    ttsManager.initQueue(siguiente);
                }
                progressBar.setProgress(0);
                // MainActivity1 is started before finishAffinity, so it survives. finishAffinity
                // then closes this activity and those below it in the task with the same affinity,
                // leaving no route back to this screen.
                Intent intent = new Intent(Clase6Nivel1Entreno5.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // overridePendingTransition(0, 0) on the line above turns off the switch animation
                // for this hand-over.
                finishAffinity();
            }
        }.start();
        // The start prompt is queued after the timer is started, so the countdown does not wait
        // for speech.
        if (sharedPref.getBoolean("voz", true)) {
            String start = Clase6Nivel1Entreno5.this.getResources().getString(R.string.start2);
            ttsManager.initQueue(start);
        }
    }
    /**
     * Back behaves like the close button: it cancels the countdown flags and returns to
     * Clase6ActivityNivel_1 instead of the previous screen in the stack.
     */
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }
    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the bottom
     * banner. The attached listener overrides the loaded and closed callbacks with empty bodies.
     */
    private void setUpBottomBanner() {
        // Use a test device to receive test ads.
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
    //resume
    @Override
    public void onResume() {
        // The banner is resumed in step with the activity, and the null check guards the case
        // where it was never bound.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so that a later resume does not restart the countdown
        // a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    //method pausa
    @Override
    public void onPause() {
        super.onPause();

        // Only a timer that is still live (neither paused nor cancelled) is stopped and marked for
        // restart. Handlers that paused it on purpose before leaving keep it paused on return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a timer that is still running from firing onFinish and starting
        // MainActivity1 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner (non-static) class, so its click handlers call the enclosing activity's
     * startActivity. All the work is done in the constructor.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with back or an outside touch, as well as with the close
            // image.
            dialog.setCancelable(true);
            // A transparent window background lets the rounded shape of the dialog layout show
            // without the default frame.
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

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a fixed store page through ACTION_VIEW, leaving the dialog open behind
                    // the launched screen.
                    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            // The dialog is shown only after all three buttons have listeners, so every button
            // responds from the first tap.
            dialog.show();
        }
    }
}
