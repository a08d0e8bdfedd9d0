# Album downloads and push subscriptions of the stand-in (DownloadQueue / ChunkDownloader,
# push/SubscriptionRequest).
#
# An album package is built from data.json on each request, in the format the Player reads:
# - bdbuzz albums (/getAlbum3.php bought, /abo/getAlbum.php subscription): a flat zip of
#   descripteur.xml, conteneur.xml and one PNG per page, all AES-256/CBC/PKCS7 with a zero IV
#   under the app's album key (player/PageAdapter.ALBUM_KEY); `openssl enc` does the AES.
# - partner albums (/getAlbumURL2.php gives a plist with the file URL): the SQLite "data" file,
#   tables Pages and Ressources, each page blob XORed with the hex MD5 of its length.
# - excerpts (/getPreviewAlbum2.php for bdbuzz albums, /ipadv2/<idizneo>/preview.bdtouch for
#   partner albums): the same packages with the album's excerpt pages (its "planches" count), for
#   anyone, sent whole (AlbumDownloader takes the first reply's Content-Length as the size).
# Albums are sent in chunks of CHUNK bytes: Content-Length is the chunk's size and the text after
# the last "=" of Content-Disposition the package's size. A wrong login or password answers 550,
# an album the user has no right to answers 242 with a JSON error.

import hashlib
import hmac
import io
import json
import os
import sqlite3
import subprocess
import sys
import tempfile
import zipfile
from xml.sax.saxutils import escape

ALBUM_KEY = "02efadeb336768af176787d69b19faee69fc65dfc414fec75c41768e18eba78f"
CHUNK = 16384
# Packages already built, by (builder, album id): the data does not change while it runs.
PACKAGES = {}
# Signs the partner file URLs that /getAlbumURL2.php hands out.
URL_SECRET = b"stand-in file urls"
# Push tokens by token: {"userData", "username"}.
SUBSCRIPTIONS = {}

S = None


def aes(data):
    return subprocess.run(["openssl", "enc", "-aes-256-cbc", "-K", ALBUM_KEY, "-iv", "0" * 32],
                          input=data, stdout=subprocess.PIPE, check=True).stdout


def pages(a):
    colour = S.hex_rgb(a["couleur"])
    return [S.png(600, 800, S.lighter(colour, i % 4)) for i in range(a["pages"])]


def zip_package(a):
    s = S.DATA["serie_by_id"][a["idserie"]]
    descriptor = ("<descripteur><title>%s</title><serie>%s</serie><albumNumber>%d</albumNumber>"
                  "<versionFormat>bdBuzz 2.0</versionFormat><pageNumber>%d</pageNumber>"
                  "<lectureInverse>0</lectureInverse><playTypeAvailable>1</playTypeAvailable>"
                  "<encryption>1</encryption></descripteur>"
                  % (escape(a["titre"]), escape(s["titre"]), a["num"], a["pages"]))
    # Two panels per page: the top and the bottom half.
    rects = "".join("<rectDefinition><rect><x>0</x><y>%d</y><width>600</width><height>400</height>"
                    "</rect></rectDefinition>" % y for y in (0, 400))
    container = "<conteneur>%s</conteneur>" % "".join(
        "<page><name>p%03d.png</name><position>%d</position><structure>0</structure>%s</page>"
        % (i + 1, i, rects) for i in range(a["pages"]))
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr("descripteur.xml", aes(descriptor.encode("utf-8")))
        z.writestr("conteneur.xml", aes(container.encode("utf-8")))
        for i, page in enumerate(pages(a)):
            z.writestr("p%03d.png" % (i + 1), aes(page))
    return out.getvalue()


def sqlite_package(a):
    fd, path = tempfile.mkstemp(suffix=".sqlite")
    os.close(fd)
    try:
        con = sqlite3.connect(path)
        con.execute("CREATE TABLE Ressources (idRessource INTEGER PRIMARY KEY, datas BLOB, type TEXT, format TEXT)")
        con.execute("CREATE TABLE Pages (numPage INTEGER PRIMARY KEY, idImageRessource INTEGER)")
        for i, page in enumerate(pages(a)):
            key = hashlib.md5(str(len(page)).encode()).hexdigest().encode()
            blob = bytes(b ^ key[j % len(key)] for j, b in enumerate(page))
            con.execute("INSERT INTO Ressources VALUES (?, ?, 'image', 'png')", (i + 1, blob))
            con.execute("INSERT INTO Pages VALUES (?, ?)", (i + 1, i + 1))
        con.commit()
        con.close()
        with open(path, "rb") as f:
            return f.read()
    finally:
        os.unlink(path)


def package(build, a):
    if (build, a["idalbum"]) not in PACKAGES:
        PACKAGES[build, a["idalbum"]] = build(a)
    return PACKAGES[build, a["idalbum"]]


def chunk_reply(req, data, name):
    try:
        n = int(req.form.get("chunk", req.params.get("chunk", "0")))
    except ValueError:
        n = -1
    if not 0 <= n * CHUNK < len(data):
        return error(req, "Morceau inconnu", 4)
    return (200, "application/octet-stream", data[n * CHUNK:(n + 1) * CHUNK],
            {"Content-Disposition": 'attachment; filename="%s"; size=%d' % (name, len(data))})


def error(req, msg, code, complement=""):
    return S.json_reply({"msg": msg, "errorCode": code, "complement": complement}, 242)


def signed_in(form):
    user = S.find_user(form.get("username"))
    if user is None or form.get("password") != user["password"]:
        return None
    return user


