# Endpoints of the album sheet (album/, serieSheet/): the paper buy page and the series follow list.
import html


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


def register(server):
    server.ROUTES["/amazon/buyPaper.php"] = buy_paper(server)
