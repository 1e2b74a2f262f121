/*
 * Shows the screen before one training day: an image, a title and description, eight exercise rows
 * with looping GIFs and a "20" label each, and a 10-second start countdown. Tapping a row stops
 * the countdown and opens a detail screen with that exercise's title, description, GIF asset name
 * and video id. The continue button starts the countdown. Each tick checks the shared isPaused and
 * isCanceled flags to stop it, and a restart picks up from timeRemaining, the value saved on the
 * last tick. When the countdown runs out it can whistle and speak the first exercise name, then it
 * opens MainActivity1 and finishes the activities below it that share its affinity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_2.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase4Nivel2Entreno3 extends AppCompatActivity {
    /**
     * Shown with its rotation set to 180 degrees, so it fills or drains from the opposite side.
     * Each tick sets its progress to the remaining milliseconds divided by 100.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, e.g. 7350 ms remaining shows "7".
     */
    private TextView textView;
    /**
     * Shows the start prompt until the first tick that is not paused clears it.
     */
    private TextView textView2;
    /**
     * Created and initialised in onCreate. Every spoken cue (start, pause, first exercise) goes
     * through its queue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, share, edit, the exercise rows and onPause. The next tick then
     * cancels the timer, and onFinish returns early. start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through close, back or an exercise row. It has the same effect on the timer
     * as isPaused, but onPause does not mark the countdown for an automatic restart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, starting at 10000 (10 s). The last tick that is not paused
     * overwrites it, so the next start() continues from there instead of from 10 s.
     */
    private long timeRemaining = 10000;
    // DEBUG
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // BANNER
    private AdView mBottomBanner;

    //VOZ PREFERENCIA
    private SharedPreferences sharedPref;

    /**
     * Builds the whole screen and wires every button. The countdown does not run until the
     * continue button calls start().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bloquear a modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every findViewById below looks up ids in this layout, so it must be set before them.
        setContentView(R.layout.activity_clase_tabata);

        // Imagen ppl
        ImageView imagenn = (ImageView) findViewById(R.id.image);
        imagenn.setImageResource(R.drawable.clases_04);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(R.string.dia3);
        TextView descView = (TextView) findViewById(R.id.desc);
        descView.setText(R.string.Desc_planes_18);

        // Nombres ejercicios
        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.z11);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.z01);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.z38);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.z73);
        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.z102);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.z37);

        // Gif

        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        // The asset is read fully into a byte array before being handed to the GIF view. If the
        // asset cannot be opened, the IOException is swallowed and that view stays without an
        // animation. The other seven blocks repeat this with their own asset names.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z73.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z102.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z37.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Textos secs ejercicios rondas
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        // Each exercise row gets the same fixed label. The activity's own countdown is separate
        // and starts at 10 s.
        secs01.setText("20");
        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("20");

        // Layout ejercicios

        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);

        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);

        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);

        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);

        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);

        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);

        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);

        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);


        // Mandar intent

        String titulo01 = getString(R.string.z11);
        // Title and description strings are resolved once here and captured by the row click
        // listeners below, so each listener sends its own fixed pair.
        String desc01 = getString(R.string.Desc_z11);

        String titulo02 = getString(R.string.z15);
        String desc02 = getString(R.string.Desc_z15);

        String titulo03 = getString(R.string.z78);
        String desc03 = getString(R.string.Desc_z78);

        String titulo04 = getString(R.string.z01);
        String desc04 = getString(R.string.Desc_z01);

        String titulo05 = getString(R.string.z38);
        String desc05 = getString(R.string.Desc_z38);

        String titulo06 = getString(R.string.z73);
        String desc06 = getString(R.string.Desc_z73);

        String titulo07 = getString(R.string.z102);
        String desc07 = getString(R.string.Desc_z102);

        String titulo08 = getString(R.string.z37);
        String desc08 = getString(R.string.Desc_z37);

        // Setting both flags stops a running countdown at its next tick. Because isPaused is
        // already true when onPause runs, the countdown is not restarted on return; the user has
        // to press continue. The GIF extra matches the file loaded for this row above.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase4Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo01);
                i.putExtra("desc", desc01);
                i.putExtra("gif", "z11.gif");
                i.putExtra("video", "FgA3zq0ygXE");
                startActivity(i);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase4Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo02);
                i.putExtra("desc", desc02);
                i.putExtra("gif", "z15.gif");
                i.putExtra("video", "SzlE8B9SV6U");
                startActivity(i);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase4Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo03);
                i.putExtra("desc", desc03);
                i.putExtra("gif", "z78.gif");
                i.putExtra("video", "P4JLDGwpY1w");
                startActivity(i);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase4Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo04);
                i.putExtra("desc", desc04);
                i.putExtra("gif", "z01.gif");
                i.putExtra("video", "qcRAk5ydfu0");
                startActivity(i);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase4Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo05);
                i.putExtra("desc", desc05);
                i.putExtra("gif", "z38.gif");
                i.putExtra("video", "8XToAM3I8YE");
                startActivity(i);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase4Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo06);
                i.putExtra("desc", desc06);
                i.putExtra("gif", "z73.gif");
                i.putExtra("video", "CfPpScpPQVc");
                startActivity(i);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase4Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo07);
                i.putExtra("desc", desc07);
                i.putExtra("gif", "z102.gif");
                i.putExtra("video", "qWGC6RQJqGk");
                startActivity(i);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase4Nivel2Entreno3.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo08);
                i.putExtra("desc", desc08);
                i.putExtra("gif", "z37.gif");
                i.putExtra("video", "rOmAC7jScvU");
                startActivity(i);
            }
        });


        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner uses it
        // directly.
        setUpBottomBanner();

        // Settings progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar shrinks toward the opposite side as progress goes from 100 down to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Voz
        ttsManager = new TTSManager();
        // Initialised before any click can call initQueue through start() or the pause button.
        ttsManager.init(this);

        // Botones
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Cancels the countdown, then replaces this screen with the level's plan list.
        // onBackPressed does the same.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_2.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Only pauses the countdown, without cancelling it, so continue resumes from timeRemaining
        // after the chooser closes.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Share Intent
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
            public void onClick(View v) {
                // Constructing the menu shows the dialog. The reference is not used afterwards.
                DialogMenu DialogMenu = new DialogMenu(Clase4Nivel2Entreno3.this);
            }
        });
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening settings. Preferences changed there take effect because
                // each cue reads sharedPref again when it fires.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        //VOZ PREFERENCIA INICIA
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from the saved timeRemaining, so continue both starts the countdown and
                // resumes it.
                start();
            }
        });

        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause cue is spoken before the flag is set. The timer itself stops at its
                // next tick, up to 100 ms later.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Holds the most recently created timer so start(), onPause and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining with a 100 ms tick. Clearing both flags
     * first lets the new timer's ticks run. Any previous timer is cancelled so two timers never
     * write to the same views and fields.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // The local copy shadows the field. Ticks write back through
        // Clase4Nivel2Entreno3.this.timeRemaining, so the field keeps the latest value.
        long timeRemaining = this.timeRemaining;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Check if paused
                if (isPaused || isCanceled) {
                    // Pausing works by cancelling from inside the tick. timeRemaining keeps the
                    // value from the previous tick, so a resume can repeat up to 100 ms.
                    this.cancel();
                } else {
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // For example, 7350 ms left gives progress 73, and the starting 10000 ms gives
                    // 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);

                    Clase4Nivel2Entreno3.this.timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                // This guards against the timer reaching the end during the same interval in which
                // it was paused or cancelled.
                if (isPaused || isCanceled) return;
                // Pitido CountDown
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle and voice each default to on when their preference key has never
                    // been saved.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Always announces the same first exercise, the one in the first row.
                    String ejer = getResources().getString(R.string.z11);
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);
                // Make CountDown called from correct activity
                Intent intent = new Intent(Clase4Nivel2Entreno3.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the switch to MainActivity1
                // looks instant.
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it with the same affinity, so back
                // from MainActivity1 does not return to this countdown.
                finishAffinity();

            }

        }.start();

        //voz preferencia
        if (sharedPref.getBoolean("voz", true)) {
            // Spoken every time start() runs, including a restart from onResume, not only on the
            // first press.
            String empezar = getResources().getString(R.string.start2);
            ttsManager.initQueue(empezar);
        }
    }

    @Override
    public void onBackPressed() {
        // Stops any running timer at its next tick before going back to the level screen.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, Clase4ActivityNivel_2.class);
        startActivity(intent);
    }

    /**
     * Inner class, so its listeners can call the activity's startActivity.
     */
    public class DialogMenu {

        /**
         * Builds, wires and shows the dialog in the constructor. Each of the two store buttons
         * opens a view intent for its page. setCancelable(true) lets back or an outside tap
         * dismiss it as well as the close icon.
         */
        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(browserIntent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(browserIntent);
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds an ad request that registers DEVICE_ID as a test device, then starts loading the
     * banner.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd. Both callbacks are empty, so load and close
        // events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        // Resumes the banner and, if onPause interrupted a running countdown, restarts it.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            // Cleared before start() so a later pause and resume cycle decides again whether to
            // restart.
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running gets marked for restart. One already paused by
        // the user or cancelled stays stopped when the screen returns.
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
        // Cancels the timer so no further ticks or onFinish run against this destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    
}
