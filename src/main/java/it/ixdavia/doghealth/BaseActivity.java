/*
 * Base activity giving subclasses a one-button alert helper; the short overload supplies
 * windowTitleId as the title and no icon or listener.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    protected int windowTitleId = 1;

    protected void showMessage(int message) {
        this.showMessage(this.windowTitleId, message, -1, null);
    }

    /**
     * Title and icon ids are applied only when positive, so callers pass -1 or 0 to omit them; a
     * null listener just closes the dialog on OK.
     */
    protected void showMessage(int title, int message, int icon, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder resultDialog = new AlertDialog.Builder(this);
        if (title > 0) {
            resultDialog.setTitle(title);
        }
        if (icon > 0) {
            resultDialog.setIcon(icon);
        }
        resultDialog.setMessage(message);
        resultDialog.setPositiveButton("OK", onClickListener);
        resultDialog.show();
    }

}
