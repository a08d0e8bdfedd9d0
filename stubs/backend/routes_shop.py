# Shop stand-in data: a long western series, so that a genre search of the Papier
# tab fills more than one page of ShowcaseView's paged list (100 albums a page). Paper only, with
# release dates of 2001-2010, so that it stays out of digital and recent-release searches.

SERIE = {"idserie": "190", "titre": "La Piste de l'Ouest", "editeur": "Éditions du Phare",
         "styleserie": "Western", "origine": "Europe",
         "resume": "Un convoyeur de bétail traverse les plaines, relais après relais.", "id_abos": ""}
AUTEUR = {"idauteur": "590", "prenom": "Tom", "nom": "Sellier", "pseudo": ""}
COUNT = 120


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

