package com.veldanex.workoutsuspension.Clases.Clases5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases5.Clase5Activity;
import com.veldanex.workoutsuspension.Clases.Clases5.DialogInfoClases5NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases5.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases5.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Pause screen between MainActivity5 and MainActivity6. It counts down a fixed 25 seconds and then
 * opens MainActivity6 on its own. The left arrow goes back to MainActivity5 and the right arrow
 * skips straight to MainActivity6.
 */
public class Pause_6 extends AppCompatActivity {

    //constantes
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    //declarar variables
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private AdView mBottomBanner;

    //variables para el temporizador
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Only ticks that run while not paused write this value. It starts at 0 and is not reset when
     * the countdown ends.
     */
    private long timeRemaining = 0;

    //variables nombre gif y nombre del ejercicio
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //identificar el nombre del ejercicio
        ejercicio0Name = getResources().getString(R.string.z75);
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";

        // This screen shows indicators up to ejer8; the later ones are hidden.
        ejer9 =  findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 =  findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 =  findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //identificar el texto del ejericio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the screen is shown without an animation instead of
        // failing.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored) {
        }

        // The ejer7 indicator is tinted red to mark the current position in the sequence.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN repaints the icon in colorRojo and keeps its transparent areas.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fotoClases = findViewById(R.id.image);
        fotoClases.setImageResource(R.drawable.clases_05);

        // Final copies are needed so the anonymous listener can capture the values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutinfo = findViewById(R.id.info);
        linearLayoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is paused while the detail screen is open; it stays paused when the
                // user returns until "continuar" is pressed.
                isPaused=true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //coger el texto del preparado
        final TextView textViewPreparado = findViewById(R.id.textPausa);

        //cambiar el texto del title ejercicio por el prepárate
        textViewPreparado.setText(R.string.preparate);

        //duración fija de la pausa en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The pause always lasts 25 seconds; sharedPref is read only for the "pito" and "voz"
        // switches.
        duration = Integer.parseInt("25");

        //identificar la barra de progreso y rotarla
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar empties in the opposite direction as the remaining
        // time drops.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is set up before the timer starts, so it already exists when a tick, a
        // finish or a click tries to speak.
        ttsManager.init(this);

        //establecemos el tiempo que tiene que durar la pausa coger el valor de aquí
        final long duracion = duration * 1000L;

        //boton info
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog pauses the timer the same way as the pause button; the dialog does
                // not resume it, so "continuar" must be pressed.
                new DialogInfoClases5NoEquip(Pause_6.this);
            }
        });

        //crear el temporizador
        countDownTimer = new CountDownTimer(duracion, 100) {
            //cada décima de segundo refresca el texto mostrando los segundos que quedan
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling this timer on its next tick rather than freezing it;
                // timeRemaining keeps the last value shown so "continuar" can start a fresh timer
                // from that point.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is a percentage when the bar max is 100: dividing millis by
                    // duration*10 maps the full pause to 100. With duration 25, 25000 ms gives
                    // 25000/250 = 100, and 12500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only while running, so the value read on resume is at most one 100
                    // ms tick ahead of the moment the pause was pressed.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            //cuando el contador finalice
            public void onFinish() {
                // Leaving through left, right or exit sets isCanceled, so this returns and does
                // not open MainActivity6 a second time. A pause that lands between the last tick
                // and the finish also returns here. timeRemaining then keeps the last tick value,
                // so continuar runs that short remainder and moves on.
                if (isPaused || isCanceled) return;
                //compruebo si está activado el sonido del pito y si sí que emita el sonitido
                if (sharedPref.getBoolean("pito", true)) {
                    Context context = getApplicationContext();
                    SoundPool.playWhistle(context);
                }
                //compruebo si esta activado la voz y si si habla
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                //reinicio la barra
                progressBar.setProgress(0);
                //paso al siguiente ejercicio
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so moving between exercise
                // screens looks like one continuous screen.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the next exercise does not return to this pause.
                finishAffinity();
            }
        }.start();

        //boton cerrar -> cierra pregunta si quiere salir del todo
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //botton comportirt link de google play
        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //boton continuar
        ImageView buttonS = findViewById(R.id.continuar);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing continuar while the countdown runs does nothing, so it cannot start a
                // second timer beside the running one.
                if (!isPaused) return;
                //indicar que el temporizador continue
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                //se inicia otro temporizador con el tiempo restante
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would see a stale flag and cancel itself at once.
                isCanceled = false;
                // Copied before the new timer starts, because that timer's ticks overwrite
                // timeRemaining from here on.
                long tiempoRestante = timeRemaining;
                // The flags were cleared just above, so the old timer would no longer cancel
                // itself on its next tick. Cancelling it here stops two timers from counting down
                // and both opening MainActivity6.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                //mostrarle hasta donde le ha dado
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is scaled by the full duration, not by tiempoRestante, so
                            // the bar resumes at its old level instead of refilling. Resuming at
                            // 12500 ms gives 12500 / 250 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        //hablar el nombre del ejercicio.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        //reinicio la barra
                        progressBar.setProgress(0);
                        //paso al siguiente ejercicio
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //boton pause
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        //left
        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any running timer cancels itself on its next tick instead
                // of reaching onFinish and opening the next exercise as well.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                //voy al ejercicio anterior
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the timer's onFinish, so earlier
                // activities stay on the back stack.
                finish();
            }
        });

        //right
        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow moves on at once with no whistle. Unlike the timer's finish, it
                // calls only finish(), so earlier activities stay on the back stack.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                //paso al siguiente ejercicio
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        //iniciar la animación
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //parar la animación
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses the timer and asks for confirmation through the same
     * dialog as the close button.
     */
    @Override
    public void onBackPressed() {

        //si el usuario le da al botón de atrás se muestra el cuadro de dialogo para cerrar la rutina
        new DialogCerrarRutina(Pause_6.this);
        //paro el gif
        gifImageView.stopAnimation();
        //pongo el temporizador en pausa
        isPaused = true;
    }

    //clase para cerrar la rutina
    private class DialogCerrarRutina {

        //crear el dialogo (recibe el context de la activity)
        private DialogCerrarRutina(final Context context){
            //indicar que el dialogo tiene ese context creado arriba
            Dialog dialog = new Dialog(context);
            //se le indica que no tenga título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //se le indica si se puede cerral con el botón de volver atrás
            dialog.setCancelable(true);
            //se le indica que coja la vista transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            //se le indica el contenido al dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //indicar los botones del cuadro dialogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCONTINUAR = dialog.findViewById(R.id.buttonContinuar);

            //si darle al botón cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //se cierra la ventana
                    dialog.dismiss();
                }
            });

            //si le damos al boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled makes the running timer cancel on its next tick, so it
                    // will not start the next exercise after the user leaves.
                    isCanceled=true;
                    //cerrar la activity
                    dialog.dismiss();
                    // After exit the paused timer is never resumed; onDestroy cancels it.
                    Pause_6.this.finish();
                    //Te llevas a la activity principal
                    startActivity(new Intent(getApplicationContext(), Clase5Activity.class));

                }
            });

            //si le damos al botón continuar
            buttonCONTINUAR.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //cerrar el dialogo
                    dialog.dismiss();

                }
            });

            //mostrar el dialogo
            dialog.show();
        }
    }

    /**
     * Requests a banner ad, marking DEVICE_ID as a test device so that device receives test ads.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        // The checks guard against lifecycle calls before the banner has been looked up.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        // Only the current timer is held here. Earlier ones were cancelled when continuar replaced
        // them.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
