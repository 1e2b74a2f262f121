/*
 * Builds the screen for one training day. It fills a shared layout with ten exercise rows, each
 * with a title, a looping GIF from assets and a seconds label, and hides the five spare rows. Each
 * row opens a detail screen, and a bottom ad banner is shown. The Continue button runs a countdown
 * whose remaining time and pause and cancel flags live in fields shared by the click handlers, the
 * timer callbacks and the lifecycle methods. A pause or cancel takes effect on the next tick,
 * which stops the timer and keeps the last saved time, so Continue resumes from there. onPause and
 * onResume stop a countdown that is still running when the screen loses focus and restart it on
 * return.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for day 2 of level 3 in plan 4. It lists ten exercises, each opening its own detail view,
 * and runs a pausable 10-second countdown before launching the workout itself. The countdown is
 * controlled through the isPaused and isCanceled flags and the saved timeRemaining.
 */
public class Clase4Nivel3Entreno2 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    /**
     * Speaks the start, pause and first-exercise prompts. Every call here is guarded by the "voz"
     * preference, which counts as on when the key is absent.
     */
    private TTSManager ttsManager = null;
    /**
     * Read on every tick and in onFinish. It is set by the pause button, the rows, share, edit and
     * onPause, and cleared only in start().
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and the exercise rows, and cleared only in start(). Either flag stops the
     * running timer at its next tick and makes onFinish return without doing anything.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10000 and is overwritten on every tick that
     * is neither paused nor canceled, so a later start() resumes from the last shown value rather
     * than from the beginning.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and reset
        // timeRemaining to 10000 mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        final ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia2);

        final TextView descripcion = (TextView) findViewById(R.id.desc);
        descripcion.setText(R.string.Desc_planes_02);

        final TextView textEjer01 = (TextView) findViewById(R.id.text01);
        textEjer01.setText(R.string.z11);

        final TextView textEjer02 = (TextView) findViewById(R.id.text02);
        textEjer02.setText(R.string.z15);

        final TextView textEjer03 = (TextView) findViewById(R.id.text03);
        textEjer03.setText(R.string.z78);

        final TextView textEjer04 = (TextView) findViewById(R.id.text04);
        textEjer04.setText(R.string.z01);

        final TextView textEjer05 = (TextView) findViewById(R.id.text05);
        textEjer05.setText(R.string.z38);

        final TextView textEjer06 = (TextView) findViewById(R.id.text06);
        textEjer06.setText(R.string.z73);

        final TextView textEjer07 = (TextView) findViewById(R.id.text07);
        textEjer07.setText(R.string.z102);

        final TextView textEjer08 = (TextView) findViewById(R.id.text08);
        textEjer08.setText(R.string.z37);

        final TextView textEjer09 = (TextView) findViewById(R.id.text09);
        textEjer09.setText(R.string.z32);

        final TextView textEjer10 = (TextView) findViewById(R.id.text10);
        textEjer10.setText(R.string.z64);

        // Each GIF loads in its own try block, so a missing or unreadable asset leaves only that
        // view blank and the others still animate. Each asset file name matches the string key
        // used for the same row.
        final GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("z11.gif")));
            gif01.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("z15.gif")));
            gif02.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("z78.gif")));
            gif03.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("z01.gif")));
            gif04.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("z38.gif")));
            gif05.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("z73.gif")));
            gif06.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("z102.gif")));
            gif07.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("z37.gif")));
            gif08.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            gif09.setBytes(IOUtils.toByteArray(getAssets().open("z32.gif")));
            gif09.startAnimation();
        } catch (IOException ignored) {

        }
        final GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {
            gif10.setBytes(IOUtils.toByteArray(getAssets().open("z64.gif")));
            gif10.startAnimation();
        } catch (IOException ignored) {

        }

        // Every row on this day shows the same fixed label of 50.
        final TextView numeroSecs01 = (TextView) findViewById(R.id.secs01);
        numeroSecs01.setText("50");
        final TextView numeroSecs02 = (TextView) findViewById(R.id.secs02);
        numeroSecs02.setText("50");
        final TextView numeroSecs03 = (TextView) findViewById(R.id.secs03);
        numeroSecs03.setText("50");
        final TextView numeroSecs04 = (TextView) findViewById(R.id.secs04);
        numeroSecs04.setText("50");
        final TextView numeroSecs05 = (TextView) findViewById(R.id.secs05);
        numeroSecs05.setText("50");
        final TextView numeroSecs06 = (TextView) findViewById(R.id.secs06);
        numeroSecs06.setText("50");
        final TextView numeroSecs07 = (TextView) findViewById(R.id.secs07);
        numeroSecs07.setText("50");
        final TextView numeroSecs08 = (TextView) findViewById(R.id.secs08);
        numeroSecs08.setText("50");
        final TextView numeroSecs09 = (TextView) findViewById(R.id.secs09);
        numeroSecs09.setText("50");
        final TextView numeroSecs10 = (TextView) findViewById(R.id.secs10);
        numeroSecs10.setText("50");


        // The shared layout has fifteen rows. This day fills the first ten and hides the last five
        // further down.
        final LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        final LinearLayout LinearLayout02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout LinearLayout03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout LinearLayout04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout LinearLayout05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout LinearLayout06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout LinearLayout07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        final LinearLayout LinearLayout08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        final LinearLayout LinearLayout09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        final LinearLayout LinearLayout10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        final LinearLayout LinearLayout11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        final LinearLayout LinearLayout12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        final LinearLayout LinearLayout13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        final LinearLayout LinearLayout14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        final LinearLayout LinearLayout15 = (LinearLayout) findViewById(R.id.layoutEjer15);


        // Titles and descriptions are resolved once here and captured by the row listeners below.
        final String titu01 = this.getString(R.string.z11);
        final String des01 = this.getString(R.string.Desc_z11);
        final String titu02 = this.getString(R.string.z15);
        final String des02 = this.getString(R.string.Desc_z15);
        final String titu03 = this.getString(R.string.z78);
        final String des03 = this.getString(R.string.Desc_z78);
        final String titu04 = this.getString(R.string.z01);
        final String des04 = this.getString(R.string.Desc_z01);
        final String titu05 = this.getString(R.string.z38);
        final String des05 = this.getString(R.string.Desc_z38);
        final String titu06 = this.getString(R.string.z73);
        final String des06 = this.getString(R.string.Desc_z73);
        final String titu07 = this.getString(R.string.z102);
        final String des07 = this.getString(R.string.Desc_z102);
        final String titu08 = this.getString(R.string.z37);
        final String des08 = this.getString(R.string.Desc_z37);
        final String titu09 = this.getString(R.string.z32);
        final String des09 = this.getString(R.string.Desc_z32);
        final String titu10 = this.getString(R.string.z64);
        final String des10 = this.getString(R.string.Desc_z64);

        // Setting both flags makes the next tick cancel the timer, and it also stops onPause from
        // scheduling a restart. After returning from the detail screen, the countdown stays
        // stopped until Continue is pressed. The extras pass the row's title, description, GIF
        // asset name and video id under the keys titulo, desc, gif and video.
        LinearLayout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });
        LinearLayout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        LinearLayout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        LinearLayout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        LinearLayout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        LinearLayout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });
        LinearLayout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });
        LinearLayout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });
        LinearLayout09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video", "PCZJbQdYpsI");
                startActivity(intent);
            }
        });
        LinearLayout10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase4Nivel3Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z64.gif");
                intent.putExtra("video", "kJTcAzsC1Go");
                startActivity(intent);
            }
        });

        // Hides the five unused rows, so only the ten filled exercises take up space.
        LinearLayout11.setVisibility(View.GONE);
        LinearLayout12.setVisibility(View.GONE);
        LinearLayout13.setVisibility(View.GONE);
        LinearLayout14.setVisibility(View.GONE);
        LinearLayout15.setVisibility(View.GONE);

        // The banner must be assigned before setUpBottomBanner, which calls loadAd on this field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it shrinks toward the opposite end as the
        // progress value drops on each tick.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The second timer label shows the start prompt until the first live tick clears it.
        textView2.setText(R.string.start);

        // Initialised here, before any button can call start() or pause, both of which queue text
        // on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        final ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Canceling before finish() keeps a pending tick or onFinish from launching the
                // workout after this screen has closed. The level list is then started in its
                // place.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
            }
        });

        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting only isPaused stops the timer at its next tick and keeps timeRemaining.
                // Because the flag is already set when onPause runs, no automatic restart is
                // scheduled, and the user resumes with Continue after sharing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        final ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so creating the
                // instance is enough.
                final DialogMenu dialogMenu = new DialogMenu(Clase4Nivel3Entreno2.this);
            }});

        final ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown the same way share does, so returning from settings leaves
                // it stopped until Continue.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned here in onCreate, before any click can be handled. The pause handler and the
        // timer callbacks read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase4Nivel3Entreno2.this);

        final ImageView img_btn1 = (ImageView)findViewById(R.id.continuar);
        img_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also used to resume after a pause, since start() continues from the saved
                // timeRemaining.
                start();

            }});

        final ImageView img_btn2 = (ImageView)findViewById(R.id.pausa);
        img_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pause prompt is spoken before the flag is set. The timer notices the flag
                // only on its next tick and does not save that tick's time, so timeRemaining keeps
                // the value from the tick before.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }});

        // Hands the launching intent to onNewIntent, which this class does not override, so the
        // base Activity handling applies.
        onNewIntent(getIntent());
    }


    /**
     * Holds the current timer so that start(), onPause and onDestroy can cancel it. It is null
     * until Continue is first pressed.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and replaces any existing timer with a new one for timeRemaining, so
     * repeated presses of Continue do not leave two timers running. For example, after a pause at
     * 6200 ms left, the new timer runs for 6200 ms. The start prompt is queued for speech right
     * after the timer begins.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {

                // The flags are polled here rather than acted on where they are set. A paused or
                // canceled tick stops the timer without touching the display or timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates. With 7350 ms left, the label shows 7 and the bar
                    // gets 73. At the initial 10000 the bar gets 100, and during the last second
                    // the label shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved after the display is updated, so a resume starts from exactly the
                    // value the user last saw.
                    timeRemaining = millisUntilFinished;
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set, even if no tick saw it
            // before the time ran out. It plays the whistle and announces the first
            // exercise, using the same z11 string as the first row. It then opens MainActivity1
            // with no transition and finishes this activity together with every activity below it
            // in the task.
            public void onFinish() {
                if (isPaused || isCanceled) return;

                // The whistle plays unless "pito" is stored as false; an absent key counts as on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.z11);
                    ttsManager.initQueue(text);
                }

                // Empties the bar explicitly, because the last tick can leave it at a small
                // nonzero value.
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase4Nivel3Entreno2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        }.start();

        // Spoken on every start(), including each resume after a pause.
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }

    }


    /**
     * An inner, non-static class, so startActivity in its listeners runs on the enclosing
     * activity. All its work happens in the constructor, which builds a cancelable, title-less
     * dialog and shows it.
     */
    public class DialogMenu {

        DialogMenu(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside the dialog also dismisses it, besides the close
            // icon.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and margins show
            // instead of the default frame.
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


            // Opens the store page through ACTION_VIEW and leaves the dialog open behind it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(browserIntent);
                }
            });

            // Opens the developer's store listing the same way as the button above.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(browserIntent);
                }
            });

            dialog.show();
        }
    }



    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase4ActivityNivel_3.class));
    }


    /**
     * Builds the request with the test device, starts loading, and then attaches a listener whose
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
               // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle calls that could run before the banner is found in
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start(), so each onPause that stopped the timer leads to
        // exactly one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is still live gets the restart flag. Rows, share and edit set
        // isPaused beforehand, so leaving through them does not auto-resume. Canceling directly
        // here, instead of waiting for a tick, keeps the timer from running while the screen is
        // hidden. Setting isPaused makes any late callback return, and the time saved by the last
        // tick is kept for the restart.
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
        // Cancels any remaining timer, so it cannot reach onFinish and launch MainActivity1 after
        // this screen has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }



}
