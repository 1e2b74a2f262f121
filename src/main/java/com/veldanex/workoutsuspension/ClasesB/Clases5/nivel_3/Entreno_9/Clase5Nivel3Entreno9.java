/*
 * Shows a workout screen with ten exercises and a countdown that leads into the workout itself.
 * Each exercise row gets a title, a looping GIF read from the app's assets, and a fixed "45"
 * label. Tapping a row opens a detail screen for that exercise. start() builds the countdown, and
 * its callbacks check the shared isPaused and isCanceled flags instead of being stopped directly.
 * Each tick stores the time left in timeRemaining, so a later start() continues from there.
 * onPause and onResume use resumeOnReturn to stop a running countdown when the screen is left and
 * restart it on return; at zero the countdown plays the enabled cues and opens MainActivity1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase5Nivel3Entreno9 extends AppCompatActivity{

    /**
     * Banner ad; its pause, resume and destroy calls follow this activity's lifecycle in onPause,
     * onResume and onDestroy.
     */
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    /**
     * Text-to-speech helper; it is initialised in onCreate before any button can queue a message.
     */
    private TTSManager ttsManager = null;

    private boolean isPaused = false;      // Para pausar el contador.
    private boolean isCanceled = false;    // Para cancelar el contador.
    /**
     * Milliseconds the next countdown will run. It starts at 10000 (ten seconds) and each live
     * tick overwrites it, so pausing at 6400 ms and pressing continue starts a new 6400 ms timer.
     */
    private long timeRemaining = 10000;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Default preferences; the key "voz" enables spoken cues and "pito" enables the whistle, and
     * both count as on when unset.
     */
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view lookup and listener is set up here, but the countdown does not run until the
        // continue button calls start().
        super.onCreate(savedInstanceState);

        // Locked to portrait, so turning the device does not switch orientation during the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia17);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_11);

        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.trx_06);
        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.trx_07);
        TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        // GIF DE DEMOSTRACION
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        // Each GIF is read fully into memory from assets and animated. If an asset cannot be read,
        // the IOException is swallowed and that view stays without an animation while the rest of
        // the screen still loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }
        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_08.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        // Cambiar valores del TRX camp
        TextView trx_camp01 = (TextView) findViewById(R.id.secs01);
        // These labels are fixed text. The countdown below runs from timeRemaining and does not
        // read them.
        trx_camp01.setText("45");
        TextView trx_camp02 = (TextView) findViewById(R.id.secs02);
        trx_camp02.setText("45");
        TextView trx_camp03 = (TextView) findViewById(R.id.secs03);
        trx_camp03.setText("45");
        TextView trx_camp04 = (TextView) findViewById(R.id.secs04);
        trx_camp04.setText("45");
        TextView trx_camp05 = (TextView) findViewById(R.id.secs05);
        trx_camp05.setText("45");
        TextView trx_camp06 = (TextView) findViewById(R.id.secs06);
        trx_camp06.setText("45");
        TextView trx_camp07 = (TextView) findViewById(R.id.secs07);
        trx_camp07.setText("45");
        TextView trx_camp08 = (TextView) findViewById(R.id.secs08);
        trx_camp08.setText("45");
        TextView trx_camp09 = (TextView) findViewById(R.id.secs09);
        trx_camp09.setText("45");
        TextView trx_camp10 = (TextView) findViewById(R.id.secs10);
        trx_camp10.setText("45");

        // Detalle del ejercicio
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        // The shared layout has fifteen exercise rows. Rows 1 to 10 get click handlers below, and
        // rows 11 to 15 are hidden.
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // The strings are loaded once, outside the listeners, and declared final so the anonymous
        // click handlers can capture them. Each title and its matching description come from the
        // same resource.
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
        final String titu09 = getString(R.string.trx_07);
        final String des09 = getString(R.string.trx_07);
        final String titu10 = getString(R.string.trx_08);
        final String des10 = getString(R.string.trx_08);

        // Setting both flags makes a running countdown stop on its next tick. Because isPaused is
        // already true when onPause runs, onPause does not set resumeOnReturn, so the countdown
        // stays stopped after returning from the detail screen until continue is pressed. The
        // extras pass the row's text, GIF asset name and an id string under the keys "titulo",
        // "desc", "gif" and "video".
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });
        // This row and each one after it repeat the first row's pattern, changing only the strings
        // and asset name.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", "puC1GZkIyxA");
                startActivity(intent);
            }
        });
        // Only ten exercises are used here, so the remaining five rows are removed from the layout
        // and take up no space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // AD VIEW
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before setUpBottomBanner() runs, because that method
        // loads the ad into it.
        setUpBottomBanner();

        // PROGRESS BAR
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, so its filled part is drawn from the opposite side of
        // its usual one.
        progressBar.setRotation(180);
        // TEXT VIEW
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The start prompt stays visible until the first live tick clears this view.
        textView2.setText(R.string.start);

        // LIBRERIA PARA TEXTO A VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // BOTON CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // isCanceled is set before leaving, so onPause neither sets resumeOnReturn nor keeps the
        // countdown going, and this screen is replaced by Clase5ActivityNivel_3.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));
            }
        });
        // SHARE(compartir)
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only isPaused is set, which stops the countdown on its next tick. It also keeps
                // onPause from setting resumeOnReturn, so the countdown waits for continue after
                // sharing.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                // The chooser sends the app's store page address as plain text.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        // BOTON MENU
        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so the instance
                // is not kept. A Dialog does not pause this activity, so a running countdown keeps
                // going while the menu is open.
                DialogMenu alert2 = new DialogMenu(Clase5Nivel3Entreno9.this);
            }
        });
        // BOTON DE EDITAR DATOS
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No flag is changed here. If the countdown is running, onPause stops it and sets
                // resumeOnReturn, and onResume restarts it from timeRemaining when the settings
                // screen closes.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // BOTON DE CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each press builds and starts a new timer.
                start();
            }
        });
        // BOTON DE PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause message is spoken unless "voz" is stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                // The countdown notices this flag on its next tick and cancels itself.
                // timeRemaining keeps the last value so continue can resume from there.
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * At most one timer is active. start() cancels the previous one before replacing it, and
     * onDestroy cancels the last.
     */
    private CountDownTimer mCountDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and starts a fresh timer for timeRemaining milliseconds, with 100 as the
     * tick interval argument. Continue calls it directly, and onResume calls it when
     * resumeOnReturn is set.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // The old timer must be cancelled first. The flags were just cleared, so it would
        // otherwise keep passing the checks in onTick and onFinish alongside the new timer, and
        // both could open MainActivity1.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing and cancelling never stop the timer directly; the timer reads the flags
                // here and at the start of onFinish, so it stops on its next tick, up to 100 ms
                // after the button press. timeRemaining keeps the last value seen before that.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, rounded down: 7350 ms shows "7" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Tenths of a second left: 10000 ms gives 100, and 7350 ms gives 73.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // A pause or cancel that arrives just before the end stops the whistle, speech and
                // navigation below.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    // The spoken message uses the same string as the first exercise's title.
                    String mensaje = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(mensaje);
                }
                // The bar is reset to empty, because the last live tick may have left it above
                // zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase5Nivel3Entreno9.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to MainActivity1 instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so pressing back in MainActivity1 does not return here.
                finishAffinity();
            }
        };
        mCountDownTimer.start();
        // The start message is queued right after the timer begins, and each press of continue
        // queues it again.
        if(sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.start2);
            ttsManager.initQueue(mensaje);
        }
    }

    // BOTON ATRAS DEL CELULAR
    @Override
    public void onBackPressed() {
        // Same path as the close button: isCanceled stops the countdown and keeps onPause from
        // scheduling a restart, then the previous list screen is opened again.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_3.class));
    }

    /**
     * Builds one ad request that marks the device with DEVICE_ID as a test device, loads it into
     * the banner, and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // create an ad request
        AdRequest adRequestBanner =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID) //preferiblemente agregar el device id de un dispositivo real
                        .build();

        // load the ad
        mBottomBanner.loadAd(adRequestBanner);

        // Control the ad's lifecycle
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
        // super.onResume() runs first, as the framework requires, before the banner and countdown
        // are resumed.
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so a single return restarts the countdown only once.
        // start() also clears isPaused, which onPause had set.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a live countdown is stopped here. If it was already paused or cancelled,
        // resumeOnReturn stays false and returning does not restart it. Setting isPaused also
        // stops any tick already queued from updating the views.
        if (mCountDownTimer != null && !isPaused && !isCanceled) {
            mCountDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer here keeps it from ticking into, or opening MainActivity1 from, an
        // activity that is being destroyed.
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its click handlers can call this activity's startActivity.
     */
    public class DialogMenu{
        /**
         * Creating an instance shows the menu at once. The constructor builds the dialog, wires
         * its three buttons and shows it.
         */
        DialogMenu(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside the dialog also closes it.
            dialog.setCancelable(true);
            // The transparent window background lets the shape drawn by the dialog layout show
            // without the default frame behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar =(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro =(Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps =(Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Opens a store page in whatever app handles ACTION_VIEW for it. This activity's
            // onPause then stops a running countdown and sets resumeOnReturn.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            // Same behaviour as the button above, opening a different store page.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    startActivity(i);
                }
            });
            // The dialog is shown last, after all its listeners are attached.
            dialog.show();
        }
    }

}//END
