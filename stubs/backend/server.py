#!/usr/bin/env python3
# Stand-in for the app's backend (the hosts of network/ApiUrls) and for the outside catalogue host
# that SearchApi names, for running and testing the app on this machine only. It is not the real
# service: it serves the data of data.json (next to this file) through the paths and formats that
# the app's code calls and parses. Python 3 standard library only.
#
# Run:   python3 stubs/backend/server.py --port N      (0 = a free port; "PORT <n>" is the first
#        line on stdout). Binds 127.0.0.1 only, stops on SIGTERM, logs requests to stderr.
# App:   Java system property bdbuzz.backend=http://127.0.0.1:N (ApiUrls.joinUrl and SearchApi).
#
# Endpoints are listed in ROUTES (exact paths) and PREFIX_ROUTES (path prefixes); later endpoints
# are added there as functions taking a Request and returning (status, content type, bytes[,
# {header: value}]).

import argparse
import datetime
import hashlib
import hmac
import importlib
import html
import json
import os
import re
import signal
import sqlite3
import struct
import sys
import tempfile
import threading
import time
import unicodedata
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))

# The key SearchApi.sign uses (HMAC-SHA1 over the URL-decoded query string before &Signature=).
SIGNING_KEY = b"API_SIGNING_KEY"
# How far the TimeStamp (Unix seconds) may be from this machine's clock.
TIMESTAMP_WINDOW = 900
# ShowcaseView pages by 100 (Page is zero-based; a full page of 100 shows the next button).
PAGE_SIZE = 100

DATA = {}


def load_data(path):
    """The data file, with each album's "dl" (release: days before today) turned into its date, so
    that the catalogue always has releases of this month and the last."""
    with open(path, encoding="utf-8") as f:
        data = json.load(f)
    for a in data["albums"]:
        a["dl"] = (datetime.date.today() - datetime.timedelta(days=a["dl"])).isoformat()
    data["serie_by_id"] = {s["idserie"]: s for s in data["series"]}
    data["album_by_id"] = {a["idalbum"]: a for a in data["albums"]}
    data["auteur_by_id"] = {a["idauteur"]: a for a in data["auteurs"]}
    return data


# ---------------------------------------------------------------- requests and replies

class Request:
    def __init__(self, handler, method, body):
        split = urllib.parse.urlsplit(handler.path)
        self.method = method
        self.path = split.path
        self.raw_query = split.query
        self.headers = handler.headers
        # Keys are compared without case: the app sends both IdAlbum and idalbum, sourceTarget ...
        self.params = {k.lower(): v for k, v in
                       urllib.parse.parse_qsl(split.query, keep_blank_values=True)}
        self.form = {}
        if body and "x-www-form-urlencoded" in (handler.headers.get("Content-Type") or ""):
            self.form = {k: v for k, v in
                         urllib.parse.parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True)}
        self.body = body
        self.base = "http://" + (handler.headers.get("Host") or "%s:%d" % handler.server.server_address)


def xml_reply(text, status=200):
    return status, "text/xml; charset=utf-8", text.encode("utf-8")


def json_reply(obj, status=200):
    return status, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False).encode("utf-8")


def html_reply(title, body):
    page = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            "<meta name=\"viewport\" content=\"width=device-width\"><title>%s</title></head>\n"
            "<body>\n%s\n</body></html>\n") % (html.escape(title), body)
    return 200, "text/html; charset=utf-8", page.encode("utf-8")


def not_found(req):
    return 404, "text/plain; charset=utf-8", ("Not found: %s\n" % req.path).encode("utf-8")


def signature_error(req):
    """None when the query carries a right Signature and a TimeStamp close to now, else the
    message of the error reply. The signed part is everything before &Signature=, URL-decoded
    as Java's URLDecoder does ("+" is a space)."""
    q = req.raw_query
    i = q.rfind("&Signature=")
    if i < 0:
        return "Signature manquante"
    signed, sig = q[:i], q[i + len("&Signature="):]
    try:
        text = urllib.parse.unquote_plus(signed, encoding="utf-8", errors="strict")
    except UnicodeDecodeError:
        return "Signature incorrecte"
    expected = hmac.new(SIGNING_KEY, text.encode("utf-8"), hashlib.sha1).hexdigest()
    if not hmac.compare_digest(expected, sig):
        return "Signature incorrecte"
    try:
        stamp = int(req.params.get("timestamp", ""))
    except ValueError:
        return "Le TimeStamp est incorrect"
    if abs(time.time() - stamp) > TIMESTAMP_WINDOW:
        return "Le TimeStamp est incorrect"
    return None


