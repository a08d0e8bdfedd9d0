/*
 * Loads the app's typefaces from assets and uses them to style a square action-button layout.
 * getViewHolder finds the button's subviews once and caches them in the view's tag. applyState
 * then sets the background, icon glyph, label and optional price for a numeric state, and
 * attachPressFeedback adds a touch tint. getInstance keeps one shared styler, created on first
 * use, which needs Main.instance to exist because the constructor reads its assets.
 */
package com.EvriTia.BdBuzz.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SolvoLia.MettanLibrary.Utils.ScreenInfo;
import com.EvriTia.BdBuzz.Main;
import com.EvriTia.BdBuzz.R;

public class ActionButtonStyler {
    private static ActionButtonStyler instance;
    public Typeface condensedBoldFont;
    public Typeface condensedFont;
    public Typeface condensedLightFont;
    public Typeface decorativeFont;
    public Typeface defaultFont;
    public Typeface iconFont;
    public Typeface boldFont;
    public Typeface lightFont;

    public ActionButtonStyler() {
        Typeface.createFromAsset(Main.instance.getAssets(), "fonts/Stanberry.ttf");
        Typeface.createFromAsset(Main.instance.getAssets(), "fonts/Arvo-Bold.ttf");
        Typeface.createFromAsset(Main.instance.getAssets(), "fonts/Arvo-Regular.ttf");
        Typeface.createFromAsset(Main.instance.getAssets(), "fonts/FuturaLT.ttf");
        this.condensedFont =  Typeface.createFromAsset(Main.instance.getAssets(), "fonts/FuturaLT-Condensed.ttf");
        this.condensedBoldFont = Typeface.createFromAsset(Main.instance.getAssets(), "fonts/FuturaLT-Condensed-Bold.ttf");
        this.condensedLightFont = Typeface.createFromAsset(Main.instance.getAssets(), "fonts/FuturaLT-Condensed-Light-Oblique.ttf");
        Typeface.createFromAsset(Main.instance.getAssets(), "fonts/FuturaLT-Condensed-Medium-Oblique.ttf");
        this.decorativeFont = Typeface.createFromAsset(Main.instance.getAssets(), "fonts/BlackTie-Regular-webfont.ttf");
        this.iconFont = Typeface.createFromAsset(Main.instance.getAssets(), "fonts/FontAwesome.ttf");
        // The default, bold and light roles are aliases of the condensed faces rather than
        // separate loads.
        this.defaultFont = this.condensedFont;
        this.boldFont = this.condensedBoldFont;
        this.lightFont = this.condensedLightFont;
    }

    /**
     * Lazily created with no locking, so the first call must not race between threads.
     */
    public static ActionButtonStyler getInstance() {
        if (instance == null) {
            instance = new ActionButtonStyler();
        }
        return instance;
    }

    /**
     * The installed listener tints the button's background while it is pressed, so the view needs
     * a background drawable.
     */
    public void attachPressFeedback(View actionButton) {
        actionButton.setOnTouchListener(new PressFeedbackListener(this));
    }

    /**
     * The view's tag is the cache. The first call looks up the labels and background by id, sets
     * their fonts and base colours, and stores the holder in the tag. Later calls reuse the holder
     * and only update state. A tag that holds some other object makes the cast fail.
     */
    public ButtonViewHolder getViewHolder(View actionButton, int state) {
        ButtonViewHolder viewHolder = (ButtonViewHolder) actionButton.getTag();
        if (viewHolder == null) {
            viewHolder = new ButtonViewHolder(this);
            ActionButtonStyler styler = getInstance();
            // If the layout lacks one of these ids, the label setup below throws on the null view.
            viewHolder.iconLabel = (TextView) actionButton.findViewById(R.id.sqrb_iconLabel);
            viewHolder.textLabel = (TextView) actionButton.findViewById(R.id.sqrb_textLabel);
            viewHolder.priceLabel = (TextView) actionButton.findViewById(R.id.sqrb_prixLabel);
            viewHolder.rootView = actionButton;
            viewHolder.backgroundView = actionButton.findViewById(R.id.sqrb_background);
            viewHolder.textLabel.setTypeface(styler.defaultFont);
            viewHolder.priceLabel.setTypeface(styler.defaultFont);
            viewHolder.textLabel.setTextColor(Color.WHITE);
            viewHolder.priceLabel.setTextColor(Color.BLACK);
            viewHolder.iconLabel.setTextColor(Color.WHITE);
            actionButton.setTag(viewHolder);
        }
        viewHolder.state = state;
        return viewHolder;
    }

    public void styleButton(Button button) {
        button.setTypeface(this.defaultFont);
        // setTextSize(float) takes scaled pixels, so 18 follows the user's font-size setting.
        button.setTextSize(18.0f);
    }

