/*
 * Main screen of a text narrator: it holds an editable text, speaks it through TextToSpeech with a
 * chosen locale and speed, and saves, clears, imports or exports it as audio. onCreate binds the
 * views and wires every button, handing narration to MudarCorTexto, audio export to GravarAudio
 * and file loading to ImportarTextos, each given the views it works on. State shared across these
 * paths is the static textToSpeech and mudaBotao, the current mudar task, and the
 * SharedPreferences files "pegartodos", "pedirAutorizacao" and "verificarstop". The "numero" flag
 * in "pedirAutorizacao" goes from 0 to 1 once storage permission is recorded, and from then on
 * verificarchamada reloads the temporary text file at start. Play and stop actions in a
 * notification come back as intents handled by processIntentAction.
 */
package com.quarovia.narracaobrasileira;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.media.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own TextToSpeech.OnInitListener, so onInit runs once the engine created in onCreate
 * reports its setup status.
 */
public class MainActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {


    /**
     * All bound by findViewById in onCreate; the same buttons are handed to MudarCorTexto,
     * GravarAudio and ImportarTextos, which receive them as constructor arguments.
     */
    Button narrar, configuracao, importarTxt, compartilhar, salvarTextos, limpar, sobre, proximo, voltar, proximaPagina, voltarPagina;
    ArrayAdapter<String> adapterSpinner1, adapterSpinner2;
    Spinner spn1, spn2;
    ScrollView scrollView;
    /**
     * The most recent MudarCorTexto built by the narrar, proximo or voltar listeners; the share
     * and stop paths, onDestroy and onBackPressed cancel it, and the notification's play action
     * calls narrarr on it.
     */
    MudarCorTexto mudar;
    /**
     * Speed labels whose indexes match the positions tested in the speed spinner listener, from 0
     * for "5x Lento" to 10 for "5x Rapido".
     */
    ArrayList<String> array2 = new ArrayList<String>();
    /**
     * sharedpreferences is reassigned to "pegartodos", "verificarstop" or "pedirAutorizacao" by
     * different methods, so it points at whichever file was opened last; read it only right after
     * assigning it.
     */
    SharedPreferences sharedpreferences, sharedpreferences1;
    TextView textView1, txtpaginas;
    EditText entrada;
    private AdView mAdView;
    /**
     * True means the next narrar tap starts narration, false means it stops it; being static, the
     * value is kept when a new instance of this activity is created.
     */
    static boolean mudaBotao = true;