def error_xml(root, message):
    # AlbumXmlHandler turns it into one map {"erreur": message}, which SearchApi.checkErrors
    # recognises.
    return xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<%s><erreur>%s</erreur></%s>\n'
                     % (root, escape(message), root))


# ---------------------------------------------------------------- data helpers

def norm(s):
    """Lower case without accents, for text matching."""
    s = unicodedata.normalize("NFKD", str(s or ""))
    return "".join(c for c in s if not unicodedata.combining(c)).lower().strip()


def digits(s):
    return re.sub(r"\D", "", str(s or ""))


def isbn10_to_13(d):
    core = "978" + d[:9]
    total = sum(int(c) * (1 if i % 2 == 0 else 3) for i, c in enumerate(core))
    return core + str((10 - total % 10) % 10)


def is_digital(a):
    return bool(a.get("idbdbuzz") or a.get("idizneo"))


def find_user(login):
    if not login:
        return None
    for u in DATA["users"]:
        if u["login"] == login:
            return u
    return None


def request_user(p):
    return find_user(p.get("abo") or p.get("pkabo") or p.get("username"))


def month_of(value):
    """"MM/YYYY" or "YYYY-MM" gives "YYYY-MM"; anything else None."""
    m = re.fullmatch(r"(\d{1,2})/(\d{4})", value.strip())
    if m:
        return "%s-%02d" % (m.group(2), int(m.group(1)))
    m = re.fullmatch(r"(\d{4})-(\d{1,2})", value.strip())
    if m:
        return "%s-%02d" % (m.group(1), int(m.group(2)))
    return None


def author_names(a):
    for author_id, _role in a["auteurs"]:
        au = DATA["auteur_by_id"].get(author_id)
        if au:
            yield au


def album_matches(a, p):
    """Filters by the parameters the app's searches send (keys already lower case)."""
    s = DATA["serie_by_id"][a["idserie"]]
    if p.get("idalbum") and p["idalbum"].strip() != a["idalbum"]:
        return False
    if p.get("idserie") and p["idserie"].strip() != a["idserie"]:
        return False
    if p.get("titre"):
        q = norm(p["titre"])
        if q not in norm(a["titre"]) and q not in norm(s["titre"]):
            return False
    if p.get("auteur"):
        q = norm(p["auteur"])
        if not any(q in norm(au["prenom"] + " " + au["nom"]) or q in norm(au["nom"] + " " + au["prenom"])
                   or (au["pseudo"] and q in norm(au["pseudo"])) for au in author_names(a)):
            return False
    if p.get("isbn") or p.get("ean"):
        q = digits(p.get("isbn") or p.get("ean"))
        if len(q) == 10:
            q = isbn10_to_13(q)
        if q not in (digits(a["isbn"]), digits(a["ean_papier"]), digits(a["ean_numerique"])):
            return False
    if p.get("style"):
        if norm(p["style"]) not in norm(s["styleserie"]):
            return False
    if p.get("dl") or p.get("mois"):
        month = month_of(p.get("dl") or p.get("mois"))
        if month is None or not a["dl"].startswith(month):
            return False
    if p.get("dldebut") and a["dl"] < p["dldebut"]:
        return False
    if p.get("dlfin") and a["dl"] > p["dlfin"]:
        return False
    numerique = p.get("numerique")
    if numerique == "011":
        # Rights of the named user (AppSettings.fetchRights, RightsRefreshTask).
        user = find_user(p.get("username"))
        if user is None or a["idalbum"] not in user["droits"]:
            return False
    elif numerique == "012":
        # Digital catalogue only.
        if not is_digital(a):
            return False
    return True


def search_albums(p, only=None):
    found = [a for a in DATA["albums"] if album_matches(a, p) and (only is None or only(a))]
    if p.get("dl") or p.get("mois") or p.get("dldebut") or p.get("dlfin"):
        found.sort(key=lambda a: a["dl"], reverse=True)
    else:
        found.sort(key=lambda a: (norm(DATA["serie_by_id"][a["idserie"]]["titre"]), a["num"]))
    try:
        page = max(0, int(p.get("page", "0")))
    except ValueError:
        page = 0
    return found[page * PAGE_SIZE:(page + 1) * PAGE_SIZE]


