/*
 * Checks the settings screen and the dialogs around it under Robolectric, using TesteBase helpers
 * to open MainActivity, read SharedPreferences, press dialog buttons and read dialog titles. Most
 * tests start at MainActivity, click a button and build the started activity from the captured
 * Intent, so the flow follows real navigation. Settings live in the "pegartodos" preferences and
 * the rating counter in "narrador"; screens are reopened to prove values survive. Provedor answers
 * content queries so that MainActivity.getPath can be run on content URIs.
 */
package com.quarovia.narracaobrasileira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ConfiguracaoTest extends TesteBase {

    /**
     * Reaches Configuracao the way a user does: it clicks btConfig, asserts that the next started
     * Intent targets Configuracao, and builds that activity from the Intent so its extras reach
     * onCreate.
     */
    static Configuracao abrirConfiguracao() {
        MainActivity principal = abrir();
        principal.findViewById(R.id.btConfig).performClick();
        Intent intent = shadowOf(principal).getNextStartedActivity();
        assertEquals(Configuracao.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Configuracao.class, intent).setup().get();
    }

    @Test
    public void tamanhoDaFonteTemLimitesESeguePraTelaPrincipal() {
        Configuracao configuracao = abrirConfiguracao();
        assertTrue(configuracao.getSupportActionBar() != null);
        TextView numero = configuracao.findViewById(R.id.txtNumeroFonte);
        Button aumentar = configuracao.findViewById(R.id.btAumentar);
        Button diminuir = configuracao.findViewById(R.id.btDiminuir);
        // 14 is the size shown when no font preference is saved.
        assertEquals("NUMERO: 14", numero.getText().toString());

        // Clicks until the button disables itself, which finds the lower bound without hardcoding
        // it; the asserts then pin the lower bound at 4 and the upper at 79.
        while (diminuir.isEnabled()) {
            diminuir.performClick();
        }
        assertEquals("NUMERO: 4", numero.getText().toString());
        while (aumentar.isEnabled()) {
            aumentar.performClick();
        }
        assertEquals("NUMERO: 79", numero.getText().toString());
        // At the maximum only aumentar is disabled, so the user can still step back down.
        assertTrue(diminuir.isEnabled());
        assertEquals(79, preferencias("pegartodos").getInt("fonte", 0));

        // A fresh Configuracao built with no Intent reads the saved 79 and starts with aumentar
        // disabled, so the limit check also runs on load.
        Configuracao reaberta = Robolectric.buildActivity(Configuracao.class).setup().get();
        assertFalse(reaberta.findViewById(R.id.btAumentar).isEnabled());
        EditText editor = abrir().findViewById(R.id.editText);
        // getTextSize is in pixels, so the saved sp value is scaled by scaledDensity; 79 sp at a
        // density of 2 would be 158 px.
        assertEquals(79 * editor.getResources().getDisplayMetrics().scaledDensity, editor.getTextSize(), 0.01);
    }

    @Test
    public void corEscolhidaFicaSalvaERestaurarVoltaAoPadrao() {
        Configuracao configuracao = abrirConfiguracao();
        TextView titulo = configuracao.findViewById(R.id.txtTitulo);
        // Green is the checked colour when nothing is saved.
        assertTrue(((RadioButton) configuracao.findViewById(R.id.radioVerde)).isChecked());

        // One click saves the colour, repaints txtTitulo's background and shows a toast naming the
        // colour.
        configuracao.findViewById(R.id.radioVermelho).performClick();
        assertEquals(Color.RED, preferencias("pegartodos").getInt("cortexto", 0));
        assertEquals(Color.RED, ((ColorDrawable) titulo.getBackground()).getColor());
        assertEquals("Cor Alterada para Vermelha", ShadowToast.getTextOfLatestToast());
        Configuracao reaberta = Robolectric.buildActivity(Configuracao.class).setup().get();
        assertTrue(((RadioButton) reaberta.findViewById(R.id.radioVermelho)).isChecked());

        // The font is raised before restoring so the reset back to 14 can be seen, rather than an
        // untouched default.
        reaberta.findViewById(R.id.btAumentar).performClick();
        reaberta.findViewById(R.id.btRestaurar).performClick();
        assertTrue(((RadioButton) reaberta.findViewById(R.id.radioVerde)).isChecked());
        assertEquals(Color.GREEN, preferencias("pegartodos").getInt("cortexto", 0));
        assertEquals(14, preferencias("pegartodos").getInt("fonte", 0));

        // btOk both starts MainActivity and finishes this screen.
        reaberta.findViewById(R.id.btOk).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(reaberta).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reaberta.isFinishing());
    }

    @Test
    public void menuPerguntaAntesDeAbrirOuCompartilhar() {
        Configuracao configuracao = abrirConfiguracao();
        // Menu ids and expected link endings are paired by index.
        int[] itens = {R.id.politica, R.id.classificar, R.id.compartilharApp};
        String[] esperados = {"https://app.example/politica.html",
                "https://play.google.com/store/apps/details?id=com.example.narracaobrasileira",
                "https://play.google.com/store/apps/details?id=com.example.narracaobrasileira"};
        for (int i = 0; i < itens.length; i++) {
            shadowOf(configuracao).clickMenuItem(itens[i]);
            // NEGATIVE must close the confirmation dialog and start nothing; the same item is then
            // clicked again and confirmed.
            assertFalse(apertar(DialogInterface.BUTTON_NEGATIVE).isShowing());
            assertNull(shadowOf(configuracao).getNextStartedActivity());

            shadowOf(configuracao).clickMenuItem(itens[i]);
            apertar(DialogInterface.BUTTON_POSITIVE);
            Intent aberto = shadowOf(configuracao).getNextStartedActivity();
            // The first two items carry their link as the Intent's data, while compartilharApp
            // carries it as EXTRA_TEXT, so for i = 2 the link is read from the extra.
            String link = i < 2 ? aberto.getDataString() : aberto.getStringExtra(Intent.EXTRA_TEXT);
            // endsWith allows any text before the link, such as a message in the shared text.
            assertTrue(link, link.endsWith(esperados[i]));
        }
    }

    @Test
    public void sobreAbreATelaComONomeDoApp() {
        MainActivity principal = abrir();
        principal.findViewById(R.id.btSobre).performClick();
        Intent intent = shadowOf(principal).getNextStartedActivity();
        Sobre sobre = Robolectric.buildActivity(Sobre.class, intent).setup().get();
        // The first child under android.R.id.content is the about layout's root, which holds the
        // app name.
        assertEquals("Narrador de textos offline",
                ((TextView) ((ViewGroup) sobre.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void avaliacaoApareceDesdeO20oInicioAteDizerSim() {
        // Seeding 18 makes the next start the 19th, which shows no prompt; the start after it is
        // the 20th and shows one.
        preferencias("narrador").edit().putLong("narracaobrasileiraContador", 18).commit();
        abrir();
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        abrir();
        assertEquals("Avaliação\nNarrador de textos offline", titulo());
        // NEUTRAL and NEGATIVE both only thank and postpone; the toast is reset in between so the
        // second assertion can't pass on the first toast.
        apertar(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Obrigado fica para proxima", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        abrir();
        apertar(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Obrigado fica para proxima", ShadowToast.getTextOfLatestToast());
        // Declining leaves the avaliar flag unset, so the prompt keeps coming back.
        assertFalse(preferencias("narrador").getBoolean("narracaobrasileiraavaliar", false));

        MainActivity quarta = abrir();
        // The 20th, 21st and 22nd starts each showed a prompt, which makes three dialogs.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        // POSITIVE sets the flag and opens the store page through a market: Intent.
        apertar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(preferencias("narrador").getBoolean("narracaobrasileiraavaliar", false));
        assertEquals("market://details?id=com.example.narracaobrasileira",
                iniciada(quarta, Intent.ACTION_VIEW).getDataString());

        // Once the flag is set, no dialog is added and the counter stays at 22 instead of reaching
        // 23.
        abrir();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(22, preferencias("narrador").getLong("narracaobrasileiraContador", 0));
    }

    @Test
    public void getPathDeArquivoDeConteudoEDeOutroEsquema() throws Exception {
        Context contexto = RuntimeEnvironment.getApplication();
        // Registers Provedor under the authority that the content URI below uses.
        Robolectric.setupContentProvider(Provedor.class, "com.quarovia.teste");
        assertEquals("/storage/emulated/0/a.txt", MainActivity.getPath(contexto, Uri.fromFile(new File("/storage/emulated/0/a.txt"))));
        // For content URIs the path comes from the provider's row, so the URI path /b becomes
        // /storage/emulated/0/b.pdf.
        assertEquals("/storage/emulated/0/b.pdf", MainActivity.getPath(contexto, Uri.parse("content://com.quarovia.teste/b")));
        // A scheme that is neither file nor content gives null.
        assertNull(MainActivity.getPath(contexto, Uri.parse("https://app.example/c.txt")));
    }

    /** A provider that answers the "_data" column as the media store does. */
    public static class Provedor extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] colunas, String selecao, String[] argumentos, String ordem) {
            // The cursor takes whatever projection the caller asked for, but addRow gives one
            // value, so MatrixCursor accepts the row only for a one-column projection.
            MatrixCursor cursor = new MatrixCursor(colunas);
            cursor.addRow(new Object[]{"/storage/emulated/0" + uri.getPath() + ".pdf"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues valores) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selecao, String[] argumentos) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues valores, String selecao, String[] argumentos) {
            return 0;
        }
    }
}
