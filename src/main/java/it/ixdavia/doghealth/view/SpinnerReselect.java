package it.ixdavia.doghealth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A Spinner that calls onItemSelected also when the entry already selected is chosen again, so
 * that picking the custom-days entry a second time opens its dialog again. That extra call is made
 * at once, inside setSelection, and only if the Spinner itself delivered none during the call. A
 * different position is left to the Spinner, which reports it as usual, so no call is added then.
 */
public class SpinnerReselect extends Spinner {

    /**
     * Callbacks delivered so far, to tell whether a setSelection already gave one.
     */
    private int chiamate = 0;

    public SpinnerReselect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        if (listener == null) {
            super.setOnItemSelectedListener(null);
            return;
        }
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                chiamate++;
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    public void setSelection(int position) {
        boolean stessaPosizione = position == getSelectedItemPosition();
        int prima = chiamate;
        super.setSelection(position);
        if (stessaPosizione && chiamate == prima) {
            notificaRiselezione(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean stessaPosizione = position == getSelectedItemPosition();
        int prima = chiamate;
        super.setSelection(position, animate);
        if (stessaPosizione && chiamate == prima) {
            notificaRiselezione(position);
        }
    }

    private void notificaRiselezione(int position) {
        if (getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
