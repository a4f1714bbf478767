/*
 * Sets up each Robolectric test by deleting everything under the fake external storage root and
 * setting two static flags, MainActivity.mudaBotao and ListaArquivos.sinal, to known values. The
 * helpers then bring MainActivity up in order: full lifecycle setup, a reply to its permission
 * request, the speech engine's init callback, and an idle of the main looper. Later helpers read
 * or press the newest dialog, find its text field, or poll until background work finishes.
 */
package com.quarovia.narracaobrasileira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

/** Launches the app as a person meets it, on a clean /storage/emulated/0, and drives its looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {
    static final String ARMAZENAMENTO = "/storage/emulated/0";

    @Before
    public void limpar() {
        apagar(new File(ARMAZENAMENTO));
        MainActivity.mudaBotao = true;
        ListaArquivos.sinal = false;
    }

    static SharedPreferences preferencias(String nome) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(nome, Context.MODE_PRIVATE);
    }

    /**
     * Removes children before their parent because a directory must be empty to delete. listFiles
     * gives null for a plain file or a missing path, which ends the recursion. Failed deletes are
     * ignored.
     */
    static void apagar(File f) {
        File[] filhos = f.listFiles();
        if (filhos != null) {
            for (File filho : filhos) {
                apagar(filho);
            }
        }
        f.delete();
    }

    /** Launches MainActivity, answers its permission request and reports the speech engine ready. */
    static ActivityController<MainActivity> abrir(Intent intent, int resposta) {
        // setup() runs create, start, postCreate, resume and visible, so the permission request is
        // already queued.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        responderPermissao(controller.get(), resposta);
        // Calls the listener that MainActivity gave its TextToSpeech with SUCCESS, so the activity
        // acts as if the engine were ready. The rodar() after it runs whatever that callback
        // posted.
        shadowOf(MainActivity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        rodar();
        return controller;
    }

    static MainActivity abrir() {
        return abrir(null, PackageManager.PERMISSION_GRANTED).get();
    }

    /** Pops the started activities, newest first, until one with the given action, or null when none is left. */
    static Intent iniciada(Activity activity, String acao) {
        Intent intent;
        // Each call removes one started intent, so intents with other actions are discarded along
        // the way and later calls cannot see them.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !acao.equals(intent.getAction()));
        return intent;
    }

    /** Delivers the pending permission request's result, if there is one, as the system would. */
    static void responderPermissao(Activity activity, int resposta) {
        Intent pedido = iniciada(activity, PackageManager.ACTION_REQUEST_PERMISSIONS);
        if (pedido == null) {
            return;
        }
        String[] nomes = pedido.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Gives every requested name the same answer; for example, two names with
        // PERMISSION_DENIED give {-1, -1}.
        int[] resultados = new int[nomes.length];
        java.util.Arrays.fill(resultados, resposta);
        // Sends back the names and results extras that the platform uses for permission replies,
        // so the activity's permission callback runs.
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, nomes)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, resultados));
        rodar();
    }

    static String titulo() {
        // Expects a support-library AlertDialog on screen; with no dialog, or no title view, this
        // throws NullPointerException.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    static void rodar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work shows its result, for 20 s at most. */
    static void esperar(Callable<Boolean> pronto) throws Exception {
        // Uses wall-clock time, so the 20 000 ms limit also counts the time spent in pronto and in
        // idling.
        long limite = System.currentTimeMillis() + 20000;
        rodar();
        while (!pronto.call()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("tempo esgotado");
            }
            // The short sleep lets background threads progress. The idle after it runs the
            // main-thread callbacks they posted before pronto is checked again.
            Thread.sleep(5);
            rodar();
        }
    }

    /** Presses a button of the dialog on screen and returns the dialog. */
    static Dialog apertar(int botao) {
        // The cast fails unless the newest dialog is a support AlertDialog. botao is a
        // DialogInterface.BUTTON_* constant.
        android.support.v7.app.AlertDialog dialogo = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialogo.getButton(botao).performClick();
        rodar();
        return dialogo;
    }

    /**
     * Searches depth-first, children in index order, and returns the first EditText found, or null
     * when the tree has none.
     */
    static EditText campo(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText achado = campo(((ViewGroup) view).getChildAt(i));
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }
}
