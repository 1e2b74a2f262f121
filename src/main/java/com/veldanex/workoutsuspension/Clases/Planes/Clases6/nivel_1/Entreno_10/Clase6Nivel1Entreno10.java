/*
 * Shows one workout day as eight exercise rows, each with a name, a looping GIF read from the app
 * assets and a fixed "20" label, above a 10-second countdown that then opens MainActivity1.
 * start() builds the countdown from timeRemaining. Every way of holding it (pause, share, opening
 * an exercise, closing) sets isPaused or isCanceled, which the timer reads on its next tick before
 * cancelling itself. onPause and onResume share resumeOnReturn, so a countdown stopped only
 * because the screen left the foreground restarts where it stopped. Toolbar icons add an ad
 * banner, sharing, a settings screen and a small menu dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel1Entreno10 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView, textView2;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private android.content.SharedPreferences sharedPref;
    /**
     * True while the countdown should be held. Pause, share, exercise taps and onPause set it, and
     * only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when closing, going back or opening an exercise detail. Like isPaused, it makes a
     * running timer cancel on its next tick and makes onFinish do nothing. Only start() clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown, starting at 10000 (10 s). Each unheld tick overwrites
     * it, so a later start() resumes from the last tick rather than from the full 10 s.
     */
    private long timeRemaining = 10000;
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the screen fixed to portrait, turning the device does not recreate the activity. A
        // recreated activity would reset the countdown, since timeRemaining lives only in a field.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);
        ImageView imagep = findViewById(R.id.image);
        imagep.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia12);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_19);

        // Rows are filled in order from string resources. The same resource supplies the row's
        // title extra below, and the row's GIF asset uses that resource's name.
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


        // Each GIF is read fully into memory from assets and handed to the view as bytes. If the
        // asset cannot be opened or read, the IOException is swallowed, that row shows no
        // animation and the remaining rows still load.
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        try {
            byte[] bytes01 = IOUtils.toByteArray(getAssets().open("z11.gif"));

            gifImageView01.setBytes(bytes01);
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {
            byte[] bytes02 = IOUtils.toByteArray(getAssets().open("z15.gif"));

            gifImageView02.setBytes(bytes02);
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {
            byte[] bytes03 = IOUtils.toByteArray(getAssets().open("z78.gif"));

            gifImageView03.setBytes(bytes03);
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {
            byte[] bytes03 = IOUtils.toByteArray(getAssets().open("z01.gif"));

            gifImageView04.setBytes(bytes03);
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            byte[] bytes05 = IOUtils.toByteArray(getAssets().open("z38.gif"));

            gifImageView05.setBytes(bytes05);
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {
            byte[] bytes06 = IOUtils.toByteArray(getAssets().open("z73.gif"));

            gifImageView06.setBytes(bytes06);
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            byte[] bytes07 = IOUtils.toByteArray(getAssets().open("z102.gif"));

            gifImageView07.setBytes(bytes07);
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            byte[] bytes08 = IOUtils.toByteArray(getAssets().open("z37.gif"));

            gifImageView08.setBytes(bytes08);
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        // All eight rows show the same fixed text of 20. These labels are plain strings and are
        // not tied to any timer.
        TextView textView01 = findViewById(R.id.secs01);
        textView01.setText("20");
        TextView textView02 = findViewById(R.id.secs02);
        textView02.setText("20");
        TextView textView03 = findViewById(R.id.secs03);
        textView03.setText("20");
        TextView textView04 = findViewById(R.id.secs04);
        textView04.setText("20");
        TextView textView05 = findViewById(R.id.secs05);
        textView05.setText("20");
        TextView textView06 = findViewById(R.id.secs06);
        textView06.setText("20");
        TextView textView07 = findViewById(R.id.secs07);
        textView07.setText("20");
        TextView textView08 = findViewById(R.id.secs08);
        textView08.setText("20");


        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);

        // Titles and descriptions are read once into final locals so the anonymous click listeners
        // below can capture them.
        final String titu01 = getString(R.string.z11);
        final String Desc01 = getString(R.string.Desc_z11);
        final String titu02 = getString(R.string.z15);
        final String Desc02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z78);
        final String Desc03 = getString(R.string.Desc_z78);
        final String titu04 = getString(R.string.z01);
        final String Desc04 = getString(R.string.Desc_z01);
        final String titu05 = getString(R.string.z38);
        final String Desc05 = getString(R.string.Desc_z38);
        final String titu06 = getString(R.string.z73);
        final String Desc06 = getString(R.string.Desc_z73);
        final String titu07 = getString(R.string.z102);
        final String Desc07 = getString(R.string.Desc_z102);
        final String titu08 = getString(R.string.z37);
        final String Desc08 = getString(R.string.Desc_z37);


        // Opening a detail sets both flags, so a running countdown cancels on its next tick.
        // onPause then finds the flags already set and leaves resumeOnReturn false, so on return
        // play must be pressed, which continues from timeRemaining. Each row passes title,
        // description, GIF asset name and a video identifier under the keys titulo, desc, gif and
        // video.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase6Nivel1Entreno10.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu01);
                nextScreen.putExtra("desc", Desc01);
                nextScreen.putExtra("gif", "z11.gif");
                nextScreen.putExtra("video", "FgA3zq0ygXE");
                startActivity(nextScreen);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase6Nivel1Entreno10.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu02);
                nextScreen.putExtra("desc", Desc02);
                nextScreen.putExtra("gif", "z15.gif");
                nextScreen.putExtra("video", "SzlE8B9SV6U");
                startActivity(nextScreen);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase6Nivel1Entreno10.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu03);
                nextScreen.putExtra("desc", Desc03);
                nextScreen.putExtra("gif", "z78.gif");
                nextScreen.putExtra("video", "P4JLDGwpY1w");
                startActivity(nextScreen);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase6Nivel1Entreno10.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu04);
                nextScreen.putExtra("desc", Desc04);
                nextScreen.putExtra("gif", "z01.gif");
                nextScreen.putExtra("video", "qcRAk5ydfu0");
                startActivity(nextScreen);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase6Nivel1Entreno10.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu05);
                nextScreen.putExtra("desc", Desc05);
                nextScreen.putExtra("gif", "z38.gif");
                nextScreen.putExtra("video", "8XToAM3I8YE");
                startActivity(nextScreen);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase6Nivel1Entreno10.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu06);
                nextScreen.putExtra("desc", Desc06);
                nextScreen.putExtra("gif", "z73.gif");
                nextScreen.putExtra("video", "CfPpScpPQVc");
                startActivity(nextScreen);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase6Nivel1Entreno10.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu07);
                nextScreen.putExtra("desc", Desc07);
                nextScreen.putExtra("gif", "z102.gif");
                nextScreen.putExtra("video", "qWGC6RQJqGk");
                startActivity(nextScreen);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent nextScreen = new Intent(Clase6Nivel1Entreno10.this, DetailActivityClases.class);
                nextScreen.putExtra("titulo", titu08);
                nextScreen.putExtra("desc", Desc08);
                nextScreen.putExtra("gif", "z37.gif");
                nextScreen.putExtra("video", "rOmAC7jScvU");
                startActivity(nextScreen);
            }
        });

        // The banner field is assigned before setUpBottomBanner, which loads the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn, so its fill is drawn from the opposite end. Timer ticks
        // set its value in tenths of a second.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Until the first tick, the second timer line shows the start prompt. Every tick clears
        // it.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // The speech helper is created and initialised here, before any button can call initQueue
        // on it.
        ttsManager.init(this);

        // Close discards the countdown and opens the level list screen, the same as the back key.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled stops the timer at its next tick.
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_1.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops at its next tick. onPause then
                // finds it held and leaves resumeOnReturn false, so play must be pressed to
                // continue.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.suspensionworkout");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog, so creating the object
                // is all that is needed. The countdown keeps running.
                new DialogMenu(Clase6Nivel1Entreno10.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings leaves both flags alone. If the countdown is running, onPause cancels
                // it and onResume restarts it from the saved time on return.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Default preferences are queried on each use, so settings changed elsewhere apply to the
        // next cue without reopening this screen. The keys voz and pito count as true when never
        // stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play restarts the countdown from timeRemaining every time, even when it is
                // already running.
                start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken pause cue depends on the voz preference, which counts as on when
                // absent.
                if(sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // The timer is not cancelled here; it sees this flag on its next tick. Pressing
                // pause before any countdown has started only sets the flag, and the next start()
                // clears it.
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining with 100 ms ticks. Both flags are cleared
     * first, because a timer running while either is set cancels itself on its first tick.
     * Example: after a hold at a 6400 ms tick, start() builds a 6400 ms timer that shows 6 and
     * sets the bar to 64.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Any earlier timer is cancelled so two timers never update the views and timeRemaining at
        // once.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags are seen here, so the timer stops on the next tick, up to
                // 100 ms after the flag is set, and cancels itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds rounded down: 9950 ms shows 9, and anything under one
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is in tenths of a second: 10000 ms gives 100 and 2350 ms gives 23.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    // Saved only on unheld ticks, so a later start() resumes from the last time
                    // shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches its end after a pause or cancel must not play cues or open
                // the next screen.
                if (isPaused || isCanceled) return;
                // The whistle plays unless pito is stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    com.veldanex.workoutsuspension.Clases.Clases.SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String al_terminar = getResources().getString(R.string.z11);
                    ttsManager.initQueue(al_terminar);
                }
                // The bar is emptied before the next screen opens.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel1Entreno10.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 and 0 removes the transition animation into MainActivity1.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity. As a result, back from MainActivity1 does not return to this
                // countdown.
                finishAffinity();
            }
        }.start();
        // The spoken start cue is queued after the timer starts, and only when voz is on or unset.
        if (sharedPref.getBoolean("voz", true)) {
            String comienza = getResources().getString(R.string.start2);
            ttsManager.initQueue(comienza);
        }
    }
    @Override
    public void onBackPressed() {
        // Back acts like the close button: it cancels the countdown and opens the level list
        // screen rather than returning to whatever lies beneath.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, Clase6ActivityNivel_1.class);
        startActivity(intent);
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device and loads at once. The listener is attached
        // after loadAd, and both of its callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Banner ad ready to display.
            }

            @Override
            public void onAdClosed() {
                // Banner ad closed.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner lifecycle calls in case the view was not found in the
        // layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only a countdown that onPause stopped; one held by pause, share or an exercise
        // tap stays held. The flag is cleared before start(), so each stop leads to one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a running countdown is stopped here. It is cancelled at once rather than on its
        // next tick, and isPaused is set alongside resumeOnReturn so the saved timeRemaining is
        // where onResume continues.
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
        // Cancelling on destroy keeps the timer callbacks from updating views or opening
        // MainActivity1 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * An inner, non-static class, so its listeners can call the enclosing activity's
     * startActivity. It keeps no state beyond the dialog it shows.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also closes the dialog, like the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own background show around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonpro = dialog.findViewById(R.id.buttonPro);
            Button otras = dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonpro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both store buttons hand a web address to ACTION_VIEW and let the system
                    // choose an app to open it. The dialog is not dismissed and stays open behind.
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.suspensionworkoutpro"));
                    startActivity(i);
                }
            });

            otras.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });

            // show is the last step, after every listener is attached.
            dialog.show();
        }
    }
}
