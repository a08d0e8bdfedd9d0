/*
 * Drives the app's options screen as a full-window Dialog whose ViewFlipper holds a base page and
 * four sub-pages: account, account creation, starting tab and custom fields. onCreate inflates the
 * layout, keeps references to the views, registers this object as click and checkbox listener,
 * then fills every control from AppSettings, BuzzDatabase and BdMeHelper. onClick and
 * onCheckedChanged write choices back to AppSettings, move between pages, or start work: a
 * LoginTask, HTTP requests whose replies return through onResponse and onError (told apart by
 * request code), file browsing, sharing, and a document-create intent. progressDialog is the state
 * shared between starting an HTTP request and its callback. exportCollection writes the album
 * table as tab-separated text to a URI supplied by its caller and then offers to share it.
 */
package com.EvriTia.BdBuzz.auth;

import android.view.Window;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.preference.PreferenceManager;

import com.SolvoLia.MettanLibrary.Utils.ConnectionListener;
import com.SolvoLia.MettanLibrary.Utils.HttpRequest;
import com.SolvoLia.MettanLibrary.Utils.LoadingThread;
import com.SolvoLia.MettanLibrary.Utils.MettanLogger;
import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BdBuzzDatabase;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.CacheSettingsDialog;
import com.EvriTia.BdBuzz.FileBrowserDialog;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;
import com.EvriTia.BdBuzz.XmlFeedReader;
import com.EvriTia.BdBuzz.dialog.WaitingDialog;
import com.EvriTia.BdBuzz.network.AnalyticsTracker;
import com.EvriTia.BdBuzz.network.ApiUrls;
import com.EvriTia.BdBuzz.util.ActionButtonStyler;
import com.EvriTia.BdBuzz.util.BillingManager;
import com.EvriTia.BdBuzz.util.FestivalManager;
import com.EvriTia.BdBuzz.web.SearchManager;
import com.EvriTia.BdBuzz.wishlist.WishListShare;

import app.archive.AnimationUtils;
import app.ui.dialog.ErrorDialog;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Extends Dialog rather than Activity and runs on top of the host activity passed in. It receives
 * its own view clicks, checkbox changes, HTTP callbacks through ConnectionListener, and a
 * ResultListener callback that does nothing here.
 */
