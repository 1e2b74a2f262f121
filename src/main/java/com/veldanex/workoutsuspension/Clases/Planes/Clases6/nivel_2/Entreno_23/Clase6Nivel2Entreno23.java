/*
 * Shows the exercise list for a workout before it begins: ten rows with a name, a looping GIF from
 * the app assets and a 35-second label, each row opening DetailActivityClases with that exercise's
 * title, description, GIF file and video id, while five further rows are hidden. Continue calls
 * start(), which runs a 10-second countdown from timeRemaining; when it ends the screen whistles,
 * announces the first exercise and hands over to MainActivity1. The countdown is steered by the
 * isPaused and isCanceled flags that each tick checks. onPause and onResume use resumeOnReturn to
 * stop a running countdown while the screen is hidden and start it again on return. Close and back
 * leave for Clase6ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel2Entreno23 extends AppCompatActivity {

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * Read by every tick and by onFinish. start() clears both, and any click that sets one of them
     * stops the countdown on the next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView, textView2;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in ms: 10000 gives a 10-second start countdown. Each live tick overwrites
     * it, so a later start() continues from where the countdown stopped rather than from 10
     * seconds.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.planes56_entreno23);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.planes56_desc_entreno23);

        TextView name01 = findViewById(R.id.text01);
        name01.setText(R.string.z11);

        TextView name02 = findViewById(R.id.text02);
        name02.setText(R.string.z15);

        TextView name03 = findViewById(R.id.text03);
        name03.setText(R.string.z32);

        TextView name04 = findViewById(R.id.text04);
        name04.setText(R.string.z38);

        TextView name05 = findViewById(R.id.text05);
        name05.setText(R.string.z39);

        TextView name06 = findViewById(R.id.text06);
        name06.setText(R.string.z43);

        TextView name07 = findViewById(R.id.text07);
        name07.setText(R.string.z49);

        TextView name08 = findViewById(R.id.text08);
        name08.setText(R.string.z74);

        TextView name09 = findViewById(R.id.text09);
        name09.setText(R.string.z75);

        TextView name10 = findViewById(R.id.text10);
        name10.setText(R.string.z99);

        // Each GIF is read fully into memory from the assets and started. A missing or unreadable
        // asset is skipped silently, leaving that row without animation.
        GifImageView gifs01 = findViewById(R.id.gif01);
        InputStream gifs01inputStream;

        try {
            gifs01inputStream = getAssets().open("z11.gif");
            gifs01.setBytes(IOUtils.toByteArray(gifs01inputStream));
            gifs01.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs02 = findViewById(R.id.gif02);
        InputStream gifs02inputStream;

        try {
            gifs02inputStream = getAssets().open("z15.gif");
            gifs02.setBytes(IOUtils.toByteArray(gifs02inputStream));
            gifs02.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs03 = findViewById(R.id.gif03);
        InputStream gifs03inputStream;

        try {
            gifs03inputStream = getAssets().open("z32.gif");
            gifs03.setBytes(IOUtils.toByteArray(gifs03inputStream));
            gifs03.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs04 = findViewById(R.id.gif04);
        InputStream gifs04inputStream;

        try {
            gifs04inputStream = getAssets().open("z38.gif");
            gifs04.setBytes(IOUtils.toByteArray(gifs04inputStream));
            gifs04.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs05 = findViewById(R.id.gif05);
        InputStream gifs05inputStream;

        try {
            gifs05inputStream = getAssets().open("z39.gif");
            gifs05.setBytes(IOUtils.toByteArray(gifs05inputStream));
            gifs05.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs06 = findViewById(R.id.gif06);
        InputStream gifs06inputStream;

        try {
            gifs06inputStream = getAssets().open("z43.gif");
            gifs06.setBytes(IOUtils.toByteArray(gifs06inputStream));
            gifs06.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs07 = findViewById(R.id.gif07);
        InputStream gifs07inputStream;

        try {
            gifs07inputStream = getAssets().open("z49.gif");
            gifs07.setBytes(IOUtils.toByteArray(gifs07inputStream));
            gifs07.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs08 = findViewById(R.id.gif08);
        InputStream gifs08inputStream;

        try {
            gifs08inputStream = getAssets().open("z74.gif");
            gifs08.setBytes(IOUtils.toByteArray(gifs08inputStream));
            gifs08.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs09 = findViewById(R.id.gif09);
        InputStream gifs09inputStream;

        try {
            gifs09inputStream = getAssets().open("z75.gif");
            gifs09.setBytes(IOUtils.toByteArray(gifs09inputStream));
            gifs09.startAnimation();
        } catch (IOException ex) {

        }

        GifImageView gifs10 = findViewById(R.id.gif10);
        InputStream gifs10inputStream;

        try {
            gifs10inputStream = getAssets().open("z99.gif");
            gifs10.setBytes(IOUtils.toByteArray(gifs10inputStream));
            gifs10.startAnimation();
        } catch (IOException ex) {

        }

        // The 35-second labels are text only; the one countdown on this screen is the 10-second
        // start countdown.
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

        // Fifteen row layouts are looked up. Rows 1 to 10 get listeners below, and rows 11 to 15
        // are hidden further down.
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

        // The titles are declared final and the descriptions are not. Both are captured by the row
        // listeners, which Java accepts because the descriptions are never reassigned.
        final String titu01 =(getString(R.string.z11));
        String des01 =(getString(R.string.Desc_z11));

        final String titu02 =(getString(R.string.z15));
        String des02 =(getString(R.string.Desc_z15));

        final String titu03 =(getString(R.string.z32));
        String des03 =(getString(R.string.Desc_z32));

        final String titu04 =(getString(R.string.z38));
        String des04 =(getString(R.string.Desc_z38));

        final String titu05 =(getString(R.string.z39));
        String des05 =(getString(R.string.Desc_z39));

        final String titu06 =(getString(R.string.z43));
        String des06 =(getString(R.string.Desc_z43));

        final String titu07 =(getString(R.string.z49));
        String des07 =(getString(R.string.Desc_z49));

        final String titu08 =(getString(R.string.z74));
        String des08 =(getString(R.string.Desc_z74));

        final String titu09 =(getString(R.string.z75));
        String des09 =(getString(R.string.Desc_z75));

        final String titu10 =(getString(R.string.z99));
        String des10 =(getString(R.string.Desc_z99));

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening a detail screen sets both flags, so a running countdown cancels itself
                // on its next tick. Because isPaused is already true when onPause runs,
                // resumeOnReturn is not set, and after returning the countdown stays stopped until
                // Continue is pressed.
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video","FgA3zq0ygXE");

                startActivity(intent);
            }
        });

        // Rows 2 to 10 follow the same pattern as row 1, each with its own title, description, GIF
        // file and video id.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video","SzlE8B9SV6U");

                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z32.gif");
                intent.putExtra("video","PCZJbQdYpsI");

                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video","8XToAM3I8YE");

                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video","GzjEFH4ioqY");

                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video","4h8Kr1iYGqs");

                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video","P7nsub4t6AE");

                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z74.gif");
                intent.putExtra("video","RbeZLKiAk50");

                startActivity(intent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "z75.gif");
                intent.putExtra("video","sFNgGBd9M7w");

                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno23.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "z99.gif");
                intent.putExtra("video","eEH107-AsGI");

                startActivity(intent);
            }
        });

        // GONE also removes the space these rows would take, so the list ends after row 10.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored while the progress value falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Until the first tick this second text shows the start prompt. Every live tick then sets
        // it to an empty string.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close marks the countdown canceled before leaving, so onPause does not arm
                // resumeOnReturn and onDestroy cancels the timer. finish() only takes effect after
                // this handler returns, so starting the next screen afterwards still works.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
            }
        });

        // Botón Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Share sets only isPaused. The countdown stops on its next tick, and because
                // onPause then sees the pause and leaves resumeOnReturn unset, it stays stopped
                // after the chooser returns.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.exampleapps.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The menu dialog does not touch the flags, so a running countdown keeps going
                // while the dialog is shown.
                new Clase6Nivel2Entreno23.DialogMenu(Clase6Nivel2Entreno23.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Settings opens without setting any flag. If the countdown is running, onPause
                // cancels it and onResume restarts it from timeRemaining, which also repeats the
                // spoken start cue.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // There is no pause check here. Pressing Continue while the countdown runs
                // restarts it from the last stored timeRemaining and speaks the start cue again.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The "voz" preference, true by default, turns the spoken pause cue on.
                boolean sonido = sharedPref.getBoolean("voz", true);
                if (sonido) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // Only the flag is set; the tick that notices it cancels the timer.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Replaced on each start() and null until the first one. For that reason onPause and onDestroy
     * check for null before using it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, cancels any previous timer so only one counts down, and starts a new one
     * from timeRemaining with a 100 ms interval. The spoken start cue is queued right after the
     * timer starts.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags only take effect here, so the timer keeps running for up
                // to one more 100 ms interval after the flag is set. Because cancel() happens
                // before timeRemaining is written, the stored value is the last shown tick, and a
                // later start() resumes from there.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, rounded down, so 9950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress counts tenths of a second: 10000 ms gives 100 and 4500 ms gives 45.
                    // A fresh 10-second countdown therefore sweeps the bar from 100 down to 0.
                    int progress = ((int) (millisUntilFinished / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A countdown that was paused or canceled must not trigger the whistle, the
                // announcement or the navigation below.
                if (isPaused || isCanceled) return;

                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // The spoken text is the z11 string, the same name shown in the first row.
                    String s = getResources().getString(R.string.z11);
                    ttsManager.initQueue(s);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen and those below it in the task that share its
                // affinity, so back from MainActivity1 does not return to this list.
                Intent i = new Intent(Clase6Nivel2Entreno23.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        boolean sonido = sharedPref.getBoolean("voz", true);
        if (sonido) {
            String s = getResources().getString(R.string.start2);
            ttsManager.initQueue(s);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it cancels the countdown, finishes this screen and
        // explicitly starts Clase6ActivityNivel_2.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_2.class));
    }

    /**
     * Requests a banner ad with DEVICE_ID as a test device. Both listener callbacks are empty, so
     * ad events change nothing on this screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest;

        // Request for Ads
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the mBottomBanner to listen to the events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    /**
     * Building this object shows the menu dialog, and it keeps no state of its own. The close icon
     * dismisses the dialog. The two buttons open store pages with ACTION_VIEW and leave the dialog
     * open.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    final String appName = "com.exampleapps.trxworkoutproo";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String appName = "https://play.google.com/store/apps/dev?id=0000000000000000000";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appName));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) mBottomBanner.resume();

        // Restarts only when onPause stopped a live countdown. The flag is cleared before start()
        // runs, so each pause leads to at most one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A countdown that is already paused or canceled is left alone, so screens opened from a
        // row or from share keep it stopped. Only a running countdown is cancelled here, marked
        // paused and armed for restart.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed with the activity to release its resources. The countdown is
        // stopped here too.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
