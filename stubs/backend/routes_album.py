# Endpoints of the album sheet (album/, serieSheet/): the paper buy page and the series follow list.
import html
import json
import os

import routes_collection


def buy_paper(server):
    def handle(req):
        """R.string.URLAmazonBdBuzz + EAN: the paper buy page of the album with that EAN or ISBN."""
        ean = server.digits(req.params.get("ean"))
        for a in server.DATA["albums"]:
            if ean and ean in (server.digits(a["ean_papier"]), server.digits(a["isbn"])):
                s = server.DATA["serie_by_id"][a["idserie"]]
                return server.html_reply("Acheter", "<h1>%s</h1>\n<p>%s, tome %d</p>\n<p>Prix : %s €</p>" % (
                    html.escape(a["titre"]), html.escape(s["titre"]), a["num"], html.escape(a["prix"])))
        return server.not_found(req)
    return handle


def plist_string(value):
    return "<string>%s</string>" % html.escape(str(value))


def serie_subscription(server):
    def handle(req):
        """POST /notification/serieSubscription.php (username, password, add= or remove= a series
        id): a plist dict {result, subscription: [followed series ids]} that SubscriptionTask reads.
        The list is the user's one that /seriesSouscriptions.php gives at the next sync."""
        p = req.form
        user = server.find_user(p.get("username"))
        if user is None or user["password"] != p.get("password"):
            result, followed = "0", []
        else:
            for key in ("add", "remove"):
                serie = p.get(key)
                if serie is not None and serie not in server.DATA["serie_by_id"]:
                    return 200, "text/xml; charset=utf-8", ('<?xml version="1.0" encoding="UTF-8"?><plist><dict>'
                                                            '<key>result</key>%s</dict></plist>' % plist_string("0")).encode("utf-8")
            with routes_collection.LOCK:
                followed = routes_collection.user_state(user["login"])["follow"]
                if p.get("add") and p["add"] not in followed:
                    followed.append(p["add"])
                if p.get("remove") in followed:
                    followed.remove(p["remove"])
                followed = list(followed)
            result = "1"
        body = ('<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0"><dict><key>result</key>%s'
                '<key>subscription</key><array>%s</array></dict></plist>\n'
                % (plist_string(result), "".join(plist_string(x) for x in followed)))
        return 200, "text/xml; charset=utf-8", body.encode("utf-8")
    return handle


def register(server):
    # Trailers of data_album.json join their albums, for /search/detail.php's result.videos.
    with open(os.path.join(server.HERE, "data_album.json"), encoding="utf-8") as f:
        for album_id, videos in json.load(f)["videos"].items():
            server.DATA["album_by_id"][album_id]["videos"] = videos
    server.ROUTES["/amazon/buyPaper.php"] = buy_paper(server)
    server.ROUTES["/notification/serieSubscription.php"] = serie_subscription(server)
