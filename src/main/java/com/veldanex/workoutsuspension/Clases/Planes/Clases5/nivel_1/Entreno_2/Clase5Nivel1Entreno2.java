/*
 * Shows one ten-exercise training day and runs a short countdown before opening MainActivity1.
 * onCreate fills ten exercise rows with titles, GIFs from assets and a fixed 35-second label,
 * hides the five spare rows, and wires the buttons for details, share, menu, settings, continue
 * and pause. The isPaused and isCanceled flags are shared by the buttons, the countdown's
 * callbacks and the lifecycle methods: while either flag is set, the callbacks stop doing work,
 * and only start() clears them. timeRemaining carries the milliseconds left from one timer to the
 * next, so a paused countdown resumes where it stopped, and onPause and onResume stop and restart
 * a running countdown on their own.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2;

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
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All screen state lives in the fields below and nothing is written to the Bundle, so a newly
 * created instance always starts the countdown from 10 seconds.
 */
public class Clase5Nivel1Entreno2 extends AppCompatActivity {

    /**
     * Registered as a test device in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created and initialized in onCreate; every phrase spoken on this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Set by the pause, share, settings and exercise-row buttons and by onPause; the countdown
     * cancels itself on its next tick while it is true. Only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is closed or an exercise row is opened; the countdown treats it like
     * isPaused, and while either flag is true onPause does not set resumeOnReturn.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, starting at 10 seconds. Each tick overwrites it, so
     * start() after a pause begins from the last tick's value: a pause seen after a tick at 6400
     * ms restarts a 6400 ms timer.
     */
    private long timeRemaining = 10000;
    /**
     * Default preferences; the "voz" and "pito" switches read from it count as on when the key is
     * missing.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //  PERSONALIZAR LAYOUT Y DATOS DEL ENTRENO
        super.onCreate(savedInstanceState);
        // With the orientation locked, rotating the device does not recreate the activity, which
        // would reset timeRemaining and drop the running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);
        //  IMAGEN PRINCIPAL
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        //  TITULO PRINCIPAL - DIA
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia2);
        //  DESCRIPCION DE LA RUTINA GENERAL
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_02);
        // The row titles, GIF file names, detail extras and the spoken first move all use the same
        // z-names, so changing one exercise means changing it in each of those places.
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
        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.z32);
        TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.z64);
        //  AQUI DEFINO LOS IMAGE RESOURCE ID PARA CADA MOVIMIENTO
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        // Each GIF is read fully into memory from assets and then started; an IOException is
        // swallowed, so that row stays without animation and the other rows still load.
        try {gif01.setBytes(IOUtils.toByteArray(getAssets().open("z11.gif")));gif01.startAnimation();} catch (IOException e) {}
        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {gif02.setBytes(IOUtils.toByteArray(getAssets().open("z15.gif")));gif02.startAnimation();} catch (IOException e) {}
        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {gif03.setBytes(IOUtils.toByteArray(getAssets().open("z78.gif")));gif03.startAnimation();} catch (IOException e) {}
        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {gif04.setBytes(IOUtils.toByteArray(getAssets().open("z01.gif")));gif04.startAnimation();} catch (IOException e) {}
        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {gif05.setBytes(IOUtils.toByteArray(getAssets().open("z38.gif")));gif05.startAnimation();} catch (IOException e) {}
        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {gif06.setBytes(IOUtils.toByteArray(getAssets().open("z73.gif")));gif06.startAnimation();} catch (IOException e) {}
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {gif07.setBytes(IOUtils.toByteArray(getAssets().open("z102.gif")));gif07.startAnimation();} catch (IOException e) {}
        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {gif08.setBytes(IOUtils.toByteArray(getAssets().open("z37.gif")));gif08.startAnimation();} catch (IOException e) {}
        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);
        try {gif09.setBytes(IOUtils.toByteArray(getAssets().open("z32.gif")));gif09.startAnimation();} catch (IOException e) {}
        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);
        try {gif10.setBytes(IOUtils.toByteArray(getAssets().open("z64.gif")));gif10.startAnimation();} catch (IOException e) {}
        //  AQUI DEFINO LOS SEGUNDOS QUE DURARA CADA MOVIMIENTO
        final TextView secs01 = (TextView) findViewById(R.id.secs01);
        // These labels are for display only; nothing in this class reads them back, and the
        // countdown length comes from timeRemaining.
        secs01.setText("35");
        final TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("35");
        final TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("35");
        final TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("35");
        final TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("35");
        final TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("35");
        final TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("35");
        final TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("35");
        final TextView secs09 = (TextView) findViewById(R.id.secs09);
        secs09.setText("35");
        final TextView secs10 = (TextView) findViewById(R.id.secs10);
        secs10.setText("35");
        //  AQUI DEFINO LOS LAYOUT DE CADA MOVIMIENTO PARA VER SU DETALLE AL CLICKEAR
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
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
        //  AQUI DEFINO LOS STRINGS PARA LOS TITULOS DE CADA MOVIMIENTO
        final String titu01 = getString(R.string.z11);
        final String des01   = getString(R.string.Desc_z11);
        final String titu02 = getString(R.string.z15);
        final String des02   = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z78);
        final String des03   = getString(R.string.Desc_z78);
        final String titu04 = getString(R.string.z01);
        final String des04   = getString(R.string.Desc_z01);
        final String titu05 = getString(R.string.z38);
        final String des05   = getString(R.string.Desc_z38);
        final String titu06 = getString(R.string.z73);
        final String des06   = getString(R.string.Desc_z73);
        final String titu07 = getString(R.string.z102);
        final String des07   = getString(R.string.Desc_z102);
        final String titu08 = getString(R.string.z37);
        final String des08   = getString(R.string.Desc_z37);
        final String titu09 = getString(R.string.z32);
        final String des09   = getString(R.string.Desc_z32);
        final String titu10 = getString(R.string.z64);
        final String des10   = getString(R.string.Desc_z64);
        //  LAYOUT DEL LINK DE CADA MOVIMIENTO AL CLICKEAR
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a running countdown stops on its next tick
                // and onPause does not set resumeOnReturn; on return the user must tap continue,
                // which resumes from timeRemaining.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu01);
                intent.putExtra("desc",des01);
                intent.putExtra("gif","z11.gif");
                intent.putExtra("video","FgA3zq0ygXE");
                startActivity(intent);
            }
        });
        // Same pattern as the first row, for exercise two; rows three to ten follow with their own
        // names and video ids.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu02);
                intent.putExtra("desc",des02);
                intent.putExtra("gif","z15.gif");
                intent.putExtra("video","SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu03);
                intent.putExtra("desc",des03);
                intent.putExtra("gif","z78.gif");
                intent.putExtra("video","P4JLDGwpY1w");
                startActivity(intent);

            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu04);
                intent.putExtra("desc",des04);
                intent.putExtra("gif","z01.gif");
                intent.putExtra("video","qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu05);
                intent.putExtra("desc",des05);
                intent.putExtra("gif","z38.gif");
                intent.putExtra("video","8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu06);
                intent.putExtra("desc",des06);
                intent.putExtra("gif","z73.gif");
                intent.putExtra("video","CfPpScpPQVc");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu07);
                intent.putExtra("desc",des07);
                intent.putExtra("gif","z102.gif");
                intent.putExtra("video","qWGC6RQJqGk");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu08);
                intent.putExtra("desc",des08);
                intent.putExtra("gif","z37.gif");
                intent.putExtra("video","rOmAC7jScvU");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu09);
                intent.putExtra("desc",des09);
                intent.putExtra("gif","z32.gif");
                intent.putExtra("video","PCZJbQdYpsI");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu10);
                intent.putExtra("desc",des10);
                intent.putExtra("gif","z64.gif");
                intent.putExtra("video","kJTcAzsC1Go");
                startActivity(intent);
            }
        });
        //  ESTE ENTRENO SOLO USA 10 MOVIMIENTOS, OCULTO EL RESTO
         layoutEjer11.setVisibility(View.GONE);
         layoutEjer12.setVisibility(View.GONE);
         layoutEjer13.setVisibility(View.GONE);
         layoutEjer14.setVisibility(View.GONE);
         layoutEjer15.setVisibility(View.GONE);
        //  AQUI LLAMO AL PUBLICIDAD QUE ESTA DEFINIDA ABAJO
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        //  token - CONTADOR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees, the bar's fill shrinks from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        textView2 = (TextView)findViewById(R.id.timer2);
        // Until the first tick, the second label shows the start prompt; the first tick clears it.
        textView2.setText(R.string.start);
        // Created before any button can reach start() or the pause handler, both of which queue
        // speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled first stops the countdown on its next tick and keeps onPause
                // from arming a restart; the level screen then opens in place of this one.
                isCanceled = true;
                finish();
                Intent startInicio = new Intent(getApplicationContext(), Clase5ActivityNivel_1.class);
                startActivity(startInicio);
            }
        });
        //  boton compartir
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only pauses, so when the share chooser returns the countdown stays stopped
                // until continue is tapped.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //  boton menu
        ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building a DialogMenu shows the dialog at once, and the instance is not kept.
                // The countdown keeps running while the menu is open, but if a dialog button opens
                // another app, onPause stops it and onResume restarts it.
                new DialogMenu(Clase5Nivel1Entreno2.this);
            }
        });
        //  boton editar
        ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before settings stops the countdown and keeps onPause from arming a
                // restart; changed switches take effect later because every check reads sharedPref
                // at call time.
                isPaused = true;
                Intent setting = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(setting);
            }
        });
        //  AQUI RECIEBO SI EL INTERRUPTOR ESTA PRENCIONADO O NO DE LOS SONIDOS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new timer; start() cancels any running one first.
                start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the pause phrase only when the voice switch is on, and a missing key
                // counts as on.
                if(sharedPref.getBoolean("voz", true)) {
                    //  AQUI LLAMO EL TEXT TO SPEECH (FRASE DE PAUSA)
                    String texto =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // timeRemaining keeps the value from the last tick, so tapping continue resumes
                // from there.
                isPaused = true;
            }
        });
        // This class defines no onNewIntent, so the launch intent only goes through the inherited
        // handling.
        onNewIntent(getIntent());
    }
    //   TOKEN - INICIA EL CONTADOR
    private com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining. The callbacks of the new timer run only
     * because both flags are cleared first, and cancelling the old timer stops two timers from
     * ticking and opening the next screen twice. Called from the continue button and from
     * onResume.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // The timer's length is fixed at this moment; later ticks that write timeRemaining do not
        // change it.
        long timeRemaining2 = timeRemaining ;
        if (countDownTimer != null) countDownTimer.cancel();
        // Built with the remaining milliseconds and 100 as the interval; onTick's argument is used
        // below as the milliseconds still left.
        countDownTimer = new com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer(timeRemaining2,100) {
            @Override
            public void onTick(long timeRemaining2) {
                // The pause and close buttons do not stop the timer directly; the flags are
                // checked here on the next tick, so the timer can run up to about 100 ms after a
                // flag is set before it cancels itself.
                if (isPaused || isCanceled) {
                    //Identifica que se pauso o que se cerro!
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down: 7350 ms shows "7", and
                    // the last second shows "0".
                    textView.setText("" + timeRemaining2 / 1000);
                    textView2.setText("");
                    // Progress is counted in tenths of a second: 10000 ms gives 100 and 7350 ms
                    // gives 73. The bar's maximum comes from the layout.
                    int current = (int) (timeRemaining2 / 100);
                    progressBar.setProgress(current);
                    //  guardo el tiempo restante para poder continuar tras una pausa
                    timeRemaining = timeRemaining2;
                }
            }
            @Override
            public void onFinish() {
                // A pause or close that lands after the last tick is caught here, so the next
                // screen does not open.
                if (isPaused || isCanceled) return;
                // The whistle and the speech each follow their own switch, and both count as on by
                // default.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //  AQUI LLAMO EL TEXT TO SPEECH (PRIMER MOVIMIENTO)
                if(sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise with the same z11 string that titles row one.
                    String texto =  getResources().getString(R.string.z11);
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                // Opened with no transition animation; finishAffinity then closes this activity
                // and the ones below it in the task that share its affinity, so going back from
                // the next screen does not return here.
                Intent intent = new Intent(Clase5Nivel1Entreno2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        };
        // Speech is queued after the timer starts, so every start, including the automatic one
        // from onResume, speaks the start phrase again.
        countDownTimer.start();
        if(sharedPref.getBoolean("voz", true)) {
            //  AQUI LLAMO EL TEXT TO SPEECH (QUE COMIENZA)
            String texto = getResources().getString(R.string.start2);
            ttsManager.initQueue(texto);
        }
    }
    /**
     * Back works like the close button: it cancels the countdown and opens the level screen
     * instead of only leaving this one.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        Intent startInicio = new Intent(this, Clase5ActivityNivel_1.class);
        startActivity(startInicio);
    }
    /**
     * An inner class, so its listeners can call the activity's startActivity; all the work happens
     * in the constructor.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses the dialog.
            dialog.setCancelable(true);
            // The transparent window background leaves only what the dialog layout itself draws.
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
            // Opens a store listing with ACTION_VIEW; the activity then pauses, and onPause stops
            // a running countdown so onResume can restart it.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            // Same pattern as the button above, with a different page.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {
        // Requests from the device with this id are marked as test requests by the ads library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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
    public void onResume(){
        super.onResume();
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so the restart happens once; start() continues from
        // timeRemaining.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause(){
        super.onPause();

        // A timer is stopped here only if it is still running. countDownTimer is never set back to
        // null, so the two flags are what show it is running; if the user had paused or closed,
        // nothing is armed and the screen stays paused on return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Marking the pause makes a late tick or onFinish do nothing; start() clears it on
            // resume.
            isPaused = true;
            resumeOnReturn = true;
        }
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling here keeps a countdown that is still running from reaching onFinish and
        // opening the next screen after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null){
            // Releases the banner once the activity is gone.
            mBottomBanner.destroy();
        }
    }
}
