/*
 * Builds share actions for the current user's wishlist. shareOnFacebook and shareByEmail act only
 * when BdMeHelper reports a subscription; both link to the site's /site/wishlist page with the
 * encoded login and a key computed as the MD5 of that login plus a fixed suffix. The Facebook path
 * opens the sharer URL with a VIEW intent, and the email path sends HTML text through a SEND
 * chooser. shareWishList first checks the local Album table: no row gives a toast, otherwise a
 * fixed HTML message is sent.
 */
package com.EvriTia.BdBuzz.wishlist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.EvriTia.BdBuzz.AppSettings;
import com.EvriTia.BdBuzz.BuzzDatabase;
import com.EvriTia.BdBuzz.auth.BdMeHelper;
import com.EvriTia.BdBuzz.network.ApiUrls;

import app.archive.AnimationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WishListShare {

    private Context context;

    public WishListShare(Context ctx) {
        this.context = ctx;
    }

    private void buildFacebookShare() {
        try {
            // The same computation is done in buildEmailShare, so both links carry the same key
            // for a given login.
            String ps = AnimationUtils.md5(AppSettings.getEncodedLogin() + "SALT_PLACEHOLDER");
            String u = "/site/wishlist?login=" + AppSettings.getEncodedLogin() + "&key=" + ps;
            String title = "Ma wishlist BD sur bdBuzz : ";
            String text = "Elle est toujours à jour !";
            // The full site URL is encoded because it is the value of one sharer parameter;
            // unencoded, its own ? and & would split the sharer query.
            String encodedUrl = URLEncoder.encode(ApiUrls.getSiteUrl(u), "UTF-8");
            String encodedTitle = URLEncoder.encode(title, "UTF-8");
            String imageUrl = ApiUrls.getSiteUrl("/images/facebookShareLogo.png");
            // The %5B and %5D sequences are percent-encoded brackets, giving parameter names
            // p[title], p[summary], p[url] and p[images][0].
            String shareUrl = "https://www.facebook.com/sharer/sharer.php?s=100&p%5Btitle%5D=" + encodedTitle + "&p%5Bsummary%5D=" + URLEncoder.encode(text, "UTF-8") + "&p%5Burl%5D=" + encodedUrl + "&p%5Bimages%5D%5B0%5D=" + URLEncoder.encode(imageUrl, "UTF-8");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(shareUrl));
            this.context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void buildEmailShare() {
        String ps = AnimationUtils.md5(AppSettings.getEncodedLogin() + "SALT_PLACEHOLDER");
        String u = ApiUrls.getSiteUrl("/site/wishlist?login=" + AppSettings.getEncodedLogin() + "&key=" + ps);
        String message = "Voilà ma wishlist BD sur bdBuzz, elle est toujours à jour ;-)<br><br>" + ("<a href='" + u + "'>" + u + "</a>");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/html");
        intent.putExtra("android.intent.extra.SUBJECT", "Ma wishlist BD sur bdBuzz");
        // Html.fromHtml turns the markup into styled text, so the <br> breaks and the link appear
        // formatted instead of as raw tags.
        intent.putExtra("android.intent.extra.TEXT", Html.fromHtml(message));
        this.context.startActivity(Intent.createChooser(intent, "Email:"));
    }

    public void shareWishList() {
        // Reads Album rows filtered on the souhaite column against 0, ordered by series title,
        // tome, then title.
        Cursor cursor = BuzzDatabase.queryTableOrdered("Album", new String[][]{new String[]{"Album.souhaite !", "0"}}, "serieTitre ASC, tome ASC, titre ASC", new String[]{"idAlbum", "couverture", "isbn", "titre", "serieTitre", "tome", "integrale", "idIzneo", "idBdbuzz"});
        // A null cursor or one with no rows shows the empty-wishlist toast; a non-null cursor is
        // closed before returning.
        if (cursor == null || !cursor.moveToFirst()) {
            Toast.makeText(this.context, "WishList vide : Il n'y a rien a partager", Toast.LENGTH_SHORT).show();
            if (cursor != null) {
                cursor.close();
                return;
            }
            return;
        }
        // The cursor is only used to check that a row exists; none of its columns are read.
        cursor.close();
        // The sent body is the same fixed text and site-root link whatever the wishlist holds.
        String shareHtml = "<html><head></head><body><p>test Un lien :<p><br><a href='" + ApiUrls.getSiteUrl("/") + "'>Un lien</a></body></html>";
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/html");
        sendIntent.putExtra("android.intent.extra.SUBJECT", "Ma wishlist BD sur bdBuzz");
        sendIntent.putExtra("android.intent.extra.TEXT", Html.fromHtml(shareHtml));
        this.context.startActivity(Intent.createChooser(sendIntent, "Send email..."));
    }

    public void shareOnFacebook() {
        if (BdMeHelper.getInstance().isSubscribed()) {
            buildFacebookShare();
        }
    }

    public void shareByEmail() {
        if (BdMeHelper.getInstance().isSubscribed()) {
            buildEmailShare();
        }
    }
}
