# Collection sync of the stand-in: /synchro/sync2.php (the 12 actions of AlbumSyncTask) and the
# followed series (/seriesSouscriptions.php). Each user's synced albums and followed series start
# from data_collection.json and are then kept in memory while the stand-in runs.
#
# A synced album is {syncid: {idalbum, albumtype, pret, perso1..4, modifDate}}. The server gives a
# syncid to each album a device sends without one (setUnSyncAlbum); until the device confirms it
# (confirmUnSyncAlbum / confirmSyncId) the syncid is pending for that device (udid) and
# getMissingSyncId lists it.

import json
import os
import re
import socket
import ssl
import threading
import time
import urllib.parse
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()
STATE = {}        # login -> {"albums": {syncid: dict}, "follow": [idserie], "pending": {udid: set}}
DETAILS = {}      # idalbum -> {tag: text} of albums the server did not know (setAlbumDetail)
COUNTER = [5000]
ITEM = re.compile(r"<item>(.*?)</item>", re.S)
SERVER = None


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def start_data():
    with open(os.path.join(HERE, "data_collection.json"), encoding="utf-8") as f:
        return json.load(f)


def generated_albums(n):
    """n albums of a large collection, as the details another device sent (setAlbumDetail)."""
    out = []
    for i in range(1, n + 1):
        idalbum = str(900000 + i)
        serie = str(9000 + (i - 1) // 10)
        DETAILS[idalbum] = {
            "idalbum": idalbum, "idserie": serie, "titre": "Album %04d" % i, "num": str((i - 1) % 10 + 1),
            "titreserie": "Série %s" % serie, "editeur": "Éditions du Phare", "format": "Format normal",
            "collection": "", "broche": "0", "integrale": "0", "isbn": "", "pages": "48", "dl": "2020-01-01",
            "resume": "", "planche": "", "verso": "", "couverture": "", "commentaireserie": "",
            "origineserie": "Europe", "plancheserie": "", "idavecomics": "", "idizneo": "", "idbdbuzz": ""}
        out.append({"idalbum": idalbum, "albumtype": "papier"})
    return out


def user_state(login):
    if login not in STATE:
        seed = start_data().get(login, {})
        albums = {}
        for a in seed.get("albums", []) + generated_albums(seed.get("generate", 0)):
            COUNTER[0] += 1
            albums[str(COUNTER[0])] = dict({"pret": "", "perso1": "", "perso2": "", "perso3": "",
                                            "perso4": "", "modifDate": now()}, **a)
        STATE[login] = {"albums": albums, "follow": list(seed.get("follow", [])), "pending": {}}
    return STATE[login]


def fields(xml_text, tags):
    """The text of each named child in one <item>, CDATA unwrapped."""
    out = {}
    for tag in tags:
        m = re.search(r"<%s>(?:<!\[CDATA\[)?(.*?)(?:\]\]>)?</%s>" % (tag, tag), xml_text, re.S)
        out[tag] = m.group(1) if m else ""
    return out


def items(text):
    return [i.strip() for i in ITEM.findall(text or "")]


def item_list(values):
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>%s</items>" % "".join(
        "<item>%s</item>" % escape(v) for v in values)


def synced_album_xml(req, syncid, a):
    base = SERVER.DATA["album_by_id"].get(a["idalbum"])
    extra = "".join(SERVER.element(k, v) for k, v in (
        ("albumtype", a["albumtype"]), ("syncid", syncid), ("pret", a["pret"])))
    if base is not None:
        body = SERVER.album_xml(base, req.base)
        return body[:-len("</album>")] + extra + "</album>"
    detail = DETAILS.get(a["idalbum"])
    if detail is None:
        return ""
    return "<album>%s%s</album>" % ("".join(SERVER.element(k, v) for k, v in detail.items()), extra)


