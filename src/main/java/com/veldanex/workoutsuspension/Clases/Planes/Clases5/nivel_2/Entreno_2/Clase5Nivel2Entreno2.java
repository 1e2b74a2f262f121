/*
 * Shows one day's workout screen: ten exercises with titles, looping GIFs and fixed 40-second
 * labels, a banner ad, and a 10-second start countdown that opens MainActivity1 when it reaches
 * zero. onCreate fills the views and wires every button. start() builds a fresh CountDownTimer
 * from timeRemaining, and its onTick writes the remaining time back into that field, so stopping
 * and restarting continue where the count left off. The flags isPaused and isCanceled are shared
 * by the buttons, the timer callbacks and the lifecycle methods; once either is set, the running
 * timer cancels itself on its next tick. onPause and onResume use resumeOnReturn to stop and
 * restart a countdown that was interrupted only by the activity leaving the foreground.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so the click listeners, the anonymous timer and the
 * lifecycle methods all read and write the same values.
 */
public class Clase5Nivel2Entreno2 extends AppCompatActivity {

    /**
     * Shows the remaining countdown in tenths of a second: each tick sets progress to millis /
     * 100, so the 10000 ms start maps to 100.
     */
    private ProgressBar progressBar;
    /**
     * Whole seconds left, rewritten on every tick.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first tick clears it.
     */
    private TextView textView2;
    /**
     * Created in onCreate; the pause button, start() and onFinish queue spoken messages through it
     * when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, share, edit and exercise-row buttons and by onPause; onTick, onFinish and
     * onPause all check it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through close, back or an exercise row; it stops the timer exactly
     * as isPaused does and also blocks onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in milliseconds. It starts at 10000 and every tick overwrites it, so a
     * countdown stopped at 6420 ms restarts from 6420 ms rather than from 10000.
     */
    private long timeRemaining = 10000;

