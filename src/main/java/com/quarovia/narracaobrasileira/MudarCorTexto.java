/*
 * Highlights and narrates the text of an EditText one line at a time. doInBackground splits the
 * text on newlines into dado and wires the next, back and narrate buttons plus the shared
 * TextToSpeech progress listener. Each of these moves the line index cont and the character offset
 * fim, then calls publishProgress. onProgressUpdate paints a background colour from the start of
 * the text up to fim and scrolls to it, while narrarr queues the remaining lines for speech with
 * each line as its own utterance id.
 */
package com.quarovia.narracaobrasileira;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

public class MudarCorTexto extends AsyncTask {
    static boolean ver;
    Context context;
    EditText entrada;
    Button voltarPagina, narrar, voltar, proximo, proximaPagina;
    ScrollView scrollView;
    Button compartilhar, importaTxt, limpar, sobre, configuracao, salvarTextos;
    /**
     * End offset of the highlight: after cont lines it is the sum of each line's length plus one
     * for its newline, so it sits at the start of line cont.
     */
    int fim;
    /**
     * Index of the next line to highlight or speak. It equals the number of lines already passed.
     */
    int cont = 0;
    SharedPreferences sharedpreferences;
    TextView txtQtdPaginas;
    /**
     * Lines of the text as last split, shared by the click listeners and the speech thread.
     */
    String[] dado = null;
    /**
     * Reused for every utterance; only the utterance id key is set, and it is overwritten on each
     * loop pass.
     */
    HashMap<String, String> params = new HashMap<String, String>();

    public MudarCorTexto(Context context, EditText entrada, Button proximaPagina, Button voltarPagina, Button narrar, Button proximo, Button voltar) {
        this.context = context;
        this.entrada = entrada;
        this.proximaPagina = proximaPagina;
        this.voltarPagina = voltarPagina;
        this.narrar = narrar;
        this.voltar = voltar;
        this.proximo = proximo;
    }

    /**
     * Only this constructor sets the scroll view, the page label and the extra buttons that
     * mostrar, esconder and onProgressUpdate use.
     */
    public MudarCorTexto(EditText entrada, ScrollView scrollView, Button narrar, Button compartilhar, Button importaTxt, Button limpar, Button sobre, Button configuracao, Button salvarTextos, Button proximo, Button voltar, Context context, Button voltarPagina, Button proximaPagina, TextView txtQtdPaginas) {
        this.entrada = entrada;
        this.scrollView = scrollView;
        this.narrar = narrar;
        this.compartilhar = compartilhar;
        this.importaTxt = importaTxt;
        this.limpar = limpar;
        this.sobre = sobre;
        this.configuracao = configuracao;
        this.salvarTextos = salvarTextos;
        this.proximo = proximo;
        this.voltar = voltar;
        this.context = context;
        this.voltarPagina = voltarPagina;
        this.proximaPagina = proximaPagina;
        this.txtQtdPaginas = txtQtdPaginas;
    }


