# Subscription ("abonnement") and wishlist endpoints of the backend stand-in: rights, the
# subscription showcase, "my list", the payment pages, my subscriptions, the members' wishlists and
# the public wishlist setting. Offers, subscriptions, lists and members are in data_abo.json; what
# the app changes (list, renewal, public flag) is kept in memory. Subscriptions are bought through
# the payment page, an outside service not rebuilt here: its end page grants nothing (unpaid).

import datetime
import json
import os
import urllib.parse
from xml.sax.saxutils import escape

S = None
ABO = {}


def user_of(form):
    """The user named by username/mdp (or password) of a POST form, None on a wrong password."""
    user = S.find_user(form.get("username"))
    if user is None or user["password"] != (form.get("mdp") or form.get("password")):
        return None
    return user


def ko(msg):
    return S.json_reply({"result": "ko", "msg": msg})


def day(offset):
    return (datetime.date.today() + datetime.timedelta(days=offset)).isoformat()


def subscriptions(user):
    return ABO["subscriptions"].setdefault(user["login"], [])


def state(user):
    return [{"idAbonnement": int(s["id"]), "startDate": day(-s["startDaysAgo"]), "endDate": day(s["endInDays"])}
            for s in subscriptions(user)]


def album_json(a, base):
    s = S.DATA["serie_by_id"][a["idserie"]]
    names = {}
    for author_id, role in a["auteurs"]:
        au = S.DATA["auteur_by_id"][author_id]
        names.setdefault(role, au["prenom"] + " " + au["nom"])
    return {
        "idalbum": a["idalbum"], "idbdbuzz": a["idbdbuzz"], "idSerie": a["idserie"],
        "auteur": names.get("Scénariste", ""), "illust": names.get("Dessinateur", ""),
        "coloriste": names.get("Coloriste", ""), "broche": str(a["broche"]), "collection": a["collection"],
        "couverture": S.image_url(base, "Couvertures", a["idalbum"]), "dl": a["dl"], "editeur": s["editeur"],
        "format": a["format"], "genre": s["styleserie"], "integrale": str(a["integrale"]), "isbn": a["isbn"],
        "pages": str(a["pages"]), "plancheURL": S.image_url(base, "Planches", a["idalbum"] + "_1"),
        "dateparution": a["dl"], "resume": a["resume"], "serieTitre": s["titre"], "titre": a["titre"],
        "num": a["num"], "id_abos": S.wire_abos(s),
    }


def serie_json(s, user, base):
    albums = sorted((a for a in S.DATA["albums"] if a["idserie"] == s["idserie"] and S.is_digital(a)),
                    key=lambda a: a["num"])
    first = min(albums, key=lambda a: int(a["idalbum"]))
    return {
        "idserie": s["idserie"], "titre": s["titre"], "nbAlbum": len(albums), "editeur": s["editeur"],
        "couv": S.image_url(base, "covers", first["idalbum"]), "styleserie": s["styleserie"],
        "resume": s["resume"], "planche": S.image_url(base, "Planches", first["idalbum"] + "_1"),
        "origine": s["origine"], "minIdAlbum": first["idalbum"], "aboState": S.abo_state(s, user),
        "albums": [album_json(a, base) for a in albums],
    }


def my_list(user, base):
    ids = ABO["lists"].setdefault(user["login"], [])
    return [serie_json(S.DATA["serie_by_id"][i], user, base) for i in ids]


def get_right(req):
    """URL_abo_GetRight: the user's subscriptions (AboManager.onResponse, request 1)."""
    user = user_of(req.form)
    if user is None:
        return ko("Identifiant ou mot de passe incorrect")
    return S.json_reply({"result": "ok", "data": state(user)})


def cell(value_type, value, name, sub, img):
    return {"valueType": value_type, "value": value, "type": "flat", "name": name, "subTitle": sub,
            "janeconf": {"imgUrl": img}}


def get_vitrine(req):
    """URL_abo_GetVitrine: rights (state), my list (liste) and the page data (data) that
    AboManager.parseVitrineResponse stores and hands to the page's loaddata."""
    user = user_of(req.form)
    if user is None:
        return ko("Identifiant ou mot de passe incorrect")
    held = {s["id"] for s in subscriptions(user)}
    liste = my_list(user, req.base)
    sections = [{"structureType": "albumList", "name": "Ma liste", "value": "displayAboList://mt",
                 "child": [cell("openSerie", s["idserie"], s["titre"], "%d albums" % s["nbAlbum"], s["couv"])
                           for s in liste]}]
    for oid, offer in sorted(ABO["offers"].items()):
        series = [s for s in S.DATA["series"] if oid in S.abo_ids(s)]
        if oid in held:
            sections.append({"structureType": "albumList", "name": offer["nom"],
                             "child": [cell("openSerie", s["idserie"], s["titre"], s["styleserie"],
                                            S.image_url(req.base, "covers", min(a["idalbum"] for a in S.DATA["albums"]
                                                                               if a["idserie"] == s["idserie"])))
                                       for s in series]})
    offers = [cell("abosuscribe", oid, o["nom"], "%.2f €/mois" % o["prix"], "")
              for oid, o in sorted(ABO["offers"].items()) if oid not in held]
    if offers:
        sections.append({"structureType": "albumList", "name": "S'abonner", "child": offers})
    return S.json_reply({"result": "ok", "state": state(user), "liste": liste, "data": {"result": sections}})


