/*
 * Repeatedly asks AboManager to refresh rights and shows the progress in a view that a
 * SubscribeDialog hosts. The constructor inflates the view, registers for events 1000 and 2000 and
 * starts the first refreshRight. On event 1000 it reads the status for aboId. Status 1 shows a
 * thank-you dialog and ends polling. Any other status, like event 2000, goes to retryOrAsk. That
 * method either posts a RetryTask 4 s later or, once attempts run out, asks the user whether to
 * start over. Polling ends only through finishRetry.
 */
package com.EvriTia.BdBuzz.abonnement;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ListenerRegistry;
import com.SolvoLia.MettanLibrary.Utils.OnEventListener;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.dialog.ConfirmCallback;
import com.EvriTia.BdBuzz.dialog.ErrorDialog;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;

public class RefreshDialog implements View.OnClickListener, OnEventListener {
    Context context;
    private SubscribeHost host;

    /**
     * Attempts left in the current cycle. RetryTask reads it through package access and shows the
     * progress as 6 minus this value.
     */
    int tryCount;

    public View view;
    private TextView messageText;
    private ImageView tryCountImage;
    private Button cancelButton;

    private int aboId;

    private ErrorDialog confirmDialog;

    public RefreshDialog(Context _context, SubscribeHost _host, int _aboId){
        context = _context;
        host = _host;
        aboId = _aboId;

        view = View.inflate(_context, R.layout.cart_dialog_refresh, null);

        messageText = (TextView)view.findViewById(R.id.cartDialogRefresh_text);
        tryCountImage = (ImageView)view.findViewById(R.id.cartDialogRefresh_tryCount);
        cancelButton = (Button)view.findViewById(R.id.cartDialogRefresh_butCancel);

        cancelButton.setOnClickListener(this);

        ActionButtonStyler styler = ActionButtonStyler.getInstance();

        messageText.setTextSize(20);
        messageText.setTypeface(styler.defaultFont);



        styler.styleButton(cancelButton);

        // Both listeners stay registered until finishRetry, so every later event 1000 or 2000 from
        // the registry drives this object.
        ListenerRegistry.getInstance().addListener(this,1000);
        ListenerRegistry.getInstance().addListener(this,2000);

        tryCount = 6;
        tryCountImage.setImageResource(R.drawable.note0);

        AboManager.getInstance().refreshRight(context);
    }

    /**
     * Static helper that takes the dialog as its argument. It restarts a full cycle of six
     * attempts with the empty progress image and fires a new refresh at once.
     */
    public static void resetTries(RefreshDialog dialog){
        dialog.tryCount = 6;
        dialog.tryCountImage.setImageResource(R.drawable.note0);

        AboManager.getInstance().refreshRight(dialog.context);
    }

    /**
     * Unregisters both events, then closes the refresh view through the host. The host must be a
     * SubscribeDialog, or the cast throws ClassCastException.
     */
    public void finishRetry(){
        ListenerRegistry.getInstance().removeListener(this,1000);
        ListenerRegistry.getInstance().removeListener(this,2000);

        ((SubscribeDialog)host).closeRefreshView();
    }

    private void retryOrAsk()
    {
        // Worked example: from 6, five failures leave 5, 4, 3, 2 and 1, and each of them schedules
        // a retry. The sixth failure reaches 0 and asks the user instead, so one cycle makes six
        // refresh calls, counting the first.
        --tryCount;

        if(tryCount > 0)
        {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread.
            Handler han = new Handler();
            han.postDelayed(new RetryTask(this),4000);
        }
        else
        {

            ConfirmCallback confirmCallback = new RetryConfirmListener(this);

            if(confirmDialog != null && confirmDialog.isShowing())
                confirmDialog.dismiss();

            confirmDialog = new ErrorDialog(context, "Produit(s) non trouvé(s)", "Réessayer?", "Oui", "Non", confirmCallback);
            confirmDialog.show();
        }
    }

    public void showTryCount(int count)
    {
        switch(count)
        {
            case  1:
                tryCountImage.setImageResource(R.drawable.note2);
                break;
            case  2:
                tryCountImage.setImageResource(R.drawable.note4);
                break;
            case  3:
                tryCountImage.setImageResource(R.drawable.note6);
                break;
            case  4:
                tryCountImage.setImageResource(R.drawable.note8);
                break;
            case  5:
                tryCountImage.setImageResource(R.drawable.note10);
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        StopRefreshListener listener = new StopRefreshListener(this);
        if(confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();

        confirmDialog = new ErrorDialog(context, "Attention", "Si vous annuler le raffraichissement des droits, vous ne pourrez pas acceder imediatement a votre zone abonnement", "Oui", "Non", listener);
        confirmDialog.show();
    }

    @Override
    public void onEvent(int eventType, Object data){
        if(eventType == 1000)
        {
            // The aboId is wrapped in semicolons, so 12 is looked up as ";12;". Only status 1 ends
            // polling; any other value counts as a failed attempt.
            int isIn = AboManager.getInstance().getRightStatus(";"+aboId+";", context);
            if(isIn == 1) {

                if(confirmDialog != null && confirmDialog.isShowing())
                    confirmDialog.dismiss();

                confirmDialog = new ErrorDialog(context, "Merci !", "Pour accéder à votre espace abonnement rendez-vous dans votre collection bouton 'abonnement'");
                confirmDialog.show();
                finishRetry();
            }
            else{
                retryOrAsk();
            }
        }
        else if(eventType == 2000)
        {
            retryOrAsk();
        }
    }
}
