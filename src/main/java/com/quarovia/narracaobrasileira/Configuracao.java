/*
 * Settings screen for a preview color and a font size, both kept in the private preferences file
 * "pegartodos". onCreate loads the stored values, shows them in the radio group and the preview
 * views, and then attaches listeners that save each change right away with apply. Size taps move
 * one step at a time and disable a button once its bound is passed. The restore button puts back
 * green and 14. The options menu asks for confirmation before opening the policy page, the store
 * page or a share target, and the OK button starts MainActivity before closing this screen.
 */
package com.quarovia.narracaobrasileira;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Configuracao extends AppCompatActivity {
    /**
     * aumentar and diminuir change the font size one step at a time, restaurar resets color and
     * size, and ok returns to MainActivity.
     */
    Button aumentar, diminuir, restaurar, ok;
    /**
     * textView previews the chosen color as its background, txttamanholetra previews the font size
     * and txtnumerofonte shows the size as a number.
     */
    TextView textView, txttamanholetra, txtnumerofonte;
    /**
     * corTexto starts as Color.GREEN, the same value used as the stored default and by the restore
     * button.
     */
    int tamanhoLetra, corTexto = Color.GREEN;

    /**
     * One radio per supported color; each maps to one Color constant, both in the load step and in
     * the group listener.
     */
    RadioButton  azul, verde, amarelo, vermelho, cinza;
    private AdView mAdView;
    RadioGroup radioGroup;
    /**
     * Private preferences file "pegartodos", which holds the color under "cortexto" and the font
     * size under "fonte".
     */
    SharedPreferences sharedpreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracao);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mAdView =  findViewById(R.id.adViewConfiguracao);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        aumentar = findViewById(R.id.btAumentar);
        ok = findViewById(R.id.btOk);
        diminuir = findViewById(R.id.btDiminuir);
        restaurar = findViewById(R.id.btRestaurar);

        verde = findViewById(R.id.radioVerde);
        vermelho = findViewById(R.id.radioVermelho);
        amarelo = findViewById(R.id.radioAmarelo);
        azul = findViewById(R.id.radioAzul);
        cinza = findViewById(R.id.radioCinza);
        radioGroup = findViewById(R.id.grupo);
        textView = findViewById(R.id.txtTitulo);
        txttamanholetra = findViewById(R.id.txttamanhoLetra);
        txtnumerofonte = findViewById(R.id.txtNumeroFonte);

        sharedpreferences = getSharedPreferences("pegartodos", Context.MODE_PRIVATE);

        // Two editors on the same file, one for color and one for size; each change is put and
        // applied at once, so nothing waits for the screen to close.
        final SharedPreferences.Editor editorCor = sharedpreferences.edit();

        // Defaults to green when no color is stored. A value matching none of the five branches
        // below leaves every radio unchecked and the preview background as laid out. The radios
        // are checked before the group listener is attached further down, so loading the saved
        // color neither saves it again nor shows a toast.
        int pegaCor = sharedpreferences.getInt("cortexto", Color.GREEN);
        final SharedPreferences.Editor editorFonte = sharedpreferences.edit();
        // Font size defaults to 14. Below 5 the decrease button starts disabled, and above 78 the
        // increase button does, the same bounds the taps use.
        tamanhoLetra = sharedpreferences.getInt("fonte", 14);
        if (tamanhoLetra < 5){
            diminuir.setEnabled(false);
        } else if (tamanhoLetra > 78){
            aumentar.setEnabled(false);
        }
                // setTextSize with a plain number uses scaled pixels, so the preview follows the
                // stored size directly.
                txttamanholetra.setTextSize(tamanhoLetra);
                txtnumerofonte.setText("NUMERO: " + tamanhoLetra);


        //verifica qual cor foi escolhida.
        if (pegaCor == Color.BLUE) {
            azul.setChecked(true);
            textView.setBackgroundColor(Color.BLUE);
            //Caso tenha cor selecionado o verde aparecerá selecionada por padrao
        } else if (pegaCor == Color.GREEN) {
            verde.setChecked(true);
            textView.setBackgroundColor(Color.GREEN);

        } else if (pegaCor == Color.YELLOW) {
            amarelo.setChecked(true);
            textView.setBackgroundColor(Color.YELLOW);
        } else if (pegaCor == Color.RED) {
            vermelho.setChecked(true);
            textView.setBackgroundColor(Color.RED);
        } else if (pegaCor == Color.GRAY){
            cinza.setChecked(true);
            textView.setBackgroundColor(Color.GRAY);
        }

        aumentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any increase moves away from the lower bound, so decrease is enabled again.
                diminuir.setEnabled(true);
                tamanhoLetra += 1;

                txttamanholetra.setTextSize(tamanhoLetra);
                txtnumerofonte.setText("NUMERO: " + tamanhoLetra);

               // apply writes asynchronously, once per tap.
               editorFonte.putInt("fonte", tamanhoLetra);
                editorFonte.apply();


                // Checked after the step: from 78 a tap reaches 79 and disables the button, so 79
                // is the largest size taps can reach.
                if(tamanhoLetra>78){
                    aumentar.setEnabled(false);
                }

            }
        });

        diminuir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Any decrease moves away from the upper bound, so increase is enabled again.
               aumentar.setEnabled(true);
                tamanhoLetra -= 1;

                txttamanholetra.setTextSize(tamanhoLetra);
                txtnumerofonte.setText("NUMERO: " + tamanhoLetra);
                editorFonte.putInt("fonte", tamanhoLetra);
                editorFonte.apply();

                // From 5 a tap reaches 4 and disables the button, so taps stop at 4.
                if (tamanhoLetra < 5){
                    diminuir.setEnabled(false);
                }
            }
        });

        // The branch is chosen by which radio reports checked rather than by checkedId; each
        // branch stores the color, paints the preview, shows a toast and saves the value.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //verifica qual cor foi escolhida.
                if (azul.isChecked()) {
                    corTexto = Color.BLUE;
                    textView.setBackgroundColor(Color.BLUE);
                    Toast.makeText(getBaseContext(),"Cor Alterada para Azul", Toast.LENGTH_LONG).show();
                    editorCor.putInt("cortexto", corTexto);
                    editorCor.apply();
                } else if (verde.isChecked()) {
                    corTexto = Color.GREEN;
                    textView.setBackgroundColor(Color.GREEN);
                    Toast.makeText(getBaseContext(),"Cor Alterada para Verde", Toast.LENGTH_LONG).show();
                    editorCor.putInt("cortexto", corTexto);
                    editorCor.apply();
                } else if (amarelo.isChecked()) {
                    corTexto = Color.YELLOW;
                    textView.setBackgroundColor(Color.YELLOW);
                    Toast.makeText(getBaseContext(),"Cor Alterada para Amarela", Toast.LENGTH_LONG).show();
                    editorCor.putInt("cortexto", corTexto);
                    editorCor.apply();
                } else if (vermelho.isChecked()) {
                    corTexto = Color.RED;
                    textView.setBackgroundColor(Color.RED);
                    Toast.makeText(getBaseContext(),"Cor Alterada para Vermelha", Toast.LENGTH_LONG).show();
                    editorCor.putInt("cortexto", corTexto);
                    editorCor.apply();
                } else if (cinza.isChecked()) {
                    corTexto = Color.GRAY;
                    textView.setBackgroundColor(Color.GRAY);
                    Toast.makeText(getBaseContext(),"Cor Alterada para Amarela Cinza", Toast.LENGTH_LONG).show();
                    editorCor.putInt("cortexto", corTexto);
                    editorCor.apply();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Starts MainActivity and then closes this screen through the default back
               // behavior.
               startActivity(new Intent(Configuracao.this, MainActivity.class));
                onBackPressed();

            }
        });

        restaurar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If green was not already checked, this also fires the group listener, which
                // saves green and shows its own toast before the lines below do the same.
                verde.setChecked(true);
                corTexto = Color.GREEN;
                textView.setBackgroundColor(Color.GREEN);
                Toast.makeText(getBaseContext(),"Cor Padrão", Toast.LENGTH_LONG).show();
                editorCor.putInt("cortexto", corTexto);
                editorCor.apply();
                // Both size buttons are enabled because 14 lies inside the bounds of 4 and 79 that
                // the taps enforce.
                aumentar.setEnabled(true);
                diminuir.setEnabled(true);
                tamanhoLetra = 14;
                txttamanholetra.setTextSize(tamanhoLetra);
                txtnumerofonte.setText("NUMERO: " + tamanhoLetra);
                editorFonte.putInt("fonte", tamanhoLetra);
                editorFonte.apply();
                Toast.makeText(getBaseContext(),"Tamanho Fonte Padrão", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Inflates the shared main menu; returning true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each of the three items asks for confirmation in a dialog before acting; returning true
     * marks the item as handled, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.politica:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle("Politica");
                    builder.setMessage("Deseja vizualizar politica e termos?");
                    builder.create();
                    builder.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ACTION_VIEW with an https link lets the system pick an app, usually a
                        // browser, to open the page.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://app.example/politica.html"));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("NÂO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return true;

            case R.id.classificar:

               AlertDialog.Builder avalia = new AlertDialog.Builder(this);

                avalia.setTitle("Classificar");
                avalia.setMessage("Deseja classificar este aplicativo?");
                avalia.create();
                avalia.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the store page through its web URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.narracaobrasileira"));
                        startActivity(intent);
                    }
                });
                avalia.setNegativeButton("NÂO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                avalia.show();
                return true;
            case R.id.compartilharApp:

               AlertDialog.Builder aplicativo= new AlertDialog.Builder(this);

                aplicativo.setTitle("Compartilhar");
                aplicativo.setMessage("Deseja compartilhar este aplicativo?");
                aplicativo.create();
                aplicativo.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ACTION_SEND with a text type hands the message and store link to
                        // whichever app the user picks.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_TEXT,
                                "Aplicativo muito bom baixe no link abaixo\n"+
                                        "https://play.google.com/store/apps/details?id=com.example.narracaobrasileira");
                        share.setType("text/*");
                        startActivity(share);
                    }
                });
                aplicativo.setNegativeButton("NÂO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                aplicativo.show();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Default behavior, which finishes this activity; the OK button relies on it after starting
     * MainActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