    public void applyState(View actionButton, int state) {
        ButtonViewHolder viewHolder = getViewHolder(actionButton, state);
        ActionButtonStyler styler = getInstance();
        // Every state starts with the price hidden and the icon shown; only states 0 and 8 turn
        // the price back on.
        viewHolder.priceLabel.setVisibility(View.GONE);
        viewHolder.iconLabel.setVisibility(View.VISIBLE);
        switch (state) {
            case 0:
                viewHolder.applyBackground(R.anim.sqrb_blue);
                viewHolder.iconLabel.setTypeface(styler.decorativeFont);
                viewHolder.iconLabel.setText("\uf01a");
                // On screens that are not large, the label size comes from the physical diagonal.
                // Pixel width and height divided by dpi give inches, combined by Pythagoras. At
                // 720x1280 px and 320 dpi that is sqrt(2.25² + 4²) ≈ 4.59 in, giving 20. At
                // 480x800 px and 240 dpi it is about 3.89 in, giving 16. Large screens keep
                // whatever text size the label already had.
                if(!Main.isLargeScreen()) {

                    DisplayMetrics dm = new DisplayMetrics();
                    // Needs ScreenInfo.activity to be set; only the dpi values come from these
                    // metrics, while the pixel size comes from ScreenInfo.
                    ScreenInfo.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                    double x = Math.pow(ScreenInfo.realWidth/dm.xdpi,2);
                    double y = Math.pow(ScreenInfo.realHeight/dm.ydpi,2);
                    Double screenInches = Double.valueOf(Math.sqrt(x+y));

                    viewHolder.textLabel.setText("Num\u00e9rique");
                    float size = 20;
                    if(screenInches <= 4)
                        size = 16;

                    viewHolder.textLabel.setTextSize(size);
                }
                else
                    viewHolder.textLabel.setText("Ajouter au panier");

                viewHolder.priceLabel.setVisibility(View.VISIBLE);
                viewHolder.priceLabel.setText("49.9e");
                return;
            case 1:
                viewHolder.applyBackground(R.anim.sqrb_orange);
                viewHolder.iconLabel.setTypeface(styler.iconFont);
                viewHolder.iconLabel.setText("\uf270");
                viewHolder.textLabel.setText("Acheter papier");
                return;
            case 2:
                viewHolder.applyBackground(R.anim.sqrb_green);
                viewHolder.iconLabel.setTypeface(styler.decorativeFont);
                viewHolder.iconLabel.setText("\uf079");
                viewHolder.textLabel.setText("Extrait");
                return;
            case 3:
                viewHolder.applyBackground(R.anim.sqrb_green);
                viewHolder.iconLabel.setTypeface(styler.decorativeFont);
                viewHolder.iconLabel.setText("\uf079");
                viewHolder.textLabel.setText("Lire");
                return;
            case 4:
                // Color.WHITE is -1 as an int, so the white branch runs only for a white colour.
                // This orange parses to a different value, so the root view gets the solid colour.
                int mainBgColor = Color.parseColor("#df8d19");
                viewHolder.backgroundView.setBackgroundResource(R.anim.sqrb_white);
                if (mainBgColor == -1) {
                    viewHolder.rootView.setBackgroundResource(R.anim.sqrb_white);
                } else {
                    viewHolder.rootView.setBackgroundColor(mainBgColor);
                }
                viewHolder.textLabel.setText("Dispo dans l'abo illimit\u00e9");
                // Only this state recolours the label and icon text, and no other state resets
                // colours. A view switched from state 4 to another state keeps the orange text,
                // since the white colours are set only when the holder is first created.
                viewHolder.textLabel.setTextColor(mainBgColor);
                viewHolder.iconLabel.setTypeface(styler.iconFont);
                viewHolder.iconLabel.setText("\uf2b5");
                viewHolder.iconLabel.setTextColor(mainBgColor);
                return;
            case 5:
                viewHolder.applyBackground(R.anim.sqrb_blue);
                viewHolder.iconLabel.setTypeface(styler.iconFont);
                viewHolder.iconLabel.setText("\uf019");
                viewHolder.textLabel.setText("T\u00e9l\u00e9charger");
                return;
            case 6:
                viewHolder.applyBackground(R.anim.sqrb_blue);
                viewHolder.iconLabel.setTypeface(styler.decorativeFont);
                viewHolder.iconLabel.setText("\uf01a");
                viewHolder.textLabel.setText("Num\u00e9rique GRATUIT");
                return;
            case 7:
                viewHolder.applyBackground(R.anim.sqrb_green);
                viewHolder.iconLabel.setTypeface(styler.decorativeFont);
                viewHolder.iconLabel.setText("\uf079");
                viewHolder.textLabel.setText("Feuilleter");
                return;
            case 8:
                viewHolder.applyBackground(R.anim.sqrb_blue);
                viewHolder.iconLabel.setTypeface(styler.decorativeFont);
                viewHolder.iconLabel.setText("\uf01a");
                viewHolder.textLabel.setText("Num\u00e9rique 10jours");
                viewHolder.priceLabel.setVisibility(View.VISIBLE);
                viewHolder.priceLabel.setText("");
                return;
            // Unknown states leave the background, label text and icon glyph as they were; only
            // the price is hidden and the icon shown.
            default:
                return;
        }
    }
}
