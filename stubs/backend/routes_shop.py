# Shop stand-in data (issue J11-J15): a long western series, so that a genre search of the Papier
# tab fills more than one page of ShowcaseView's paged list (100 albums a page). Paper only, with
# release dates of 2001-2010, so that it stays out of digital and recent-release searches.

SERIE = {"idserie": "190", "titre": "La Piste de l'Ouest", "editeur": "Éditions du Phare",
         "styleserie": "Western", "origine": "Europe",
         "resume": "Un convoyeur de bétail traverse les plaines, relais après relais.", "id_abos": ""}
AUTEUR = {"idauteur": "590", "prenom": "Tom", "nom": "Sellier", "pseudo": ""}
COUNT = 120
SERVER = None


def album(n):
    return {
        "idalbum": str(1900 + n), "idserie": "190", "num": n, "titre": "Relais %d" % n,
        "auteurs": [["590", "Scénariste"], ["590", "Dessinateur"], ["590", "Coloriste"]],
        "collection": "", "format": "Format normal", "pages": 46,
        "dl": "%d-%02d-01" % (2001 + (n - 1) // 12, (n - 1) % 12 + 1), "broche": 0, "integrale": 0,
        "isbn": "", "ean_papier": "", "ean_numerique": "", "prix": "11.50", "prix_numerique": "",
        "idbdbuzz": "", "idizneo": "", "isAvailableWorldwide": 1, "resume": "", "couleur": "a0522d",
        "planches": 0, "chroniques": [],
    }


def register(server):
    global SERVER
    SERVER = server
    server.ROUTES["/amazon/buyPaper.php"] = buy_paper
    data = server.DATA
    if SERIE["idserie"] in data["serie_by_id"]:
        return
    data["series"].append(SERIE)
    data["serie_by_id"][SERIE["idserie"]] = SERIE
    data["auteurs"].append(AUTEUR)
    data["auteur_by_id"][AUTEUR["idauteur"]] = AUTEUR
    for n in range(1, COUNT + 1):
        a = album(n)
        data["albums"].append(a)
        data["album_by_id"][a["idalbum"]] = a


def buy_paper(req):
    """/amazon/buyPaper.php?ean=: the paper buy page that buyalbumpapier:// loads in the web
    view, for the album of that EAN (or ISBN)."""
    ean = SERVER.digits(req.params.get("ean"))
    for a in SERVER.DATA["albums"]:
        if ean and ean in (SERVER.digits(a["ean_papier"]), SERVER.digits(a["isbn"])):
            s = SERVER.DATA["serie_by_id"][a["idserie"]]
            return SERVER.html_reply("Acheter", "<h1>%s</h1>\n<p>%s, tome %d : %s €</p>" % (
                SERVER.html.escape(a["titre"]), SERVER.html.escape(s["titre"]), a["num"], a["prix"]))
    return SERVER.not_found(req)