def sync2(req):
    p = req.form
    user = SERVER.find_user(p.get("username"))
    if user is None or user["password"] != p.get("pwd"):
        return SERVER.xml_reply("0")
    action = p.get("action", "")
    data = p.get("data", "")
    udid = p.get("udid", "")
    with LOCK:
        st = user_state(user["login"])
        albums = st["albums"]
        if action == "deleteAllAlbum":
            albums.clear()
            st["pending"].clear()
            return SERVER.xml_reply("1")
        if action == "getUnknownAlbum":
            unknown = [i for i in items(data) if i not in SERVER.DATA["album_by_id"] and i not in DETAILS]
            return SERVER.xml_reply(item_list(unknown))
        if action == "setAlbumDetail":
            for block in re.findall(r"<album>(.*?)</album>", data, re.S):
                block = re.sub(r"<auteurs>.*?</auteurs>", "", block, flags=re.S)
                detail = {k.lower().replace("serietitre", "titreserie"): v.replace("%26", "&") for k, v in
                          re.findall(r"<(\w+)><!\[CDATA\[(.*?)\]\]></\1>", block, re.S)}
                if detail.get("idalbum"):
                    DETAILS[detail["idalbum"]] = detail
            return SERVER.xml_reply("1")
        if action == "setDeletedAlbum":
            for syncid in items(data):
                albums.pop(syncid, None)
            return SERVER.xml_reply("1")
        if action == "getDeletedAlbum":
            return SERVER.xml_reply(item_list([i for i in items(data) if i not in albums]))
        if action == "getMissingSyncId":
            return SERVER.xml_reply(item_list(sorted(st["pending"].get(udid, set()))))
        if action == "confirmSyncId":
            kept = set(items(data))
            for syncid in st["pending"].pop(udid, set()):
                if syncid not in kept:
                    albums.pop(syncid, None)
            return SERVER.xml_reply("1")
        if action == "setUnSyncAlbum":
            out = []
            for block in items(data):
                f = fields(block, ("idreq", "idalbum", "pret", "albumtype"))
                COUNTER[0] += 1
                syncid = str(COUNTER[0])
                albums[syncid] = {"idalbum": f["idalbum"], "albumtype": f["albumtype"], "pret": f["pret"],
                                  "perso1": "", "perso2": "", "perso3": "", "perso4": "", "modifDate": now()}
                st["pending"].setdefault(udid, set()).add(syncid)
                out.append("<item><idreq>%s</idreq><id>%s</id></item>" % (escape(f["idreq"]), syncid))
            return SERVER.xml_reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>%s</items>" % "".join(out))
        if action == "confirmUnSyncAlbum":
            st["pending"].pop(udid, None)
            return SERVER.xml_reply("1")
        if action == "getUnSyncAlbum":
            known = set(items(data))
            missing = [(k, v) for k, v in sorted(albums.items()) if k not in known]
            pos = int(p.get("pos") or 0)
            page = [synced_album_xml(req, k, v) for k, v in missing[pos * 100:(pos + 1) * 100]]
            return SERVER.xml_reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<albums>%s</albums>" % "".join(page))
        if action == "getmodificationSince":
            since = p.get("date", "")
            out = []
            for syncid, a in sorted(albums.items()):
                if a["modifDate"] > since:
                    out.append("<item>%s</item>" % "".join(SERVER.element(k, v) for k, v in (
                        ("id", syncid), ("modifDate", a["modifDate"]), ("albumtype", a["albumtype"]),
                        ("pret", a["pret"]), ("perso1", a["perso1"]), ("perso2", a["perso2"]),
                        ("perso3", a["perso3"]), ("perso4", a["perso4"]))))
            return SERVER.xml_reply("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<items>%s</items>" % "".join(out))
        if action == "setModificationSince":
            for block in items(data):
                f = fields(block, ("syncid", "pret", "albumtype", "modifDate", "perso1", "perso2", "perso3", "perso4"))
                if f["syncid"] in albums:
                    albums[f["syncid"]].update({k: v for k, v in f.items() if k != "syncid"})
            return SERVER.xml_reply("1")
    return SERVER.xml_reply("0")


def series_subscriptions(req):
    """/seriesSouscriptions.php: the followed series of the user as the plist PlistParser reads."""
    p = req.form
    user = SERVER.find_user(p.get("username"))
    if user is None or user["password"] != p.get("password"):
        body = "<key>result</key><string>0</string>"
    else:
        with LOCK:
            follow = user_state(user["login"])["follow"]
        body = "<key>result</key><string>1</string><key>subscription</key><array>%s</array>" % "".join(
            "<string>%s</string>" % escape(s) for s in follow)
    return SERVER.xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0"><dict>%s</dict></plist>' % body)


def serve_tls_too(handler_class):
    """AlbumSyncTask.postToServer talks https only, so connections that open with a TLS handshake
    are served over TLS on the same port (self-signed certificate of 127.0.0.1 in tls_collection.pem);
    the others stay plain http."""
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "tls_collection.pem"))
    plain_setup = handler_class.setup

    def setup(self):
        try:
            first = self.request.recv(1, socket.MSG_PEEK)
        except OSError:
            first = b""
        if first == b"\x16":
            self.request = context.wrap_socket(self.request, server_side=True)
        plain_setup(self)
    handler_class.setup = setup


def register(server):
    global SERVER
    SERVER = server
    serve_tls_too(server.Handler)
    # Accounts of the sync tests beside data.json's (a user with a large collection).
    server.DATA["users"].extend(start_data().get("users", []))
    server.ROUTES["/synchro/sync2.php"] = sync2
    server.ROUTES["/seriesSouscriptions.php"] = series_subscriptions