public class LoginActivity extends Dialog
        implements View.OnClickListener, ConnectionListener, CompoundButton.OnCheckedChangeListener, ResultListener {

    /**
     * Request code for the registration call. onResponse parses the body of this reply into a map
     * read from XML.
     */
    private static final int CONNECTION_SIMPLE_REQ = 0;
    /**
     * Request code for the wishlist-visibility call. onResponse only searches the body of this
     * reply for an element whose text is 1.
     */
    private static final int CONNECTION_USER_INFO_REQ = 1;

    /**
     * The host activity, used as context for toasts, dialogs and system services and to start
     * intents. It is package-visible so the static helpers below can reach it through an instance.
     */
    Activity activity;
    private TextView accountTitle;
    private ViewFlipper flipper;
    private LinearLayout loginLayout;
    private LinearLayout logoutLayout;
    private EditText loginInput;
    private EditText passwordInput;
    private TextView loginLabel;
    private EditText createLoginInput;
    private EditText createPassword1Input;
    private EditText createPassword2Input;
    private EditText createMailInput;
    private CheckBox startingPubCheck;
    private TextView startingTabText;
    private TextView gestionGuideText;
    private ImageView collectionTick;
    private ImageView papierTick;
    private ImageView numTick;
    private EditText persoTxt1;
    private EditText persoTxt2;
    private EditText persoTxt3;
    private CheckBox persoCheck4;
    private EditText persoTxt4;
    private CheckBox persoCheck5;
    private EditText persoTxt5;
    private CheckBox persoCheck1;
    private CheckBox persoCheck2;
    private CheckBox persoCheck3;
    private CheckBox newsletterCheck;
    /**
     * Flipper depth: 0 on the base page and 1 on any sub-page. onBackPressed reads it to choose
     * between flipping back and dismissing.
     */
    private int currentPage = 0;
    /**
     * Non-null only while an HTTP request started by this dialog is pending. The register branch
     * of onClick checks it to refuse a second request, and both onResponse and onError close it
     * and clear it. Every path that creates an HttpRequest here sets it first, because both
     * callbacks call close on it without a null check.
     */
    private WaitingDialog progressDialog = null;

    /**
     * Builds the dialog with the platform base theme android.R.style.Theme, so it fills the
     * window, unlike the one-argument constructor at the end, which keeps Dialog's default theme.
     */
    public LoginActivity(Activity activity, boolean fullScreen) {
        super(activity, android.R.style.Theme);
        this.activity = activity;
    }

    /**
     * Static form of showMessage that takes the dialog explicitly and shows a long toast on its
     * host activity.
     */
    static void showToast(LoginActivity loginActivity, String message) {
        Toast.makeText(loginActivity.activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Tells the user that changing the storage mode needs an application restart. The user's
     * answer goes to a RestartConfirmListener bound to this dialog, and the dialog has an empty
     * second message.
     */
    static void warnStorageModeChange(LoginActivity loginActivity) {
        ErrorDialog errorDialog = new ErrorDialog(loginActivity.activity,
                "Le changement de mode de stockage necessite le redemarage de l'application", "",
                new RestartConfirmListener(loginActivity));
        errorDialog.setTitle("Attention!");
        errorDialog.show();
    }

    /**
     * Stores the tab index (0 Collection, 1 Papier, 2 Numérique, the mapping
     * updateStartingTabTicks displays) and saves it under "OpeningTab". It then redraws the ticks
     * so the starting-tab page shows the new choice at once.
     */
    private void selectStartingTab(int tab) {
        AppSettings.openingTab = tab;
        AppSettings.saveSettings("OpeningTab");
        updateStartingTabTicks();
    }

    /**
     * Sends the stored encoded credentials and the wanted state as public=1 or public=0. For
     * example, isPublic true ends the body with "&public=1". The reply arrives in onResponse under
     * CONNECTION_USER_INFO_REQ, which sets the local flag from the server's answer, not from
     * isPublic, and closes the waiting dialog shown here.
     */
    private void requestWishlistPublic(boolean isPublic) {
        progressDialog = new WaitingDialog(activity, "Traitement...");
        progressDialog.show();
        String params = "username=" + AppSettings.getEncodedLogin() + "&password=" +
                AppSettings.getEncodedPassword() + "&public=" + (isPublic ? 1 : 0);
        new HttpRequest(this, CONNECTION_USER_INFO_REQ,
                ApiUrls.getApiUrlBySecurity("/wishlistPublique.php", true), params);
    }

    /**
     * Slides the requested flipper child in from the right. onClick uses child 1 for account, 2
     * for account creation, 3 for starting tab and 4 for custom fields. currentPage becomes 1
     * whatever page is shown, so one back press from any sub-page returns straight to child 0.
     */
    private void showPage(int page) {
        this.currentPage = 1;
        this.flipper.setOutAnimation(AnimationUtils.slideOutLeft());
        this.flipper.setInAnimation(AnimationUtils.slideInRight());
        this.flipper.setDisplayedChild(page);
    }

    /**
     * Returns a cursor already positioned on its first row, holding up to 300 album rows whose
     * souhaite column is 0, starting at offset. It returns null when no row remains, closing any
     * empty cursor itself, so callers only close the cursors they receive. The fixed ORDER BY on
     * series, tome and title keeps successive pages in the same order, so offsets neither skip nor
     * repeat rows while the table is unchanged.
     */
    private Cursor queryAlbumPage(int offset) {
        Cursor cursor = BuzzDatabase.getDatabase().rawQuery(
                "SELECT serieTitre, titre, tome, isbn, editeur, auteur, illust, coloriste, type FROM Album WHERE souhaite=0 ORDER BY serieTitre ASC, tome ASC, titre ASC LIMIT " +
                        offset + ", 300", null);
        if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        return cursor;
    }

    /**
     * Shows the app-mode block only while paper collection management is on. onAppModeChanged
     * calls it again when that setting changes.
     */
    private void updateAppModeView() {
        ((LinearLayout) findViewById(R.id.option_base_appModeAllLayout)).setVisibility(
                AppSettings.enablePaperGestion ? View.VISIBLE : View.GONE);
    }

    /**
     * Switches the account page between the logged-in view (name label, logout block) and the
     * login form. Because onCreate has already attached the listener, setChecked on
     * startingPubCheck fires onCheckedChanged when the value changes. With no credentials, the
     * forced true matches no branch there. When logged in, a change to false survives only for a
     * subscribed user, as that method's rules state.
     */
    final void refreshAccountView() {
        if (AppSettings.hasCredentials()) {
            this.accountTitle.setText(AppSettings.getDisplayName());
            this.loginLayout.setVisibility(View.GONE);
            this.logoutLayout.setVisibility(View.VISIBLE);
            this.loginInput.setVisibility(View.INVISIBLE);
            this.loginLabel.setVisibility(View.VISIBLE);
            this.loginLabel.setText(AppSettings.getDisplayName());
            this.startingPubCheck.setChecked(AppSettings.isShowStartingPub());
        } else {
            this.accountTitle.setText("Se connecter");
            this.loginLayout.setVisibility(View.VISIBLE);
            this.logoutLayout.setVisibility(View.GONE);
            this.loginInput.setVisibility(View.VISIBLE);
            this.loginLabel.setVisibility(View.GONE);
            this.startingPubCheck.setChecked(true);
        }
        BdMeHelper bdMeHelper = BdMeHelper.getInstance();
        if (!bdMeHelper.isSubscribed()) {
            bdMeHelper.isLoggedIn();
        }
    }

    /**
     * Hides the three ticks, then shows the one for AppSettings.openingTab and its label. Any
     * value outside 0 to 2 is rewritten to 2 in memory only, with no save here, and shown as
     * Numérique. For example, 5 displays as the numeric tab and openingTab becomes 2.
     */
    private void updateStartingTabTicks() {
        this.collectionTick.setVisibility(View.INVISIBLE);
        this.papierTick.setVisibility(View.INVISIBLE);
        this.numTick.setVisibility(View.INVISIBLE);
        int tab = AppSettings.openingTab;
        switch (tab) {
            case 0:
                this.startingTabText.setText("Collection");
                this.collectionTick.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.startingTabText.setText("Papier");
                this.papierTick.setVisibility(View.VISIBLE);
                return;
            case 2:
                this.startingTabText.setText("Numérique");
                this.numTick.setVisibility(View.VISIBLE);
                return;
            default:
                AppSettings.openingTab = 2;
                this.startingTabText.setText("Numérique");
                this.numTick.setVisibility(View.VISIBLE);
                return;
        }
    }

    /**
     * Long toast on the host activity; the instance form of showToast.
     */
    private void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Does nothing for a null URI. Otherwise it offers the exported file through a send chooser
     * started from Main.instance rather than from this.activity, with the file as stream extra and
     * the same text as subject and body.
     */
    private void shareExport(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent()
                    .setAction("android.intent.action.SEND")
                    .setType("text/plain")
                    .putExtra("android.intent.extra.STREAM", uri)
                    .putExtra("android.intent.extra.SUBJECT", "Export de ma collection bdBuzz")
                    .putExtra("android.intent.extra.TEXT", "Export de ma collection bdBuzz")
                    .addFlags(1);

            Main.instance
                    .startActivity(Intent.createChooser(intent, "Envoyer l'export de ma collection"));
        }
    }


    /**
     * Both request codes end by closing and clearing progressDialog, so this callback relies on
     * the dialog having been set when the request was made.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        MettanLogger.logDebug("SingleConnectionRet : " + response);

        if (requestCode == CONNECTION_SIMPLE_REQ) {
            // The registration reply is turned into a map through XmlFeedReader. A null map means
            // the reply could not be read, and a generic error toast is shown.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(response.getBytes());
            HashMap map = new XmlFeedReader(inputStream, 22).parseMap();

            if (map == null) {
                showToast(this, "Erreur inconnue");
            } else if (map.containsKey("register") &&
                    map.get("register").toString().equals("1")) {
                AppSettings.setLogin(createLoginInput.getText().toString().trim());
                AppSettings.setPassword(createPassword1Input.getText().toString().trim());
                AppSettings.saveSettings("register");

                AnalyticsTracker.getInstance().logSignUp();

                // The account view is redrawn first, then onBackPressed takes the flipper from the
                // creation page back to child 0, because currentPage is 1.
                refreshAccountView();
                onBackPressed();
            } else if (map.containsKey("message")) {
                showMessage(map.get("message").toString());
            } else {
                showToast(this, "Erreur inconnue");
            }
        } else if (requestCode == CONNECTION_USER_INFO_REQ) {
            // This is a substring test. Any element whose text is exactly 1 marks the wishlist
            // public, and anything else, including an unexpected body, marks it private. For
            // example, "<public>1</public>" gives true and "<public>0</public>" gives false.
            if (response.contains(">1</")) {
                AppSettings.setWishlistPublic(true);
            } else {
                AppSettings.setWishlistPublic(false);
            }
            AppSettings.saveSettings("publicWishList");
        }

        // Clearing the field reopens the gate in the register branch of onClick, so a new
        // registration can be sent.
        progressDialog.close();
        progressDialog = null;
    }

    /**
     * Every way of closing, including onBackPressed on the base page, passes here, so Main always
     * drops its reference to this dialog before the normal dismissal.
     */
    @Override
    public void dismiss() {
        Main.instance.clearSettingsDialog();
        super.dismiss();
    }

    /**
     * Handles a failure of either request the same way, without reading requestCode: it closes the
     * shared waiting dialog and reports that the server could not be reached.
     */
    @Override
    public void onError(int requestCode) {
        progressDialog.close();
        progressDialog = null;

        showToast(this, "Impossible de joindre le serveur");
    }

    /**
     * This ResultListener callback is deliberately left empty.
     */
    @Override
    public void onResult(boolean result) {
    }

    /**
     * Note the argument order, password first. If either value is null or empty, nothing happens
     * and no message is shown. Otherwise it reads the stored "GCM_TOKEN" preference, with an empty
     * default, and hands it to a LoginTask together with the credentials. The task runs behind a
     * loading WaitingDialog, and its LoginHandler is bound to this dialog.
     */
    public void login(String password, String login) {
        if (password != null && password.length() > 0 && login != null && login.length() > 0) {
            String token = PreferenceManager.getDefaultSharedPreferences(activity).getString("GCM_TOKEN", "");
            LoginHandler loginHandler = new LoginHandler(this);
            LoadingThread loginTask = new LoginTask(this, loginHandler, password, login, token);
            WaitingDialog waitingDialog = new WaitingDialog(activity, "Chargement...");
            waitingDialog.setLoading(true);
            loginTask.setDialog(waitingDialog);
            loginTask.showAndStart();
        }
    }

    /**
     * Replaces Dialog's back behaviour. From any sub-page it slides right back to child 0 and
     * resets the depth. On the base page it closes the dialog through dismiss.
     */
    @Override
    public void onBackPressed() {
        if (this.currentPage >= 1) {
            this.flipper.setOutAnimation(AnimationUtils.slideOutRight());
            this.flipper.setInAnimation(AnimationUtils.slideInLeft());
            this.flipper.setDisplayedChild(0);
            this.currentPage = 0;
        } else if (this.currentPage == 0) {
            dismiss();
        }
    }

    /**
     * Handles the four settings checkboxes by id. The five custom-field checkboxes also call this
     * listener but match no case, so their state only counts when option_perso_save stores it.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MettanLogger.logDebug("onCheckedChanged");

        switch (compoundButton.getId()) {
            // The checkbox is inverted: checked means paper collection management is off. onCreate
            // sets it from the negated setting to match. Main is then reset so the rest of the app
            // follows the new mode.
            case R.id.option_base_gestionCollection:
                AppSettings.enablePaperGestion = !isChecked;
                AppSettings.saveSettings("gestionCollectionPapier");
                Main.instance
                        .resetState();
                return;
            case R.id.option_base_importNum:
                // Stored and saved as soon as it is toggled, with no account condition.
                AppSettings.paperOrNumeric = isChecked;

                AppSettings.saveSettings("papier or numeric choise");
                return;
            // Only a logged-in subscriber may turn this off, and only that change is saved. A
            // logged-in user who is not subscribed is put back to checked. A logged-out user who
            // unchecks it gets an error dialog and the box reverts. Checking it again while logged
            // in takes the else branch, where setChecked(true) changes nothing, so no save happens
            // here.
            case R.id.option_base_startingPub:
                if (AppSettings.hasCredentials()) {
                    if (!isChecked && BdMeHelper.getInstance()
                            .isSubscribed()) {
                        AppSettings.setShowStartingPub(isChecked);

                        AppSettings.saveSettings("starting pub");
                    } else {
                        // setChecked calls this method again with true, and that call also lands
                        // in this else branch. The box is already checked, so no further callback
                        // follows and there is no loop.
                        compoundButton.setChecked(true);

                        BdMeHelper.getInstance();
                    }
                } else if (!isChecked) {
                    new ErrorDialog(this.activity, "Vous ne vous êtes pas identifié",
                            "Rendez-vous dans les options pour vous connecté ou pour créer un compte")
                            .show();
                    compoundButton.setChecked(true);
                }
                return;
            // Non-subscribers have the box reset to false. That reset calls back here with false,
            // fails the same test and sets false again with no change, which stops the callbacks.
            // For subscribers, the new state is sent to the server and the reply decides the
            // stored flag.
            case R.id.option_base_wishListPublic:
                if (BdMeHelper.getInstance()
                        .isSubscribed()) {
                    requestWishlistPublic(compoundButton.isChecked());
                } else {
                    compoundButton.setChecked(false);

                    BdMeHelper.getInstance();
                }
                return;
        }
    }


    /**
     * Routes each clickable row and button by view id. Cases that open sub-pages all go through
     * showPage.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.option_base_startingTabBut:
                showPage(3);
                break;
            case R.id.option_base_butCompte:
                showPage(1);
                break;
            // The close button of the base page and the back buttons of every sub-page share
            // onBackPressed, so at depth 0 they dismiss and at depth 1 they flip back.
            case R.id.option_base_closeBut:
            case R.id.option_compte_backBut:
            case R.id.option_compte_create_backBut:
            case R.id.option_perso_backBut:
            case R.id.option_starting_tab_backBut:
                onBackPressed();
                break;
            case R.id.option_base_gereStock:
                new CacheSettingsDialog(activity,
                        new RefreshListener(this)).show();
                break;
            // The custom-fields page opens only for subscribers; for anyone else the click has no
            // visible effect here.
            case R.id.option_base_persoField:
                if (BdMeHelper.getInstance()
                        .isSubscribed()) {
                    showPage(4);
                    break;
                }

                BdMeHelper.getInstance();
                break;
            // Asks the system document picker to create a plain-text file with a proposed name.
            // The picker is started on the host activity, so its result goes to that activity's
            // onActivityResult, not to this dialog.
            case R.id.option_base_saveCollecAsTXT:
                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TITLE", "bdBuzz_maCollection.txt");
                if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                    this.activity.startActivityForResult(intent, 130);
                    break;
                }
                // When no app can handle CREATE_DOCUMENT, nothing is launched and a short toast
                // says so.
                Toast.makeText(this.activity, "Aucune application de gestion de document trouvée sur l'appareil",
                        Toast.LENGTH_SHORT).show();
                break;
            // Database backup (0) and restore (1), browsing from the root as the older options
            // screen did.
            case R.id.option_base_backupDB:
            case R.id.option_base_restoreDB:
                // One handler serves both rows, and the clicked id picks the mode passed to
                // FileBrowserDialog.
                new FileBrowserDialog(activity, null, "/", view.getId() == R.id.option_base_backupDB ? 0 : 1).show();
                break;
            // The bd_me purchase: a validated account only sets pendingSync, otherwise the store's
            // purchases are restored, as the older options screen did.
            case R.id.option_base_restoreBdMe:
                if (AppSettings.checkLoggedIn(activity)) {
                    if (BdBuzzDatabase.isValidated()) {
                        AppSettings.pendingSync = true;
                    } else {
                        BillingManager.getInstance().restoreBdMe(activity);
                    }
                }
                break;
            // Builds a share message with an HTML body whose <br> tags become line breaks through
            // Html.fromHtml. API 24 and later use the overload that takes flags, and older
            // releases the single-argument form.
            case R.id.option_base_shareBdBuzz:
                Intent shareIntent = new Intent("android.intent.action.SEND");
                String subject = ("Essaie bdBuzz sur " + "Google Play, Amazon App-Shop") +
                        ", Windows app store ou l'Apple Appstore";
                subject += ", c'est gratuit !";
                String body = ((((
                        "bdBuzz permet de gérer sa collection BD papier et numérique, de lire et d'acheter des BD numériques, de lire des previews, des chroniques et des news." +
                        "<br>C'est la plus grande bibliothèque BD sur téléphone et tablette android, ordinateur et tablet Windows 8 (uniquement pour la partie numérique) et sur iPhone et iPad!") +
                        "<br><br>Télécharger bdBuzz Android : https://play.google.com/store/apps/details?id=com.EvriTia.BdBuzz") +
                        "<br><br>Télécharger bdBuzz Iphone/Ipad : http://itunes.apple.com/us/app/bdbuzz/idYOUR_APPLE_APP_ID?mt=8&ls=1") +
                        "<br><br><br>Site internet : ") +
                        ApiUrls.getSiteUrl("/");
                shareIntent.setType("text/html");
                shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
                if (Build.VERSION.SDK_INT >= 24) {
                    shareIntent.putExtra("android.intent.extra.TEXT", Html.fromHtml(body, 0));
                } else {
                    shareIntent.putExtra("android.intent.extra.TEXT", Html.fromHtml(body));
                }
                this.activity.startActivity(Intent.createChooser(shareIntent, "Envoyer un e-mail"));
                break;
            // The two ifs are mutually exclusive. Without AppSettings.isLoggedIn(), a two-button
            // dialog offers a subscription and reports the choice to ResultListener2. With it, the
            // wishlist is shared directly.
            case R.id.option_base_shareWishList:
                SearchManager.getInstance();
                boolean isLoggedIn = AppSettings.isLoggedIn();
                if (!isLoggedIn) {
                    new ErrorDialog(this.activity,
                            "Abonnez vous à bdMe+ pour profiter de cette option.", "", "M'abonner",
                            "Fermer", new ResultListener2(this)).show();
                }
                if (isLoggedIn) {
                    new WishListShare(this.activity).shareWishList();
                    break;
                }
                break;
            case R.id.option_compte_create:
                showPage(2);
                break;
            // Hides the keyboard, then validates in order: any empty field, then different
            // passwords, then email format. Only the first error found is shown. Login and email
            // are trimmed; the two passwords are compared as typed.
            case R.id.option_compte_create_valide:
                ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(
                        this.createPassword2Input.getWindowToken(), 0);
                String newLogin = this.createLoginInput.getText()
                        .toString()
                        .trim();
                String newMail = this.createMailInput.getText()
                        .toString()
                        .trim();
                String password1 = this.createPassword1Input.getText()
                        .toString();
                String password2 = this.createPassword2Input.getText()
                        .toString();
                String errorMessage = null;
                if (!(newLogin.equals("") || newMail.equals("") || password1.equals("") ||
                        password2.equals(""))) {
                    String emailPattern = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)+$";
                    if (!password1.equals(password2)) {
                        errorMessage = "Les mots de passe sont differents";
                    } else if (!Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE).matcher(newMail).matches()) {
                        errorMessage = "L'adresse e-mail est invalide";
                    }
                } else {
                    errorMessage = "Veuillez remplir tous les champs";
                }
                if (errorMessage != null) {
                    Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG)
                            .show();
                    break;
                } else if (this.progressDialog == null) {
                    String params =
                            ((("password=" + Uri.encode(password1)) + "&username=" + Uri.encode(newLogin)) + "&email=" + Uri.encode(newMail)) +
                                    "&registerInMailList=" + (this.newsletterCheck.isChecked() ? "1" : "0");
                    this.progressDialog = new WaitingDialog(this.activity, "Chargement...");
                    this.progressDialog.show();
                    String apiUrlBySecurity =
                            ApiUrls.getApiUrlBySecurity("/register.php", true);
                    // The reply comes back in onResponse under CONNECTION_SIMPLE_REQ, which saves
                    // the credentials on success.
                    new HttpRequest(this, CONNECTION_SIMPLE_REQ, apiUrlBySecurity, params);
                    break;
                }
                break;
            case R.id.option_compte_facebook_login:
                new ErrorDialog(this.activity, "Not implemented yet").show();
                break;
            // Opens the site's forgot-password page in whatever app handles ACTION_VIEW for that
            // URL.
            case R.id.option_compte_forgotMDP:
                Intent forgotIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse(ApiUrls.getSiteUrl("/site/forgotpassword")));
                this.activity.startActivity(forgotIntent);
                break;
            // Hides the keyboard, then passes both fields trimmed, password first, to match
            // login's parameter order.
            case R.id.option_compte_seCo:
                ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(
                        this.passwordInput.getWindowToken(), 0);
                login(this.passwordInput.getText()
                                .toString()
                                .trim(),
                        this.loginInput.getText()
                                .toString()
                                .trim());
                break;
            // Logout is refused in festival mode. onCreate also leaves this row without a click
            // listener in that mode, so both guards apply.
            case R.id.option_compte_seDeco:
                if (!FestivalManager.getInstance()
                        .isFestivalMode()) {
                    AppSettings.logout(this.activity);
                    refreshAccountView();
                    break;
                }
                break;
            // Writes the five custom fields as indexes 0 to 4, each with its text and a "1" or "0"
            // flag. This is the same layout onCreate reads back from getPersoList.
            case R.id.option_perso_save:
                BuzzDatabase.setPersoValue(0, this.persoTxt1.getText()
                        .toString(), "" + (this.persoCheck1.isChecked() ? 1 : 0));
                BuzzDatabase.setPersoValue(1, this.persoTxt2.getText()
                        .toString(), "" + (this.persoCheck2.isChecked() ? 1 : 0));
                BuzzDatabase.setPersoValue(2, this.persoTxt3.getText()
                        .toString(), "" + (this.persoCheck3.isChecked() ? 1 : 0));
                BuzzDatabase.setPersoValue(3, this.persoTxt4.getText()
                        .toString(), "" + (this.persoCheck4.isChecked() ? 1 : 0));
                BuzzDatabase.setPersoValue(4, this.persoTxt5.getText()
                        .toString(), "" + (this.persoCheck5.isChecked() ? 1 : 0));
                Toast.makeText(this.activity, "Enregistré", Toast.LENGTH_LONG)
                        .show();
                break;
            // The three rows map to tab indexes: collection 0, papier 1, numérique 2.
            case R.id.option_starting_tab_collection:
                selectStartingTab(0);
                break;
            case R.id.option_starting_tab_num:
                selectStartingTab(2);
                break;
            case R.id.option_starting_tab_papier:
                selectStartingTab(1);
                break;
        }
    }

    /**
     * View references and listeners must be in place before refreshAccountView, updateAppModeView
     * and updateStartingTabTicks run at the end, because those methods use the fields assigned
     * here.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Android requires requestWindowFeature before setContentView and throws otherwise, which
        // is why these two lines come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.options);

        // Configuration mise en page
        ActionButtonStyler styler = ActionButtonStyler.getInstance();

        ((Button) findViewById(R.id.option_base_closeBut)).setOnClickListener(this);

        Button compteBackButton = (Button) findViewById(R.id.option_compte_backBut);
        compteBackButton.setOnClickListener(this);
        styler.attachPressFeedback(compteBackButton);

        Button createBackButton = (Button) findViewById(R.id.option_compte_create_backBut);
        createBackButton.setOnClickListener(this);
        styler.attachPressFeedback(createBackButton);

        Button startingTabBackButton = (Button) findViewById(R.id.option_starting_tab_backBut);
        startingTabBackButton.setOnClickListener(this);
        styler.attachPressFeedback(startingTabBackButton);

        Button persoBackButton = (Button) findViewById(R.id.option_perso_backBut);
        persoBackButton.setOnClickListener(this);
        styler.attachPressFeedback(persoBackButton);

        this.accountTitle = (TextView) findViewById(R.id.option_base_compte);
        this.flipper = (ViewFlipper) findViewById(R.id.options_flipper);
        ((RelativeLayout) findViewById(R.id.option_base_butCompte)).setOnClickListener(this);

        this.loginLayout = (LinearLayout) findViewById(R.id.option_compte_co);
        this.logoutLayout = (LinearLayout) findViewById(R.id.option_compte_deco);
        ((RelativeLayout) findViewById(R.id.option_compte_seCo)).setOnClickListener(this);
        this.loginInput = (EditText) findViewById(R.id.option_compte_login);
        this.passwordInput = (EditText) findViewById(R.id.option_compte_mdp);
        this.loginLabel = (TextView) findViewById(R.id.option_compte_login_txt);
        this.loginLabel.setTypeface(styler.boldFont);
        ((TextView) findViewById(R.id.option_compte_seCo_but)).setTypeface(styler.defaultFont);
        ((TextView) findViewById(R.id.option_compte_create_valideBut)).setTypeface(styler.defaultFont);

        this.newsletterCheck = (CheckBox) findViewById(R.id.option_compte_create_newsLetterCheckbox);
        this.newsletterCheck.setTypeface(styler.lightFont);

        TextView logoutText = (TextView) findViewById(R.id.option_compte_seDecoTXT);
        logoutText.setTypeface(styler.defaultFont);
        // In festival mode the logout text is greyed and its row gets no click listener, so logout
        // cannot be started from this page.
        if (FestivalManager.getInstance()
                .isFestivalMode()) {
            logoutText.setTextColor(-7829368);
        } else {
            ((RelativeLayout) findViewById(R.id.option_compte_seDeco)).setOnClickListener(this);
        }
        ((RelativeLayout) findViewById(R.id.option_compte_create)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_compte_forgotMDP)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_compte_create_valide)).setOnClickListener(this);
        this.createLoginInput = (EditText) findViewById(R.id.option_compte_create_login);
        this.createMailInput = (EditText) findViewById(R.id.option_compte_create_mail);
        this.createPassword1Input = (EditText) findViewById(R.id.option_compte_create_mdp1);
        this.createPassword2Input = (EditText) findViewById(R.id.option_compte_create_mdp2);

        this.startingTabText = (TextView) findViewById(R.id.option_base_startingTab);
        this.startingTabText.setTypeface(styler.defaultFont);

        ((TextView) findViewById(R.id.generalParam_footer)).setTypeface(styler.lightFont);
        ((TextView) findViewById(R.id.wishlistParam_footer)).setTypeface(styler.lightFont);

        ((RelativeLayout) findViewById(R.id.option_base_startingTabBut)).setOnClickListener(this);
        this.collectionTick =
                (ImageView) findViewById(R.id.options_starting_tab_collectionTick);
        this.papierTick = (ImageView) findViewById(R.id.options_starting_tab_papierTick);

        this.numTick = (ImageView) findViewById(R.id.options_starting_tab_numTick);
        ((RelativeLayout) findViewById(R.id.option_starting_tab_collection)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_starting_tab_papier)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_starting_tab_num)).setOnClickListener(this);

        ((RelativeLayout) findViewById(R.id.option_base_persoField)).setOnClickListener(this);
        this.persoTxt1 = (EditText) findViewById(R.id.option_perso_txt1);
        this.persoTxt2 = (EditText) findViewById(R.id.option_perso_txt2);
        this.persoTxt3 = (EditText) findViewById(R.id.option_perso_txt3);
        this.persoTxt4 = (EditText) findViewById(R.id.option_perso_txt4);
        this.persoTxt5 = (EditText) findViewById(R.id.option_perso_txt5);
        this.persoCheck1 = (CheckBox) findViewById(R.id.option_perso_check1);
        this.persoCheck2 = (CheckBox) findViewById(R.id.option_perso_check2);
        this.persoCheck3 = (CheckBox) findViewById(R.id.option_perso_check3);
        this.persoCheck4 = (CheckBox) findViewById(R.id.option_perso_check4);
        this.persoCheck5 = (CheckBox) findViewById(R.id.option_perso_check5);
        this.persoCheck1.setOnCheckedChangeListener(this);
        this.persoCheck2.setOnCheckedChangeListener(this);
        this.persoCheck3.setOnCheckedChangeListener(this);
        this.persoCheck4.setOnCheckedChangeListener(this);
        this.persoCheck5.setOnCheckedChangeListener(this);
        Button persoSaveButton = (Button) findViewById(R.id.option_perso_save);
        styler.styleButton(persoSaveButton);
        persoSaveButton.setOnClickListener(this);

        // Each settings checkbox is given its stored value before its listener is attached, so
        // filling the screen does not trigger onCheckedChanged.
        this.startingPubCheck = (CheckBox) findViewById(R.id.option_base_startingPub);
        this.startingPubCheck.setChecked(AppSettings.isShowStartingPub());
        this.startingPubCheck.setOnCheckedChangeListener(this);
        CheckBox importNumCheck = (CheckBox) findViewById(R.id.option_base_importNum);
        importNumCheck.setChecked(AppSettings.paperOrNumeric);
        importNumCheck.setOnCheckedChangeListener(this);
        CheckBox wishListPublicCheck = (CheckBox) findViewById(R.id.option_base_wishListPublic);
        wishListPublicCheck.setChecked(AppSettings.isWishlistPublic());
        wishListPublicCheck.setOnCheckedChangeListener(this);
        CheckBox gestionCollectionCheck = (CheckBox) findViewById(R.id.option_base_gestionCollection);
        // Inverted like the handler: checked means paper management is off.
        gestionCollectionCheck.setChecked(!AppSettings.enablePaperGestion);
        gestionCollectionCheck.setOnCheckedChangeListener(this);
        this.gestionGuideText = (TextView) findViewById(R.id.option_base_gestionCollectionGuide);
        this.gestionGuideText.setTypeface(styler.lightFont);
        // The guide text describes what toggling the box does from the current state: turning
        // management off when it is on, or turning it on when it is off.
        if (AppSettings.enablePaperGestion) {
            this.gestionGuideText.setText(
                    "En désactivant la gestion de collection, l'onglet Papiers ainsi que toutes les fonctions de gestion de collection et de bdMe sont masqués. Vous pouvez les réactiver à n'importe quel moment, vos données sont conservées.");
        } else {
            this.gestionGuideText.setText(
                    "En activant la gestion de collection, vous pourrez en plus gérer votre collection de bd papier, suivre toutes les sorties bd, lire des chroniques, des previews et accéder aux services avancés de bdMe.");
        }

        ((RelativeLayout) findViewById(R.id.option_base_saveCollecAsTXT)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_base_backupDB)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_base_restoreDB)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_base_restoreBdMe)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_base_shareWishList)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_base_shareBdBuzz)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.option_base_gereStock)).setOnClickListener(this);

        // The same default font the styler exposes, applied to the remaining labels of every page.
        Typeface typeface = ActionButtonStyler.getInstance().defaultFont;
        this.accountTitle.setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_txt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_persoFieldTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_gereStockTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_startingPubTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_importTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_baseSaceCollecAsTXTtxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_shareWishTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_wishlistPublicTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_gestionCollectionTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.opton_base_shareBdBuzzTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_base_label)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_label)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_tit)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_tit2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_createTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_forgot)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_label)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_tit3)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_tit4)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_tit5)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_compte_tit6)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_starting_label)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_starting_collecTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_starting_papierTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_starting_numTxt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_perso_label)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_perso1Txt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_perso2Txt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_perso3Txt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_perso4Txt)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option_perso5Txt)).setTypeface(typeface);

        // This button gets its own listener class instead of this dialog.
        Button fbB = (Button) findViewById(R.id.option_compte_facebook_login);
        fbB.setOnClickListener(new FacebookLoginClickListener(this));

        BdMeHelper bdMeInstance = BdMeHelper.getInstance();//singleton of BDME helper
        if (bdMeInstance == null) {
            throw null;
        }

        refreshAccountView();
        updateAppModeView();
        updateStartingTabTicks();
        // The fields are filled only when exactly five entries come back. Each entry is a String[]
        // of text and flag, and a flag equal to "1" checks the box. These checkboxes already have
        // their listener, but their ids match no case in onCheckedChanged.
        ArrayList persoList = BuzzDatabase.getPersoList();
        if (persoList != null && persoList.size() == 5) {
            String[] perso1 = (String[]) persoList.get(0);
            this.persoTxt1.setText(perso1[0]);
            this.persoCheck1.setChecked(perso1[1].compareTo("1") == 0);
            String[] perso2 = (String[]) persoList.get(1);
            this.persoTxt2.setText(perso2[0]);
            this.persoCheck2.setChecked(perso2[1].compareTo("1") == 0);
            String[] perso3 = (String[]) persoList.get(2);
            this.persoTxt3.setText(perso3[0]);
            this.persoCheck3.setChecked(perso3[1].compareTo("1") == 0);
            String[] perso4 = (String[]) persoList.get(3);
            this.persoTxt4.setText(perso4[0]);
            this.persoCheck4.setChecked(perso4[1].compareTo("1") == 0);
            String[] perso5 = (String[]) persoList.get(4);
            this.persoTxt5.setText(perso5[0]);
            this.persoCheck5.setChecked(perso5[1].compareTo("1") == 0);
        }
        BdMeHelper bdMeHelper = BdMeHelper.getInstance();
        if (!bdMeHelper.isSubscribed()) {
            bdMeHelper.isLoggedIn();
        }
    }

    /**
     * Public hook that shows or hides the app-mode block again after the mode has changed.
     */
    public void onAppModeChanged() {
        updateAppModeView();
    }

    /**
     * Writes a header line, then one tab-separated line per album, page by page. Tome 0 is written
     * as "Integrale", and the type column becomes "papier" or "numerique". For example, a row (S,
     * T, 3, isbn, ed, au, il, co, "papier") gives "S\tT\t3\tisbn\ted\tau\til\tco\tpapier\n". A
     * null string column appends the text "null". On success the user sees a short toast and the
     * share chooser. Either exception prints its stack trace and shows the failure message.
     */
    public void exportCollection(Uri uri) {
        try {
            ParcelFileDescriptor fileDescriptor =
                    this.activity.getContentResolver().openFileDescriptor(uri, "w");
            FileOutputStream fileOutputStream =
                    new FileOutputStream(fileDescriptor.getFileDescriptor());
            StringBuilder stringBuilder = new StringBuilder(
                    "Serie\tTitre\tTome\tISBN\tEditeur\tAuteur\tIllustrateur\tColoriste\tType\n");
            int offset = 0;
            // Albums are read 300 at a time and written page by page
            while (true) {
                Cursor cursor = queryAlbumPage(offset);
                if (cursor == null) {
                    break;
                }
                // The offset advances by the rows actually returned. For example, 642 albums give
                // pages at offsets 0, 300 and 600 (42 rows), then the query at 642 returns null
                // and the loop ends.
                offset += cursor.getCount();
                do {
                    String serieTitle = cursor.getString(
                            cursor.getColumnIndex("serieTitre"));
                    String title = cursor.getString(
                            cursor.getColumnIndex("titre"));
                    String isbn =
                            cursor.getString(cursor.getColumnIndex("isbn"));
                    String editor =
                            cursor.getString(cursor.getColumnIndex("editeur"));
                    String author =
                            cursor.getString(cursor.getColumnIndex("auteur"));
                    String illustrator =
                            cursor.getString(cursor.getColumnIndex("illust"));
                    String colorist =
                            cursor.getString(cursor.getColumnIndex("coloriste"));
                    int tome = cursor.getInt(cursor.getColumnIndex("tome"));
                    String tomeText = "Integrale";
                    if (tome != 0) {
                        tomeText = "" + tome;
                    }
                    // The comparison is exact and case-sensitive, so any type other than "papier",
                    // including "Papier", is written as "numerique".
                    int typeComparison =
                            cursor.getString(cursor.getColumnIndex("type")).compareTo("papier");
                    stringBuilder = stringBuilder.append(serieTitle)
                            .append("\t")
                            .append(title)
                            .append("\t")
                            .append(tomeText)
                            .append("\t")
                            .append(isbn)
                            .append("\t")
                            .append(editor)
                            .append("\t")
                            .append(author)
                            .append("\t")
                            .append(illustrator)
                            .append("\t")
                            .append(colorist)
                            .append("\t")
                            .append(typeComparison != 0 ? "numerique" : "papier")
                            .append("\n");
                } while (cursor.moveToNext());
                cursor.close();
                // Each page is written as soon as it is read, and the buffer is replaced, so
                // memory holds at most one page of text. The header goes out with the first page.
                fileOutputStream.write(stringBuilder.toString()
                        .getBytes());
                stringBuilder = new StringBuilder();
            }
            // The stream is closed before its descriptor, and both are closed before the file is
            // offered for sharing.
            fileOutputStream.close();
            fileDescriptor.close();
            Toast.makeText(this.activity, "Votre collection a bien été exportée",
                    Toast.LENGTH_SHORT).show();
            shareExport(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showMessage("L'export de la collection a échoué");
        } catch (IOException e2) {
            e2.printStackTrace();
            showMessage("L'export de la collection a échoué");
        }
    }

    /**
     * Uses Dialog's default theme, unlike the two-argument constructor.
     */
    public LoginActivity(Activity activity) {
        super(activity);
        this.activity = activity;
    }
}
