/*
 * Shows one workout plan before it begins: a header, fifteen exercise rows (each with a title, a
 * GIF from assets and a 45-second label) and a countdown that leads into the first exercise.
 * Tapping a row stops the countdown and opens DetailActivityClases for that exercise. The
 * countdown first runs when continuar calls start(), which counts down from timeRemaining. If it
 * ends while neither isPaused nor isCanceled is set, MainActivity1 opens and finishAffinity closes
 * this screen. onPause stops a running countdown and sets resumeOnReturn, and onResume then
 * restarts it from the saved time.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_6.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel3Entreno6 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Created in onCreate after most listeners are attached. They use it only on click, after
     * onCreate has returned.
     */
    private TTSManager ttsManager=null;
    private TextView textView;
    /**
     * Shows the R.string.start label until the first tick of start() clears it.
     */
    private TextView textView2;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by pausa, share, editar, every exercise row and onPause, and cleared only by start(). A
     * running timer checks it on every tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set by close, Back and the exercise rows. It stops the countdown, and it makes onFinish
     * return without launching the first exercise.
     */
    private boolean isCanceled=false;
    /**
     * Each tick overwrites this value, so a later start() resumes from what was left instead of
     * from the full 10 seconds.
     */
    private long timeRemaining = 10000; // 10 segundos del reloj
    /**
     * Builds and shows its dialog entirely in the constructor; the menu button just creates an
     * instance. Besides a close icon, it has two buttons that each fire a VIEW intent for a store
     * page, and neither button dismisses the dialog.
     */
    public class DialogMenu{
        DialogMenu(Context con){
            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means Back or a tap outside dismisses the dialog, just like the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button pro = (Button) dialog.findViewById(R.id.buttonPro);
            Button others = (Button) dialog.findViewById(R.id.buttonOtherApps);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(viewIntent);
                }
            });
            others.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(viewIntent);
                }
            });

            dialog.show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Desactiva el girar
        setContentView(R.layout.activity_clase);


        /** Titulo del Plan **/
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(R.string.planes56_entreno6);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.planes56_desc_entreno6);

        /** Asignación de titulo de cada ejercicio y descanso **/
        TextView descanso_1 = (TextView)findViewById(R.id.text01);
        // The fifteen rows follow in plan order. Each exercise appears in matching blocks below
        // (title text, GIF asset, seconds label, title and description strings, and detail
        // intent), all keyed by the same two-digit index. Changing one exercise means editing that
        // index in every block.
        descanso_1.setText(R.string.z01);
        TextView descanso_2 = (TextView)findViewById(R.id.text02);
        descanso_2.setText(R.string.z02);
        TextView descanso_3 = (TextView)findViewById(R.id.text03);
        descanso_3.setText(R.string.z63);
        TextView descanso_4 = (TextView)findViewById(R.id.text04);
        descanso_4.setText(R.string.z07);
        TextView descanso_5 = (TextView)findViewById(R.id.text05);
        descanso_5.setText(R.string.z28);
        TextView descanso_6 = (TextView)findViewById(R.id.text06);
        descanso_6.setText(R.string.z11);
        TextView descanso_7 = (TextView)findViewById(R.id.text07);
        descanso_7.setText(R.string.z15);
        TextView descanso_8 = (TextView)findViewById(R.id.text08);
        descanso_8.setText(R.string.z78);
        TextView descanso_9 = (TextView)findViewById(R.id.text09);
        // Row 9 repeats the z01 exercise of row 1.
        descanso_9.setText(R.string.z01);
        TextView descanso_10 = (TextView)findViewById(R.id.text10);
        descanso_10.setText(R.string.z38);
        TextView descanso_11 = (TextView)findViewById(R.id.text11);
        descanso_11.setText(R.string.z22);
        TextView descanso_12= (TextView)findViewById(R.id.text12);
        descanso_12.setText(R.string.z73);
        TextView descanso_13= (TextView)findViewById(R.id.text13);
        // Row 13 repeats the z28 exercise of row 5.
        descanso_13.setText(R.string.z28);
        TextView descanso_14= (TextView)findViewById(R.id.text14);
        descanso_14.setText(R.string.z32);
        TextView descanso_15= (TextView)findViewById(R.id.text15);
        descanso_15.setText(R.string.z102);


        /** Asignacion de GIFs de cada ejercicio **/
        GifImageView gifFromAssets01 = (GifImageView) findViewById(R.id.gif01);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gifFromAssets01.setBytes(bytes);
            gifFromAssets01.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z02.gif"));
            gifFromAssets02.setBytes(bytes);
            gifFromAssets02.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z63.gif"));
            gifFromAssets03.setBytes(bytes);
            gifFromAssets03.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z07.gif"));
            gifFromAssets04.setBytes(bytes);
            gifFromAssets04.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z28.gif"));
            gifFromAssets05.setBytes(bytes);
            gifFromAssets05.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z11.gif"));
            gifFromAssets06.setBytes(bytes);
            gifFromAssets06.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gifFromAssets07.setBytes(bytes);
            gifFromAssets07.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gifFromAssets08.setBytes(bytes);
            gifFromAssets08.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets09 = (GifImageView) findViewById(R.id.gif09);
        try {
            // Row 9 loads z01.gif again into its own byte array for its own view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z01.gif"));
            gifFromAssets09.setBytes(bytes);
            gifFromAssets09.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets10 = (GifImageView) findViewById(R.id.gif10);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifFromAssets10.setBytes(bytes);
            gifFromAssets10.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets11 = (GifImageView) findViewById(R.id.gif11);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z22.gif"));
            gifFromAssets11.setBytes(bytes);
            gifFromAssets11.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets12 = (GifImageView) findViewById(R.id.gif12);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z73.gif"));
            gifFromAssets12.setBytes(bytes);
            gifFromAssets12.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets13 = (GifImageView) findViewById(R.id.gif13);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z28.gif"));
            gifFromAssets13.setBytes(bytes);
            gifFromAssets13.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets14= (GifImageView) findViewById(R.id.gif14);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z32.gif"));
            gifFromAssets14.setBytes(bytes);
            gifFromAssets14.startAnimation();
        } catch (IOException ex) { }
        GifImageView gifFromAssets15= (GifImageView) findViewById(R.id.gif15);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z102.gif"));
            gifFromAssets15.setBytes(bytes);
            gifFromAssets15.startAnimation();
        } catch (IOException ex) { }


        /** Asignar las repeticiones o el tiempo de cada ejercicio **/
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        // These labels are display text only. Nothing in this class reads them, and the countdown
        // runs from timeRemaining instead.
        secs01.setText("45");
        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("45");
        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("45");
        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("45");
        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("45");
        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("45");
        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("45");
        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("45");
        TextView secs09 = (TextView) findViewById(R.id.secs09);
        secs09.setText("45");
        TextView secs10 = (TextView) findViewById(R.id.secs10);
        secs10.setText("45");
        TextView secs11 = (TextView) findViewById(R.id.secs11);
        secs11.setText("45");
        TextView secs12 = (TextView) findViewById(R.id.secs12);
        secs12.setText("45");
        TextView secs13 = (TextView) findViewById(R.id.secs13);
        secs13.setText("45");
        TextView secs14 = (TextView) findViewById(R.id.secs14);
        secs14.setText("45");
        TextView secs15 = (TextView) findViewById(R.id.secs15);
        secs15.setText("45");

        /** Activacion de los Layout **/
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

        /** Titulos y Descripcion de cada ejercicio **/
        final String titu01=getString(R.string.z01);
        final String des01=getString(R.string.Desc_z01);
        final String titu02=getString(R.string.z02);
        final String des02=getString(R.string.Desc_z02);
        final String titu03=getString(R.string.z63);
        final String des03=getString(R.string.Desc_z63);
        final String titu04=getString(R.string.z07);
        final String des04=getString(R.string.Desc_z07);
        final String titu05=getString(R.string.z28);
        final String des05=getString(R.string.Desc_z28);
        final String titu06=getString(R.string.z11);
        final String des06=getString(R.string.Desc_z11);
        final String titu07=getString(R.string.z15);
        final String des07=getString(R.string.Desc_z15);
        final String titu08=getString(R.string.z78);
        final String des08=getString(R.string.Desc_z78);
        final String titu09=getString(R.string.z01);
        final String des09=getString(R.string.Desc_z01);
        final String titu10=getString(R.string.z38);
        final String des10=getString(R.string.Desc_z38);
        final String titu11=getString(R.string.z22);
        final String des11=getString(R.string.Desc_z22);
        final String titu12=getString(R.string.z73);
        final String des12=getString(R.string.Desc_z73);
        final String titu13=getString(R.string.z28);
        final String des13=getString(R.string.Desc_z28);
        final String titu14=getString(R.string.z32);
        final String des14=getString(R.string.Desc_z32);
        final String titu15=getString(R.string.z102);
        final String des15=getString(R.string.Desc_z102);

        /** Intent para Layout = Detalles Ejercicio **/
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes a running countdown cancel itself at its next tick, and
                // makes onFinish return early, so the plan cannot jump to MainActivity1 while the
                // details are open. onPause then sees isPaused and leaves resumeOnReturn false, so
                // the countdown waits for continuar after the user returns.
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                // The keys titulo, desc, gif and video are the same ones MainActivity9 sends to
                // DetailActivityClases. The gif value is an asset file name, not a resource id.
                intent.putExtra("gif","z01.gif");
                intent.putExtra("video","qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif","z02.gif");
                intent.putExtra("video","sNKyT22Drak");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif","z63.gif");
                intent.putExtra("video","W-whbDygCLM");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif","z07.gif");
                intent.putExtra("video","HPfyY8XATxo");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif","z28.gif");
                intent.putExtra("video","RpBphrBnkzM");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif","z11.gif");
                intent.putExtra("video","FgA3zq0ygXE");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif","z15.gif");
                intent.putExtra("video","SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif","z78.gif");
                intent.putExtra("video","P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif","z01.gif");
                // Row 9 sends the same gif and video extras as row 1.
                intent.putExtra("video","qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif","z38.gif");
                intent.putExtra("video","8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu11);
                intent.putExtra("desc", des11);
                intent.putExtra("gif","z22.gif");
                intent.putExtra("video","8DfxDglAL5Y");
                startActivity(intent);
            }
        });
        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu12);
                intent.putExtra("desc", des12);
                intent.putExtra("gif","z73.gif");
                intent.putExtra("video","CfPpScpPQVc");
                startActivity(intent);
            }
        });
        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu13);
                intent.putExtra("desc", des13);
                intent.putExtra("gif","z28.gif");
                // Row 13 sends the same gif and video extras as row 5.
                intent.putExtra("video","RpBphrBnkzM");
                startActivity(intent);
            }
        });
        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu14);
                intent.putExtra("desc", des14);
                intent.putExtra("gif","z32.gif");
                intent.putExtra("video","PCZJbQdYpsI");
                startActivity(intent);
            }
        });
        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;isCanceled=true;
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu15);
                intent.putExtra("desc", des15);
                intent.putExtra("gif","z102.gif");
                intent.putExtra("video","qWGC6RQJqGk");
                startActivity(intent);
            }
        });

        // The banner is looked up before setUpBottomBanner runs, because that method calls loadAd
        // on this field.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /** Asignacion de valores al crear la Activity **/
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Before the countdown starts, this label shows the start text in place of a number.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /** Asignacion de codigo para Boton **/
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled lets a running timer stop at its next tick.
                isCanceled=true;
                // finish() takes this screen off the back stack before the level screen opens, so
                // Back from that screen does not return here.
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ImageView menu = (ImageView) findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener leaves both flags unchanged.
                DialogMenu dial = new DialogMenu(Clase6Nivel3Entreno6.this);
            }
        });
        ImageView editar = (ImageView) findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first means onPause does not set resumeOnReturn, so returning from the
                // settings screen leaves the countdown stopped. voz and pito are read from
                // sharedPref at each use, so a change to those preferences applies to the next
                // prompt.
                isPaused=true;
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });
        // Assigned after the listeners above, which read it only on click, after onCreate has
        // finished.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /** Boton para continuar el entreno **/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every press creates a new timer from timeRemaining; a timer already running is
                // cancelled first.
                start();
            }
        });

        /** Boton Pausa **/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)) {
                    // The pause prompt is spoken first. Setting isPaused then makes the timer
                    // cancel itself at its next tick, and timeRemaining keeps the last ticked
                    // value for continuar.
                    String toSpeak = getResources().getString(R.string.sn_pause); ttsManager.initQueue(toSpeak); }
                isPaused=true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Null until start() first runs. start() and onDestroy cancel it, while onPause cancels it
     * only while it is running.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and counts down from timeRemaining in 100 ms steps. This one method serves
     * the first start (10000 ms) and every resume after a pause. It is called by continuar and by
     * onResume when resumeOnReturn is set.
     */
    private void start() {
        isPaused=false;isCanceled=false;
        long tiempoFinalMillis; tiempoFinalMillis=timeRemaining;

        /** Comienzo del Countdown **/
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(tiempoFinalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Integer division gives whole seconds for display: 9950 ms shows 9.
                    long progress=millisUntilFinished/1000;
                    textView.setText(String.valueOf(progress));
                    // Clears the start label; this repeats harmlessly on every tick.
                    textView2.setText("");
                    // Progress in tenths of a second: 10000 ms gives 100, 4300 gives 43, and
                    // anything under 100 gives 0.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining=millisUntilFinished;
                }
                else {cancel();}
            }
            @Override
            public void onFinish() {
                // Returns without any sound or navigation if the user paused or left before the
                // time ran out.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if(sharedPref.getBoolean("voz", true)) {
                    // Speaks the z01 title, which is row 1 of the list.
                    String toSpeak = getResources().getString(R.string.z01); ttsManager.initQueue(toSpeak); }

                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel3Entreno6.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it with the same affinity,
                // so Back from MainActivity1 does not return to this overview.
                finishAffinity();
            }
        }.start();

        if(sharedPref.getBoolean("voz", true)) {
            // Spoken after the timer has started, on every call to start(), including the restart
            // from onResume.
            String toSpeak = getResources().getString(R.string.start2); ttsManager.initQueue(toSpeak); }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button: it cancels the countdown, leaves this screen and opens the
        // level screen.
        isCanceled=true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    /** Anuncios Google Ads banner inferior **/
    private void setUpBottomBanner() {
        // The request lists DEVICE_ID as a test device. The listener is set after loadAd and
        // overrides both callbacks with empty bodies.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdLoaded() { }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() runs, so a later onResume without a new onPause does
        // not restart the timer a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped here, and it is cancelled at once
        // rather than at its next tick. A countdown the user already paused or cancelled, for
        // example by tapping a row, leaves resumeOnReturn false and stays stopped when the screen
        // returns.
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
        // Cancelling here stops the timer so that no tick or onFinish runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
