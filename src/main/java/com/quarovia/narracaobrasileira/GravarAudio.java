/*
 * Turns the text in entrada into a WAV file with the shared MainActivity.textToSpeech engine and
 * then offers it through a share chooser. doInBackground runs off the main thread, starts
 * synthesis and publishes 100 timed progress steps. onProgressUpdate runs on the main thread and
 * counts those steps in total. It disables the controls through visivel at the start, updates the
 * label at set values, and restores the controls through invisivel at 98 and 99. At 99 compartilha
 * builds a content link to the file and starts the chooser from a separate thread. Text longer
 * than 3990 characters skips synthesis and publishes a single step.
 */
package com.quarovia.narracaobrasileira;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

public class GravarAudio extends AsyncTask {
    /**
     * Amount added to total on each progress update.
     */
    private static int PROGRESSO = 1;


    int tamanhoTextView;
    Context context;
    /**
     * Counts progress updates; onProgressUpdate picks labels from it and compartilha reads a
     * snapshot of it.
     */
    private int total = 0;
    /**
     * Replaced with the WAV path before synthesis; the long-text branch never reads it.
     */
    private String destFileName = "1.7";
    /**
     * Controls that visivel disables while audio is prepared and invisivel enables again.
     */
    Button narrar, compartilhar, importaTxt, limpar, sobre, configuracao, salvarTextos, proximo, voltar;
    TextView entrada;
    TextView textView1;
    ProgressBar progressBar;
    /**
     * i and nu advance together in the line loop and start at 0 for the task's single run.
     */
    int i = 0;
    int nu = 0;
    String[] dado1;

    /**
     * Holds the screen's views and the context used for the FileProvider link and the share
     * chooser.
     */
    public GravarAudio(Button narrar, Button compartilhar, Button importaTxt, Button limpar, Button sobre, Button configuracao, Button salvarTextos, Button proximo, Button voltar, TextView entrada, TextView textView1, ProgressBar progressBar, Context context) {
        this.narrar = narrar;
        this.compartilhar = compartilhar;
        this.importaTxt = importaTxt;
        this.limpar = limpar;
        this.sobre = sobre;
        this.configuracao = configuracao;
        this.salvarTextos = salvarTextos;
        this.proximo = proximo;
        this.voltar = voltar;
        this.entrada = entrada;
        this.textView1 = textView1;
        this.progressBar = progressBar;
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    protected Object doInBackground(Object[] objects) {
        // Over 3990 characters nothing is synthesized: one progress update shows the bar and then
        // resets it.
        tamanhoTextView = entrada.getText().length();
        if (tamanhoTextView > 3990){
            publishProgress();

        } else {

            dado1 = entrada.getText().toString().split("\n");
            // A fixed folder on shared storage, created with its parents if missing; the same
            // tts.wav name is reused, so each run overwrites the previous file.
            File file = new File("/storage/emulated/0/Narracao/");
            if (!file.exists()) {
                file.mkdirs();
            }
            destFileName = "/storage/emulated/0/Narracao/" + "tts.wav";

            HashMap<String, String> hashMap = new HashMap<String, String>();

            // Every line goes under the same key, so only the last line stays as the utterance id;
            // for the lines a and b the id ends as b.
            while (nu < dado1.length) {
                hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, dado1[i]);
                i++;
                nu++;
            }

            // The whole text is synthesized in one call into destFileName, not line by line.
            MainActivity.textToSpeech.synthesizeToFile(entrada.getText().toString(), hashMap, destFileName);
            // Progress is paced by text length, not by the engine: 100 updates, each after
            // tamanhoTextView/2 ms, so 1000 characters give 500 ms per step and about 50 seconds
            // in all. Empty text gives no delay.
            for (int index = 0; index <= 99; index++) {
                try {
                    Thread.sleep(tamanhoTextView/2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        textView1.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Runs on the main thread once per publishProgress; in the short-text path total goes from
        // 1 to 100.
        total += PROGRESSO;

        // The first updates (1 to 4) show the bar and disable the controls. After that, only the
        // listed values change the label. Text over 3990 characters publishes only this first step,
        // so it leaves the controls enabled.
        if (total > 0 && total < 5) {
            textView1.setBackgroundColor(Color.YELLOW);
            // Each step of this first band sets the bar's maximum to 100 and its position to
            // total.
            textView1.setText(total+"%" + "Preparando Audio.");
            progressBar.setMax(100);
            progressBar.setProgress(total);
            if (tamanhoTextView > 3990) {
                invisivel();
            } else {
                visivel();
            }
        } else if (total == 10) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio..");
        } else if (total == 15) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio...");
        } else if (total == 20) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio....");
        } else if (total == 25) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio.....");
        } else if (total == 30) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio ");
        } else if (total == 35) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio.");
        } else if (total == 40) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio..");
        } else if (total == 45) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio...");
        } else if (total == 50) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio....");
        } else if (total == 55) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio.....");
        } else if (total == 60) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio ");
        } else if (total == 65) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio.");
        } else if (total == 70) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio..");
        } else if (total == 75) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio...");
        } else if (total == 80) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio....");
        } else if (total == 85) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio.....");
        } else if (total == 90) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio ");
        } else if (total == 95) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio.");
        } else if (total == 96) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio..");
        } else if (total == 97) {
            textView1.setBackgroundColor(Color.YELLOW);
            textView1.setText(total+"%" + "Preparando Audio...");
        } else if (total == 98) {
           // At 98 the controls come back and the bar hides.
           invisivel();
        } else if (total >= 99) {
           // At 99 the file is shared; the 100th update reaches here too, but compartilha skips it
           // because its snapshot is above 99.
           invisivel();
         compartilha();

        }
    }

    public void compartilha(){
        // Snapshot of total taken on the main thread, since total can change while the new thread
        // runs.
        final int chamada = total;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (chamada <= 99) {
                    // Views are changed on the main thread only.
                    textView1.post(new Runnable() {
                        @Override
                        public void run() {
                            invisivel();
                        }
                    });
                    // A content link from the FileProvider declared in the manifest, which the
                    // receiving app may read through the granted permission.
                    Uri selectedUri = FileProvider.getUriForFile(context, "com.quarovia.narracaobrasileira.arquivos", new File("/storage/emulated/0/Narracao/" + "tts.wav"));
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("audio/*");
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, selectedUri);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // createChooser lets the user pick the receiving app each time.
                    context.startActivity(Intent.createChooser(sharingIntent, "COMPARTILHE O AUDIO"));
                }
            }
        });
        thread.start();
    }
        /**
         * Hides the label and bar and re-enables every control, including the text field.
         */
        public void invisivel() {
        textView1.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        narrar.setEnabled(true);
        compartilhar.setEnabled(true);
        importaTxt.setEnabled(true);
        sobre.setEnabled(true);
        entrada.setEnabled(true);
        configuracao.setEnabled(true);
        limpar.setEnabled(true);
        salvarTextos.setEnabled(true);
        proximo.setEnabled(true);
        voltar.setEnabled(true);
        entrada.setFreezesText(false);
    }

    /**
     * Disables every control, including the text field, and shows the progress label and bar while
     * audio is prepared.
     */
    public void visivel() {
        narrar.setEnabled(false);
        compartilhar.setEnabled(false);
        importaTxt.setEnabled(false);
        sobre.setEnabled(false);
        entrada.setEnabled(false);
        configuracao.setEnabled(false);
        limpar.setEnabled(false);
        salvarTextos.setEnabled(false);
        proximo.setEnabled(false);
        voltar.setEnabled(false);
        entrada.setFreezesText(false);
        textView1.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

    }
}
