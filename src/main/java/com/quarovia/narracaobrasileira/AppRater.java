/*
 * Counts app launches in the private preferences file "narrador" and, from the 20th launch on,
 * shows a rating dialog that cannot be cancelled. app_launched must be called on each launch. It
 * raises the counter, records the first-launch time once, and commits after it may have called
 * showRateDialog, which receives the same editor. Only the positive answer sets the flag that
 * stops further counting and prompts. The neutral and negative answers just show a toast, so the
 * dialog comes back on the next launch.
 */
package com.quarovia.narracaobrasileira;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class AppRater {
     

    /**
     * Shown in the dialog title, below the line "Avaliação".
     */
    private static final String APP_TITLE = "Narrador de textos offline";

    
  
    /**
     * Appended to both the store-app URI and the web fallback URL in showRateDialog.
     */
    private static final String APP_PACKAGE_NAME = "com.example.narracaobrasileira";
  
    /**
     * Days that must pass after the first launch; with 0 the time check reduces to the current
     * time being at or after the stored first-launch time.
     */
    private static final int DAYS_UNTIL_PROMPT = 0;
    /**
     * Launch count at which prompting starts: the 20th call raises the counter from 19 to 20 and
     * shows the dialog, and every later call does too until the user answers yes.
     */
    private static final int LAUNCH_UNTIL_PROMPT = 20;

    
 
    public static void app_launched(Context mContext)
    {
        SharedPreferences prefs = mContext.getSharedPreferences("narrador", Context.MODE_PRIVATE);
        // Once the user has chosen to rate, the counter stops and no prompt appears.
        if (prefs.getBoolean("narracaobrasileiraavaliar", false) == true) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
      
        long launch_count = prefs.getLong("narracaobrasileiraContador", 0) + 1;
        editor.putLong("narracaobrasileiraContador", launch_count);


        // 0 means no first-launch time has been stored yet, so the current time is saved on the
        // first call only.
        Long date_firstLaunch = prefs.getLong("narracaobrasileiraData", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("narracaobrasileiraData", date_firstLaunch);
        }


        if (launch_count >= LAUNCH_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
           showRateDialog(mContext, editor);
            }
        }
        // Commits the counter and date synchronously; the dialog listener keeps this same editor
        // and commits again if the user answers yes.
        editor.commit();
    }

    /**
     * One listener serves all three buttons and tells them apart by the which argument.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
       final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        // Setting this flag before leaving for the store makes app_launched return
                        // early from then on.
                        editor.putBoolean("narracaobrasileiraavaliar", true);
                        editor.commit();
                        try {
                               mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
                        } catch (ActivityNotFoundException e) {
                            // With no store app, the store page opens in the browser.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PACKAGE_NAME)));
                            // Shown only on the browser fallback path.
                            Toast.makeText(mContext,"Obrigado você será redirecionado para google play ",Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        Toast.makeText(mContext,"Obrigado fica para proxima",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        Toast.makeText(mContext,"Obrigado fica para proxima",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        break;
                }
            }
        };
        builder.setMessage("Sua Avaliação é muito importante para melhorias e continuidade desse aplicativoDeseja avaliar")
                .setTitle("Avaliação\n" + APP_TITLE)
                .setMessage("Sua Avaliação é muito importante para melhorias e continuidade desse aplicativoDeseja avaliar")
                .setIcon(mContext.getApplicationInfo().icon)
                .setCancelable(false).setPositiveButton("SIM", dialogClickListener1)
                .setNeutralButton("Mais Tarde",dialogClickListener1)
                .setNegativeButton("Não", dialogClickListener1).create().show();


    }
}
