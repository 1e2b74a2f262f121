/*
 * Shows the overview of stretching class 7 before it starts: the class image, title and
 * description, seven exercise rows with a name, an asset GIF and a fixed "25" seconds label, and a
 * 10-second lead-in countdown. The countdown does not start by itself; continuar calls start(),
 * which builds a timer from the shared timeRemaining and announces the start. Pause, share and the
 * row taps only set flags that make the next tick cancel the timer, while onPause cancels a
 * running timer directly and onResume restarts it through resumeOnReturn. When the countdown ends,
 * the screen whistles and speaks according to the "pito" and "voz" preferences, then opens
 * MainActivity1 and calls finishAffinity. Close and back leave for RutinasEstiramientos.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases7;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.RutinasEstiramientos;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase7Activity extends AppCompatActivity {

    /**
     * Created in onCreate and used by the pause button and start() for spoken prompts.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, share, the row taps and onPause; start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the row taps, close and back; while either flag is true, ticks cancel the timer and
     * onFinish returns without navigating.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Milliseconds still to count. It starts at 10,000, so the first start() runs a 10-second
     * lead-in, and each tick stores the value so a later start() resumes rather than restarting.
     */
    private long timeRemaining = 10000;
    private AdView mBottomBanner;

    /**
     * Device identifier passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_07);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.est_clases_07);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_est_clases_07);
        ((TextView) findViewById(R.id.text01)).setText(R.string.est_30);
        ((TextView) findViewById(R.id.text02)).setText(R.string.est_40);
        ((TextView) findViewById(R.id.text03)).setText(R.string.est_50);
        ((TextView) findViewById(R.id.text04)).setText(R.string.est_04);
        ((TextView) findViewById(R.id.text05)).setText(R.string.est_30);
        ((TextView) findViewById(R.id.text06)).setText(R.string.est_51);
        ((TextView) findViewById(R.id.text07)).setText(R.string.est_05);

        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            // Each GIF asset is read fully into a byte array for GifImageView; an asset that
            // cannot be read leaves that row's image blank, and the exception is dropped.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_30.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_40.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_50.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_04.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_30.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_51.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {}

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {}

        ((TextView) findViewById(R.id.secs01)).setText("25");
        ((TextView) findViewById(R.id.secs02)).setText("25");
        ((TextView) findViewById(R.id.secs03)).setText("25");
        ((TextView) findViewById(R.id.secs04)).setText("25");
        ((TextView) findViewById(R.id.secs05)).setText("25");
        ((TextView) findViewById(R.id.secs06)).setText("25");
        ((TextView) findViewById(R.id.secs07)).setText("25");

        final LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Strings resolved once here and captured by the row listeners below.
        final String titu01 = getString(R.string.est_30);
        final String des01 = getString(R.string.Desc_est_30);
        final String titu02 = getString(R.string.est_40);
        final String des02 = getString(R.string.Desc_est_40);
        final String titu03 = getString(R.string.est_50);
        final String des03 = getString(R.string.Desc_est_50);
        final String titu04 = getString(R.string.est_04);
        final String des04 = getString(R.string.Desc_est_04);
        final String titu05 = getString(R.string.est_30);
        final String des05 = getString(R.string.Desc_est_30);
        final String titu06 = getString(R.string.est_51);
        final String des06 = getString(R.string.Desc_est_51);
        final String titu07 = getString(R.string.est_05);
        final String des07 = getString(R.string.Desc_est_05);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the lead-in stops on its next tick and cannot open
                // MainActivity1 while the detail screen is shown. Because isPaused is already
                // true, onPause leaves resumeOnReturn false, and the countdown stays stopped until
                // continuar is pressed.
                isPaused = true;
                isCanceled = true;
                Intent ejercicio = new Intent(Clase7Activity.this, DetailActivityClases.class);
                ejercicio.putExtra("titulo", titu01);
                ejercicio.putExtra("desc", des01);
                ejercicio.putExtra("gif", "est_30.gif");
                // Video identifier passed as the "video" extra; rows 1 and 5 send identical
                // extras.
                ejercicio.putExtra("video", "O9AK6EPr034");
                startActivity(ejercicio);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent ejercicio = new Intent(Clase7Activity.this, DetailActivityClases.class);
                ejercicio.putExtra("titulo", titu02);
                ejercicio.putExtra("desc", des02);
                ejercicio.putExtra("gif", "est_40.gif");
                ejercicio.putExtra("video", "GvLas8jRofU");
                startActivity(ejercicio);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent ejercicio = new Intent(Clase7Activity.this, DetailActivityClases.class);
                ejercicio.putExtra("titulo", titu03);
                ejercicio.putExtra("desc", des03);
                ejercicio.putExtra("gif", "est_50.gif");
                ejercicio.putExtra("video", "DtLXSt0iyjA");
                startActivity(ejercicio);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent ejercicio = new Intent(Clase7Activity.this, DetailActivityClases.class);
                ejercicio.putExtra("titulo", titu04);
                ejercicio.putExtra("desc", des04);
                ejercicio.putExtra("gif", "est_04.gif");
                ejercicio.putExtra("video", "ydIw8LBEdWA");
                startActivity(ejercicio);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent ejercicio = new Intent(Clase7Activity.this, DetailActivityClases.class);
                ejercicio.putExtra("titulo", titu05);
                ejercicio.putExtra("desc", des05);
                ejercicio.putExtra("gif", "est_30.gif");
                ejercicio.putExtra("video", "O9AK6EPr034");
                startActivity(ejercicio);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent ejercicio = new Intent(Clase7Activity.this, DetailActivityClases.class);
                ejercicio.putExtra("titulo", titu06);
                ejercicio.putExtra("desc", des06);
                ejercicio.putExtra("gif", "est_51.gif");
                ejercicio.putExtra("video", "d5MZ8qV73pU");
                startActivity(ejercicio);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent ejercicio = new Intent(Clase7Activity.this, DetailActivityClases.class);
                ejercicio.putExtra("titulo", titu07);
                ejercicio.putExtra("desc", des07);
                ejercicio.putExtra("gif", "est_05.gif");
                ejercicio.putExtra("video", "ovXTARl9d9w");
                startActivity(ejercicio);
            }
        });

        // Only rows 1 to 7 are used; rows 8 to 15 are hidden.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f); // Hacer que se complete al avanzar

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The start label stays until the first tick of a running countdown clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancelling first keeps a running lead-in from opening MainActivity1 after the
                // user has left for RutinasEstiramientos.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasEstiramientos.class));
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vi) {
                // Only isPaused is set, so the lead-in stops on its next tick. Since onPause then
                // finds isPaused already true, the countdown does not restart when the chooser
                // closes.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.example.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView menu = (ImageView) findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, and opening it does not
                // pause the countdown.
                new DialogMenu(Clase7Activity.this);
            }
        });

        final ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Settings open without touching the flags: if the lead-in is running, onPause
                // stops it and onResume restarts it from timeRemaining.
                Intent settingsActivity = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(settingsActivity);
            }
        });

        // Read later by the pause button and by start(). It is assigned after the listeners that
        // use it, which works because no click can arrive before onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each press restarts from the saved timeRemaining, even if a countdown is already
                // running.
                start();
            }
        });

        // Pausar con botón del layout
        final ImageView button = (ImageView) findViewById(R.id.pausa);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                // Only the flag is set; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last saved value.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Current lead-in timer: start() cancels it before replacing it, and onPause and onDestroy
     * cancel it directly.
     */
    private CountDownTimer cuentaRegresiva;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and replaces any previous timer with one of timeRemaining ms ticking every
     * 100 ms. It then starts the timer and queues the start2 prompt when "voz" is on.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (cuentaRegresiva != null) cuentaRegresiva.cancel();
        cuentaRegresiva = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Apart from onPause, pausing and cancelling both work by stopping this timer on
                // its next tick, so up to 100 ms can pass before it stops. Each press of continuar
                // builds a new timer from the saved timeRemaining.
                if ((!isPaused) && (!isCanceled)) {
                    // Whole seconds left, by integer division: 9,950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Tenths of a second left, so 10,000 ms gives 100 and 4,500 gives 45, and the
                    // rotated bar drains toward 0.
                    int px = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(px);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                // A timer that ends after a pause or cancel must not move on to the exercise
                // screen.
                if (isPaused || isCanceled) return;
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext()); // Reproducir el sonido whistle
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Announces the name shown in the first row.
                    String string = getResources().getString(R.string.est_30);
                    ttsManager.initQueue(string);
                }

                progressBar.setProgress(0);

                Intent ejercicio = new Intent(Clase7Activity.this, MainActivity1.class);
                startActivity(ejercicio);
                // disable animation
                Clase7Activity.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity1 does not return to this overview.
                finishAffinity();
            }
        };
        cuentaRegresiva.start();

        // This prompt follows every call to start(), including the automatic restart from
        // onResume.
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String string = getResources().getString(R.string.start2);
            ttsManager.initQueue(string);
        }
    }

    // Volver a rutinas con botón físico de sistema
    @Override
    public void onBackPressed() {
        // Cancelling first stops a running lead-in from opening MainActivity1; back leaves at
        // once, with no confirmation dialog.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasEstiramientos.class));
    }

    // Menú flotante
    public class DialogMenu {
        /**
         * Builds and shows cuadro_dialogo_menu in the constructor. The two store buttons fire an
         * ACTION_VIEW intent without dismissing the dialog, while the close button dismisses it.
         */
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            final ImageView buttonCerrar1 = dialog.findViewById(R.id.buttonCerrar);
            final Button pro1 = dialog.findViewById(R.id.buttonPro);
            final Button otherapps1 = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            pro1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Abrir TRX WORKOUT PRO en Google Play
                    Intent pro = new Intent(Intent.ACTION_VIEW);
                    pro.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
                    startActivity(pro);
                }
            });

            otherapps1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Abrir mis otras Apps en Google Play
                    Intent pro = new Intent(Intent.ACTION_VIEW);
                    pro.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(pro);
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the bottom banner
     * and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(Clase7Activity.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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

        // The flag is cleared before start(), so the lead-in restarts once per return; for
        // example, a countdown stopped at 6,300 ms by onPause continues from 6,300 ms.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped here, and it is cancelled at once
        // rather than on its next tick. One already paused or cancelled by a button is left alone,
        // so it is not restarted on return.
        if (cuentaRegresiva != null && !isPaused && !isCanceled) {
            cuentaRegresiva.cancel();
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
        // Cancels the last lead-in timer together with the activity, and the banner is destroyed
        // after it.
        if (cuentaRegresiva != null) {
            cuentaRegresiva.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
