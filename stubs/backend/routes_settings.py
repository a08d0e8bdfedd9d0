# Account endpoints of the settings dialog (auth/LoginActivity, LoginTask, FacebookConnectHelper)
# for the backend stand-in: log in, register, link a Facebook profile, public wishlist flag.
# Users are those of data.json; accounts created here and Facebook links live in memory only.

import hashlib
import threading
from xml.sax.saxutils import escape

# FacebookConnectHelper hashes the account's ldid between these placeholders and logs in with
# the result as password (PageAdapter.md5: lower-case hex).
FB_SALT_PREFIX = "<SALT_PREFIX>"
FB_SALT_SUFFIX = "<SALT_SUFFIX>"

LOCK = threading.Lock()
FB_LINKS = {}  # fbid -> login


def register(server):
    def fb_password(user):
        return hashlib.md5((FB_SALT_PREFIX + user["userId"] + FB_SALT_SUFFIX).encode("utf-8")).hexdigest()

    def authenticated(form):
        user = server.find_user(form.get("username", ""))
        if user is None or not form.get("password"):
            return None
        if form["password"] == user["password"]:
            return user
        if user["login"] in FB_LINKS.values() and form["password"] == fb_password(user):
            return user
        return None

    def plist(pairs, rights=()):
        body = "".join("<key>%s</key><string>%s</string>" % (k, escape(str(v))) for k, v in pairs)
        body += "".join("<dict><key>idBdBuzz</key><string>%s</string><key>idBDGest</key><string>%s</string></dict>"
                        % (escape(b), escape(g)) for b, g in rights)
        return server.xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0"><dict>%s</dict></plist>\n' % body)

    def login(req):
        """/login_bdBuzz2.php: password, username[, token] -> plist authent 1 with username,
        displayedName and one idBdBuzz/idBDGest dict per digital album the user owns; authent 0."""
        user = authenticated(req.form)
        if user is None:
            return plist([("authent", "0")])
        rights = []
        for album_id in user["droits"]:
            a = server.DATA["album_by_id"].get(album_id)
            if a and server.is_digital(a):
                rights.append((a["idbdbuzz"] or a["idizneo"], album_id))
        return plist([("authent", "1"), ("username", user["login"]), ("displayedName", user["displayName"])], rights)

    def result_xml(ok, message=""):
        return server.xml_reply('<?xml version="1.0" encoding="UTF-8"?>\n<register><result>%d</result>%s</register>\n'
                                % (1 if ok else 0, "<message>%s</message>" % escape(message) if message else ""))

    def register_user(req):
        """/register.php: password, username, email, registerInMailList -> <result>1</result>, or 0
        with a <message>."""
        f = req.form
        login, email, password = f.get("username", "").strip(), f.get("email", "").strip(), f.get("password", "")
        if not login or not email or not password:
            return result_xml(False, "Veuillez remplir tous les champs")
        with LOCK:
            if server.find_user(login):
                return result_xml(False, "Ce nom d'utilisateur est déjà pris")
            if any(u["email"].lower() == email.lower() for u in server.DATA["users"]):
                return result_xml(False, "Cette adresse e-mail est déjà utilisée")
            new_id = str(max(int(u["userId"]) for u in server.DATA["users"]) + 1)
            server.DATA["users"].append({"login": login, "password": password, "displayName": login, "userId": new_id,
                                         "email": email, "droits": [], "abos": []})
        return result_xml(True)

    def fbconnect(req):
        """/fbconnect/request2.php: fbid, mail, first_name, last_name, token -> JSON {succeed,
        username, ldid} for the account with that e-mail (created when there is none), or
        {succeed: false, error}."""
        f = req.form
        fbid, mail = f.get("fbid", ""), f.get("mail", "").strip()
        if not fbid or not f.get("token") or not mail:
            return server.json_reply({"succeed": False, "error": "Profil Facebook incomplet"})
        with LOCK:
            user = next((u for u in server.DATA["users"] if u["email"].lower() == mail.lower()), None)
            if user is None:
                login = (f.get("first_name", "") + f.get("last_name", "")).lower() or "fb" + fbid
                while server.find_user(login):
                    login += "1"
                user = {"login": login, "password": "", "displayName": (f.get("first_name", "") + " " + f.get("last_name", "")).strip(),
                        "userId": str(max(int(u["userId"]) for u in server.DATA["users"]) + 1), "email": mail,
                        "droits": [], "abos": []}
                server.DATA["users"].append(user)
            FB_LINKS[fbid] = user["login"]
        return server.json_reply({"succeed": True, "username": user["login"], "ldid": user["userId"]})

    server.ROUTES["/login_bdBuzz2.php"] = login
    server.ROUTES["/register.php"] = register_user
    server.ROUTES["/fbconnect/request2.php"] = fbconnect