def bdbuzz_album(id_book):
    for a in S.DATA["albums"]:
        if a["idbdbuzz"] and a["idbdbuzz"].split("-")[0] == id_book:
            return a
    return None


def album_download(subscription):
    def handle(req):
        user = signed_in(req.form)
        if user is None:
            return 550, "text/plain; charset=utf-8", b"bdBuzz authent error\n"
        a = bdbuzz_album(req.form.get("id_book", ""))
        if a is None:
            return error(req, "Album inconnu", 2)
        if subscription:
            allowed = set(S.DATA["serie_by_id"][a["idserie"]]["id_abos"].split(",")) & set(user["abos"])
        else:
            allowed = a["idalbum"] in user["droits"]
        if not allowed:
            return error(req, "Vous n'avez pas les droits sur cet album", 3, a["idalbum"])
        return chunk_reply(req, package(zip_package, a), a["idalbum"] + ".zip")
    return handle


def excerpt(build):
    def build_excerpt(a):
        return build(dict(a, pages=a["planches"]))
    return build_excerpt


ZIP_EXCERPT, SQLITE_EXCERPT = excerpt(zip_package), excerpt(sqlite_package)


def whole_reply(a, build, name):
    data = package(build, a)
    return (200, "application/octet-stream", data,
            {"Content-Disposition": 'attachment; filename="%s"; size=%d' % (name, len(data))})


def preview(req):
    """/getPreviewAlbum2.php (id_book): the excerpt of a bdbuzz album."""
    a = bdbuzz_album(req.form.get("id_book", ""))
    if a is None or not a["planches"]:
        return error(req, "Album inconnu", 2)
    return whole_reply(a, ZIP_EXCERPT, "EX%s.zip" % a["idalbum"])


def partner_preview(req):
    """/ipadv2/<idizneo>/preview.bdtouch: the excerpt of a partner album (its data file)."""
    parts = req.path.split("/")
    a = next((a for a in S.DATA["albums"] if len(parts) == 4 and parts[3] == "preview.bdtouch"
              and a["idizneo"] and a["idizneo"] == parts[2] and a["planches"]), None)
    if a is None:
        return S.not_found(req)
    return whole_reply(a, SQLITE_EXCERPT, "preview.bdtouch")


def url_token(login, izneo):
    return hmac.new(URL_SECRET, ("%s:%s" % (login, izneo)).encode("utf-8"), hashlib.sha1).hexdigest()


def plist(pairs):
    body = "".join("<key>%s</key><string>%s</string>" % (escape(k), escape(v)) for k, v in pairs)
    return S.xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0"><dict>%s</dict></plist>\n' % body)


def album_url(req):
    """/getAlbumURL2.php: the URL of a partner album's file for its owner (plist url, chunk)."""
    user = signed_in(req.form)
    if user is None:
        return 550, "text/plain; charset=utf-8", b"bdBuzz authent error\n"
    izneo = req.form.get("idalbum", "")
    a = next((a for a in S.DATA["albums"] if a["idizneo"] and a["idizneo"] == izneo), None)
    if a is None or a["idalbum"] not in user["droits"]:
        return plist([("error", "Vous n'avez pas les droits sur cet album")])
    return plist([("url", "%s/izneo/album/%s/%s/%s" % (req.base, izneo, user["login"], url_token(user["login"], izneo))),
                  ("chunk", "1")])


def album_file(req):
    """/izneo/album/<idizneo>/<login>/<token>?chunk=N: the file a /getAlbumURL2.php URL names."""
    parts = req.path.split("/")
    if len(parts) != 6 or not hmac.compare_digest(url_token(parts[4], parts[3]), parts[5]):
        return 550, "text/plain; charset=utf-8", b"bdBuzz authent error\n"
    a = next((a for a in S.DATA["albums"] if a["idizneo"] == parts[3]), None)
    if a is None:
        return S.not_found(req)
    return chunk_reply(req, package(sqlite_package, a), a["idalbum"] + ".sqlite")


def push_subscription(req):
    """/notification/subscription.php: keeps the device's push token (and its user when signed in)."""
    token = req.form.get("token", "")
    if not token:
        return S.json_reply({"status": "error", "msg": "token manquant"}, 400)
    username = req.form.get("username")
    if username and signed_in(req.form) is None:
        return S.json_reply({"status": "error", "msg": "authentification"}, 403)
    SUBSCRIPTIONS[token] = {"userData": json.loads(req.form.get("userData") or "{}"), "username": username}
    sys.stderr.write("push subscription %s %s\n" % (token, json.dumps(SUBSCRIPTIONS[token], ensure_ascii=False)))
    return S.json_reply({"status": "ok"})


def register(server):
    global S
    S = server
    # A second user, who owns an album of the digital partner (read through /getAlbumURL2.php).
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data_player.json"), encoding="utf-8") as f:
        server.DATA["users"].extend(json.load(f)["users"])
    server.ROUTES["/getAlbum3.php"] = album_download(False)
    server.ROUTES["/abo/getAlbum.php"] = album_download(True)
    server.ROUTES["/getAlbumURL2.php"] = album_url
    server.ROUTES["/getPreviewAlbum2.php"] = preview
    server.PREFIX_ROUTES.append(("/ipadv2/", partner_preview))
    server.ROUTES["/notification/subscription.php"] = push_subscription
    server.PREFIX_ROUTES.append(("/izneo/album/", album_file))
