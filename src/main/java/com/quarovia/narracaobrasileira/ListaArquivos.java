/*
 * Finds PDF and TXT files on device storage and lists them in the ListarArquivos list view. A scan
 * (lerAparelho from doInBackground, or lerCartao for a volume named by getExternalMounts) appends
 * each match's absolute path to myList and its name to myList1 at the same index, then sets chamar
 * and publishes. onProgressUpdate binds myList1 to the list: a tap opens MainActivity with the
 * path from myList under "endereco", and a long press checks the row and shows its name. gravar
 * separately writes an instruction file.
 */
package com.quarovia.narracaobrasileira;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class ListaArquivos extends AsyncTask {

    /**
     * Set to true just before a tapped file is opened in MainActivity.
     */
    static boolean sinal;
    boolean chamar = false;
    private File dir, file;
    /**
     * Absolute paths of found files, parallel to myList1, which holds their names, so one list
     * position picks the same file from both.
     */
    ArrayList<String> myList = new ArrayList<String>();
    ArrayList<String> myList1 = new ArrayList<String>();
    ArrayList<String> myList2 = new ArrayList<String>();
    /**
     * Names of folders directly under the scanned root; their paths are rebuilt by prefixing the
     * root. listadePastas1 plays the same role for lerCartao.
     */
    ArrayList<String> listadePastas = new ArrayList<String>();
    ArrayList<String> listadePastas1 = new ArrayList<String>();
    Context context;
    ProgressBar progressBar;
    int cont = 0;

    public ListaArquivos(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected Object doInBackground(Object[] objects) {
        myList2 = lerAparelho();
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        progressBar.setVisibility(View.VISIBLE);
        // The list and its listeners are bound only after a scan has set chamar. The scan calls
        // this before doInBackground stores its result in myList2, so the names come from myList1.
        if (chamar == true) {
            progressBar.setVisibility(View.INVISIBLE);
            ListarArquivos.adapter = new ArrayAdapter<String>(context, R.layout.support_simple_spinner_dropdown_item, myList1);
            ListarArquivos.listView.setAdapter(ListarArquivos.adapter);
            ListarArquivos.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
                    final String nome = pega(position);
                    sinal = true;
                    // The chosen path travels in the Intent's extras under the key "endereco".
                    Intent intent = new Intent(context, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("endereco", nome);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            ListarArquivos.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
                    final String nome = pegaNome(position);
                    ListarArquivos.listView.setItemChecked(position, true);
                    Toast.makeText(context, nome, Toast.LENGTH_LONG).show();
                    // Returning true consumes the long click, so the file is not opened as well.
                    return true;
                }
            });
        }
    }

    public String pega(int posicao) {
        // A list position maps straight to myList, since names and paths are added in pairs.
        return myList.get(posicao);
    }

    public String pegaNome(int posicao) {
        return myList1.get(posicao);
    }

    /**
     * Writes instrucao.txt under /storage/emulated/ only when it does not exist yet, so an
     * existing file is never changed. If the folder had to be created, the one-line message is
     * written; otherwise the two-line message. Write errors are only printed.
     */
    public void gravar() {
        File f = new File("/storage/emulated/");
        File file = new File(f, "instrucao.txt");
        if (!f.exists()) {
            f.mkdirs();
            if (!file.exists()) {
                try {
                    FileOutputStream fs = new FileOutputStream(file);
                    String conteudo = "Seus textos e audios gerados serão salvos na pasta Narracao ";
                    try {
                        try {
                            fs.write(conteudo.getBytes());
                        } finally {
                            fs.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!file.exists()) {
                try {
                    FileOutputStream fs = new FileOutputStream(file);
                    String conteudo = "Seus textos e áudios gerados serão salvos na pasta Narracao\nSalve outros textos em formato PDF ou TXT nessa pasta para leitura e narração\n";
                    try {
                        try {
                            fs.write(conteudo.getBytes());
                        } finally {
                            fs.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans the top level of /storage/emulated/0, then each top-level folder, and varrer goes into
     * deeper folders.
     */
    public ArrayList<String> lerAparelho() {
        /*-----------LISTA DE DIRETÓRIOS-----------*/
        myList1.clear();
        File external = new File("/storage/emulated/0");
        dir = new File(external.getPath());
        // listFiles returns null for a folder that cannot be read, in which case the whole walk is
        // skipped and only chamar is set.
        File list[] = dir.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                final String arquivo = list[i].getPath();
                // Matching is by name suffix and case-sensitive, so a name ending in ".PDF" is
                // skipped.
                if (arquivo.endsWith(".pdf") || arquivo.endsWith(".txt")) {
                    myList.add(list[i].getAbsolutePath());
                    myList1.add(list[i].getName());
                    // The bar shows the index within the current folder, so it restarts at 0 in
                    // each folder instead of counting all files.
                    progressBar.setProgress(i);
                } else if (list[i].isDirectory()) {
                    listadePastas.add(list[i].getName());
                }
            }
            int quantidade_de_pastas = listadePastas.size();
            for (int contadorDePastas = 0; quantidade_de_pastas > contadorDePastas; contadorDePastas++) {
                file = new File("/storage/emulated/0/" + listadePastas.get(contadorDePastas));
                File list1[] = file.listFiles();
                // Unreadable or empty folders are skipped.
                if (list1 != null && list1.length != 0) {
                    for (int j = 0; list1.length > j; j++) {
                        final String varredura = list1[j].getPath();
                        if (varredura.endsWith(".pdf") || varredura.endsWith(".txt")) {
                            myList.add(list1[j].getAbsolutePath());
                            myList1.add(list1[j].getName());
                            progressBar.setProgress(j);
                        } else if (list1[j].isDirectory()) {
                            varrer(varredura);
                        }
                    }
                }
            }
        }
        // chamar must be set before publishing, or onProgressUpdate only shows the bar.
        chamar = true;
        publishProgress();
        return myList1;
    }

    /**
     * Goes depth-first through every subfolder with no depth limit, adding matches to the same two
     * lists.
     */
    public void varrer(String diretorioNovo) {
        File diretoNovo = new File(diretorioNovo);
        File list4[] = diretoNovo.listFiles();
        if (list4 != null && list4.length != 0) {
            for (int j = 0; list4.length > j; j++) {
                final String varredura = list4[j].getPath();
                if (varredura.endsWith(".pdf") || varredura.endsWith(".txt")) {
                    myList.add(list4[j].getAbsolutePath());
                    myList1.add(list4[j].getName());
                    progressBar.setProgress(j);
                } else if (list4[j].isDirectory()) {
                    varrer(varredura);
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public ArrayList<String> lerCartao() {
        // Same walk as lerAparelho, rooted at /storage/ plus the volume name, without bar updates
        // and keeping its folder names in listadePastas1.
        myList1.clear();
        String sd = "/storage/"+getExternalMounts();
        dir = new File(sd);
        File list[] = dir.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                final String arquivo = list[i].getPath();
                if (arquivo.endsWith(".pdf") || arquivo.endsWith(".txt")) {
                    myList.add(list[i].getAbsolutePath());
                    myList1.add(list[i].getName());
                } else if (list[i].isDirectory()) {
                    listadePastas1.add(list[i].getName());
                }
            }
            int quantidade_de_pastas = listadePastas1.size();
            for (int x = 0; quantidade_de_pastas > x; x++) {
                file = new File(sd +"/"+ listadePastas1.get(x));
                File list1[] = file.listFiles();
                if (list1 != null) {
                    for (int y = 0; list1.length > y; y++) {
                        final String varredura = list1[y].getPath();
                        if (varredura.endsWith(".pdf") || varredura.endsWith(".txt")) {
                            myList.add(list1[y].getAbsolutePath());
                            myList1.add(list1[y].getName());
                        } else if (list1[y].isDirectory()) {
                            varrer(varredura);
                        }
                    }
                }
            }
        }
        chamar = true;
        publishProgress();
        return myList1;
    }

    public static String getExternalMounts() {
        // Holds distinct mount paths; a HashSet has no defined iteration order, so which one is
        // kept when several match is not fixed.
        final HashSet<String> out = new HashSet<String>();
        // Case-insensitive: a line matches when it mentions vold, then one of the listed file
        // systems, then rw further on.
        String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
        String s = "";
        try {
            final Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
            // The output is read after the process ends and joined into s; any failure leaves s as
            // it stood, and an empty s yields no mount.
            process.waitFor();
            final InputStream is = process.getInputStream();
            final byte[] buffer = new byte[1024];
            int lidos;
            while ((lidos = is.read(buffer)) != -1) {
                s = s + new String(buffer, 0, lidos);
            }
            is.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        final String[] lines = s.split("\n");
        for (String line : lines) {
            // Lines mentioning asec are dropped before the pattern check.
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                if (line.matches(reg)) {
                    String[] parts = line.split(" ");
                    for (String part : parts) {
                        // From a matching line, each space-separated token that starts with "/"
                        // and does not itself contain vold is kept.
                        if (part.startsWith("/"))
                            if (!part.toLowerCase(Locale.US).contains("vold"))
                                out.add(part);
                    }
                }
            }
        }
        // Only the first mount found is kept, printed as "[/mnt/media_rw/NAME]". This drops the
        // first 15 characters and the closing bracket, leaving NAME. When nothing matched, the
        // text is "[]" and the name is empty.
        String newString = out.isEmpty() ? "[]" : "[" + out.iterator().next() + "]";
        // Math.min keeps the start inside the string: for "[]" both inicial and fim are 1, so the
        // substring is empty.
        int inicial = Math.min(15, newString.length() - 1);
        int fim = newString.length() - 1;
        newString = newString.subSequence(inicial, fim).toString();
        // The lines below only log storage directories; they do not change newString.
        String arquivo = Environment.getDataDirectory().toString();
        Log.e("DATA", arquivo);
        arquivo = Environment.getExternalStorageDirectory().toString();
        Log.e("EXTERNAL", arquivo);
        Log.e("PUBLIC", Environment.getExternalStoragePublicDirectory(".dir").toString());
        Log.e("PUBLIC", Environment.getRootDirectory().toString());
        arquivo = "mounted";
        Log.e("MONTE", arquivo);
        Environment.getDownloadCacheDirectory().toString();
        Log.e("CACHE", arquivo);
        return newString;
    }
}
