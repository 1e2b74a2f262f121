/*
 * Shows the routine's start screen: a header image, eight exercise rows with gifs and a fixed "20"
 * label each, and a 10-second countdown that opens MainActivity1 and closes the task's activities
 * below it when it runs out. Click handlers, lifecycle callbacks and the timer's onTick share two
 * flags, isPaused and isCanceled, and onTick cancels the timer whenever either is set. start()
 * clears both flags and builds a new timer from timeRemaining, the last value a running tick
 * saved. onPause and onResume use resumeOnReturn to stop a running countdown while another screen
 * is in front and to restart it on return. The "voz" and "pito" preferences decide whether text is
 * handed to ttsManager and whether the whistle plays.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_2.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase4Nivel2Entreno4 extends AppCompatActivity {

    //GRAFICOS
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, taken from each tick as millisUntilFinished / 1000, so 7450 ms
     * shows "7".
     */
    private TextView textView;
    /**
     * Holds the start prompt set in onCreate until the first running tick blanks it.
     */
    private TextView textView2;

    //AUDIO
    private SharedPreferences sharedPref;
    /**
     * Created and initialised with this activity in onCreate; the pause button, start() and the
     * timer's onFinish hand it text only when the "voz" preference is true, which is the default.
     */
    private TTSManager ttsManager = null;

    //ESTADOS
    private boolean isPaused = false;
    /**
     * Together with isPaused, this makes a running timer cancel itself on its next tick; start(),
     * onPause and onDestroy also cancel it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts down from: 10000 on a fresh screen, then overwritten by
     * every running tick, so a restart after a pause continues from the last value shown, e.g.
     * 6300 rather than 10000.
     */
    private long timeRemaining = 10000;

    //BANNER
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on the banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ORIENTACION DE PANTALLA
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);


        //IMAGEVIEW PRINCIPAL
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        //TEXTO
        final TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(R.string.dia7);

        TextView textDesc = findViewById(R.id.desc);
        textDesc.setText(R.string.Desc_clases_b_22);


        //TEXTO_DE_EJERCICIOS
        TextView texto1= findViewById(R.id.text01);
        // Rows 1 to 8 list the exercises in order; the same eight resource names are reused below
        // for the gif assets and the detail extras, and the row 1 name is the one announced in
        // onFinish.
        texto1.setText(R.string.trx_17);

        TextView texto2= findViewById(R.id.text02);
        texto2.setText(R.string.trx_09);

        TextView texto3= findViewById(R.id.text03);
        texto3.setText(R.string.trx_03);

        TextView texto4= findViewById(R.id.text04);
        texto4.setText(R.string.trx_18);

        TextView texto5= findViewById(R.id.text05);
        texto5.setText(R.string.trx_13);

        TextView texto6= findViewById(R.id.text06);
        texto6.setText(R.string.trx_12);

        TextView texto7= findViewById(R.id.text07);
        texto7.setText(R.string.trx_19);

        TextView texto8= findViewById(R.id.text08);
        texto8.setText(R.string.trx_10);


        //GIF_EJERCICIOS
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            // Each gif is read whole from assets into a byte array before it is handed to its
            // view; if the asset cannot be opened or read, the IOException is swallowed, that view
            // gets no bytes and onCreate carries on.
            InputStream istr = getAssets().open("trx_17.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream istr = getAssets().open("trx_09.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream istr = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream istr = getAssets().open("trx_18.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream istr = getAssets().open("trx_13.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream istr = getAssets().open("trx_12.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream istr = getAssets().open("trx_19.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream istr = getAssets().open("trx_10.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        //TEXTO_SERIES
        TextView secs01= findViewById(R.id.secs01);
        // Every exercise shows the same label "20"; it is display text only and does not feed the
        // countdown, which runs from timeRemaining.
        secs01.setText("20");

        TextView secs02= findViewById(R.id.secs02);
        secs02.setText("20");

        TextView secs03= findViewById(R.id.secs03);
        secs03.setText("20");

        TextView secs04= findViewById(R.id.secs04);
        secs04.setText("20");

        TextView secs05= findViewById(R.id.secs05);
        secs05.setText("20");

        TextView secs06= findViewById(R.id.secs06);
        secs06.setText("20");

        TextView secs07= findViewById(R.id.secs07);
        secs07.setText("20");

        TextView secs08= findViewById(R.id.secs08);
        secs08.setText("20");



        // The layout has fifteen row containers; rows 1 to 8 get click handlers below and rows 9
        // to 15 are hidden further down.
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

        //TEXTO_E_IMAGEN
        final String titu01 = getString(R.string.trx_17);
        // Title and description for each row come from the same string resource, so the detail
        // screen receives identical text in both extras.
        final String des01 = getString(R.string.trx_17);

        final String titu02 = getString(R.string.trx_09);
        final String des02 = getString(R.string.trx_09);

        final String titu03 = getString(R.string.trx_03);
        final String des03 = getString(R.string.trx_03);

        final String titu04 = getString(R.string.trx_18);
        final String des04 = getString(R.string.trx_18);

        final String titu05 = getString(R.string.trx_13);
        final String des05 = getString(R.string.trx_13);

        final String titu06 = getString(R.string.trx_12);
        final String des06 = getString(R.string.trx_12);

        final String titu07 = getString(R.string.trx_19);
        final String des07 = getString(R.string.trx_19);

        final String titu08 = getString(R.string.trx_10);
        final String des08 = getString(R.string.trx_10);


        //DETALLE_EJERCICIOS
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so a running countdown cancels itself on its
                // next tick. Because isPaused is already true when onPause runs, resumeOnReturn is
                // not set, and the user must press continue after coming back.
                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase4Nivel2Entreno4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu01);
                detail.putExtra("desc", des01);
                detail.putExtra("gif", "trx_17.gif");
                // The "gif" extra names the same asset file loaded above, and "video" is an
                // identifier passed to DetailActivityClases as it stands.
                detail.putExtra("video", "bbwHnc35guY");

                startActivity(detail);
            }
        });

        // Rows 2 to 8 repeat row 1's pattern, each with its own title, gif asset and video
        // identifier.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase4Nivel2Entreno4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu02);
                detail.putExtra("desc", des02);
                detail.putExtra("gif", "trx_09.gif");
                detail.putExtra("video", "YzOvnvRDBLQ");

                startActivity(detail);
            }
        });


        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase4Nivel2Entreno4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu03);
                detail.putExtra("desc", des03);
                detail.putExtra("gif", "trx_03.gif");
                detail.putExtra("video", "71elshiqis0");

                startActivity(detail);
            }
        });


        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase4Nivel2Entreno4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu04);
                detail.putExtra("desc", des04);
                detail.putExtra("gif", "trx_18.gif");
                detail.putExtra("video", "wh105gSfmVI");

                startActivity(detail);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase4Nivel2Entreno4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu05);
                detail.putExtra("desc", des05);
                detail.putExtra("gif", "trx_13.gif");
                detail.putExtra("video", "q9oUsnOHtME");

                startActivity(detail);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase4Nivel2Entreno4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu06);
                detail.putExtra("desc", des06);
                detail.putExtra("gif", "trx_12.gif");
                detail.putExtra("video", "0ClPx1LCoBg");

                startActivity(detail);
            }
        });


        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase4Nivel2Entreno4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu07);
                detail.putExtra("desc", des07);
                detail.putExtra("gif", "trx_19.gif");
                detail.putExtra("video", "IOi_UpRf5a4");

                startActivity(detail);
            }
        });


        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Intent detail = new Intent(Clase4Nivel2Entreno4.this, DetailActivityClases.class);
                detail.putExtra("titulo", titu08);
                detail.putExtra("desc", des08);
                detail.putExtra("gif", "trx_10.gif");
                detail.putExtra("video", "X4llxIUyG6s");

                startActivity(detail);
            }
        });


        //OCULTAR LAYOUTS SIN USAR
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);



        //BANNNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads an ad
        // into it straight away.
        setUpBottomBanner();


        //LLAMADAS A LAS VISTAS
        progressBar= findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that it fills from the opposite side and empties in
        // that direction as the progress value falls each tick.
        progressBar.setRotation(180);
        textView= findViewById(R.id.timer);
        textView2= findViewById(R.id.timer2);


        //MENSAJE START
        textView2.setText(R.string.start);


        //INICIAMOS SONIDOS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //BOTONES__________________
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isCanceled makes a running timer stop on its next tick, so it never
                // reaches onFinish's navigation. It also keeps onPause from marking the countdown
                // for restart.
                isCanceled = true;

                finish();
                // This screen is finished and the level list opened afresh; onBackPressed takes
                // the same exit path.
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only isPaused is set, so the countdown stops on its next tick while the chooser
                // is up. It stays stopped afterwards until continue is pressed, because onPause
                // finds isPaused true and does not set resumeOnReturn.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The DialogMenu constructor builds and shows the dialog itself, so creating the
                // object is enough; the pause flags are not touched, so the countdown keeps
                // running behind the dialog.
                DialogMenu cdd = new DialogMenu(Clase4Nivel2Entreno4.this);

            }
        });


        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is not paused here; onPause stops it while the settings screen is
                // open.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });



        // CONFIG AUDIO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continue always rebuilds the timer, even while one is running: start() cancels
                // the old timer first, so a press mid-countdown restarts from the last saved
                // timeRemaining and queues the start2 text again.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The "voz" preference is read on each press and defaults to true when unset, so a
                // change made in the settings screen takes effect straight away.
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The timer is not cancelled here; it cancels itself on its next tick, and
                // timeRemaining keeps the value saved by the last running tick before that.
                isPaused = true;
            }
        });


        onNewIntent(getIntent());
    }

    /**
     * Null until start() first runs; start() replaces it with a new instance each time, and
     * onPause and onDestroy cancel whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both stop flags and starts a fresh timer from timeRemaining. A timer still running is
     * cancelled first, so only one counts down.
     */
    private void start() {
        // Both flags must be cleared before the new timer's first tick, or onTick would still see
        // the old pause and cancel the new timer at once.
        isPaused = false;
        isCanceled = false;

        long duration = timeRemaining;

        if (countDownTimer != null) countDownTimer.cancel();
        // Built with the saved milliseconds and a step of 100, so the label and the bar update
        // about ten times a second.
        countDownTimer = new CountDownTimer(duration, 100)
        {

            public void onTick(long millisUntilFinished)
            {
                // The pause button cancels the timer only through this check inside onTick, so the
                // display freezes at the last value shown before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is counted in tenths of a second left: 10000 ms gives 100 and 6480
                    // ms gives 64, while the label shows 6.
                    int timeLeft = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(timeLeft);
                    // Saved on every running tick so that start() can continue from it after a
                    // pause.
                    timeRemaining = millisUntilFinished;
                }

            }
            public void onFinish()
            {
                // A timer that runs out after the user has paused or left must not navigate, so
                // both flags are checked again here.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true))
                {
                    //SONIDO DE FINAL
                    SoundPool.playWhistle(getApplicationContext());
                }


                //si voz esta en true, anuncia el primer ejercicio
                if (sharedPref.getBoolean("voz", true))
                {
                    // The row 1 name is announced, the first exercise in the list above.
                    String text = getResources().getString(R.string.trx_17);

                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Clase4Nivel2Entreno4.this, MainActivity1.class);
                startActivity(intent);

                // Passing 0 for both animations switches to MainActivity1 without a transition.
                overridePendingTransition(0, 0);

                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so Back from MainActivity1 does not return here.
                finishAffinity();


            }
        }.start();



        //si voz esta en true, anuncia el tiempo inicial
        if (sharedPref.getBoolean("voz", true))
        {
            // This text is queued on every call to start(), including the automatic restart from
            // onResume and a continue press while the countdown is running.
            String text = getResources().getString(R.string.start2);

            ttsManager.initQueue(text);

        }
    }

    @Override
    public void onBackPressed() {
        // Back works like the close button: it cancels the countdown, finishes this screen and
        // opens the level list instead of the default back handling.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase4Nivel2Entreno4.this, Clase4ActivityNivel_2.class));
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device, and the listener is attached after loadAd
        // has been called.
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

    //DIALOGO PERSONALIZADO


    public class DialogMenu {


        /**
         * Builds a cancelable dialog with no title and a transparent window background, so only
         * the cuadro_dialogo_menu layout is drawn, then wires its three buttons and shows the
         * dialog before returning.
         */
        DialogMenu(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);


            ImageView cancel = dialog.findViewById(R.id.buttonCerrar);
            Button appPro = dialog.findViewById(R.id.buttonPro);
            Button appFree = dialog.findViewById(R.id.buttonOtherApps);


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            appPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both store buttons open a web address with ACTION_VIEW and leave it to the
                    // system to choose the handling app; the dialog is not dismissed, so it is
                    // still open when the user returns.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);

                }
            });


            appFree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);

                }
            });


            dialog.show();



        }


    }

    /*** Called when the activity is resumed. */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The countdown restarts only when onPause stopped one that was actually running; the flag
        // is cleared first so that a later resume does not restart it again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /*** Called when the activity is paused (in the activity lifecycle). */
    @Override
    public void onPause() {
        super.onPause();

        // A timer already stopped by the pause button, a detail row or an exit is left alone and
        // will not restart on resume; only a running timer is cancelled here and marked for
        // restart.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /*** Called when the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so that its callbacks cannot open MainActivity1 after this
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