    private NotificationManager notificationManager;
    /**
     * Actions set on the notification's button intents and matched in processIntentAction.
     */
    private static final String YES_ACTION = "com.quarovia.narracaobrasileira.YES_ACTION";
    private static final String NO_ACTION = "com.quarovia.narracaobrasileira.NO_ACTION";
    /**
     * Request code accepted in onActivityResult, whose result carries the chosen file path under
     * "result_file_path".
     */
    public static final int VOICE_DATA_CHECK = 1;
    Notification notification;
    /**
     * One fixed id, so each notify call replaces the notification already shown instead of adding
     * another.
     */
    private static final int NOTIFY_ID = 100;
    /**
     * Read from "cortexto" in "pegartodos", with green when nothing has been stored.
     */
    int corTexto = 0;
    /**
     * Static, so every instance shares one engine; each onCreate replaces it with a new one.
     */
    static TextToSpeech textToSpeech;
    ProgressBar progressBar;
    private String destFileName = "1.7";
    /**
     * Filled in onCreate with display names that share their index with
     * Locale.getAvailableLocales().
     */
    private String[] languages = null;
    /**
     * Font size from "fonte" in "pegartodos", 14 by default, applied to the editor at the end of
     * onCreate.
     */
    int tamanhoLetra;
    /**
     * Index of the locale last picked in the language spinner.
     */
    int pegarPosicao;

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);


        proximo = findViewById(R.id.btProximo);

        voltar = findViewById(R.id.btVoltar);
        importarTxt = findViewById(R.id.importarTxt);
        entrada = findViewById(R.id.editText);
        narrar = findViewById(R.id.narrar);
        proximaPagina = findViewById(R.id.proximaPagina);
        voltarPagina = findViewById(R.id.voltarPagina);
        txtpaginas = findViewById(R.id.txtPagina);
        sobre = findViewById(R.id.btSobre);
        limpar = findViewById(R.id.btLimpar);
        configuracao = findViewById(R.id.btConfig);
        salvarTextos = findViewById(R.id.btSalvarTextos);
        compartilhar = findViewById(R.id.compartilhar);
        mAdView = findViewById(R.id.adViewInicial);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrolll);
        spn1 = findViewById(R.id.spinner1);
        spn2 = findViewById(R.id.spinner2);
        textView1 = findViewById(R.id.texto);
        txtpaginas = findViewById(R.id.txtPagina);
        // The third argument asks for the engine with package name "com.google.android.tts";
        // onInit is called back when that setup finishes.
        textToSpeech = new TextToSpeech(this, this, "com.google.android.tts");

        AppRater.app_launched(this);
        sharedpreferences = getSharedPreferences("pegartodos", MODE_PRIVATE);
        // The same "pegartodos" file is opened again below for the text colour.
        tamanhoLetra = sharedpreferences.getInt("fonte", 14);


        configuracao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), Configuracao.class);
                startActivity(i);
            }
        });
        sobre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), Sobre.class);
                startActivity(i);
            }
        });
        entrada.setCursorVisible(true);
        // Builds the language list: each entry is the display name, written in the current UI
        // locale, of the locale at the same index of Locale.getAvailableLocales(), so a spinner
        // position maps straight back to that array. Any failure while building it leaves the
        // spinner without an adapter.
        try {
            Locale locale = getResources().getConfiguration().locale;
            Locale[] locals = Locale.getAvailableLocales();
            languages = new String[locals.length];
            int posicao = 0;
            int posicaoMinha = 0;
            for (Locale l : locals) {
                try {
                    // Compares display names in the default locale to find the current UI locale;
                    // if it is, say, the 40th available locale, posicaoMinha ends as 39 and the
                    // spinner opens there.
                    if (l.getDisplayName().equals(locale.getDisplayName()))
                        posicaoMinha = posicao;
                    languages[posicao++] = l.getDisplayName(locale);

                } catch (Exception e) {
                }
            }
            adapterSpinner1 =
                    new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, languages);
            adapterSpinner1.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

            spn1.setAdapter(adapterSpinner1);
            // Without a match posicaoMinha stays 0 and the first locale is shown selected.
            spn1.setSelection(posicaoMinha);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sharedpreferences1 = getSharedPreferences("pegartodos", MODE_PRIVATE);
        corTexto = sharedpreferences1.getInt("cortexto", Color.GREEN);


        spn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {


                pegarPosicao = position;
                // Indexes Locale.getAvailableLocales() again, counting on the same order as when
                // languages was built. The toast appears on every selection, whether or not the
                // locale is installed.
                textToSpeech.setLanguage(Locale.getAvailableLocales()[position]);
                Toast.makeText(MainActivity.this.getBaseContext(), "Caso a linguagem escolhida não estaja instalada no celular será usada linguagem padrão local", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        array2.add("5x Lento");
        array2.add("4x Lento");
        array2.add("3x Lento");
        array2.add("2x Lento");
        array2.add("1x Lento");
        array2.add("Normal");
        array2.add("1x Rapido");
        array2.add("2x Rapido");
        array2.add("3x Rapido");
        array2.add("4x Rapido");
        array2.add("5x Rapido");
        adapterSpinner2 =
                new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, array2);
        adapterSpinner2.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spn2.setAdapter(adapterSpinner2);
        // Position 5 is "Normal", which the listener maps to rate 1.0.
        spn2.setSelection(5);
        spn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Maps each label to a TextToSpeech rate, where 1.0 is normal speed: positions 0
                // to 4 give 0.1, 0.2, 0.3, 0.5 and 0.7, position 5 gives 1.0, and positions 6 to
                // 10 give 1.7, 2.3, 2.8, 3.5 and 4.5. The steps are not even, so "3x Rapido"
                // (position 8) speaks at 2.8 times normal, not 3.
                if (position == 0) {
                    textToSpeech.setSpeechRate((float) 0.1);
                }
                if (position == 1) {
                    textToSpeech.setSpeechRate((float) 0.2);
                }
                if (position == 2) {
                    textToSpeech.setSpeechRate((float) 0.3);
                }
                if (position == 3) {
                    textToSpeech.setSpeechRate((float) 0.5);
                }
                if (position == 4) {
                    textToSpeech.setSpeechRate((float) 0.7);
                }
                if (position == 5) {
                    textToSpeech.setSpeechRate((float) 1);
                }
                if (position == 6) {
                    textToSpeech.setSpeechRate((float) 1.7);
                }
                if (position == 7) {
                    textToSpeech.setSpeechRate((float) 2.3);
                }
                if (position == 8) {
                    textToSpeech.setSpeechRate((float) 2.8);
                }
                if (position == 9) {
                    textToSpeech.setSpeechRate((float) 3.5);
                }
                if (position == 10) {
                    textToSpeech.setSpeechRate((float) 4.5);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        salvarTextos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each file action first goes through pedirAutorizacao, which on API 23 and above
                // asks again for the storage permissions.
                pedirAutorizacao();
                final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                alert.setTitle("SALVAR ");
                alert.setMessage("Digite o nome do Arquivo ");

                // Black text so the typed name shows against the dialog background.
                final EditText input = new EditText(MainActivity.this.getBaseContext());
                input.setTextColor(Color.BLACK);
                alert.setView(input);
                alert.setPositiveButton("SALVAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed name gets ".txt" appended: "notas" is written to
                        // /storage/emulated/0/Narracao/notas.txt, replacing any file of that name,
                        // and an empty name gives a file called ".txt".
                        String value = input.getText().toString();
                        File ta = new File("/storage/emulated/0/Narracao");
                        FileOutputStream fileOutput;
                        // The folder is created first because FileOutputStream throws
                        // FileNotFoundException when the parent directory is absent.
                        if (!ta.exists()) {
                            ta.mkdirs();
                        }
                        try {
                            File arqs = new File("/storage/emulated/0/Narracao", value + ".txt");
                            fileOutput = new FileOutputStream(arqs);
                            try {
                                // Writes the whole editor text, encoded with the platform default
                                // charset.
                                fileOutput.write(entrada.getText().toString().getBytes());
                            } finally {
                                // Closing in finally releases the file even when write throws;
                                // that IOException then reaches the catch below and shows the
                                // failure toast.
                                fileOutput.close();
                            }
                            Toast.makeText(MainActivity.this, "Salvo na pasta Narração", Toast.LENGTH_LONG).show();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Não foi possível salvar", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Não foi possível salvar", Toast.LENGTH_LONG).show();
                        }
                        // Dismissed after both success and failure.
                        dialog.dismiss();
                    }

                });

                alert.setNegativeButton("NÃO SALVAR", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
                alert.show();

            }
        });

        importarTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pedirAutorizacao();

                Intent intent = new Intent(MainActivity.this, ListarArquivos.class);
                startActivity(intent);

            }
        });

        limpar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pedirAutorizacao();

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                builder.setTitle("LIMPAR TODO O TEXTO");
                builder.setMessage("Voce deseja limpar todo texto ?");
                builder.setPositiveButton("SIM",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // Clearing goes through gravarPrimeiro, so the temporary file that
                                // verificarchamada loads at start is reset to a single space as
                                // well as the editor.
                                gravarPrimeiro();
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton("NÂO",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                dialog.dismiss();
                            }
                        });
                builder.show();

            }
        });


        compartilhar.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                pedirAutorizacao();
                // The character count picks one of three cases: 0 shows a prompt, 3990 or more is
                // refused, and 1 to 3989 starts the export; a 3989-character text is exported, a
                // 3990-character one is not. A text of spaces only counts as non-empty.
                int tamanhoPermitido = entrada.getText().toString().length();
                android.app.AlertDialog.Builder alertLetras = new android.app.AlertDialog.Builder(MainActivity.this);

                if (tamanhoPermitido <= 0) {
                    alertLetras.setTitle("DIGITE ALGUMA\nCOISA PARA GERAR O ÁUDIO ");
                    alertLetras.setMessage("TAMANHO " + entrada.getText().length());

                    alertLetras.setPositiveButton("OK",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int item) {

                                    dialog.dismiss();
                                }
                            });
                    alertLetras.show();


                } else if (tamanhoPermitido >= 3990) {
                    alertLetras.setTitle("NÃO FOI POSSIVEL GERAR ÁUDIO \n" +
                            "TEXTO MUITO GRANDE\nDIMINUA PARA COMPARTILHAR " + 3990);
                    alertLetras.setMessage("TAMANHO: " + entrada.length());

                    alertLetras.setPositiveButton("OK",
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int item) {

                                    dialog.dismiss();
                                }
                            });
                    alertLetras.show();

                } else {
                    // Live speech is stopped before GravarAudio starts; if textToSpeech is null
                    // nothing is exported and only the button is reset below.
                    if (textToSpeech != null) {
                        textToSpeech.stop();
                        new GravarAudio(narrar, compartilhar, importarTxt,
                                limpar, sobre, configuracao, salvarTextos,
                                proximo, voltar, entrada, textView1, progressBar, MainActivity.this).execute();
                        if (mudar != null) {
                            mudar.cancel(true);
                        }


                    }


                    // Resets the narrar toggle and shows the play icon, so the next narrar tap
                    // starts a new narration.
                    mudaBotao = true;
                    narrar.setBackgroundResource(R.drawable.play);

                }
            }
        });


        entrada.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Restores the editing flags that narration clears; returning false leaves the
                // long press unconsumed, so the normal text selection handling still runs.
                entrada.setClickable(true);
                entrada.setFocusableInTouchMode(true);
                entrada.setCursorVisible(true);
                entrada.setFocusable(true);
                entrada.setLongClickable(true);
                return false;
            }
        });
        entrada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entrada.setClickable(true);
                entrada.setFocusableInTouchMode(true);
                entrada.setCursorVisible(true);
                entrada.setFocusable(true);
                entrada.setLongClickable(true);
            }
        });
        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the editor against typing before handing it to MudarCorTexto.
                entrada.setFocusableInTouchMode(false);
                entrada.setCursorVisible(false);
                entrada.setFocusable(false);
                entrada.setLongClickable(false);

                mudar = new MudarCorTexto(entrada, scrollView, narrar, compartilhar, importarTxt,
                        limpar,
                        sobre, configuracao, salvarTextos, proximo, voltar, MainActivity.this, voltarPagina, proximaPagina, txtpaginas);
                // doInBackground is called directly rather than through execute, so it runs on the
                // UI thread inside this click handler.
                mudar.doInBackground(null);
                voltar.performClick();
            }
        });

        proximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as voltar: lock the editor, build a new MudarCorTexto over the
                // same views and run it directly.
                entrada.setFocusableInTouchMode(false);
                entrada.setCursorVisible(false);
                entrada.setFocusable(false);
                entrada.setLongClickable(false);

                mudar = new MudarCorTexto(entrada, scrollView, narrar, compartilhar, importarTxt,
                        limpar, sobre, configuracao, salvarTextos, proximo, voltar, MainActivity.this, voltarPagina, proximaPagina, txtpaginas);
                mudar.doInBackground(null);
                proximo.performClick();
            }
        });

        narrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggle on mudaBotao: true builds and runs a new MudarCorTexto, posts the
                // play/stop notification and sets the flag to false; false stops speech, cancels
                // mudar and sets it back to true. The else-if test is simply the negation, so one
                // of the two branches always runs.
                if (mudaBotao) {
                    mudar = new MudarCorTexto(entrada, scrollView, narrar, compartilhar, importarTxt,
                            limpar, sobre, configuracao, salvarTextos, proximo, voltar, MainActivity.this, voltarPagina, proximaPagina, txtpaginas);
                    mudar.doInBackground(null);
                    narrar.performClick();
                    mudaBotao = false;
                    showActionButtonsNotification();
                } else if (!mudaBotao) {
                    if (textToSpeech != null) {
                        textToSpeech.stop();

                    }
                    if (mudar != null) {
                        // onCancelled is called directly before cancel(true), so its code runs
                        // whether or not cancel triggers it.
                        mudar.onCancelled();
                        mudar.cancel(true);
                    }
                    mudaBotao = true;
                }
            }
        });

        proximaPagina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both page buttons do the same thing here: store 1 under "stop" in
                // "verificarstop", which nothing in this class reads. They also leave
                // sharedpreferences pointing at that file.
                sharedpreferences = getSharedPreferences("verificarstop", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("stop", 1);
                editor2.apply();
            }
        });
        voltarPagina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sharedpreferences = getSharedPreferences("verificarstop", MODE_PRIVATE);
                SharedPreferences.Editor editor2 = sharedpreferences.edit();
                editor2.putInt("stop", 1);
                editor2.apply();
            }
        });
        // Obtained before processIntentAction and before any narrar tap can call
        // showActionButtonsNotification, both of which rely on it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // An instance created from a notification button still gets its action handled here,
        // because onNewIntent only covers instances that already exist.
        processIntentAction(getIntent());

        entrada.setTextSize(tamanhoLetra);
        // The put on editor3 is never applied or committed, so the read below sees the stored
        // value.
        sharedpreferences = getSharedPreferences("pedirAutorizacao", MODE_PRIVATE);
        SharedPreferences.Editor editor3 = sharedpreferences.edit();
        editor3.putInt("numero", 0);

        // The flag stays 0 until a permission grant is recorded, so until then every creation asks
        // for permissions again.
        if (sharedpreferences.getInt("numero", 0) == 0) {
            pedirAutorizacao();

        }

        // Runs on every creation; it imports a picked file or reloads the temporary text,
        // depending on ListaArquivos.sinal and the flag.
        verificarchamada();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP makes a tap deliver the intent to the MainActivity already on top,
     * through onNewIntent, instead of creating another instance; a fresh Intent is built on each
     * call, so each caller can set its own action.
     */
    private Intent getNotificationIntent() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return notificationIntent;
    }

    /**
     * On API 23 and above, the permissions are requested at runtime and the result arrives in
     * onRequestPermissionsResult. Below 23 they are granted at install, so the flag is set to 1 at
     * once and, the first time, the temporary text is loaded.
     */
    private void pedirAutorizacao() {
        // Request code 1234 is not checked in onRequestPermissionsResult, so its result takes the
        // same path as every other request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE
            }, 1234);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            sharedpreferences = getSharedPreferences("pedirAutorizacao", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            int numero = sharedpreferences.getInt("numero", 0);
            editor.putInt("numero", 1);
            editor.apply();
            // Only the first time: later presses would reload the editor over unsaved edits.
            if (numero == 0) {
                verificarchamada();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);

        // Only reports whether a hardware keyboard is attached; no state changes.
        if (conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "Teclado visivel", Toast.LENGTH_SHORT).show();
        } else if (conf.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "declado escondido", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds a media-style notification whose body reopens this activity and whose two buttons
     * send YES_ACTION and NO_ACTION to it. All three PendingIntents use request code 0 with
     * FLAG_UPDATE_CURRENT and stay distinct only because their intents differ in action; the body
     * intent has no action, so processIntentAction ignores it. setAutoCancel(false) keeps the
     * notification after a tap.
     */
    private void showActionButtonsNotification() {
        Intent yesReceive = getNotificationIntent();
        yesReceive.setAction(YES_ACTION);

        Intent noReceive = getNotificationIntent();
        noReceive.setAction(NO_ACTION);


        android.support.v4.app.NotificationCompat.Builder builderLarge =
                new android.support.v4.app.NotificationCompat.Builder(this)
                        .setContentIntent(PendingIntent.getActivity(this, 0,
                                getNotificationIntent(), PendingIntent.FLAG_UPDATE_CURRENT))
                        .setSmallIcon(R.drawable.ic_launcher_background)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(false)
                        .setContentTitle("Narrador de texto offline ")
                        .setColor(Color.MAGENTA)
                        .addAction(
                                new android.support.v4.app.NotificationCompat.Action(
                                        R.drawable.play,
                                        getString(R.string.yes),
                                        PendingIntent.getActivity(this, 0, yesReceive,
                                                PendingIntent.FLAG_UPDATE_CURRENT)))
                        .addAction(
                                new android.support.v4.app.NotificationCompat.Action(
                                        R.drawable.stop,
                                        getString(R.string.no),
                                        PendingIntent.getActivity(this, 0, noReceive,
                                                PendingIntent.FLAG_UPDATE_CURRENT)))
                        .setStyle(new NotificationCompat.MediaStyle());


        notification = builderLarge
                .build();
        // Posted with NOTIFY_ID, so starting narration again replaces the earlier notification.
        notificationManager.notify(NOTIFY_ID, notification);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Handles the action before the superclass call; getIntent() keeps returning the launching
        // intent, since setIntent is not called here.
        processIntentAction(intent);
        super.onNewIntent(intent);
    }

    private void processIntentAction(Intent intent) {
        // A null action, as on a normal launch or a tap on the notification body, does nothing,
        // and actions other than the two constants match no case.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case YES_ACTION:
                    // A screen made after the narration's own was destroyed has nothing to resume.
                    if (mudar == null) {
                        break;
                    }
                    // Play action: shows the stop icon, locks the editor, hides every button
                    // except narrar and the page buttons, then resumes through mudar.narrarr.
                    narrar.setBackgroundResource(R.drawable.stop);
                    entrada.setFocusableInTouchMode(false);
                    entrada.setCursorVisible(false);
                    entrada.setFocusable(false);
                    entrada.setLongClickable(false);
                    configuracao.setVisibility(View.INVISIBLE);
                    compartilhar.setVisibility(View.INVISIBLE);
                    sobre.setVisibility(View.INVISIBLE);
                    salvarTextos.setVisibility(View.INVISIBLE);
                    limpar.setVisibility(View.INVISIBLE);
                    importarTxt.setVisibility(View.INVISIBLE);
                    voltar.setVisibility(View.INVISIBLE);
                    proximo.setVisibility(View.INVISIBLE);
                    mudar.narrarr();
                    Toast.makeText(MainActivity.this, "Narrando Texto", Toast.LENGTH_SHORT).show();

                    break;
                case NO_ACTION:
                    // Stop action: halts speech, unlocks the editor, shows the hidden buttons
                    // again and sets mudaBotao to true, so the next narrar tap starts a new
                    // narration.
                    Toast.makeText(MainActivity.this, "Parando Narração", Toast.LENGTH_LONG).show();
                    if (textToSpeech != null) {
                        textToSpeech.stop();
                    }
                    entrada.setClickable(true);
                    entrada.setFocusableInTouchMode(true);
                    entrada.setCursorVisible(true);
                    entrada.setFocusable(true);
                    entrada.setLongClickable(true);
                    configuracao.setVisibility(View.VISIBLE);
                    compartilhar.setVisibility(View.VISIBLE);
                    sobre.setVisibility(View.VISIBLE);
                    salvarTextos.setVisibility(View.VISIBLE);
                    limpar.setVisibility(View.VISIBLE);
                    importarTxt.setVisibility(View.VISIBLE);
                    voltar.setVisibility(View.VISIBLE);
                    proximo.setVisibility(View.VISIBLE);
                    narrar.setBackgroundResource(R.drawable.play);
                    mudaBotao = true;


                    break;
            }
        }
    }


    /**
     * Stops speech, removes the play/stop notification and cancels the narration task.
     */
    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            textToSpeech.stop();

        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (mudar != null) {

            mudar.onCancelled();
            mudar.cancel(true);

        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // The three checks are chained with else-if, so only the first non-null one acts; while
        // textToSpeech exists, the notification and mudar are not touched here.
        if (textToSpeech != null) {
            textToSpeech.stop();

        } else if (notificationManager != null) {
            notificationManager.cancelAll();
        } else if (mudar != null) {
            mudar.onCancelled();
            mudar.cancel(true);
        }
        super.onBackPressed();
    }

    /**
     * Picks what to load at start. If ListaArquivos.sinal is set, the "endereco" extra of the
     * launching intent is imported; otherwise, once the flag is 1, the temporary text is reloaded.
     * With sinal false and the flag at 0, nothing is loaded.
     */
    public void verificarchamada() {
        sharedpreferences = getSharedPreferences("pedirAutorizacao", MODE_PRIVATE);
        int numero = sharedpreferences.getInt("numero", 0);
        if (ListaArquivos.sinal) {
            // Reset before importing so that a later call, such as the one from pedirAutorizacao,
            // does not import the same file again.
            ListaArquivos.sinal = false;
            Bundle bundle = getIntent().getExtras();
            String endereco = bundle.getString("endereco");
            // endsWith is case-sensitive, so "livro.PDF" is skipped without any message.
            if (endereco.endsWith(".pdf") || endereco.endsWith(".txt")) {

                new ImportarTextos(entrada, textView1, MainActivity.this, endereco, progressBar, proximaPagina, voltarPagina, txtpaginas, narrar, voltar, proximo).execute();

            }
        } else {
            if (numero == 1) {
                // The same path that gravarPrimeiro writes, so a cleared text comes back as a
                // single space.
                new ImportarTextos(entrada, textView1, MainActivity.this, "/storage/emulated/0/.Pastateporario/teporario.txt", progressBar, proximaPagina, voltarPagina, txtpaginas, narrar, voltar, proximo).execute();
            }

        }
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a cancelled result, is ignored.
        if (requestCode == VOICE_DATA_CHECK && resultCode == RESULT_OK) {
            String path = data.getStringExtra("result_file_path");

            // Same case-sensitive extension rule as verificarchamada, but here any other extension
            // gets the unsupported-format dialog.
            if (path.endsWith(".pdf") || path.endsWith(".txt")) {

                new ImportarTextos(entrada, textView1, MainActivity.this, path, progressBar, proximaPagina, voltarPagina, txtpaginas, narrar, voltar, proximo).execute();
            } else {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                builder.setTitle("FORMATO NÂO SUPORTADO");
                builder.setMessage("FAVOR ESCOLHA PDF OU TXT");
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int item) {

                                dialog.dismiss();
                            }
                        });
                builder.show();

            }
        }
    }


    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {"_data"};
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                // getColumnIndexOrThrow throws when the provider has no "_data" column; the catch
                // below then swallows it and the method returns null.
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed in finally on every path, including the early return of the
                // first row.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            // Only the language code of the default locale is used, so pt_BR becomes plain "pt"
            // and the engine picks its own variant.
            int resultado = textToSpeech.setLanguage(new Locale(Locale.getDefault().getLanguage()));
            Log.e("INICIO", "PASSSOU NA INICIALIZAÇÂO");
            // A missing or unsupported language is only logged; the language chosen in the spinner
            // may still be applied later by its listener.
            if ((resultado == TextToSpeech.LANG_MISSING_DATA) || (resultado == TextToSpeech.LANG_NOT_SUPPORTED)) {
                Log.e("TTS", "Linguagem Não Suportada");
            }

        } else {
            Log.e("TTS", "Falha a inicialização!");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first requested permission decides the outcome. The first grant, seen when
        // numero is 0, saves 1 and creates the instruction file and the temporary text file.
        // An interrupted request comes back with no results and is ignored.
        if (grantResults.length == 0) {
            return;
        }
        // A grant while the flag is already 1 changes nothing.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sharedpreferences = getSharedPreferences("pedirAutorizacao", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            int numero = sharedpreferences.getInt("numero", 0);
            if (numero == 0) {
                editor.putInt("numero", 1);
                editor.apply();
                // gravar1 runs first so the Narracao folder and its instruction file exist;
                // gravarPrimeiro then writes the temporary text and, if that folder already
                // existed, reloads it into the editor.
                gravar1();
                gravarPrimeiro();
            }
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
            builder.setTitle("SEM AUTORIZAÇÂO");
            builder.setMessage("Para o Aplicativo ler ou gravar os arquivos PDF ou TXT é necessário autorização\nDeseja Autorizar");
            // The labels are placed opposite to the usual roles: "NÂO" is the positive button and
            // only closes the dialog, while "SIM" is the negative one and asks again.
            builder.setPositiveButton("NÂO",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("SIM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Asks for three permissions with code 123, leaving out
                        // READ_EXTERNAL_STORAGE; the answer comes back to this method, so a new
                        // refusal shows this dialog again.
                        MainActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION
                        }, 123);
                    }

                }
            });
            builder.show();

        }
    }

    /**
     * Creates the hidden temporary folder holding a one-space teporario.txt, but only when the
     * folder is missing; an existing folder is left as it is, even if the file inside is gone.
     */
    public void gravar() {
        FileOutputStream fileOutput;
        File ta = new File("/storage/emulated/0/.Pastateporario");
        if (!ta.exists()) {
            ta.mkdirs();
            try {
                File arqs = new File("/storage/emulated/0/.Pastateporario", "teporario.txt");
                fileOutput = new FileOutputStream(arqs);
                try {
                    fileOutput.write(" ".getBytes());
                } finally {
                    fileOutput.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes Instrucao.txt only when the Narracao folder does not exist yet, so once the save
     * button or this method has created the folder, the instruction file is never written again.
     */
    public void gravar1() {
        FileOutputStream fileOutput;
        File ta = new File("/storage/emulated/0/Narracao");
        if (!ta.exists()) {
            ta.mkdirs();
            try {
                File arqs = new File("/storage/emulated/0/Narracao", "Instrucao" + ".txt");
                fileOutput = new FileOutputStream(arqs);
                try {
                    fileOutput.write(("Todos seus textos e aúdios gerados serão salvos na pasta Narracao\n" +
                            "Salve nesta pasta seus textos nos formatos txt ou pdf para leitura e narração").getBytes());
                } finally {
                    fileOutput.close();
                }


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Resets the temporary text to a single space. When the folder already exists, it also clears
     * the editor and reloads the temporary text with ImportarTextos.
     */
    private void gravarPrimeiro() {
        // Both branches truncate teporario.txt to a single space; only the branch for an existing
        // folder touches the editor.
        FileOutputStream fileOutput;
        File ta = new File("/storage/emulated/0/.Pastateporario");
        if (!ta.exists()) {
            ta.mkdirs();
            try {
                File arqs = new File("/storage/emulated/0/.Pastateporario", "teporario.txt");
                fileOutput = new FileOutputStream(arqs);
                try {
                    fileOutput.write(" ".getBytes());
                } finally {
                    fileOutput.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                File arqs = new File("/storage/emulated/0/.Pastateporario", "teporario.txt");
                fileOutput = new FileOutputStream(arqs);
                try {
                    fileOutput.write(" ".getBytes());
                } finally {
                    fileOutput.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The editor is set to a space before ImportarTextos loads the file just written.
            entrada.setText(" ");
            new ImportarTextos(entrada, textView1, MainActivity.this, "/storage/emulated/0/.Pastateporario/teporario.txt", progressBar, proximaPagina, voltarPagina, txtpaginas, narrar, voltar, proximo).execute();


        }
    }
}