    /**
     * Default preferences. "voz" turns voice messages on and "pito" turns the whistle on; both
     * count as true when unset.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so a rotation cannot recreate the activity and reset the
        // countdown fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This layout has fifteen exercise rows with matching image, text, GIF and seconds ids;
        // this screen fills ten of them and hides the rest further down.
        setContentView(R.layout.activity_clase);

        // IMAGEN
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        // TITULO Y DESCRIPCION
        ((TextView) findViewById(R.id.titulo)).setText(R.string.dia2);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_planes_02);

        // EJERCICIOS
        ((TextView) findViewById(R.id.text01)).setText(R.string.z11);
        ((TextView) findViewById(R.id.text02)).setText(R.string.z15);
        ((TextView) findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView) findViewById(R.id.text04)).setText(R.string.z01);
        ((TextView) findViewById(R.id.text05)).setText(R.string.z38);
        ((TextView) findViewById(R.id.text06)).setText(R.string.z73);
        ((TextView) findViewById(R.id.text07)).setText(R.string.z102);
        ((TextView) findViewById(R.id.text08)).setText(R.string.z37);
        ((TextView) findViewById(R.id.text09)).setText(R.string.z32);
        ((TextView) findViewById(R.id.text10)).setText(R.string.z64);


        // ADD GIF
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        // Each GIF asset is read fully into memory and handed to the view as bytes. If the asset
        // cannot be opened or read, the exception is swallowed and only that row is left without
        // an animation.
        try {
            gifImageView01.setBytes(IOUtils.toByteArray(getAssets().open("z11.gif")));
            gifImageView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {
            gifImageView02.setBytes(IOUtils.toByteArray(getAssets().open("z15.gif")));
            gifImageView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {
            gifImageView03.setBytes(IOUtils.toByteArray(getAssets().open("z78.gif")));
            gifImageView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {
            gifImageView04.setBytes(IOUtils.toByteArray(getAssets().open("z01.gif")));
            gifImageView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            gifImageView05.setBytes(IOUtils.toByteArray(getAssets().open("z38.gif")));
            gifImageView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {
            gifImageView06.setBytes(IOUtils.toByteArray(getAssets().open("z73.gif")));
            gifImageView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            gifImageView07.setBytes(IOUtils.toByteArray(getAssets().open("z102.gif")));
            gifImageView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            gifImageView08.setBytes(IOUtils.toByteArray(getAssets().open("z37.gif")));
            gifImageView08.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView09 = findViewById(R.id.gif09);
        try {
            gifImageView09.setBytes(IOUtils.toByteArray(getAssets().open("z32.gif")));
            gifImageView09.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifImageView10 = findViewById(R.id.gif10);
        try {
            gifImageView10.setBytes(IOUtils.toByteArray(getAssets().open("z64.gif")));
            gifImageView10.startAnimation();
        } catch (IOException ignored) {
        }

        // TEXTO
        TextView secs01 = findViewById(R.id.secs01);
        // Each row is labelled 40. These labels are display text only and do not drive any timer
        // on this screen.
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


        // DETALLES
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

        // Ejercicios Titulo:
        final String titu01 = getString(R.string.z11);
        final String des01 = getString(R.string.Desc_z11);
        final String titu02 = getString(R.string.z15);
        final String des02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z78);
        final String des03 = getString(R.string.Desc_z78);
        final String titu04 = getString(R.string.z01);
        final String des04 = getString(R.string.Desc_z01);
        final String titu05 = getString(R.string.z38);
        final String des05 = getString(R.string.Desc_z38);
        final String titu06 = getString(R.string.z73);
        final String des06 = getString(R.string.Desc_z73);
        final String titu07 = getString(R.string.z102);
        final String des07 = getString(R.string.Desc_z102);
        final String titu08 = getString(R.string.z37);
        final String des08 = getString(R.string.Desc_z37);
        final String titu09 = getString(R.string.z32);
        final String des09 = getString(R.string.Desc_z32);
        final String titu10 = getString(R.string.z64);
        final String des10 = getString(R.string.Desc_z64);

        // A tapped row sets both flags before it opens the detail screen with the title,
        // description, GIF asset name and a video id. Because isPaused is already true when
        // onPause runs, resumeOnReturn stays false, so the countdown does not restart on return;
        // continue resumes it from timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu01);
                i.putExtra("desc", des01);
                i.putExtra("gif", "z11.gif");
                i.putExtra("video", "FgA3zq0ygXE");
                startActivity(i);

            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu02);
                i.putExtra("desc", des02);
                i.putExtra("gif", "z15.gif");
                i.putExtra("video", "SzlE8B9SV6U");
                startActivity(i);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu03);
                i.putExtra("desc", des03);
                i.putExtra("gif", "z78.gif");
                i.putExtra("video", "P4JLDGwpY1w");
                startActivity(i);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu04);
                i.putExtra("desc", des04);
                i.putExtra("gif", "z01.gif");
                i.putExtra("video", "qcRAk5ydfu0");
                startActivity(i);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu05);
                i.putExtra("desc", des05);
                i.putExtra("gif", "z38.gif");
                i.putExtra("video", "8XToAM3I8YE");
                startActivity(i);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu06);
                i.putExtra("desc", des06);
                i.putExtra("gif", "z73.gif");
                i.putExtra("video", "CfPpScpPQVc");
                startActivity(i);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu07);
                i.putExtra("desc", des07);
                i.putExtra("gif", "z102.gif");
                i.putExtra("video", "qWGC6RQJqGk");
                startActivity(i);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu08);
                i.putExtra("desc", des08);
                i.putExtra("gif", "z37.gif");
                i.putExtra("video", "rOmAC7jScvU");
                startActivity(i);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu09);
                i.putExtra("desc", des09);
                i.putExtra("gif", "z32.gif");
                i.putExtra("video", "PCZJbQdYpsI");
                startActivity(i);
            }
        });
        // Last visible row. Rows 11 to 15 get no listener because they are hidden below.
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase5Nivel2Entreno2.this, DetailActivityClases.class);
                i.putExtra("titulo", titu10);
                i.putExtra("desc", des10);
                i.putExtra("gif", "z64.gif");
                i.putExtra("video", "kJTcAzsC1Go");
                startActivity(i);
            }
        });


        // This workout has ten exercises, so the five spare rows of the shared layout are removed
        // from the view.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        // ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called only after mBottomBanner has been found, because the setup loads the ad into that
        // view.
        setUpBottomBanner();

        // INICIAMOS BARRA DE PROGRESO Y TIEMPO
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned half a turn, so it fills and drains from the opposite end of its
        // normal direction.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // ¡¡IMPORTANTE INICIAR EL SERVICIO DE AUDIO!!
        ttsManager = new TTSManager();
        // The TTS manager is initialised here, before any button that queues speech can be
        // pressed.
        ttsManager.init(Clase5Nivel2Entreno2.this);

        // SALIR DEL ENTRENO Y VOLVER A CLASES
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // isCanceled makes the running timer cancel on its next tick and makes onFinish return at
        // once, so the next screen cannot open after the user has left. The activity finishes and
        // the level screen is started in its place.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                finish();
                Intent i = new Intent(getApplicationContext(), Clase5ActivityNivel_2.class);
                startActivity(i);
            }
        });

        // BOTON COMPARTIR CON AMIGOS
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sets only isPaused. onPause then sees the flag already set and does not arm
        // resumeOnReturn, so the countdown stays stopped after the chooser closes.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BOTON MENU
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        // Leaves the flags alone, so the countdown keeps running behind the dialog and can still
        // reach zero and leave this screen.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Clase5Nivel2Entreno2.DialogMenu(Clase5Nivel2Entreno2.this);
            }
        });

        // BOTON EDITAR
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        // Pauses the countdown the same way sharing does. The "voz" and "pito" values are read
        // with getBoolean at each use rather than cached, so a change to those keys applies on the
        // next message.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);

            }
        });

        // INICIAR EL CONTADOR
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Every press calls start(), which cancels any earlier timer, so repeated presses never
        // leave two countdowns running. Each press also repeats the spoken start message.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        // The spoken pause message is queued only when "voz" is on. Setting isPaused stops the
        // timer on its next tick, and the display keeps the last values it showed.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence pause = getResources().getText(R.string.sn_pause);
                    String stringl = pause.toString();
                    ttsManager.initQueue(stringl);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    /**
     * The current countdown. It is null until the first start() and replaced on each later call.
     */
    private CountDownTimer timerBeep;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and then runs a new countdown from timeRemaining. It is safe to call
     * repeatedly: the continue button and onResume both use it to resume.
     */
    private void start() {
        // Establecer el cronómetro
        isPaused = false;
        isCanceled = false;

        // SE CREA NUEVO TIMER
        long timeLeftInMillis = timeRemaining;

        // Cancels the previous instance so its callbacks stop once the new one replaces it.
        if (timerBeep != null) timerBeep.cancel();
        // A 100 ms interval matches the progress scale of millis / 100.
        timerBeep = new CountDownTimer(timeLeftInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer stops itself on its next tick. A later start()
                // always creates a fresh timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Example: at 6420 ms the label shows "6" and the progress is 64. Integer
                    // division truncates, so the label reads 0 during the last second.
                    timeRemaining = millisUntilFinished;
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);

                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                // onFinish returns at once if isPaused or isCanceled is set. It runs only when the
                // timer reaches zero without having been cancelled first.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // The voice message announces the z11 title, the first exercise listed on this
                    // screen.
                    CharSequence Textol = getResources().getText(R.string.z11);
                    String stringl = Textol.toString();
                    ttsManager.initQueue(stringl);
                }
                // Empties the bar before the screen changes.
                progressBar.setProgress(0);

