/*
 * Covers getting text into and out of the main screen: importing TXT and PDF files found by the
 * storage scan or picked through onActivityResult, paging long text, saving, clearing, audio
 * export and storage permission handling. Files are written under TesteBase's ARMAZENAMENTO with
 * escrever and read back with ler. The app is then driven through its buttons, dialogs and the
 * Intents they start. Background work is awaited with esperar for a condition or with rodar, and
 * some tasks are run directly with execute().get() to reach branches that the buttons guard.
 */
package com.quarovia.narracaobrasileira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

public class ImportarTest extends TesteBase {

    /**
     * Creates any missing parent folders first so that nested paths such as Docs/Sub/c.txt can be
     * written; text is stored as UTF-8.
     */
    static File escrever(String caminho, String texto) throws Exception {
        File arquivo = new File(ARMAZENAMENTO, caminho);
        arquivo.getParentFile().mkdirs();
        Files.write(arquivo.toPath(), texto.getBytes(StandardCharsets.UTF_8));
        return arquivo;
    }

    /**
     * Reads with the same UTF-8 charset escrever uses, so accented text comes back unchanged.
     */
    static String ler(String caminho) throws Exception {
        return new String(Files.readAllBytes(new File(ARMAZENAMENTO, caminho).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void importaPdfETxtPelaListaDeArquivos() throws Exception {
        escrever("a.txt", "texto a");
        // A .doc file shows that the scan skips extensions other than pdf and txt.
        escrever("Docs/x.doc", "fora da lista");
        // Nested two folders deep to show that the scan descends into subfolders.
        escrever("Docs/Sub/c.txt", "texto c");
        // Builds a real two-page PDF with iText, so the import has to join text from both pages.
        Document documento = new Document();
        PdfWriter.getInstance(documento, new FileOutputStream(ARMAZENAMENTO + "/Docs/b.pdf"));
        documento.open();
        documento.add(new Paragraph("pagina um"));
        documento.newPage();
        documento.add(new Paragraph("pagina dois"));
        documento.close();

        MainActivity principal = abrir();
        principal.findViewById(R.id.importarTxt).performClick();
        Intent lista = shadowOf(principal).getNextStartedActivity();
        responderPermissao(principal, PackageManager.PERMISSION_GRANTED);
        assertEquals(ListarArquivos.class.getName(), lista.getComponent().getClassName());

        Activity arquivos = Robolectric.buildActivity(ListarArquivos.class, lista).setup().get();
        final ListView listView = arquivos.findViewById(R.id.listView);
        // The scan sets the adapter asynchronously, so the list is read only once the adapter
        // exists.
        esperar(() -> listView.getAdapter() != null);
        // Compared as a set so the assertion doesn't depend on list order; the position of b.pdf
        // is kept for the clicks below.
        HashSet<String> nomes = new HashSet<>();
        int pdf = -1;
        for (int i = 0; i < listView.getCount(); i++) {
            nomes.add((String) listView.getItemAtPosition(i));
            if ("b.pdf".equals(listView.getItemAtPosition(i))) {
                pdf = i;
            }
        }
        // Only file names are listed, not folders; Instrucao.txt and teporario.txt are the app's
        // own files, which it creates on start.
        assertEquals(new HashSet<>(Arrays.asList("a.txt", "b.pdf", "c.txt", "Instrucao.txt", "teporario.txt")), nomes);
        // The scan's own progress step binds the names, before doInBackground hands its result on.
        new ListaArquivos(arquivos, new ProgressBar(arquivos)).lerAparelho();
        rodar();
        // The count is still 5 after a second scan, so binding again replaces the list instead of
        // adding to it.
        assertEquals(5, listView.getCount());

        // A long click returns true, consuming the event, and shows the file's name in a toast.
        assertTrue(listView.getOnItemLongClickListener().onItemLongClick(listView, null, pdf, pdf));
        assertEquals("b.pdf", ShadowToast.getTextOfLatestToast());

        shadowOf(listView).performItemClick(pdf);
        Intent volta = shadowOf(arquivos).getNextStartedActivity();
        // An item click sends the full path back in the endereco extra, not just the name shown.
        assertTrue(volta.getStringExtra("endereco").endsWith("/Docs/b.pdf"));
        MainActivity importou = abrir(volta, PackageManager.PERMISSION_GRANTED).get();
        final EditText editor = importou.findViewById(R.id.editText);
        // Waits for the second page's text because the import runs in the background; the pages
        // are joined by a newline.
        esperar(() -> editor.getText().toString().contains("pagina dois"));
        assertTrue(editor.getText().toString().startsWith("pagina um\npagina dois"));
    }

    @Test
    public void arquivoDoSeletorEmPaginasDe200Linhas() throws Exception {
        StringBuilder texto = new StringBuilder();
        // 250 lines make one full page of 200 and a second page of 50.
        for (int i = 1; i <= 250; i++) {
            texto.append("linha ").append(i).append('\n');
        }
        escrever("longo.txt", texto.toString());
        MainActivity activity = abrir();
        final TextView paginas = activity.findViewById(R.id.txtPagina);
        EditText editor = activity.findViewById(R.id.editText);

        // Acts as a file picker result: the path arrives in the result_file_path extra under the
        // VOICE_DATA_CHECK request code.
        activity.onActivityResult(MainActivity.VOICE_DATA_CHECK, Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", ARMAZENAMENTO + "/longo.txt"));
        esperar(() -> "PAGINAS: 1/2".equals(paginas.getText().toString()));
        assertTrue(editor.getText().toString().startsWith("\nlinha 1\n"));
        assertTrue(editor.getText().toString().contains("linha 200\n"));
        assertFalse(editor.getText().toString().contains("linha 201"));

        activity.findViewById(R.id.proximaPagina).performClick();
        rodar();
        assertEquals("PAGINAS: 2/2", paginas.getText().toString());
        assertTrue(editor.getText().toString().startsWith("\nlinha 201\n"));
        // Next on the last page stays at 2/2.
        activity.findViewById(R.id.proximaPagina).performClick();
        rodar();
        assertEquals("PAGINAS: 2/2", paginas.getText().toString());
        activity.findViewById(R.id.voltarPagina).performClick();
        rodar();
        assertEquals("PAGINAS: 1/2", paginas.getText().toString());

        // An unsupported extension shows a dialog instead of importing.
        activity.onActivityResult(MainActivity.VOICE_DATA_CHECK, Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", ARMAZENAMENTO + "/foto.jpg"));
        rodar();
        assertEquals("FORMATO NÂO SUPORTADO", titulo());

        // A TXT that can't be opened leaves the temporary text alone.
        new ImportarTextos(editor, activity.textView1, activity, ARMAZENAMENTO + "/sumiu.txt", activity.progressBar,
                activity.proximaPagina, activity.voltarPagina, paginas, activity.narrar, activity.voltar, activity.proximo).execute().get();
        assertTrue(ler(".Pastateporario/teporario.txt").startsWith("linha 1\n"));
    }

    @Test
    public void salvarGravaOTextoComONomeDado() throws Exception {
        MainActivity activity = abrir();
        ((EditText) activity.findViewById(R.id.editText)).setText("meu texto");

        // The name dialog is answered after the storage permission result.
        activity.findViewById(R.id.btSalvarTextos).performClick();
        responderPermissao(activity, PackageManager.PERMISSION_GRANTED);
        // The typed name becomes the file name under Narracao, with .txt added.
        campo(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).setText("nota");
        apertar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("meu texto", ler("Narracao/nota.txt"));
        assertEquals("Salvo na pasta Narração", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btSalvarTextos).performClick();
        responderPermissao(activity, PackageManager.PERMISSION_GRANTED);
        campo(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).setText("outra");
        // Cancel writes nothing, even with a name typed.
        apertar(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new File(ARMAZENAMENTO, "Narracao/outra.txt").exists());
    }

    @Test
    public void limparZeraOTextoTemporarioEOEditor() throws Exception {
        MainActivity activity = abrir();
        EditText editor = activity.findViewById(R.id.editText);
        // The file and the editor hold the same text, so each can be checked for being left
        // untouched.
        escrever(".Pastateporario/teporario.txt", "antigo");
        editor.setText("antigo");

        activity.findViewById(R.id.btLimpar).performClick();
        responderPermissao(activity, PackageManager.PERMISSION_GRANTED);
        apertar(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("antigo", ler(".Pastateporario/teporario.txt"));
        assertEquals("antigo", editor.getText().toString());

        activity.findViewById(R.id.btLimpar).performClick();
        responderPermissao(activity, PackageManager.PERMISSION_GRANTED);
        apertar(DialogInterface.BUTTON_POSITIVE);
        // Clearing fills the editor with a space followed by blank lines, but writes only a single
        // space to the temporary file.
        esperar(() -> " \n\n\n\n\n\n\n\n\n\n\n\n\n\n\n".equals(editor.getText().toString()));
        assertEquals(" ", ler(".Pastateporario/teporario.txt"));
    }

    @Test
    public void audioAvisaTextoVazioOuGrandeESenaoGeraECompartilha() throws Exception {
        final MainActivity activity = abrir();
        EditText editor = activity.findViewById(R.id.editText);
        // Empty text is refused with a dialog before any audio work starts.
        editor.setText("");
        activity.findViewById(R.id.compartilhar).performClick();
        responderPermissao(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("DIGITE ALGUMA"));

        // 3990 characters already count as too large at the button.
        char[] grande = new char[3990];
        Arrays.fill(grande, 'a');
        editor.setText(new String(grande));
        activity.findViewById(R.id.compartilhar).performClick();
        responderPermissao(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("TEXTO MUITO GRANDE"));
        // GravarAudio itself makes no audio of text over 3990 characters, and leaves the controls enabled.
        editor.append("aaaa");
        new GravarAudio(activity.narrar, activity.compartilhar, activity.importarTxt, activity.limpar, activity.sobre,
                activity.configuracao, activity.salvarTextos, activity.proximo, activity.voltar, editor,
                activity.textView1, activity.progressBar, activity).execute().get();
        // The task was run directly because the button never lets such text through; rodar lets
        // queued UI work run before narrar is checked.
        rodar();
        assertTrue(activity.findViewById(R.id.narrar).isEnabled());

        editor.setText("um texto curto para virar audio");
        activity.findViewById(R.id.compartilhar).performClick();
        responderPermissao(activity, PackageManager.PERMISSION_GRANTED);
        // While the audio is prepared the controls are disabled and the status text says so.
        esperar(() -> !activity.findViewById(R.id.narrar).isEnabled());
        assertTrue(((TextView) activity.findViewById(R.id.texto)).getText().toString().contains("Preparando Audio"));
        final Intent[] escolha = new Intent[1];
        // The chooser is polled until it appears; the one-element array lets the lambda hand the
        // Intent out.
        esperar(() -> (escolha[0] = iniciada(activity, Intent.ACTION_CHOOSER)) != null);
        Intent envio = escolha[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri audio = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", audio.getScheme());
        // The receiving app needs the read grant to open the content URI.
        assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.findViewById(R.id.narrar).isEnabled());
        // The text is 31 ASCII characters, so the 31 bytes read back match it exactly.
        byte[] lidos = new byte[31];
        activity.getContentResolver().openInputStream(audio).read(lidos);
        assertEquals("um texto curto para virar audio", new String(lidos, StandardCharsets.UTF_8));
    }

    @Test
    public void semCartaoNaoHaMontagemEGravarEscreveAInstrucaoUmaVez() throws Exception {
        // With no external card mounted, the list of mounts is empty.
        assertEquals("", ListaArquivos.getExternalMounts());

        // The file is deleted before and after the test, so each run starts without it.
        File instrucao = new File("/storage/emulated/instrucao.txt");
        instrucao.getParentFile().mkdirs();
        instrucao.delete();
        try {
            // A null progress bar is enough here because only gravar is called.
            ListaArquivos lista = new ListaArquivos(abrir(), null);
            lista.gravar();
            assertArrayEquals(("Seus textos e áudios gerados serão salvos na pasta Narracao\nSalve outros textos"
                    + " em formato PDF ou TXT nessa pasta para leitura e narração\n").getBytes(), Files.readAllBytes(instrucao.toPath()));

            // An existing file is left as it is: gravar writes the instruction only when none
            // exists.
            Files.write(instrucao.toPath(), "antigo".getBytes());
            lista.gravar();
            assertEquals("antigo", new String(Files.readAllBytes(instrucao.toPath())));
        } finally {
            instrucao.delete();
        }
    }

    @Test
    public void permissaoConcedidaCriaArquivosNegadaPerguntaDeNovo() throws Exception {
        // Denied storage shows an explanation dialog and creates none of the app's files.
        MainActivity negada = abrir(null, PackageManager.PERMISSION_DENIED).get();
        assertEquals("SEM AUTORIZAÇÂO", titulo());
        assertFalse(new File(ARMAZENAMENTO, "Narracao/Instrucao.txt").exists());
        // NEGATIVE asks for the permissions again.
        apertar(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(iniciada(negada, PackageManager.ACTION_REQUEST_PERMISSIONS));
        // An interrupted request brings no results and asks nothing.
        negada.onRequestPermissionsResult(123, new String[0], new int[0]);
        // Still only the first dialog has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // With permission granted, a start creates the instructions and a temporary file holding
        // one space.
        abrir();
        assertTrue(ler("Narracao/Instrucao.txt").startsWith("Todos seus textos"));
        assertEquals(" ", ler(".Pastateporario/teporario.txt"));

        escrever(".Pastateporario/teporario.txt", "texto de ontem");
        // On a start with saved temporary text, that text is loaded into the editor in the
        // background.
        final EditText editor = abrir().findViewById(R.id.editText);
        esperar(() -> editor.getText().toString().startsWith("texto de ontem"));
    }
}
