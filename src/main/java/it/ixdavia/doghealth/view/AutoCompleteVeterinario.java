package it.ixdavia.doghealth.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import it.ixdavia.doghealth.object.Veterinario;
import it.ixdavia.doghealth.object.VeterinarioHandler;

import java.util.ArrayList;

/**
 * The vet field of the event forms. It suggests the names of the saved vets; choosing one links
 * the event to that vet's id. Any other change of the text, typed or set, unlinks it (-1, the
 * event's "no vet"), so callers set the text before the id.
 */
public class AutoCompleteVeterinario extends AutoCompleteTextView {

    private int idVeterinario = -1;
    private ArrayList<Veterinario> veterinari;

    public AutoCompleteVeterinario(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The saved vets are read once, when the form is built.
        veterinari = new VeterinarioHandler(context.getApplicationContext()).getAllVeterinari();
        ArrayList<String> nomi = new ArrayList<String>();
        for (Veterinario veterinario : veterinari) {
            if (veterinario.getNome() != null) {
                nomi.add(veterinario.getNome());
            }
        }
        setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, nomi));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                idVeterinario = -1;
            }
        });

        // A chosen suggestion first replaces the text, which resets the id, and then lands here.
        // With two vets of the same name the first one is linked.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String nome = (String) parent.getItemAtPosition(position);
                for (Veterinario veterinario : veterinari) {
                    if (nome.equals(veterinario.getNome())) {
                        idVeterinario = veterinario.getId();
                        break;
                    }
                }
            }
        });
    }

    public void setIdVeterinario(int idVeterinario) {
        this.idVeterinario = idVeterinario;
    }

    /**
     * The linked vet's id, or -1 when the text is free.
     */
    public int getIdVeterinario() {
        return idVeterinario;
    }
}
