/*
 * Shows the storage scan's file names. onCreate binds listView from this screen's layout and hands
 * the progress bar to a ListaArquivos task, which fills listView later.
 */
package com.quarovia.narracaobrasileira;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * File list opened by the importarTxt button. ListaArquivos scans the storage and binds the names
 * of the .pdf and .txt files it finds to listView through adapter.
 */
public class ListarArquivos extends AppCompatActivity {
    /**
     * Static so the ListaArquivos task can reach the list; each onCreate overwrites it with the
     * newest screen's view.
     */
    static ListView listView;
    static ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listar_arquivos);
        listView = findViewById(R.id.listView);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        new ListaArquivos(this, progressBar).execute();
    }
}
