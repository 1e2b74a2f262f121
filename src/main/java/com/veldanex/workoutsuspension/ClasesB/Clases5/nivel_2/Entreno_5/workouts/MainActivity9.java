package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.Clase5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.DialogInfoClases5Nivel2Entreno5;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_5.pause.Pause_10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise screen runs one countdown of `duration` seconds, then opens the next pause screen.
 * The left and right arrows can leave early.
 */
public class MainActivity9 extends AppCompatActivity {
    /**
     * Registered with AdMob as a test device in setUpBottomBanner, so ad requests from it are
     * served as test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    String ejercicioDesc;
    String ejercicioGif;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds, set once in onCreate. Both timers divide by duration * 10
     * for the progress bar, so it must not be 0.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Together with isCanceled, this is read on every timer tick. Setting either one stops the
     * running countdown at its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * The timer in use. continuar cancels and replaces it, and onDestroy cancels whichever one it
     * holds at that point.
     */
    private CountDownTimer timer;
    /**
     * Set by the arrows and by the exit button of the close dialog. Only continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last value seen by a running tick. Continuing restarts from here. It stays 0 until the first
     * tick, so continuing before any tick starts a timer of 0 ms.
     */
    private long timeRemaining = 0;
    String ejercicioName;
    /**
     * Spoken after the pausa prefix, both when the countdown ends and when the right arrow is
     * pressed.
     */
    String ejercicioNext;
    String ejercicioVideo;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Mantener la pantalla de dispositivo en posicion vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases;
        buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parar gif
                gifImageView.stopAnimation();
                // Only the flag is set here. The countdown is not resumed on return; the user has
                // to press continuar.
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(MainActivity9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        // Asset file name. It is loaded below for the animation and passed as the "gif" extra to
        // the detail screen.
        ejercicioGif = "trx_07.gif";
        // Passed unchanged as the "video" extra to the detail screen. Nothing else in this class
        // reads it.
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);
        ImageView image;
        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
        TextView tvejercicioName;
        tvejercicioName = (TextView) findViewById(R.id.titulo);
        tvejercicioName.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        //cargar gif
        try {
            // If the asset cannot be read, the gif view stays empty. The countdown below still
            // runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Copias de los datos del ejercicio para usarlas en la ventana de detalle
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer;
        ejer = (ImageView) findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //LinearLayout para que al hacer clic en info pueda llamar a las caracteristicas del video
        LinearLayout info;
        info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parar gif
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown. It stays paused after coming
                // back until continuar is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Obtenemos las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // declara e inicializa las variables de duración y texto
        duration = Integer.parseInt("45");

//inserta el anuncio de google en el banner que hemos creado en activity_clase_ejercicio
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner uses mBottomBanner without a null check, so the banner has to be
        // looked up first, as on the line above.
        setUpBottomBanner();

        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing continuar while the countdown runs does nothing. Without this check it
                // would replace the running timer, jump back to the last saved tick and announce
                // sn_weiter again.
                if (!isPaused) return;
                //iniciar gif
                gifImageView.startAnimation();
                //marcar el video en play
                isPaused = false;
                // Clearing isCanceled matters after a cancel. Otherwise the new timer would stop
                // on its first tick.
                isCanceled = false;
                //reiniciar la cuenta atrás
                long remaining = timeRemaining;
                if (timer != null) {
                    // Cancelling the old timer first keeps two timers from writing timeRemaining
                    // and the views at the same time.
                    timer.cancel();
                }
                // A new timer starting from the saved remaining time, because the previous one
                // cancelled itself when paused.
                timer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        //comprobar que el contador no esté en pausa (isPaused) ni cancelado (isCanceled)
                        if (isPaused || isCanceled) {
                            //cancelar cuenta atrás si esta en pause
                            cancel();
                        } else {
                            //mostrar tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //actualizar barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Maps the remaining time to 100..0. With duration 45, 45000 ms gives
                            // 45000 / 450 = 100 and 22500 ms gives 50. Integer division truncates,
                            // so the bar reads 0 only during the last 450 ms.
                            progressBar.setProgress(progress);
                            // Saved only while running, so a paused value is the last tick before
                            // the pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A flag set after the last tick has not cancelled the timer yet. The
                        // finish is ignored here so it cannot open the pause screen while paused
                        // or after leaving.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };
                //iniciar cuenta atrás
                timer.start();
                //Comprobar si la preferencia de voz esta activada y anunciar que se continua
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(continuar);
                }
            }
        });
        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parar gif
                gifImageView.stopAnimation();
                //Comprobar si la preferencia de sonido esta activada y decir "pausa"
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);
                }
                //marcar el video en pause
                isPaused = true;
            }
        });
        ImageView left;
        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //marcar el video en pause
                isPaused = true;
                //marcar el video que ha sido cancelado
                isCanceled = true;
                //Comprobar si la preferencia de voz esta activada y anunciar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // The prefix and the name are joined with no separator, so any space between
                    // them has to come from the string resources.
                    String pausaText = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausaText + name);
                }

                // Goes back to the pause screen before this exercise. The zero transition
                // animations plus finish() make the swap instant and keep this screen out of the
                // back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right;
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //marcar el video en pause
                isPaused = true;
                //marcar el video que ha sido cancelado
                isCanceled = true;
                //Comprobar si la preferencia de voz esta activada y anunciar el siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausaText + name);
                }

                // Same target as when the countdown ends normally, so skipping and finishing lead
                // to the same screen.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //seleccionar el boton de cerrar
        ImageView buttonClose;
        buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            // Muestra el cuadro de dialogo con opciones sobre si salir o no
            public void onClick(View v) {
                // The dialog is shown before the gif and timer are paused. The pause only takes
                // effect on the next tick.
                new DialogCerrarRutina(MainActivity9.this);
                //parar gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

// Compartir enlace con la descarga de la app
        ImageView buttonShare;
        buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //parar gif
                gifImageView.stopAnimation();
                // Sharing pauses the countdown. It stays paused after the chooser returns.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

//Girar la barra de progreso 180º
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink toward the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        // Looked up before the first timer is created, because every tick writes to it.
        textView = (TextView) findViewById(R.id.timer);
        //Preparar el sistema de sonido para dar voz a los contadores
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, because onCountdownFinish queues speech
        // through it.
        ttsManager.init(this);
        // duración de la cuenta atrás en milisegundos
        long duration2 = duration * 1000;
        // Ticks every 100 ms. It cancels itself as soon as isPaused or isCanceled is seen, and
        // resumption happens only through continuar.
        timer = new CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                //comprobar que el contador no esté en pausa (isPaused) ni cancelado (isCanceled)
                if (isPaused || isCanceled) {
                    //cancelar cuenta atrás si esta en pause
                    cancel();
                } else {
                    //mostrar tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //actualizar barra de progreso
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // The shown seconds are truncated: 44999 ms shows "44", and the last second
                    // before the finish shows "0". continuar restarts from the value saved here.
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Same guard as in the resumed timer. A pause or cancel after the last tick must
                // not open the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }
    //reiniciar gif cuando se reestablece la aplicación despues de background
    protected void onStart() {
        super.onStart();
        // Only the gif animation restarts here. isPaused is not cleared, so a paused countdown
        // stays paused.
        gifImageView.startAnimation();
    }
    //para gif cuando esta en background
    protected void onStop() {
        super.onStop();
        // Only the animation stops. The flags are left as they are, so going to the background
        // does not pause the countdown.
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished, only the confirm
        // dialog is shown and the countdown paused.
        new DialogCerrarRutina(this);
        //parar gif
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //Presentar dialogo al cerrar seguimiento de rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Para ocultar barra de título
            // Back or an outside touch dismisses the dialog without resuming the countdown, like
            // the close and continuar buttons.
            dialog.setCancelable(true);
            // Transparent window background, so only the dialog layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Seleccionar los diferentes botones del layout cuadro_dialogo_cerrar_rutina
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar el cuadro de dialogo cerrar rutina al hacer click en el botón cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused set. The countdown resumes only through
                    // continuar.
                    dialog.dismiss();

                }
            });

            //Cerrar la aplicación al hacer click en el botón salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //marcar el video que ha sido cancelado
                    isCanceled = true;
                    //cerrar app
                    dialog.dismiss();
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. The intent below is still started from this finishing
                    // activity.
                    finishAffinity();
                    //llevar a la actividad Clase5Nivel2Entreno5.class que es el main del ejercicio al cerrar
                    Intent salir = new Intent(getApplicationContext(), Clase5Nivel2Entreno5.class);
                    startActivity(salir);
                }
            });
            //Cerrar el cuadro de dialogo cerrar rutina al hacer click en el botón continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close button: only the dialog goes away, and the countdown stays
                    // paused.
                    dialog.dismiss();

                }
            });
            //Presentar el cuadro de dialogo cerrar rutina
            dialog.show();
        }
    }
    /**
     * acciones a realizar cuando el contador llega a cero
     */
    private void onCountdownFinish() {
        // Restablecer la progressBar al 0%
        progressBar.setProgress(0);
        // Comprobar el estado del sonido del pitido
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el pitido
            SoundPool.playWhistle(getApplicationContext());
        }
        //Comprobar el estado del sonido de la voz
        if (sharedPref.getBoolean("voz", true)) {
            // Same spoken text as the right arrow: the pausa prefix followed by the next
            // exercise's name.
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        // Inicie la siguiente actividad al final de la cuenta regresiva
        startActivity(new Intent(this, Pause_10.class));
        overridePendingTransition( 0, 0);
        // Finishing here keeps the completed exercise out of the back stack.
        finish();
    }
    //crear el banner en el pie de la pantalla
    private void setUpBottomBanner() {

        // The test device is added on every request built here.
        final AdRequest.Builder request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        final AdRequest adReq = request.build();
        mBottomBanner.loadAd(adReq);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }
        });
    }
    //Metodos adicionales para el banner
    public void onResume() {
        super.onResume();

        // The banner is assigned in onCreate before any of these lifecycle calls. The null check
        // guards the case where the layout lacks av_bottom_banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //Metodos adicionales para el banner
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Metodos adicionales para el banner
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops the current timer, so no tick or finish runs against these views or starts
            // Pause_10 after this activity is gone.
            timer.cancel();
        }

        if (mBottomBanner != null) {
            // Releases the banner. This pairs with the loadAd in setUpBottomBanner.
            mBottomBanner.destroy();
        }
    }
    /**
     * Declared here but assigned in onCreate before any use.
     */
    private SharedPreferences sharedPref;
}