def update_list(add):
    def handle(req):
        user = user_of(req.form)
        if user is None:
            return ko("Identifiant ou mot de passe incorrect")
        sid = req.form.get("idSerie", "")
        if sid not in S.DATA["serie_by_id"]:
            return ko("Série inconnue")
        ids = ABO["lists"].setdefault(user["login"], [])
        if add and sid not in ids:
            ids.append(sid)
        if not add and sid in ids:
            ids.remove(sid)
        return S.json_reply({"result": "OK", "data": my_list(user, req.base)})
    return handle


def subscribe_page(req):
    """URL_abo_suscribe?username=&aboId=: the offer and the way to the payment service, which
    sends the buyer back to paypalEnd.php (the app watches for that page's own address)."""
    user = S.find_user(req.params.get("username"))
    offer = ABO["offers"].get(req.params.get("aboid", ""))
    if user is None or offer is None:
        return S.html_reply("Abonnement", "<p>Offre ou utilisateur inconnu</p>")
    q = "?aboId=%s&username=%s" % (req.params["aboid"], urllib.parse.quote(user["login"]))
    return S.html_reply("Abonnement", (
        "<h1>%s</h1>\n<p>%.2f € par mois</p>\n<p><a href=\"paypalEnd.php%s\">Payer</a></p>\n"
        "<p><a href=\"paypalCancel.php\">Annuler</a></p>") % (escape(offer["nom"]), offer["prix"], escape(q)))


def paypal_end(req):
    # The payment service is not rebuilt: no payment reaches this stand-in, so nothing is granted.
    return S.html_reply("Abonnement", "<p>Retour du paiement : aucun paiement reçu.</p>\n"
                        "<form action=\"%s/abonnement/paypalEnd.php\"></form>" % req.base)


def paypal_cancel(req):
    return S.html_reply("Abonnement", "<p>Paiement annulé.</p>")


def offer_state(req):
    """URL_abo_state: {result:"OK", data:[{nom,prix,startDate,endDate,id,renewal}]} (Offer)."""
    user = user_of(req.form)
    if user is None:
        return ko("Identifiant ou mot de passe incorrect")
    return S.json_reply({"result": "OK", "data": [
        {"nom": ABO["offers"][s["id"]]["nom"], "prix": ABO["offers"][s["id"]]["prix"],
         "startDate": day(-s["startDaysAgo"]), "endDate": day(s["endInDays"]), "id": int(s["id"]),
         "renewal": s["renewal"]} for s in subscriptions(user)]})


def cancel_subscription(req):
    """URL_abo_cancelSuscription: stops the renewal of the user's subscription aboId."""
    user = user_of(req.form)
    if user is None:
        return ko("Identifiant ou mot de passe incorrect")
    for s in subscriptions(user):
        if s["id"] == req.form.get("aboId"):
            s["renewal"] = 0
            return S.json_reply({"result": "OK", "msg": "Abonnement résilié"})
    return ko("Abonnement inconnu")


def member(login):
    for m in ABO["members"]:
        if m["login"] == login:
            return m
    return None


def wishlist_public(req):
    """/wishlistPublique.php: sets the user's public flag, replies it as <public>0|1</public>."""
    user = user_of(req.form)
    if user is None:
        return S.xml_reply("<wishlist><erreur>Identifiant ou mot de passe incorrect</erreur></wishlist>")
    m = member(user["login"])
    if m is None:
        m = {"login": user["login"], "public": 0, "wishlist": []}
        ABO["members"].append(m)
    m["public"] = 1 if req.form.get("public") == "1" else 0
    return S.xml_reply("<wishlist><public>%d</public></wishlist>" % m["public"])


def wishlist(req):
    """/synchro/wishlist.php: action=username lists the members with a public wishlist;
    action=list&Username= (signed) gives that member's wishlist albums."""
    action = req.params.get("action")
    if action == "username":
        return S.xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<pseudos>%s</pseudos>\n'
                           % "".join(S.element("string", m["login"]) for m in ABO["members"] if m["public"]))
    if action == "list":
        err = S.signature_error(req)
        if err:
            return S.error_xml("albums", err)
        m = member(req.params.get("username"))
        albums = [S.DATA["album_by_id"][i] for i in m["wishlist"]] if m and m["public"] else []
        return S.albums_document(albums, req)
    return S.not_found(req)


def register(server):
    global S
    S = server
    with open(os.path.join(server.HERE, "data_abo.json"), encoding="utf-8") as f:
        ABO.update(json.load(f))
    server.ROUTES.update({
        "/abonnement/getRight.php": get_right,
        "/abonnement/getVitrine.php": get_vitrine,
        "/abonnement/addToList.php": update_list(True),
        "/abonnement/removeFromList.php": update_list(False),
        "/abonnement/suscribe.php": subscribe_page,
        "/abonnement/paypalEnd.php": paypal_end,
        "/abonnement/paypalCancel.php": paypal_cancel,
        "/abonnement/state.php": offer_state,
        "/abonnement/cancelSuscription.php": cancel_subscription,
        "/wishlistPublique.php": wishlist_public,
        "/synchro/wishlist.php": wishlist,
    })
