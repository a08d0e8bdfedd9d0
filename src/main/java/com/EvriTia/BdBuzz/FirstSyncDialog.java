/*
 * Title-less dialog shown before a first synchronisation, offering two actions and a third button
 * that only closes it. A choice is reported by casting the listener to SyncManager and calling
 * onConfirm with 1 or 2. Every other way out, whether the third button, the back key or an outside
 * dismiss, passes through the overridden dismiss, which reports 3. A listener that is not a
 * SyncManager makes the cast throw ClassCastException.
 */
package com.EvriTia.BdBuzz;

import android.view.Window;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class FirstSyncDialog extends Dialog implements View.OnClickListener {
    private SyncDialogListener listener;

    public FirstSyncDialog(Context context, SyncDialogListener listener) {
        super(context);
        this.listener = listener;
        // requestWindowFeature must run before content is set, and setContentView only happens
        // later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void dismiss() {
        // A close without a chosen action reports 3 to the listener, and the listener ends the sync.
        if (this.listener != null) {
            ((SyncManager) this.listener).onConfirm(3);
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            switch (v.getId()) {
                case R.id.firstSynchroDialogBut1:
                    ((SyncManager) this.listener).onConfirm(1);
                    // super.dismiss bypasses this class's dismiss, so a real choice is not
                    // followed by a second report of code 3.
                    super.dismiss();
                    return;
                case R.id.firstSynchroDialogBut2:
                    ((SyncManager) this.listener).onConfirm(2);
                    super.dismiss();
                    return;
                default:
                    break;
            }
        }
        // The third button and unknown ids end here, which reports code 3.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_syncro_dialog);
        ((Button) findViewById(R.id.firstSynchroDialogBut1)).setOnClickListener(this);
        ((Button) findViewById(R.id.firstSynchroDialogBut2)).setOnClickListener(this);
        ((Button) findViewById(R.id.firstSynchroDialogBut3)).setOnClickListener(this);
    }
}
