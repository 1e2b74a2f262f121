/*
 * Shows the start screen of a workout: eight exercises with names, looping GIFs and 20-second
 * labels, plus a 10-second start countdown controlled by Start and Pause. When the countdown
 * reaches zero unpaused, it plays the whistle and speaks the first exercise if those options are
 * on, opens MainActivity1 and calls finishAffinity. Tapping an exercise, editing settings,
 * sharing, closing or Back set the flags that make the running timer cancel itself on its next
 * tick. timeRemaining keeps the last ticked value so Start resumes from it. onPause stops a
 * countdown that is still running and onResume restarts it, but a countdown the user stopped stays
 * stopped.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_3.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase4Nivel3Entreno3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * The two flags are how the buttons stop the timer: the running CountDownTimer reads them on
     * each tick and cancels itself. Setting either one stops the countdown within one 100 ms tick.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Starts at 10 s and is overwritten on every tick, so after a pause at 6300 ms, Start resumes
     * from 6300 ms rather than from 10 s.
     */
    private long timeRemaining = 10 * 1000L;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Shows the start label until the first tick clears it.
     */
    private TextView textView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_tabata);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_04);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.dia5);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases_b_18);

        ((TextView) findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) findViewById(R.id.text08)).setText(R.string.trx_06);

        // Each GIF is read fully from assets and started. If an asset cannot be opened, its catch
        // skips it and the remaining GIFs still load.
        final GifImageView gif01 = ((GifImageView) findViewById(R.id.gif01));
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
            gif01.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif02 = ((GifImageView) findViewById(R.id.gif02));
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
            gif02.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif03 = ((GifImageView) findViewById(R.id.gif03));
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gif03.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif04 = ((GifImageView) findViewById(R.id.gif04));
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gif04.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif05 = ((GifImageView) findViewById(R.id.gif05));
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
            gif05.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif06 = ((GifImageView) findViewById(R.id.gif06));
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
            gif06.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif07 = ((GifImageView) findViewById(R.id.gif07));
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
            gif07.startAnimation();
        } catch (IOException e) {
        }

        final GifImageView gif08 = ((GifImageView) findViewById(R.id.gif08));
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("trx_06.gif")));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("20"); //aquí se añaden los segundos de cada uno
        ((TextView) findViewById(R.id.secs02)).setText("20");
        ((TextView) findViewById(R.id.secs03)).setText("20");
        ((TextView) findViewById(R.id.secs04)).setText("20");
        ((TextView) findViewById(R.id.secs05)).setText("20");
        ((TextView) findViewById(R.id.secs06)).setText("20");
        ((TextView) findViewById(R.id.secs07)).setText("20");
        ((TextView) findViewById(R.id.secs08)).setText("20");

        // The eight rows follow the same order as the text and GIF slots above; row N opens the
        // details of exercise N.
        LinearLayout layoutEjer01 = this.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = this.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = this.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = this.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = this.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = this.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = this.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = this.findViewById(R.id.layoutEjer08);

        // Final so the row listeners can capture them; each exercise's title and description come
        // from the same string resource.
        final String titu01 = getString(R.string.trx_11);
        final String des01 = getString(R.string.trx_11);
        final String titu02 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);
        final String titu03 = getString(R.string.trx_02);
        final String des03 = getString(R.string.trx_02);
        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);
        final String titu05 = getString(R.string.trx_03);
        final String des05 = getString(R.string.trx_03);
        final String titu06 = getString(R.string.trx_04);
        final String des06 = getString(R.string.trx_04);
        final String titu07 = getString(R.string.trx_05);
        final String des07 = getString(R.string.trx_05);
        final String titu08 = getString(R.string.trx_06);
        final String des08 = getString(R.string.trx_06);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before opening the details. Because isPaused is already true
                // when onPause runs, resumeOnReturn is not set, and the countdown waits for Start
                // on return.
                isPaused = true;
                isCanceled = true;
                // Uses the same extra keys that MainActivity9 sends to DetailActivityClases.
                Intent intent01 = new Intent(Clase4Nivel3Entreno3.this, DetailActivityClases.class);
                intent01.putExtra("titulo", titu01);
                intent01.putExtra("desc", des01);
                String giflleo01 = "trx_11.gif"; //ruta del gif
                intent01.putExtra("gif", giflleo01); //nombre del gif con extensión
                String videolleo01 = "Fk57kheTfgQ"; //id del video de youtube
                intent01.putExtra("video", videolleo01);
                startActivity(intent01);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent02 = new Intent(Clase4Nivel3Entreno3.this, DetailActivityClases.class);
                intent02.putExtra("titulo", titu02);
                intent02.putExtra("desc", des02);
                String giflleo02 = "trx_15.gif"; //ruta del gif
                intent02.putExtra("gif", giflleo02); //nombre del gif con extensión
                String videolleo02 = "1vX7DHlMyOo"; //id del video de youtube
                intent02.putExtra("video", videolleo02);
                startActivity(intent02);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent03 = new Intent(Clase4Nivel3Entreno3.this, DetailActivityClases.class);
                intent03.putExtra("titulo", titu03);
                intent03.putExtra("desc", des03);
                String giflleo03 = "trx_02.gif"; //ruta del gif
                intent03.putExtra("gif", giflleo03); //nombre del gif con extensión
                String videolleo03 = "S8EtXsz4uhk"; //id del video de youtube
                intent03.putExtra("video", videolleo03);
                startActivity(intent03);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent04 = new Intent(Clase4Nivel3Entreno3.this, DetailActivityClases.class);
                intent04.putExtra("titulo", titu04);
                intent04.putExtra("desc", des04);
                String giflleo04 = "trx_01.gif"; //ruta del gif
                intent04.putExtra("gif", giflleo04); //nombre del gif con extensión
                String videolleo04 = "zo6UENcKIsg"; //id del video de youtube
                intent04.putExtra("video", videolleo04);
                startActivity(intent04);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent05 = new Intent(Clase4Nivel3Entreno3.this, DetailActivityClases.class);
                intent05.putExtra("titulo", titu05);
                intent05.putExtra("desc", des05);
                String giflleo05 = "trx_03.gif"; //ruta del gif
                intent05.putExtra("gif", giflleo05); //nombre del gif con extensión
                String videolleo05 = "71elshiqis0"; //id del video de youtube
                intent05.putExtra("video", videolleo05);
                startActivity(intent05);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent06 = new Intent(Clase4Nivel3Entreno3.this, DetailActivityClases.class);
                intent06.putExtra("titulo", titu06);
                intent06.putExtra("desc", des06);
                String giflleo06 = "trx_04.gif"; //ruta del gif
                intent06.putExtra("gif", giflleo06); //nombre del gif con extensión
                String videolleo06 = "YydaGr2-88o"; //id del video de youtube
                intent06.putExtra("video", videolleo06);
                startActivity(intent06);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent07 = new Intent(Clase4Nivel3Entreno3.this, DetailActivityClases.class);
                intent07.putExtra("titulo", titu07);
                intent07.putExtra("desc", des07);
                String giflleo07 = "trx_05.gif"; //ruta del gif
                intent07.putExtra("gif", giflleo07); //nombre del gif con extensión
                String videolleo07 = "Le_HtGd7_SU"; //id del video de youtube
                intent07.putExtra("video", videolleo07);
                startActivity(intent07);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent08 = new Intent(Clase4Nivel3Entreno3.this, DetailActivityClases.class);
                intent08.putExtra("titulo", titu08);
                intent08.putExtra("desc", des08);
                String giflleo08 = "trx_06.gif"; //ruta del gif
                intent08.putExtra("gif", giflleo08); //nombre del gif con extensión
                String videolleo08 = "k7OD8v9VTC8"; //id del video de youtube
                intent08.putExtra("video", videolleo08);
                startActivity(intent08);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after mBottomBanner is assigned, because setUpBottomBanner uses it directly.
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar empties from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // Initialised before the Start and Pause listeners are attached; start and those listeners
        // call initQueue on it.
        ttsManager.init(this);


        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the countdown and blocks its onFinish, so leaving for
                // Clase4ActivityNivel_3 cannot be followed by a jump to MainActivity1.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown while the chooser is open; onPause then finds isPaused set
                // and does not schedule an automatic restart.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                final String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu leaves the flags alone, so the countdown keeps running behind it. If a
                // menu button opens another app while it runs, onPause stops the countdown and
                // onResume restarts it.
                DialogMenu dialogMenu = new DialogMenu(Clase4Nivel3Entreno3.this);
            }
        });


        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before opening settings; on return it stays paused until
                // Start is tapped.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));

            }
        });


        // Read by start, the Pause button and onFinish, and assigned here before any of them can
        // run.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start also acts as resume: it always continues from timeRemaining.
                start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the pause prompt and then sets isPaused only, leaving isCanceled false.
                // Either flag keeps onPause from scheduling a restart.
                if (sharedPref.getBoolean("voz", true)) {
                    String textpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textpause);
                }
                isPaused = true;

            }
        });
        onNewIntent(getIntent());

    }

    /**
     * Null until the first start; onPause and onDestroy check for that.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and replaces any existing timer with a new one running from timeRemaining,
     * so repeated taps never leave two timers ticking. Each call also speaks the start prompt when
     * voice is on.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long howLongInMillis = timeRemaining;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(howLongInMillis, 100L) {

            public void onTick(long howLongInMillis) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Seconds are truncated, so 9950 ms shows 9. Progress is the remaining time in
                    // hundreds of milliseconds: 10000 ms gives 100 and 4500 ms gives 45.
                    textView.setText(String.valueOf(howLongInMillis / 1000));
                    // The first tick clears the start label, and later ticks keep it empty.
                    textView2.setText("");
                    int progress = (int) (howLongInMillis / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = howLongInMillis;

                }
            }

            public void

            onFinish() {
                // A countdown stopped by either flag must not open the workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.trx_11); //sonido de nombre ejercicio 1
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase4Nivel3Entreno3.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the ones below it in the task, so Back
                // from MainActivity1 does not come back here.
                finishAffinity();
            }
        };
        countDownTimer.start();
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Same steps as the close button: cancel the countdown, then replace this screen with
        // Clase4ActivityNivel_3.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase4ActivityNivel_3.class));
    }

    /**
     * Menu dialog that shows itself from its constructor. Two buttons open store pages through
     * ACTION_VIEW, and the close icon dismisses it.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button btnOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
                    startActivity(i);
                }
            });
            btnOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device and loads the banner; both listener callbacks are
        // empty.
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

        // The flag is cleared before start so each automatic stop leads to one restart; start also
        // clears the isPaused that onPause set.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is still running is cancelled here and marked for restart. For
        // example, pressing Home at 7 s stops it, and returning resumes from about 7 s; a
        // countdown the user paused is left alone.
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
        // Stops the countdown if the screen is destroyed while it is still running.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
