package com.EvriTia.BdBuzz.cart;

/**
 * Une ligne du panier. itemId et albumId valent l'id de l'album (containsId et les droits les
 * comparent aux ids d'albums) ; id est la reference de vente, envoyee au paiement et aux stats.
 * category : 1 achat, 2 location, 3 article.
 */
public class CartItem {

    public int itemId;
    public int albumId;
    public String id;
    public double price;
    public String coverUrl;
    public String title;
    public String series;
    public String tome;
    public String type;
    public int category;

    public CartItem(int albumId, String ref, double price, String coverUrl, String title, String series, String tome, String type, int category) {
        this.itemId = albumId;
        this.albumId = albumId;
        this.id = ref;
        this.price = price;
        this.coverUrl = coverUrl;
        this.title = title;
        this.series = series;
        this.tome = tome;
        this.type = type;
        this.category = category;
    }
}