def image_url(base, folder, key):
    return "%s/%s/%s.jpg" % (base, folder, key)


def element(tag, value):
    return "<%s>%s</%s>" % (tag, escape(str(value)), tag)


def album_xml(a, base, tag="album"):
    """One item in the form AlbumXmlHandler reads and Album.loadFromMap / AlbumStore use."""
    s = DATA["serie_by_id"][a["idserie"]]
    plates = [image_url(base, "Planches", "%s_%d" % (a["idalbum"], i + 1)) for i in range(a["planches"])]
    fields = [
        ("idalbum", a["idalbum"]), ("idserie", a["idserie"]), ("titre", a["titre"]),
        ("titreserie", s["titre"]), ("num", a["num"]), ("isbn", a["isbn"]),
        ("ean_papier", a["ean_papier"]), ("ean_numerique", a["ean_numerique"]),
        ("editeur", s["editeur"]), ("collection", a["collection"]), ("format", a["format"]),
        ("pages", a["pages"]), ("dl", a["dl"]), ("broche", a["broche"]), ("integrale", a["integrale"]),
        ("styleserie", s["styleserie"]), ("origineserie", s["origine"]), ("resume", a["resume"]),
        ("commentaireserie", s["resume"]), ("couverture", image_url(base, "Couvertures", a["idalbum"])),
        ("verso", image_url(base, "Versos", a["idalbum"])), ("planche", plates[0] if plates else ""),
        ("plancheserie", image_url(base, "Planches", a["idalbum"] + "_1") if plates else ""),
        ("idbdbuzz", a["idbdbuzz"]), ("idizneo", a["idizneo"]), ("idavecomics", ""),
        ("isAvailableWorldwide", a["isAvailableWorldwide"]), ("id_abos", wire_abos(s)),
        ("prix", a["prix"]), ("prix_numerique", a["prix_numerique"]),
    ]
    out = ["<%s>" % tag] + [element(k, v) for k, v in fields]
    for author_id, role in a["auteurs"]:
        au = DATA["auteur_by_id"][author_id]
        out.append("<auteur>%s%s%s%s%s%s</auteur>" % (
            element("idauteur", au["idauteur"]), element("role", role), element("prenom", au["prenom"]),
            element("nom", au["nom"]), element("pseudo", au["pseudo"]),
            element("photo", image_url(base, "Photos", au["idauteur"]))))
    if plates:
        out.append("<planches>%s</planches>" % "".join(element("image", u) for u in plates))
    out.append("</%s>" % tag)
    return "".join(out)


def mtuinfo_xml(user):
    # AlbumXmlHandler compares "u" with AppSettings.getEncodedLogin() and stores "i" as user id.
    if user is None:
        return ""
    info = {"u": urllib.parse.quote_plus(user["login"]), "i": int(user["userId"]), "f": 0}
    return element("mtuinfo", json.dumps(info))


def albums_document(albums, req, root="albums", tag="album"):
    body = [mtuinfo_xml(request_user(req.params))] + [album_xml(a, req.base, tag) for a in albums]
    return xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<%s>\n%s\n</%s>\n' % (root, "\n".join(filter(None, body)), root))


# ---------------------------------------------------------------- signed searches

def signed_album_search(root="albums", tag="album", only=None):
    """Handler for the album searches: searchV5.php of the backend and the catalogue host's
    /api/*. An empty result is an empty list, which AlbumXmlHandler reports as "0 albums"."""
    def handle(req):
        err = signature_error(req)
        if err:
            return error_xml(root, err)
        return albums_document(search_albums(req.params, only), req, root, tag)
    return handle


def abo_ids(serie):
    return [x for x in serie["id_abos"].split(",") if x]


def wire_abos(serie):
    # The app reads an album's subscription ids ';'-separated and wrapped, ";7;", the form
    # AboManager.getRightStatus looks an id up in.
    ids = abo_ids(serie)
    return ";%s;" % ";".join(ids) if ids else ""


