/*
 * Shows one workout plan's fifteen exercises with names, animated GIF previews and second labels,
 * and runs a 10-second spoken countdown that opens MainActivity1 when it reaches zero. The
 * countdown is a helper CountDownTimer that start() rebuilds from timeRemaining. Its onTick saves
 * the time left and stops itself once isPaused or isCanceled is set, so pausing and resuming work
 * through flags plus a fresh timer. Exercise rows, close, back, share, edit and pause each set one
 * or both flags before leaving or stopping, and onPause and onResume use resumeOnReturn to restart
 * a countdown the system interrupted. Voice and whistle feedback follow the "voz" and "pito"
 * preferences, both defaulting to true, and a bottom ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases7.nivel_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase7ActivityNivel_2 extends AppCompatActivity {

    /**
     * Countdown bar, flipped in onCreate and set from onTick as tenths of a second left.
     */
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate and used for every spoken prompt; it stays null until
     * then, so no speech path may run earlier.
     */
    private TTSManager ttsManager = null;
    /**
     * textView shows whole seconds left; textView2 shows the start prompt until the first running
     * tick clears it.
     */
    private TextView textView, textView2;
    /**
     * isPaused and isCanceled are read inside onTick and onPause. Setting either one stops the
     * running countdown on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts down from, beginning at 10000 (ten seconds). onTick
     * overwrites it, so a paused countdown resumes from its last tick, not from ten seconds.
     */
    private long timeRemaining = 10000;

    /**
     * Bottom banner looked up in onCreate; onResume, onPause and onDestroy forward lifecycle calls
     * to it when it is not null.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Default shared preferences, read by key each time a sound or speech decision is made, so a
     * change made in the settings screen applies on the next check without restarting this
     * activity.
     */
    private SharedPreferences sharedPref;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity mid-countdown and
        // loses the in-memory timer state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every findViewById below depends on this layout, which must define all the ids used,
        // including the fifteen text, gif, secs and layoutEjer views.
        setContentView(R.layout.activity_clase);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_07);

        ((TextView) findViewById(R.id.titulo)).setText(R.string.planes_07);

        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_planes_07);

        ((TextView) findViewById(R.id.text01)).setText(R.string.z02);
        ((TextView) findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView) findViewById(R.id.text03)).setText(R.string.z52);
        ((TextView) findViewById(R.id.text04)).setText(R.string.z44);
        ((TextView) findViewById(R.id.text05)).setText(R.string.z23);
        ((TextView) findViewById(R.id.text06)).setText(R.string.z38);
        ((TextView) findViewById(R.id.text07)).setText(R.string.z78);
        ((TextView) findViewById(R.id.text08)).setText(R.string.z93);
        ((TextView) findViewById(R.id.text09)).setText(R.string.z88);
        ((TextView) findViewById(R.id.text10)).setText(R.string.z63);

        ((TextView) findViewById(R.id.text11)).setText(R.string.z45);
        ((TextView) findViewById(R.id.text12)).setText(R.string.z55);
        ((TextView) findViewById(R.id.text13)).setText(R.string.z39);
        ((TextView) findViewById(R.id.text14)).setText(R.string.z75);
        ((TextView) findViewById(R.id.text15)).setText(R.string.z49);

        // Each GIF is read fully from assets into a byte array and then animated. An IOException
        // is caught and ignored, so a missing asset leaves that view blank while the rest of
        // onCreate continues. The asset name matches the string id used for the same row, e.g.
        // R.string.z02 pairs with "z02.gif".
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("z02.gif")));
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("z15.gif")));
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("z52.gif")));
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("z44.gif")));
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("z23.gif")));
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("z38.gif")));
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("z78.gif")));
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("z93.gif")));
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            gif09.setBytes(IOUtils.toByteArray(getAssets().open("z88.gif")));
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            gif10.setBytes(IOUtils.toByteArray(getAssets().open("z63.gif")));
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif11 = findViewById(R.id.gif11);
        try {
            gif11.setBytes(IOUtils.toByteArray(getAssets().open("z45.gif")));
            gif11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif12 = findViewById(R.id.gif12);
        try {
            gif12.setBytes(IOUtils.toByteArray(getAssets().open("z55.gif")));
            gif12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif13 = findViewById(R.id.gif13);
        try {
            gif13.setBytes(IOUtils.toByteArray(getAssets().open("z39.gif")));
            gif13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif14 = findViewById(R.id.gif14);
        try {
            gif14.setBytes(IOUtils.toByteArray(getAssets().open("z75.gif")));
            gif14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif15 = findViewById(R.id.gif15);
        try {
            gif15.setBytes(IOUtils.toByteArray(getAssets().open("z49.gif")));
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("40");
        ((TextView) findViewById(R.id.secs02)).setText("40");
        ((TextView) findViewById(R.id.secs03)).setText("40");
        ((TextView) findViewById(R.id.secs04)).setText("40");
        ((TextView) findViewById(R.id.secs05)).setText("40");
        ((TextView) findViewById(R.id.secs06)).setText("40");
        ((TextView) findViewById(R.id.secs07)).setText("40");
        ((TextView) findViewById(R.id.secs08)).setText("40");
        ((TextView) findViewById(R.id.secs09)).setText("40");
        ((TextView) findViewById(R.id.secs10)).setText("40");
        ((TextView) findViewById(R.id.secs11)).setText("40");
        ((TextView) findViewById(R.id.secs12)).setText("40");
        ((TextView) findViewById(R.id.secs13)).setText("40");
        ((TextView) findViewById(R.id.secs14)).setText("40");
        ((TextView) findViewById(R.id.secs15)).setText("40");


        // The fifteen exercise rows, in the same order as the text and gif views above. Each gets
        // a click listener that opens that exercise's detail screen.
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

        // Titles and descriptions are resolved once here and held as final locals so the anonymous
        // click listeners can capture them.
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

        // Opening a detail screen sets both flags, so the countdown stops on its next tick.
        // Because isPaused is already true, onPause does not set resumeOnReturn, and returning
        // here leaves the countdown stopped until the user taps continue. The extras "titulo",
        // "desc", "gif" and "video" carry the row's data to DetailActivityClases.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same pair of flags is set in each of the fifteen row listeners.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z02.gif");
                intent.putExtra("video", "sNKyT22Drak");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z44.gif");
                intent.putExtra("video", "47MsLuknI1w");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z23.gif");
                intent.putExtra("video", "hovRGLJPQtU");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z93.gif");
                intent.putExtra("video", "Q2eWSg5oHZw");
                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z88.gif");
                intent.putExtra("video", "rOk4p4_Rjdc");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif", "z45.gif");
                intent.putExtra("video", "Gd_n6VHpwJQ");
                startActivity(intent);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif", "z75.gif");
                intent.putExtra("video", "sFNgGBd9M7w");
                startActivity(intent);
            }
        });

        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase7ActivityNivel_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });

        // Must be assigned before setUpBottomBanner, which calls loadAd on it directly.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Initialised with this activity as context before any listener that can speak is clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Close marks the countdown canceled so a pending tick or finish does nothing, finishes
        // this screen and opens RutinasSinEquipActivity.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasSinEquipActivity.class));
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses; nothing here restarts the countdown. It resumes when the user taps
                // continue.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        findViewById(R.id.buttonMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogMenu builds and shows the dialog at once; the instance itself
                // is not kept.
                new DialogMenu(Clase7ActivityNivel_2.this);
            }
        });

        findViewById(R.id.buttonEditar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the settings screen, so onPause will not arrange an
                // automatic restart and any changed preferences are read on the next check.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned during onCreate, so it is ready before any click can reach start() or the pause
        // listener.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Each tap restarts from timeRemaining. A tap while a countdown is running
                    // replaces that timer with a new one for the same remaining time.
                    start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the pause prompt when the "voz" preference is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

                // The running timer is not canceled here; its next onTick, within about 100 ms,
                // sees the flag and cancels itself. timeRemaining keeps the value from the last
                // running tick.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Only one timer is kept. start() cancels the previous one before replacing it, and onPause
     * and onDestroy cancel it through this reference.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any running timer with one lasting timeRemaining milliseconds
     * and ticking every 100 ms, then announces the start if voice is on. Example: paused at 6420
     * ms left, a later start() counts down from 6420, shows 6 and sets the bar to 64.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Crear un nuevo temporizador con el tiempo restante
        if (countDownTimer != null) countDownTimer.cancel();
        // Ticks every 100 ms, matching the progress scale in onTick, where one progress unit is
        // 100 ms.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick is the only place the flags are checked while counting. Once either is
                // set, the timer cancels itself instead of updating the views. Example: at 4350 ms
                // left the text shows 4 (integer division by 1000) and the bar shows 43.
                if (!isPaused && !isCanceled) {
                    // Actualizar TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");

                    // Actualizar ProgressBar con el tiempo restante
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener temporizador si se pausó o canceló
                    cancel();
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {
                // Guards the case where the countdown ends after a pause or cancel was requested
                // but before a tick could stop it, so nothing is launched from a stopped screen.
                if (isPaused || isCanceled) return;

                // The whistle plays when the "pito" preference is true or absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announces the first exercise by voice when "voz" is true or absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.z01);
                    ttsManager.initQueue(texto);
                }

                // Resets the bar before leaving, so no partial progress is left showing.
                progressBar.setProgress(0);
                // Opens the first workout screen with no transition animation. finishAffinity then
                // finishes this activity and those beneath it in the task, so back from the
                // workout does not return here.
                Intent intent = new Intent(Clase7ActivityNivel_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start prompt is queued after the timer has been started, so speech and counting run
        // together rather than one after the other.
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.start2);
            ttsManager.initQueue(texto);
        }
    }

    /**
     * Back is replaced rather than passed to super: it cancels the countdown, finishes and opens
     * RutinasSinEquipActivity, the same as the close button.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasSinEquipActivity.class));
    }

    /**
     * Inner (non-static) class, so its listeners can call the enclosing activity's startActivity.
     * The constructor does all the work and shows the dialog before returning.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // Title removal and the transparent window background must be set before
            // setContentView, so that only the custom layout is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or an outside tap dismisses it as well as the close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Both store buttons send an ACTION_VIEW intent with a web address and leave the
            // dialog open. The countdown flags are left unchanged, so onPause handles any running
            // timer when another app takes focus.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(android.net.Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request with DEVICE_ID registered as a test device and loads it into the bottom
     * banner.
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
     * Restarts the countdown only when onPause stopped it while it was running. Pauses made by the
     * user or by opening another screen of this app leave resumeOnReturn false and the countdown
     * stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            // Cleared before start(), so a later resume does not restart a countdown that onPause
            // did not stop.
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Stops a running countdown when the activity leaves the foreground. It cancels the timer,
     * sets isPaused so a stray tick or finish does nothing, and sets resumeOnReturn so onResume
     * continues from timeRemaining. Nothing is set if the countdown was never started, so it stays
     * stopped.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels any timer so no tick or finish callback runs against this destroyed activity, then
     * destroys the banner.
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
