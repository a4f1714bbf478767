/*
 * Opens a PDF or plain-text file in the background and shows its text in the editor page by page.
 * doInBackground extracts the text, then gravar writes it to a temporary file, ler reads it back
 * and capturar splits it into 200-line pages kept in textos1. Every publishProgress lands in
 * onProgressUpdate, which draws the loader while abrir is false and page numero once abrir is
 * true; abrir1 adds the page buttons and counter. The page-button listeners are attached at the
 * end of doInBackground, after the pages exist, and move numero through textos1.
 */
package com.quarovia.narracaobrasileira;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImportarTextos extends AsyncTask {

    MudarCorTexto mudar;
    StringBuilder parsedText;
    String parse;
    Context context;
    EditText entrada;
    TextView texto;
    ProgressBar progressBar;
    Button proximaPagina, voltarPagina, narrar, voltar, proximo;
    TextView txtpaginas;
    String caminho;
    /**
     * Progress value shown by the loader, whose maximum is 100; it grows once per PDF page, once
     * in gravar, ten times in its wait loop and once per split line.
     */
    int contador = 0;
    /**
     * Page count of the PDF being read.
     */
    int n = 0;
    /**
     * Pages of the text; index 0 holds whatever parse held before a split, so split pages start at
     * index 1.
     */
    ArrayList<String> textos1 = new ArrayList<String>();
    /**
     * While abrir is false, onProgressUpdate shows the loader; once it is true, it shows page
     * numero. abrir1 also shows the page buttons and counter.
     */
    boolean abrir = false;
    boolean abrir1 = false;
    SharedPreferences sharedpreferences;
    /**
     * Index in textos1 of the page on screen.
     */
    int numero = 0;

    public ImportarTextos(EditText entrada, TextView texto, Context context, String caminho, ProgressBar progressBar, Button proximaPagina, Button voltarPagina, TextView txtpaginas, Button narrar, Button voltar, Button proximo) {
        this.entrada = entrada;
        this.texto = texto;
        this.context = context;
        this.caminho = caminho;
        this.progressBar = progressBar;
        this.proximaPagina = proximaPagina;
        this.voltarPagina = voltarPagina;
        this.txtpaginas = txtpaginas;
        this.narrar = narrar;
        this.voltar = voltar;
        this.proximo = proximo;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        if (abrir == true) {
            texto.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            entrada.setText(textos1.get(numero) + "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            if (abrir1 == true) {
                proximaPagina.setVisibility(View.VISIBLE);
                voltarPagina.setVisibility(View.VISIBLE);
                txtpaginas.setVisibility(View.VISIBLE);
                int tqtd = textos1.size();
                // The counter shows numero over the last index; for example, four entries in
                // textos1 on page 1 read "PAGINAS: 1/3".
                txtpaginas.setText("PAGINAS: " + numero + "/" + (tqtd - 1));
            }
        } else if (abrir == false) {
            visivel();
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        parsedText = new StringBuilder();
        // Only names ending in .pdf or .txt are read, case-sensitively; any other path leaves
        // parsedText empty, writes nothing and builds no pages, though the buttons below still get
        // listeners.
        if (caminho.endsWith(".pdf")) {
            PdfReader reader = null;
            try {
                reader = new PdfReader(caminho);
                n = reader.getNumberOfPages();
                int i = 0;
                while (i < n) {
                    // PdfTextExtractor numbers pages from 1, so loop index i reads page i + 1;
                    // each page is trimmed and then ends with one line break.
                    parsedText = parsedText.append(PdfTextExtractor.getTextFromPage(reader, i + 1).trim() + "\n");
                    i = i + 1;
                    contador += 1;
                    // After the last page the whole text goes through gravar, which also reads it
                    // back and splits it into pages before this last progress is published.
                    if (i == n) {
                        gravar();
                        Log.e("GRAVAR ", "");
                    }
                    publishProgress();
                }
                reader.close();
            }
            catch (Exception e) {
                System.out.println(e);
                if (reader != null) {
                    reader.close();
                }
            }
        }else{
            if(caminho.endsWith(".txt")){
                FileInputStream fis = null;
                File file = new File(caminho);
                try {
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Nothing to read: the editor and the temporary text stay as they are.
                    return null;
                }
                // The buffer is replaced by one sized from fis.available() and filled by a single
                // read.
                byte[] bytes = new byte[(int) file.length()];
               try{
                        int redlength = fis.available();
                        bytes=new byte[redlength];
                }catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fis.read(bytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Bytes are decoded with the platform default charset.
                String text = new String(bytes);
                parsedText = parsedText.append(text);
                gravar();
            }
        }

        // The back button stops at page 1 because index 0 is not a real page after a split. On
        // every tap, even when the page does not change, it stores stop = 1 in the verificarstop
        // preferences and calls zerar on a new MudarCorTexto built from the same views.
        voltarPagina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numero > 1) {
                    numero = numero - 1;
                    abrir = true;
                    abrir1 = true;
                    publishProgress();
                }
                sharedpreferences = context.getSharedPreferences("verificarstop", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("stop", 1);
                editor.apply();
                mudar = new MudarCorTexto(context, entrada, proximaPagina, voltarPagina, narrar, voltar, proximo);
                mudar.zerar();
            }
        });

        // The next button moves up to the last index of textos1, then makes the same preference
        // write and zerar call as the back button.
        proximaPagina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tqtd = textos1.size();
                if (numero < (tqtd - 1)) {
                    numero = numero + 1;
                    abrir = true;
                    abrir1 = true;
                    publishProgress();
                }
                sharedpreferences = context.getSharedPreferences("verificarstop", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putInt("stop", 1);
                editor.apply();
                mudar = new MudarCorTexto(context, entrada, proximaPagina, voltarPagina, narrar, voltar, proximo);
                mudar.zerar();
            }
        });
        return null;
    }

    /**
     * Shows the loader with contador and publishes again, so while abrir stays false each update
     * queues another one and the loader keeps refreshing.
     */
    public void visivel() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        progressBar.setProgress(contador);
        texto.setVisibility(View.VISIBLE);
        texto.setBackgroundColor(Color.CYAN);
        texto.setText("Abrindo Arquivo: " + contador);
        publishProgress();
    }

    /**
     * Draws the page the same way as the abrir branch of onProgressUpdate, without the page
     * counter.
     */
    public void invisivel() {
        texto.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        entrada.setText(textos1.get(numero)+"\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        if (abrir1 == true) {
            proximaPagina.setVisibility(View.VISIBLE);
            voltarPagina.setVisibility(View.VISIBLE);
        }
    }

    public void gravar() {
        // Either branch deletes and recreates the folder; File.delete does nothing to a folder
        // that still holds files, so an earlier temporary file stays and is overwritten below.
        File f = new File("/storage/emulated/0/"+".Pastateporario");
        if (!f.exists())
        {
            f.delete();
            f.mkdirs();
        }
        else if(f.exists())
        {
            f.delete();
            f.mkdirs();
        }
        contador += 1;
        publishProgress();
        // The text is written with the platform default charset.
        String conteudo = parsedText.toString();
        boolean sucesso = true;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File("/storage/emulated/0/"+".Pastateporario","teporario.txt"));
            try {
                fos.write(conteudo.getBytes());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            sucesso = false;
            e.printStackTrace();
        } catch (IOException e) {
            sucesso = false;
            e.printStackTrace();
        }
        // Only a successful write leads on: ten pauses of 100 ms, each publishing progress, then
        // ler. After a failed write no pages are built.
        if (sucesso) {
            for (int x = 0; x < 10; x++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress();
                contador += 1;
            }
            ler();
        }
    }

    public void ler() {
        File file = new File("/storage/emulated/0/"+".Pastateporario"+"/teporario.txt");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // As in doInBackground, the buffer is replaced by one of fis.available() bytes before the
        // single read.
        byte[] bytes = new byte[(int) file.length()];
        try{
            int redlength = fis.available();
            bytes=new byte[redlength];
        }catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fis.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String text = new String(bytes);
        capturar(text);
    }

    public void capturar(String text) {
        // split drops trailing empty strings, so blank lines at the end do not count toward
        // tamanho.
        String[] linhas = text.split("\n");
        int tamanho = linhas.length;
        textos1.clear();
        // Text under 200 lines becomes one page at index 0; numero keeps its value and no page
        // buttons appear.
        if (tamanho >= 200) {
            try {
                abrir1 = true;
                for (int i = 0; i <= tamanho; i++) {
                    // A page starts every 200 lines, but not after the last line.
                    if (i % 200 == 0 && i != tamanho) {
                        textos1.add(parse);
                        parse = "";
                    }
                    if (i == tamanho) {
                        textos1.add(parse);
                        numero = 1;
                        abrir = true;
                        abrir1 = true;
                        publishProgress();
                    } else {
                        parse = parse + "\n" + linhas[i];
                        contador += 1;
                    }
                }
                abrir = true;
                numero = 1;
                publishProgress();
            }
            catch (Exception e) {
            }
            // Whether or not the loop threw, the page view and its buttons are shown.
            abrir = true;
            abrir1 = true;
            publishProgress();
        } else {
            textos1.add(text);
            abrir = true;
            publishProgress();
        }
    }
}
