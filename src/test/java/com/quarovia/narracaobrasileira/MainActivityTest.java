/*
 * Drives the main screen's narration and controls: reading line by line with highlighting, the
 * notification's resume and stop actions, stepping the highlight, language and rate chosen by
 * spinners, and shutdown. MainActivity.textToSpeech is a static engine inspected through
 * Robolectric's ShadowTextToSpeech, and fimDoRealce reads the highlight as the end of the first
 * BackgroundColorSpan. Narration and the tasks move on asynchronously, so tests wait on a
 * condition with esperar or run queued work with rodar before asserting.
 */
package com.quarovia.narracaobrasileira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

public class MainActivityTest extends TesteBase {

    /**
     * Returns 0 when there is no highlight, so 0 means either no highlight or one ending at the
     * start.
     */
    static int fimDoRealce(EditText editor) {
        Editable texto = editor.getText();
        BackgroundColorSpan[] realces = texto.getSpans(0, texto.length(), BackgroundColorSpan.class);
        return realces.length == 0 ? 0 : texto.getSpanEnd(realces[0]);
    }

    @Test
    public void abreComAFonteSalvaEPedeAsPermissoes() {
        // Saved before the activity is built, so onCreate applies it.
        preferencias("pegartodos").edit().putInt("fonte", 30).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        EditText editor = activity.findViewById(R.id.editText);
        assertEquals(30 * activity.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01);
        // Robolectric records requestPermissions as an Intent started for a result, so the
        // permission names can be read from its extras.
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, pedido.getAction());
        assertTrue(Arrays.asList(pedido.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
    }

    @Test
    public void narrarFalaCadaLinhaRealcaEOutroToqueParaEVoltarParaTras() throws Exception {
        ActivityController<MainActivity> controller = abrir(null, PackageManager.PERMISSION_GRANTED);
        final MainActivity activity = controller.get();
        final EditText editor = activity.findViewById(R.id.editText);
        editor.setText("um\ndois\ntres");
        final ShadowTextToSpeech tts = shadowOf(MainActivity.textToSpeech);

        activity.findViewById(R.id.narrar).performClick();
        // Done when the highlight reaches the end of the text, that is, once the last line has
        // been spoken.
        esperar(() -> fimDoRealce(editor) == editor.length());

        assertEquals(Arrays.asList("um", "dois", "tres"), tts.getSpokenTextList());
        // The line being spoken is highlighted in green.
        assertEquals(Color.GREEN, editor.getText().getSpans(0, 1, BackgroundColorSpan.class)[0].getBackgroundColor());
        // During narration the settings button is hidden and the editor can't take focus.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btConfig).getVisibility());
        assertFalse(editor.isFocusable());
        NotificationManager notificacoes = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificacao = shadowOf(notificacoes).getAllNotifications().get(0);
        // The notification's first action is labelled with the yes string.
        assertEquals(activity.getString(R.string.yes), notificacao.actions[0].title);

        // A second tap stops speech and brings the controls back.
        activity.findViewById(R.id.narrar).performClick();
        assertTrue(tts.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btConfig).getVisibility());

        // The notification's YES resumes the narration, NO stops it and gives the editor back.
        tts.clearLastSpokenText();
        controller.newIntent(new Intent("com.quarovia.narracaobrasileira.YES_ACTION"));
        // The last spoken text was cleared, so seeing tres proves that YES resumed speech.
        esperar(() -> "tres".equals(tts.getLastSpokenText()));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btSalvarTextos).getVisibility());
        // NO stops speech, makes the editor focusable again and shows the save button.
        controller.newIntent(new Intent("com.quarovia.narracaobrasileira.NO_ACTION"));
        assertTrue(tts.isStopped());
        assertTrue(editor.isFocusable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btSalvarTextos).getVisibility());

        activity.findViewById(R.id.narrar).performClick();
        esperar(() -> !tts.isStopped());
        // Leaving with back also stops speech.
        activity.onBackPressed();
        assertTrue(tts.isStopped());

        // YES on a screen made anew, with no narration to resume, leaves it ready for editing.
        MainActivity nova = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.quarovia.narracaobrasileira.YES_ACTION")).setup().get();
        // A YES Intent arriving with no paused narration leaves the screen in editing mode.
        assertEquals(View.VISIBLE, nova.findViewById(R.id.btSalvarTextos).getVisibility());
    }

    @Test
    public void proximoEVoltarMovemORealceUmaLinha() {
        MainActivity activity = abrir();
        EditText editor = activity.findViewById(R.id.editText);
        // Lines of 2, 3 and 1 characters plus newlines: ab\n ends at 3 and cde\n at 7.
        editor.setText("ab\ncde\nf");
        View proximo = activity.findViewById(R.id.btProximo);
        View voltar = activity.findViewById(R.id.btVoltar);

        proximo.performClick();
        rodar();
        assertEquals(3, fimDoRealce(editor));
        assertFalse(editor.isFocusable());
        proximo.performClick();
        rodar();
        assertEquals(7, fimDoRealce(editor));
        voltar.performClick();
        rodar();
        assertEquals(3, fimDoRealce(editor));
        // Stepping back past the first line gives 0 rather than wrapping to the end.
        voltar.performClick();
        voltar.performClick();
        rodar();
        assertEquals(0, fimDoRealce(editor));
    }

    @Test
    public void limparTextoTrocaOTextoDoEditorSalvoQuandoVazio() throws Exception {
        EditText editor = abrir().findViewById(R.id.editText);
        editor.setText("antigo");

        // execute().get() waits for the background part; rodar then runs the editor update.
        new LimparTexto("novo", editor).execute().get();
        rodar();
        assertEquals("novo", editor.getText().toString());
        // Empty text leaves the editor unchanged.
        new LimparTexto("", editor).execute().get();
        rodar();
        assertEquals("novo", editor.getText().toString());
    }

    @Test
    public void idiomaEVelocidadeVemDosSpinners() {
        MainActivity activity = abrir();
        Spinner idioma = activity.findViewById(R.id.spinner1);
        Spinner velocidade = activity.findViewById(R.id.spinner2);
        // There are 11 speed choices, with Normal selected by default.
        assertEquals(11, velocidade.getCount());
        assertEquals("Normal", velocidade.getSelectedItem());

        // Position 7 maps to index 7 of Locale.getAvailableLocales(), so the spinner follows that
        // array's order.
        idioma.setSelection(7);
        rodar();
        assertEquals(Locale.getAvailableLocales()[7], shadowOf(MainActivity.textToSpeech).getCurrentLanguage());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Caso a linguagem"));

        int[] posicoes = {0, 5, 10};
        int[] taxas = {10, 100, 450};
        // Positions 0, 5 and 10 give 10, 100 and 450; the framework stores speechRate × 100 under
        // KEY_PARAM_RATE, so these are rates 0.1, 1.0 and 4.5.
        for (int i = 0; i < posicoes.length; i++) {
            velocidade.setSelection(posicoes[i]);
            rodar();
            // Read by reflection because TextToSpeech has no getter for the stored rate.
            Bundle parametros = ReflectionHelpers.getField(MainActivity.textToSpeech, "mParams");
            assertEquals(taxas[i], parametros.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        }
    }

    @Test
    public void encerrarParaAFalaETecladoFisicoAvisa() {
        ActivityController<MainActivity> controller = abrir(null, PackageManager.PERMISSION_GRANTED);
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // A hard keyboard being shown or hidden each brings a toast.
        controller.configurationChange(config);
        assertEquals("Teclado visivel", ShadowToast.getTextOfLatestToast());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        controller.configurationChange(config);
        assertEquals("declado escondido", ShadowToast.getTextOfLatestToast());

        // Speech is queued first so that stopping on destroy can be observed.
        MainActivity.textToSpeech.speak("oi", TextToSpeech.QUEUE_ADD, null, null);
        controller.get().findViewById(R.id.narrar).performClick();
        // Destroying the activity stops the engine and removes the narration notification.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(MainActivity.textToSpeech).isStopped());
        NotificationManager notificacoes = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notificacoes).getAllNotifications().size());
    }
}