def abo_state(serie, user):
    # 0: the series is in no subscription; 2: the named user holds one of its subscriptions;
    # 1: it is in a subscription the user does not hold.
    abos = abo_ids(serie)
    if not abos:
        return 0
    if user is not None and set(abos) & set(user["abos"]):
        return 2
    return 1


def serie_search(req):
    """/search/serieSearch.php: the series of the albums matching the query, as <mtserie> items
    that Serie.fillFromMap reads."""
    err = signature_error(req)
    if err:
        return error_xml("mtseries", err)
    p = dict(req.params)
    page = p.pop("page", "0")
    matching = [a for a in DATA["albums"] if album_matches(a, p)]
    user = request_user(p)
    items = []
    for s in sorted(DATA["series"], key=lambda s: norm(s["titre"])):
        albums = sorted((a for a in matching if a["idserie"] == s["idserie"]), key=lambda a: a["num"])
        if not albums:
            continue
        first = min(albums, key=lambda a: int(a["idalbum"]))
        roles = {}
        for author_id, role in albums[0]["auteurs"]:
            au = DATA["auteur_by_id"][author_id]
            roles.setdefault(role, au["prenom"] + " " + au["nom"])
        fields = [
            ("idserie", s["idserie"]), ("titre", s["titre"]), ("nbAlbum", len(albums)),
            ("editeur", s["editeur"]), ("couv", image_url(req.base, "covers", first["idalbum"])),
            ("styleserie", s["styleserie"]), ("resume", s["resume"]),
            ("planche", image_url(req.base, "Planches", first["idalbum"] + "_1") if first["planches"] else ""),
            ("origine", s["origine"]), ("scenariste", roles.get("Scénariste", "")),
            ("dessinateur", roles.get("Dessinateur", "")), ("coloriste", roles.get("Coloriste", "")),
            ("minIdAlbum", first["idalbum"]), ("aboState", abo_state(s, user)), ("id_abos", wire_abos(s)),
        ]
        items.append("<mtserie>%s</mtserie>" % "".join(element(k, v) for k, v in fields))
    try:
        start = max(0, int(page)) * PAGE_SIZE
    except ValueError:
        start = 0
    body = [mtuinfo_xml(user)] + items[start:start + PAGE_SIZE]
    return xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<mtseries>\n%s\n</mtseries>\n' % "\n".join(filter(None, body)))


def album_detail(req):
    """/search/detail.php?IdAlbum=: JSON {"result": {chroniques, videos, previews}} as AlbumSheet
    and AlbumOverviewView read it. AlbumSheet sends it unsigned; a signed request
    (SearchApi.signedDetailUrl) must carry a right signature."""
    if "signature" in req.params:
        err = signature_error(req)
        if err:
            return json_reply({"erreur": err}, 403)
    a = DATA["album_by_id"].get(req.params.get("idalbum", "").strip())
    if a is None:
        return json_reply({"erreur": "Album inconnu"}, 404)
    plates = [image_url(req.base, "Planches", "%s_%d" % (a["idalbum"], i + 1)) for i in range(a["planches"])]
    result = {
        "idalbum": a["idalbum"],
        "chroniques": a["chroniques"] or None,
        "videos": a.get("videos") or None,
        "previews": [{"planches": plates}] if plates and is_digital(a) else [],
    }
    return json_reply({"result": result})


# ---------------------------------------------------------------- catalogue database

def izneo_db(req):
    """search/izneo.sqlite: table book(id, prix), one row per album sold through the digital
    partner (an idizneo); id is the album id that NumeriqueDatabase.hasBook and
    AlbumList.isInCollection look up. Built from data.json on each request."""
    fd, path = tempfile.mkstemp(suffix=".sqlite")
    os.close(fd)
    try:
        con = sqlite3.connect(path)
        con.execute("CREATE TABLE book (id TEXT PRIMARY KEY, prix TEXT)")
        con.executemany("INSERT INTO book (id, prix) VALUES (?, ?)",
                        [(a["idalbum"], a["prix_numerique"]) for a in DATA["albums"] if a["idizneo"]])
        con.commit()
        con.close()
        with open(path, "rb") as f:
            data = f.read()
    finally:
        os.unlink(path)
    return 200, "application/x-sqlite3", data


# ---------------------------------------------------------------- images

