/*
 * Shows one training day of eight exercises with their animations and a 10-second countdown, then
 * hands over to MainActivity1 when the countdown ends. onCreate fills the rows and wires every
 * button, and the play button calls start(). start() builds a timer whose ticks write the
 * remaining time to the labels, the progress bar and timeRemaining. The flags isPaused and
 * isCanceled are shared by the buttons, the timer callbacks and the lifecycle methods: any handler
 * that sets one makes the next tick stop the timer, and start() clears both and resumes from
 * timeRemaining. onPause and onResume use resumeOnReturn to stop and then restart a countdown that
 * was running when the screen was left.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

//**************************************************************************************************
// Pantalla con la lista de ejercicios y la cuenta atrás antes de empezar el entreno
//**************************************************************************************************

public class Clase6Nivel2Entreno8 extends AppCompatActivity {

    /**
     * Bottom banner, loaded in setUpBottomBanner and kept in step with the activity in onResume,
     * onPause and onDestroy.
     */
    private AdView mBottomBanner;

    // Id del dispositivo de prueba para los anuncios
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Countdown bar; each tick sets it to the remaining milliseconds divided by 100.
     */
    private ProgressBar progressBar;
    /**
     * Shows the remaining whole seconds while the countdown runs.
     */
    private TextView textView;
    /**
     * Shows the start text before the countdown and is emptied on the first tick that is
     * displayed.
     */
    private TextView textView2;
    /**
     * Speech helper created in onCreate; the pause button, start() and onFinish queue phrases on
     * it when the voz key is on.
     */
    private TTSManager ttsManager = null;

    /**
     * Default preferences, read through the keys voz and pito, each treated as true when missing;
     * they are read at each use, so changes made in the settings screen apply the next time they
     * are checked.
     */
    private SharedPreferences sharedPref;

    /**
     * Set by the pause, share, settings and exercise-row buttons and by onPause; the next onTick
     * sees it and cancels the timer, and onFinish then returns without doing anything.
     */
    private boolean isPaused = false;
    /**
     * Set by the close and back handlers and by the exercise rows; like isPaused it stops the
     * timer at its next tick, and only start() clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, starting at 10000 so the first countdown lasts 10 seconds; each displayed
     * tick overwrites it, so after a pause at 6400 ms start() builds a new timer for 6400 ms.
     */
    private long timeRemaining = 10000;

    /**
     * Builds the whole screen and wires its handlers; the countdown does not start here, only when
     * the play button calls start(), since resumeOnReturn is still false on the first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mostrar en vertical
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout holds fifteen exercise rows; this day fills the first eight and hides the
        // other seven further down.
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia15);

        final TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_03);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        // Each GIF is read whole from the app assets into a byte array with Commons IO and handed
        // to the view, which then animates it; an unreadable asset is caught, leaving that row
        // without animation while the rest of the screen still loads.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            final InputStream streamGif01 = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(streamGif01);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            final InputStream streamGif02 = getAssets().open("trx_15.gif");
            byte[] bytes2 = IOUtils.toByteArray(streamGif02);
            gif02.setBytes(bytes2);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            final InputStream streamGif03 = getAssets().open("trx_02.gif");
            byte[] bytes3 = IOUtils.toByteArray(streamGif03);
            gif03.setBytes(bytes3);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            final InputStream streamGif04 = getAssets().open("trx_01.gif");
            byte[] bytes4 = IOUtils.toByteArray(streamGif04);
            gif04.setBytes(bytes4);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            final InputStream streamGif05 = getAssets().open("trx_03.gif");
            byte[] bytes5 = IOUtils.toByteArray(streamGif05);
            gif05.setBytes(bytes5);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            final InputStream streamGif06 = getAssets().open("trx_04.gif");
            byte[] bytes6 = IOUtils.toByteArray(streamGif06);
            gif06.setBytes(bytes6);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            final InputStream streamGif07 = getAssets().open("trx_05.gif");
            byte[] bytes7 = IOUtils.toByteArray(streamGif07);
            gif07.setBytes(bytes7);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            final InputStream streamGif08 = getAssets().open("trx_06.gif");
            byte[] bytes8 = IOUtils.toByteArray(streamGif08);
            gif08.setBytes(bytes8);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every row shows the same duration label of 25.
        final TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("25");
        final TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("25");
        final TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("25");
        final TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("25");
        final TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("25");
        final TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("25");
        final TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("25");
        final TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("25");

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

        // Cargar ENLACE PARA CADA EJERCICIO
        final String titu01 = getString(R.string.trx_11);
        // Each row's title and description extras are read from the same string resource, so the
        // detail screen receives the exercise name in both.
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

        // Setting both flags stops a running countdown at its next tick and keeps onPause from
        // arming resumeOnReturn. As a result, after returning from the detail screen the timer
        // stays stopped until the play button is pressed. The extras give the detail screen the
        // title, description, GIF asset name and a video key for that exercise.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo",titu01);
                intent.putExtra("desc",des01);
                intent.putExtra("gif","trx_11.gif");
                intent.putExtra("video","Fk57kheTfgQ");
                startActivity(intent);
            }
        });

        // Same steps as row 1 with this row's exercise; the gif extra must match the asset loaded
        // into the matching GIF view above, and the same holds for rows 3 to 8.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo",titu02);
                intent.putExtra("desc",des02);
                intent.putExtra("gif","trx_15.gif");
                intent.putExtra("video","1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo",titu03);
                intent.putExtra("desc",des03);
                intent.putExtra("gif","trx_02.gif");
                intent.putExtra("video","S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo",titu04);
                intent.putExtra("desc",des04);
                intent.putExtra("gif","trx_01.gif");
                intent.putExtra("video","zo6UENcKIsg");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo",titu05);
                intent.putExtra("desc",des05);
                intent.putExtra("gif","trx_03.gif");
                intent.putExtra("video","71elshiqis0");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo",titu06);
                intent.putExtra("desc",des06);
                intent.putExtra("gif","trx_04.gif");
                intent.putExtra("video","YydaGr2-88o");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo",titu07);
                intent.putExtra("desc",des07);
                intent.putExtra("gif","trx_05.gif");
                intent.putExtra("video","Le_HtGd7_SU");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        DetailActivityClases.class);
                intent.putExtra("titulo",titu08);
                intent.putExtra("desc",des08);
                intent.putExtra("gif","trx_06.gif");
                intent.putExtra("video","k7OD8v9VTC8");
                startActivity(intent);
            }
        });

        // Rutina de 8 ejercicios
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Requests an ad for the banner right away; the request is built in setUpBottomBanner.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // para girarla 180 grados

        textView = findViewById(R.id.timer);

        textView2 = findViewById(R.id.timer2);
        // Until the first displayed tick, the second timer label holds the start text; onTick then
        // clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager ();
        // The speech engine is set up here, before any handler can queue text on it.
        ttsManager.init(this);

        // CERRAR Y VOLVER A LA LISTA DE ENTRENOS DEL NIVEL
        final ImageView cerrar = findViewById(R.id.buttonClose);
        // Closing marks the countdown canceled so a pending tick stops it, then finishes this
        // screen and opens the level's list of training days.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(),
                        Clase6ActivityNivel_2.class));
            }
        });

        // ENVIAR ENLACE DE DESCARGA
        final ImageView share = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown but leaves isCanceled alone; because isPaused is already
        // set, onPause does not arm resumeOnReturn, and the user resumes with the play button. The
        // store link is sent as plain text through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // ABRIR DIÁLOGO
        final ImageView menu = findViewById(R.id.buttonMenu);
        // The DialogMenu constructor builds and shows the dialog itself, so creating the object is
        // enough; opening the menu leaves the countdown flags untouched.
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final DialogMenu dialogo = new Clase6Nivel2Entreno8.DialogMenu(Clase6Nivel2Entreno8.this);
            }
        });

        // LLAMAR A CONFIGURACIONES
        final ImageView editar = findViewById(R.id.buttonEditar);
        // Opening settings pauses the countdown, and the user resumes it afterwards with the play
        // button.
        editar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                startActivity(new Intent(getApplication(),
                        UserSettingsActivity.class));
            }
        });

        // CARGAR PREFERENCIAS DE PANTALLA USER SETINGS ACTIVITY
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // EMPEZAR O CONTINUAR TRAS PAUSA
        final ImageView continuar = findViewById(R.id.continuar);
        // Because start() clears both flags, this one button both begins the first countdown and
        // resumes after any pause, from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                start();
            }
        });

        // PAUSAR TEMPORIZADOR
        final ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag, and the timer cancels itself at its next tick; the spoken
        // pause phrase is queued only when voz is on.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                isPaused = true;
            }
        });

        // CAPTAR INTENT
        onNewIntent(getIntent());
    }

    /**
     * Empezar contador desde el tiempo restante y, al terminar, abrir MainActivity1
     */
    // CREAR CONTADOR
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Each call cancels the previous timer before building a new one, so repeated taps never leave
     * two timers ticking. The new timer runs for timeRemaining and ticks every 100 ms. The flags
     * must be cleared first, because with either one still set the first tick would cancel the new
     * timer at once.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags are seen here, at the next tick. The timer stops itself
                // within about 100 ms of either flag being set, and timeRemaining keeps the last
                // value shown so start() can resume from it.
                if (!Clase6Nivel2Entreno8.this.isPaused && !Clase6Nivel2Entreno8.this.isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // Integer division: at 7350 ms left the label shows 7 and the bar is set to
                    // 73; with the initial 10000 ms the bar starts at 100.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    Clase6Nivel2Entreno8.this.timeRemaining = millisUntilFinished;
                }
                else this.cancel();
            }

            // Acts only when the countdown reached zero with neither flag set; a stop requested at
            // the last moment makes it return without leaving the screen.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken phrase is the name of the first exercise in the list.
                    final String msg = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);

                // IR A MAINACTIVITY1 Y CERRAR LAS ACTIVIDADES DE LA TAREA
                final Intent intent = new Intent(Clase6Nivel2Entreno8.this,
                        MainActivity1.class);
                startActivity(intent);
                //sin transición entre actividades
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so going back from MainActivity1 does not return
                // here.
                finishAffinity();
            }

        }.start();

        // The start phrase is queued on every call, including the automatic restart from onResume.
        if(sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.start2);
            ttsManager.initQueue(msg);
        }
    }

    // BOTÓN ATRÁS: VOLVER A LA LISTA DE ENTRENOS DEL NIVEL
    @Override
    public void onBackPressed() {
        // Mirrors the close button: it cancels the countdown, finishes this screen and opens the
        // level list.
        isCanceled = true;
        finish();
        startActivity(new Intent(this,
                Clase6ActivityNivel_2.class));
    }

    /**
     * Bottom Banner (publicidad)
     */
    private void setUpBottomBanner() {
        // The configured device id is registered as a test device, so that device receives test
        // ads rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so nothing on this screen reacts to ad events.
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
     * Override your parent or appcompat activity's resume method:
     * - Call resume on your mBottomBanner
     *
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start(), so a later onResume without a new onPause cannot
        // restart the timer again. Only a countdown that onPause itself stopped is restarted here,
        // never one the user paused.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Override your parent or appcompat activity's pause method:
     * - Call pause on your mBottomBanner
     *
     */

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen while the countdown runs, for example through a store button in the
        // menu dialog or the home key, cancels the timer directly and records that onResume must
        // restart it from timeRemaining. If the user had already paused or canceled,
        // resumeOnReturn stays false and the timer stays stopped on return.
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
     * Override your parent or appcompat activity's destroy method:
     * - Call destroy on your mBottomBanner
     *
     */

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any countdown so its onFinish cannot open MainActivity1 after this screen is
        // destroyed, then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * AUXILIAR: LOS DIÁLOGOS
     */
    // CUADRO DE DIÁLOGO MENÚ
    public class DialogMenu{
        /**
         * Being an inner class lets the click handlers call the activity's startActivity. The
         * constructor builds, wires and shows the dialog, and no reference to it is kept. The
         * window has no title bar and a transparent background, so only the custom layout is
         * drawn, and the back key can dismiss it as well as the close button.
         */
        DialogMenu(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Opens the Play Store listing of another app through whatever app handles the
                    // link; the dialog stays open underneath.
                    final String appName = "https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appName));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the developer's Play Store page in the same way, again leaving the
                    // dialog open.
                    final String appName = "https://play.google.com/store/apps/dev?id=8259563491158815907";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appName));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }
}
