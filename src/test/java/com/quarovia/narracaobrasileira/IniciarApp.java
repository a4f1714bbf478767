/*
 * Renders the first screen without a device. The launcher activity is looked up through the
 * package manager instead of naming MainActivity, and the shadow speech engine's init listener is
 * fired by hand, as the host would. Idling the main looper runs whatever onInit queued; the decor
 * view is then drawn into a bitmap and saved as PNG. NATIVE graphics mode makes the drawing
 * produce real pixels.
 */
package com.quarovia.narracaobrasileira;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric: launches the manifest's launcher activity, does the host's
 * part (the speech engine reports that it is ready) and writes the screen it shows to
 * target/tela-inicial.png. Run it with: mvn -B test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class), inicio)
                .setup().get();
        // MainActivity.textToSpeech is static, so its shadow is reached without going through the
        // activity instance.
        shadowOf(MainActivity.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(activity.getMainLooper()).idle();

        View tela = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height, so setup() must have laid the window out.
        Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/tela-inicial.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Tela salva em target/tela-inicial.png");
    }
}