def png(width, height, rgb):
    """A PNG of one solid colour."""
    def chunk(kind, payload):
        return (struct.pack(">I", len(payload)) + kind + payload
                + struct.pack(">I", zlib.crc32(kind + payload) & 0xffffffff))
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height))
            + chunk(b"IEND", b""))


def hex_rgb(h):
    return tuple(int(h[i:i + 2], 16) for i in (0, 2, 4))


def lighter(rgb, part):
    return tuple(c + (255 - c) * part // 4 for c in rgb)


# folder -> (width, height, how much lighter than the album colour)
IMAGE_FOLDERS = {
    "covers": (120, 160, 0), "coversHD": (240, 320, 0), "Couvertures": (120, 160, 0),
    "thb_couv": (60, 80, 0), "Versos": (120, 160, 2), "Planches": (240, 320, 3),
}


def image(req):
    """Covers, back covers and plates of the albums (/covers/<idalbum>.jpg, /coversHD/,
    /Couvertures/, /thb_couv/, /Versos/, /Planches/<idalbum>_<n>.jpg) in the album's colour, and
    author photos (/Photos/<idauteur>.jpg) in grey. The bytes are PNG whatever the name says."""
    m = re.fullmatch(r"/([A-Za-z_]+)/(?:Couv_)?(\d+)(?:_(\d+))?\.(?:jpg|JPG|jpeg|png)", req.path)
    if not m:
        return not_found(req)
    folder, key, plate = m.group(1), m.group(2), m.group(3)
    if folder == "Photos" and key in DATA["auteur_by_id"] and plate is None:
        return 200, "image/png", png(60, 60, (128, 128, 128))
    a = DATA["album_by_id"].get(key)
    if folder not in IMAGE_FOLDERS or a is None:
        return not_found(req)
    if (folder == "Planches") != (plate is not None):
        return not_found(req)
    if plate is not None and not 1 <= int(plate) <= a["planches"]:
        return not_found(req)
    width, height, part = IMAGE_FOLDERS[folder]
    return 200, "image/png", png(width, height, lighter(hex_rgb(a["couleur"]), part))


# ---------------------------------------------------------------- pages of the web views

def album_link(a, base, scheme="openalbum"):
    s = DATA["serie_by_id"][a["idserie"]]
    return ('<p><a href="%s://%s"><img src="%s" width="60" height="80" alt=""> %s</a><br>%s, tome %d</p>'
            % (scheme, a["idalbum"], html.escape(image_url(base, "covers", a["idalbum"])),
               html.escape(a["titre"]), html.escape(s["titre"]), a["num"]))


def quote(s):
    return urllib.parse.quote(s, safe="")


def newest(albums):
    return sorted(albums, key=lambda a: a["dl"], reverse=True)


def promo_page(req):
    """Start promo (PubDialog, PubURL_Demarrage_tab / _phone): the newest digital album."""
    digital = newest([a for a in DATA["albums"] if is_digital(a)])
    body = "<h1>Nouveauté</h1>\n" + (album_link(digital[0], req.base) if digital else "")
    return html_reply("BdBuzz", body)


def collection_pub_page(req):
    """Collection tab's banner (/annonce/pubCollection_iPad.php, UrlOverrideWebViewClient)."""
    body = "<h2>Les dernières parutions</h2>\n" + "\n".join(
        album_link(a, req.base) for a in newest(DATA["albums"])[:3])
    return html_reply("BdBuzz", body)


def series_links(scheme, only_digital):
    out = []
    for s in sorted(DATA["series"], key=lambda s: norm(s["titre"])):
        if only_digital and not any(is_digital(a) for a in DATA["albums"] if a["idserie"] == s["idserie"]):
            continue
        out.append('<li><a href="%s://IdSerie=%s?searchTitle=%s">%s</a></li>'
                   % (scheme, s["idserie"], quote(s["titre"]), html.escape(s["titre"])))
    return "<ul>\n%s\n</ul>" % "\n".join(out)


def genre_links(scheme):
    styles = sorted({s["styleserie"] for s in DATA["series"]})
    return "<ul>\n%s\n</ul>" % "\n".join(
        '<li><a href="%s://Style=%s?searchTitle=%s">%s</a></li>' % (scheme, quote(st), quote(st), html.escape(st))
        for st in styles)


def papier_home(req):
    """Papier tab's home (URL_buzzPapier, BdBuzzWebViewClient): newest albums and the series."""
    body = ("<h1>BdBuzz Papier</h1>\n<h2>Nouveautés</h2>\n"
            + "\n".join(album_link(a, req.base) for a in newest(DATA["albums"]))
            + "\n<h2>Séries</h2>\n" + series_links("performsearch", False))
    return html_reply("BdBuzz Papier", body)


def numerique_home(req):
    """Numérique tab's home (URL_buzzNumeric, BdBuzzWebViewClient): digital albums, series and
    genres."""
    digital = newest([a for a in DATA["albums"] if is_digital(a)])
    body = ("<h1>BdBuzz Numérique</h1>\n<h2>Nouveautés</h2>\n"
            + "\n".join(album_link(a, req.base) for a in digital)
            + "\n<h2>Séries</h2>\n" + series_links("performseriesearch", True)
            + "\n<h2>Genres</h2>\n" + genre_links("performseriesearch"))
    return html_reply("BdBuzz Numérique", body)


def numerique_list(req):
    """Numérique search menu page (/NumeriqueList/listView.html)."""
    body = ("<h2>Séries</h2>\n" + series_links("performsearch", True)
            + "\n<h2>Genres</h2>\n" + genre_links("performseriesearch"))
    return html_reply("Numérique", body)


# ---------------------------------------------------------------- dispatch

ROUTES = {
    # backend (ApiUrls)
    "/search/searchV5.php": signed_album_search(),
    "/search/serieSearch.php": serie_search,
    "/search/detail.php": album_detail,
    "/search/izneo.sqlite": izneo_db,
    "/annonce/pubDemarrage_tab.php": promo_page,
    "/annonce/pubDemarrage_phone.php": promo_page,
    "/annonce/pubCollection_iPad.php": collection_pub_page,
    "/vitrine/buzzPapier.php": papier_home,
    "/vitrine/buzzNumerique.php": numerique_home,
    "/NumeriqueList/listView.html": numerique_list,
    # outside catalogue host (SearchApi)
    "/api/recherche.php": signed_album_search(),
    "/api/album": signed_album_search(),
    "/api/chroniques.php": signed_album_search("chroniques", "chronique", lambda a: bool(a["chroniques"])),
    "/api/news.php": signed_album_search("news", "new"),
    "/api/preview.php": signed_album_search("previews", "preview", lambda a: a["planches"] > 0),
}

PREFIX_ROUTES = [
    ("/covers/", image), ("/coversHD/", image), ("/Couvertures/", image), ("/thb_couv/", image),
    ("/Versos/", image), ("/Planches/", image), ("/Photos/", image),
]


def dispatch(req):
    handler = ROUTES.get(req.path)
    if handler is None:
        for prefix, h in PREFIX_ROUTES:
            if req.path.startswith(prefix):
                handler = h
                break
    if handler is None:
        return not_found(req)
    return handler(req)


class Handler(BaseHTTPRequestHandler):
    server_version = "BdBuzzStandIn/1"

    def serve(self, method):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        try:
            status, ctype, data, *headers = dispatch(Request(self, method, body))
        except Exception as exc:  # a fault of the stand-in: log it and answer 500
            self.log_error("%s: %r", self.path, exc)
            status, ctype, data, headers = 500, "text/plain", b"Internal error\n", []
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for name, value in (headers[0] if headers else {}).items():
            self.send_header(name, value)
        self.end_headers()
        if method != "HEAD":
            self.wfile.write(data)

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def do_HEAD(self):
        self.serve("HEAD")


def main():
    parser = argparse.ArgumentParser(description="Stand-in backend for the app, on 127.0.0.1.")
    parser.add_argument("--port", type=int, default=0, help="port to listen on (0 = a free port)")
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"), help="data file")
    args = parser.parse_args()
    DATA.update(load_data(args.data))
    # Endpoints of the later areas live in routes_*.py beside this file: register(server) adds them.
    for name in sorted(f[:-3] for f in os.listdir(HERE) if f.startswith("routes_") and f.endswith(".py")):
        importlib.import_module(name).register(sys.modules[__name__])
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("PORT %d" % httpd.server_address[1], flush=True)
    signal.signal(signal.SIGTERM, lambda signum, frame: threading.Thread(target=httpd.shutdown).start())
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