                // ABRE NUEVA CLASE SIGUIENTE ENTRENO
                Intent i = new Intent(Clase5Nivel2Entreno2.this, MainActivity1.class);
                // The next screen opens with no transition animation.
                startActivity(i);
                overridePendingTransition(0, 0);

                // CIERRA APP ACTUAL
                finishAffinity();
            }
        };
        // The timer is started before the spoken message is queued, so speech does not delay the
        // countdown.
        timerBeep.start();

        // SE EMPIEZA EL ENTRENO
        if (sharedPref.getBoolean("voz", true)) {
            CharSequence Textol = getResources().getText(R.string.start2);
            String stringl = Textol.toString();
            ttsManager.initQueue(stringl);
        }

    }

    /**
     * Replaces the default back action: super is not called, the countdown is cancelled through
     * the flag, and the level screen is opened as the close button does.
     */
    @Override
    public void onBackPressed(){
    isCanceled = true;
        finish();
    Intent i = new Intent(this, Clase5ActivityNivel_2.class);
    startActivity(i);
}

    /**
     * Builds one banner request with the test device id and loads it. The listener's callbacks are
     * empty, so load and close events have no effect here.
     */
    private void setUpBottomBanner() {
        // Load ads into Banner Ads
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() runs, so a later resume does not restart the
        // countdown a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a countdown that is running and not already stopped by a button. Setting
        // isPaused also makes any tick or onFinish that still arrives do nothing, and
        // resumeOnReturn lets onResume restart from timeRemaining.
        if (timerBeep != null && !isPaused && !isCanceled) {
            timerBeep.cancel();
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
        // Cancelling here keeps onFinish from opening the next screen after this activity is
        // destroyed.
        if (timerBeep != null) {
            timerBeep.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * An inner, non-static class, so its listeners can call the enclosing activity's
     * startActivity. The constructor builds and shows the dialog, and the caller keeps no
     * reference to it.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);// esta opcion define el cancelado del dialogo al tocar back
            // Fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            // These ids come from the dialog's own layout, so they are looked up on the dialog and
            // not on the activity.
            ImageView cerrar_dialogo = dialog.findViewById(R.id.buttonCerrar);
            Button comprarPro = dialog.findViewById(R.id.buttonPro);
            Button otherApps = dialog.findViewById(R.id.buttonOtherApps);

            cerrar_dialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens a store listing through ACTION_VIEW. The dialog stays open behind the app that
            // handles it.
            comprarPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            otherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });
            // The dialog is shown only after all three buttons have their listeners.
            dialog.show();

        }
    }


}