    protected void onPreExecute() {
        super.onPreExecute();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    protected Object doInBackground(Object[] values) {
        // Java's split drops trailing empty strings, so "ab\n\n" gives one line. Empty text still
        // gives a single empty line.
        dado = entrada.getText().toString().split("\n");

        proximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int length = dado.length;
                // Editing is switched off so the text keeps matching the dado it was split from
                // while offsets move.
                entrada.setFocusableInTouchMode(false);
                entrada.setCursorVisible(false);
                entrada.setFocusable(false);
                entrada.setLongClickable(false);

                // With text "ab\ncde", the first press moves fim from 0 to 2 + 1 = 3 and cont to
                // 1, covering "ab\n". A second press makes fim 7, which onProgressUpdate clamps to
                // the text length 6.
                if (cont < length) {
                    fim = fim + dado[cont].length();
                    cont++;
                    fim = fim + 1;
                    publishProgress();
                }
            }
        });

        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entrada.setFocusableInTouchMode(false);
                entrada.setCursorVisible(false);
                entrada.setFocusable(false);
                entrada.setLongClickable(false);
                // Undoes one step of the next button: from cont 1 and fim 3, fim becomes 3 - 1 - 2
                // = 0. After a clamp, the result can fall below the line start, so it is floored
                // at zero.
                if (cont >= 1) {
                    cont--;
                    fim--;
                    fim = fim - dado[cont].length();
                    if (fim <= 0) {
                        fim = 0;
                        publishProgress();
                    } else {
                        publishProgress();
                    }
                }
            }
        });
        narrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mudaBotao true means idle with the play icon shown. Pressing then starts
                // narration, hides the other controls and flips the flag; pressing again restores
                // them and stops speech.
                if (MainActivity.mudaBotao) {
                    narrar.setBackgroundResource(R.drawable.stop);
                    narrarr();
                    esconder();
                    MainActivity.mudaBotao = false;
                } else if (!MainActivity.mudaBotao) {
                    mostrar();
                    MainActivity.mudaBotao = true;
                    if (MainActivity.textToSpeech != null) {
                        MainActivity.textToSpeech.stop();
                    }
                }
            }
        });
        MainActivity.textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Runs when a line starts being spoken. Because the utterance id is the line text,
                // its length advances fim by exactly that line plus its newline, so the highlight
                // covers the line being read.
                cont = cont + 1;
                fim = fim + 1;
                fim = fim + utteranceId.length();
                publishProgress();
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                super.onStop(utteranceId, interrupted);
                sharedpreferences = context.getSharedPreferences("verificarstop", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // The position is reset only when the "stop" flag in "verificarstop" is 1, and the
                // flag is cleared afterwards. Otherwise cont stays past the last started line, so
                // the next narrarr resumes from the line after it.
                if (sharedpreferences.getInt("stop", 0) == 1) {
                    cont = 0;
                    fim = 0;
                    editor.putInt("stop", 0);
                    editor.apply();
                }
            }

            @Override
            public void onDone(String utteranceId) {
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
        return null;

    }

    /**
     * Stops speech only; cont and fim keep their values.
     */
    public void zerar() {
        Log.e("Constraints", "DDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD: ");
        if (MainActivity.textToSpeech != null) {
            MainActivity.textToSpeech.stop();
        }
    }

    /**
     * Restores editing and every control hidden by esconder, and sets the idle play state.
     */
    private void mostrar() {
        if (MainActivity.textToSpeech != null) {
            MainActivity.textToSpeech.stop();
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
        importaTxt.setVisibility(View.VISIBLE);
        voltar.setVisibility(View.VISIBLE);
        proximo.setVisibility(View.VISIBLE);
        voltarPagina.setVisibility(View.VISIBLE);
        proximaPagina.setVisibility(View.VISIBLE);
        txtQtdPaginas.setVisibility(View.VISIBLE);
        narrar.setBackgroundResource(R.drawable.play);
        MainActivity.mudaBotao = true;
    }

    /**
     * Mirrors mostrar: it locks editing and hides every control except the narrate button while
     * speech runs.
     */
    private void esconder() {
        MainActivity.mudaBotao = false;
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
        importaTxt.setVisibility(View.INVISIBLE);
        voltar.setVisibility(View.INVISIBLE);
        proximo.setVisibility(View.INVISIBLE);
        voltarPagina.setVisibility(View.INVISIBLE);
        proximaPagina.setVisibility(View.INVISIBLE);
        txtQtdPaginas.setVisibility(View.INVISIBLE);
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onProgressUpdate(Object[] values) {
        // fim can pass the text length after the last line, because each step adds one for a
        // newline the last line lacks.
        int length = entrada.getText().toString().length();

        sharedpreferences = context.getSharedPreferences("pegartodos", Context.MODE_PRIVATE);
        // The highlight colour comes from the "cortexto" preference and defaults to green.
        int cor = sharedpreferences.getInt("cortexto", Color.GREEN);
        if (fim >= length) {
            fim = length;
            SpannableString mSpannableText = new SpannableString(entrada.getText().toString());
            mSpannableText.setSpan(new BackgroundColorSpan(cor),
                    0, fim,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Setting a fresh SpannableString replaces the text and any earlier span, so only one
            // highlight from 0 to fim exists at a time.
            entrada.setText(mSpannableText);
            // Scrolls to the top of the line holding fim minus 300 pixels, so that line appears
            // below the top edge rather than at it.
            scrollView.scrollTo(
                    0,
                    entrada.getLayout().getLineTop(entrada.getLayout().getLineForOffset(fim)) - 300);
        } else {
            SpannableString mSpannableText = new SpannableString(entrada.getText().toString());
            mSpannableText.setSpan(new BackgroundColorSpan(cor),
                    0, fim,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            entrada.setText(mSpannableText);
            scrollView.scrollTo(
                    0,
                    entrada.getLayout().getLineTop(entrada.getLayout().getLineForOffset(fim)) - 300);
        }

    }

    public void narrarr() {
        // The text is re-split so that narration uses the current content.
        dado = entrada.getText().toString().split("\n");
        // When every line has been passed, narration restarts from the beginning instead of
        // queuing nothing.
        if (dado.length == cont) {
            cont = 0;
            fim = 0;
        }
        // All remaining lines from cont onward are added to the speech queue at once with
        // QUEUE_ADD. Progress is then driven by the onStart callbacks, not by this loop.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    for (int j = cont; j < dado.length; j++) {
                        String mTexto = dado[j];
                        // The line text doubles as the utterance id that onStart measures. Two
                        // equal lines get equal ids, which still have the right length.
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, mTexto);
                        MainActivity.textToSpeech.speak(mTexto, TextToSpeech.QUEUE_ADD, params);
                    }
                } catch (Exception e) {
                }

            }
        });
        thread.start();
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    /**
     * cont and fim must be set together so that fim matches the line cont. Otherwise the back
     * button's subtraction lands mid-line.
     */
    public void setCont(int cont) {
        this.cont = cont;
    }

    public void setFim(int fim) {
        this.fim = fim;
    }


}
