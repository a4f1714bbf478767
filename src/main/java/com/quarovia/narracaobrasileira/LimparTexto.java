/*
 * Replaces the editor's text with a given string: the background step stores its length and
 * publishes once, and the UI update deletes that many leading characters before setting the
 * string.
 */
package com.quarovia.narracaobrasileira;

import android.os.AsyncTask;
import android.widget.EditText;

public class LimparTexto extends AsyncTask{

    int numero = 1;
    String texto;
    EditText entrada;
    public LimparTexto(String texto, EditText entrada) {
        this.texto = texto;
        this.entrada = entrada;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        numero = texto.length();
        publishProgress();
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        if(numero > 0){
            entrada.getText().delete(0,numero);
            entrada.setText(texto);
        }
    }
}
