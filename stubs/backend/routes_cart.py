# Endpoints of the cart, the payment page, the free albums and the price tiers.
# Data: data_cart.json beside this file. State that changes (the albums a user claimed for free)
# is kept in memory here.

import html
import json
import os
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
CART = {}
# login -> ids of the albums claimed through getReceiptFreeData.php
CLAIMED = {}


def form(req):
    """The POST fields, also when the client sent no form content type."""
    if req.form or not req.body:
        return req.form
    return dict(urllib.parse.parse_qsl(req.body.decode("utf-8", "replace"), keep_blank_values=True))


def user_rights(server, user):
    return list(user["droits"]) + [a for a in CLAIMED.get(user["login"], []) if a not in user["droits"]]


def price_tiers(server):
    def handle(req):
        return server.json_reply(CART["tiers"])
    return handle


def tier(album):
    """Third dash-token of idbdbuzz upper-cased (Album.getPaperPrice), or None."""
    parts = album["idbdbuzz"].split("-")
    return parts[2].upper() if len(parts) == 5 else None


def localisation_check(server):
    """POST id=<idalbum>: {"response":1} where the album is sold to the caller's country, else
    {"response":0,"msg":...}. This stand-in places every caller in data_cart.json's client_country."""
    def handle(req):
        album = server.DATA["album_by_id"].get(form(req).get("id", "").strip())
        if album is None:
            return server.json_reply({"response": 0, "msg": "Album inconnu"})
        if album["isAvailableWorldwide"] or CART["client_country"] in CART["sold_in"].get(album["idalbum"], []):
            return server.json_reply({"response": 1})
        return server.json_reply({"response": 0, "msg": CART["refusal"]})
    return handle


def receipt_free(server):
    """POST username, id_book, idBDGest, freeOfTheWeek (ReceiptRequestThread): grants the album
    when it is free (tier A0) or, with freeOfTheWeek=1, the free album of the week. id_book must
    name the album (first token of idbdbuzz, or "I" + idizneo)."""
    def handle(req):
        p = form(req)
        user = server.find_user(p.get("username"))
        album = server.DATA["album_by_id"].get(p.get("idBDGest", "").strip())
        ok = user is not None and album is not None
        if ok:
            ok = p.get("id_book") in (album["idbdbuzz"].split("-")[0] if album["idbdbuzz"] else None,
                                      "I" + album["idizneo"] if album["idizneo"] else None)
        if ok:
            ok = tier(album) == "A0" or (p.get("freeOfTheWeek") == "1" and album["idalbum"] == CART["free_of_the_week"])
        if ok:
            claimed = CLAIMED.setdefault(user["login"], [])
            if album["idalbum"] not in claimed:
                claimed.append(album["idalbum"])
        return server.xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<response><result>%d</result></response>\n'
                                % (1 if ok else 0))
    return handle


def get_rights(server):
    """POST password, username (RightsPoller): the ids of the albums the user holds a right on.
    The billing stand-in answers unpaid, so a cart's payment adds none."""
    def handle(req):
        p = form(req)
        user = server.find_user(p.get("username"))
        if user is None or user["password"] != p.get("password"):
            return server.xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<rights><erreur>Identifiants incorrects</erreur></rights>\n')
        ids = "".join(server.element("idalbum", a) for a in user_rights(server, user))
        return server.xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<rights>%s</rights>\n' % ids)
    return handle


def payment_page(server):
    """GET /panier/paiement.php?username&mode&cartId&items=<ref>:<category>,... (CartDialog): the
    order with its total, then the link to the payment service. The service is outside this machine:
    its return (paiementEnd.php) reports the payment as not made."""
    def handle(req):
        p = req.params
        user = server.find_user(p.get("username", ""))
        if user is None:
            return server.html_reply("Paiement", "<p>Utilisateur inconnu</p>")
        rows, total = [], 0.0
        for entry in filter(None, p.get("items", "").split(",")):
            ref = entry.split(":")[0]
            album = next((a for a in server.DATA["albums"] if a["idbdbuzz"].split("-")[0] == ref
                          or "I" + a["idizneo"] == ref), None)
            price = CART["tiers"]["b"].get(tier(album) or "", "") if album else ""
            if album is None or price == "":
                return server.html_reply("Paiement", "<p>Article inconnu : %s</p>" % html.escape(ref))
            total += float(price)
            rows.append("<li>%s : %s €</li>" % (html.escape(album["titre"]), price))
        query = urllib.parse.urlencode({"cartId": p.get("cartid", ""), "username": user["login"]})
        body = ("<h1>Votre commande</h1>\n<ul>%s</ul>\n<p>Total : %.2f €</p>\n"
                "<p>Mode de paiement : %s</p>\n"
                "<p><a href=\"/panier/paiementEnd.php?%s\">Payer</a></p>\n"
                "<p><a href=\"/panier/paiementCancel.php?%s\">Annuler</a></p>"
                % ("".join(rows), total, {"2": "PayPal", "4": "Portefeuille", "5": "Carte bancaire"}.get(p.get("mode"), "?"),
                   html.escape(query), html.escape(query)))
        return server.html_reply("Paiement", body)
    return handle


def payment_end(server):
    def handle(req):
        return server.html_reply("Paiement", "<p>Paiement non reçu : aucun achat n'a été enregistré.</p>")
    return handle


def payment_cancel(server):
    def handle(req):
        return server.html_reply("Paiement", "<p>Paiement annulé.</p>")
    return handle


def register(server):
    with open(os.path.join(HERE, "data_cart.json"), encoding="utf-8") as f:
        CART.update(json.load(f))
    for s in CART["series"]:
        server.DATA["series"].append(s)
        server.DATA["serie_by_id"][s["idserie"]] = s
    for a in CART["albums"]:
        server.DATA["albums"].append(a)
        server.DATA["album_by_id"][a["idalbum"]] = a
    server.ROUTES.update({
        "/getPriceTiers.php": price_tiers(server),
        "/localisationCheck.php": localisation_check(server),
        "/getReceiptFreeData.php": receipt_free(server),
        "/getRights.php": get_rights(server),
        "/panier/paiement.php": payment_page(server),
        "/panier/paiementEnd.php": payment_end(server),
        "/panier/paiementCancel.php": payment_cancel(server),
    })
