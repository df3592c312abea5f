#!/usr/bin/env python3
"""Park web-service stand-in: a small working replacement for the park's web service, used by
tests and runs on this machine (the real service can't be reached from here).

Start: python3 stubs/park_server.py --port N   (--port 0 picks a free port)
Prints one line "LISTENING <port>" on stdout once ready; binds 127.0.0.1 only.

Protocol, as the app speaks it (see core/ObriniaHelpers.java and the reply handlers):
  POST /        JSON body {"Function": <operation>, ...}   -> JSON reply, HTTP 200
  POST /upload  multipart/form-data, parts "file" (GPX) and "json" ({"Function":
                "UPLOAD_UPDATE_POSITION_GPX", "UID", "PARTNER_ID", "SITE_ID", ...})
  GET /photos/<file>, /images/<file>   small solid-colour PNGs made in code
  GET /_outbox  mails "sent" so far: [{"to","body"}]   (no mail ever leaves)
  GET /_state   the state the tests read (accounts, notifications, bracelets, ratings,
                positions, uploads, sites)
State is in memory only, seeded from park_data.json next to this file.
Standard library only.
"""
import argparse
import base64
import binascii
import email.message
import email.parser
import hashlib
import json
import os
import re
import secrets
import string
import struct
import threading
import traceback
import zlib
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "park_data.json")
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
# Order and labels of GET_INFO_ACCOUNT's INFORMATION[0] (the app reads them by index).
PROFILE_LABELS = [("Nom", "lastname"), ("Prenom", "firstname"), ("Email", "email"),
                  ("Adresse1", "address1"), ("Adresse2", "address2"), ("Telephone", "phone"),
                  ("CodePostal", "zipcode"), ("Ville", "city"), ("Pays", "country"),
                  ("Forfait", "forfait"), ("Pseudo", "pseudo")]
# UPDATE_ACCOUNT request key -> account field.
UPDATE_KEYS = {"FIRSTNAME": "firstname", "LASTNAME": "lastname", "PSEUDO": "pseudo",
               "ADDRESS1": "address1", "ADDRESS2": "address2", "ZIPCODE": "zipcode",
               "CITY": "city", "COUNTRY": "country", "PHONENUMBER": "phone"}
MAILS = {
    "fr": {"create": "Bonjour {first},\n\nVotre compte est prêt.\nIdentifiant : {email}\n"
                     "Mot de passe : {password}\n\nÀ bientôt au parc !",
           "reset": "Bonjour {first},\n\nVotre nouveau mot de passe : {password}\n\n"
                    "À bientôt au parc !"},
    "en": {"create": "Hello {first},\n\nYour account is ready.\nLogin: {email}\n"
                     "Password: {password}\n\nSee you soon at the park!",
           "reset": "Hello {first},\n\nYour new password: {password}\n\nSee you soon at the park!"},
}


def md5_hex(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def new_password():
    alphabet = string.ascii_letters + string.digits
    return "".join(secrets.choice(alphabet) for _ in range(10))


def norm_email(value):
    return str(value or "").strip().lower()


def text(value):
    """A request value as text ("" for absent/null)."""
    return "" if value is None else str(value)


def ok(function, **keys):
    return {"Function": function, "Status": True, "STATUS": True, **keys}


def refuse(function, **keys):
    return {"Function": function, "Status": False, "STATUS": False, **keys}


def png_bytes(width, height, rgb):
    """A valid solid-colour RGB PNG, built with zlib + struct."""
    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9)) + chunk(b"IEND", b""))


def colour_of(name, explicit=None):
    if explicit and re.fullmatch(r"#[0-9a-fA-F]{6}", explicit):
        return tuple(int(explicit[i:i + 2], 16) for i in (1, 3, 5))
    digest = hashlib.md5(name.encode("utf-8")).digest()
    return tuple(64 + b % 160 for b in digest[:3])


def gpx_points(content):
    """Number of <trkpt> in a GPX document, or None when it is not one."""
    try:
        root = ET.fromstring(content)
    except ET.ParseError:
        return None
    local = lambda tag: tag.rsplit("}", 1)[-1]
    if local(root.tag) != "gpx":
        return None
    return sum(1 for el in root.iter() if local(el.tag) == "trkpt")


def parse_multipart(content_type, body):
    """{name: (filename or None, bytes)} for a multipart/form-data body."""
    holder = email.message.Message()
    holder["content-type"] = content_type
    boundary = holder.get_param("boundary")
    if not content_type.lower().startswith("multipart/") or not boundary:
        raise ValueError("not a multipart/form-data body")
    parts = {}
    for chunk in body.split(b"--" + boundary.encode("latin-1"))[1:]:
        if chunk.startswith(b"--"):
            break
        if chunk.startswith(b"\r\n"):
            chunk = chunk[2:]
        head, sep, content = chunk.partition(b"\r\n\r\n")
        if not sep:
            continue
        if content.endswith(b"\r\n"):
            content = content[:-2]
        headers = email.parser.BytesParser().parsebytes(head + b"\r\n\r\n", headersonly=True)
        name = headers.get_param("name", header="content-disposition")
        if name:
            parts[name] = (headers.get_filename(), content)
    return parts


class Park:
    """All server state, seeded from the data file. Every reply is computed from it."""

    def __init__(self, data):
        self.lock = threading.RLock()
        self.partner_id = data["partner_id"]
        self.default_language = data["default_language"]
        self.accounts = {a["uid"]: a for a in data["accounts"]}
        self.notifications = data["notifications"]
        self.bracelets = data["bracelets"]
        self.photos = data["photos"]
        self.sites = data["sites"]
        self.ratings, self.uploads, self.outbox = [], [], []
        self.positions = {}
        self.next_uid = max(int(u) for u in self.accounts) + 1

    # ----- helpers -------------------------------------------------------------------------
    def state(self):
        with self.lock:
            return {"accounts": self.accounts, "notifications": self.notifications,
                    "bracelets": self.bracelets, "ratings": self.ratings, "positions": self.positions,
                    "uploads": self.uploads, "sites": self.sites}

    def by_email(self, email_addr):
        return next((a for a in self.accounts.values() if a["email"] == email_addr), None)

    def user(self, req):
        """The account named by UID (and PARTNER_ID when sent), or None."""
        acc = self.accounts.get(text(req.get("UID")))
        if acc and "PARTNER_ID" in req and text(req["PARTNER_ID"]) != acc["partner_id"]:
            return None
        return acc

    def site(self, req):
        return self.sites.get(text(req.get("SITE_ID")))

    def mail(self, acc, kind, password):
        body = MAILS.get(acc.get("language"), MAILS["fr"])[kind]
        self.outbox.append({"to": acc["email"], "body": body.format(
            first=acc.get("firstname") or acc["email"], email=acc["email"], password=password)})

    def create_account(self, req):
        acc = {"uid": str(self.next_uid), "partner_id": self.partner_id,
               "email": norm_email(req.get("EMAIL")), "password_md5": "",
               "firstname": text(req.get("FIRSTNAME")).strip(),
               "lastname": text(req.get("LASTNAME")).strip(), "pseudo": "", "address1": "",
               "address2": "", "zipcode": "", "city": "", "country": "", "phone": "",
               "forfait": "", "newsletter": "false", "language": self.default_language,
               "photo": None}
        self.next_uid += 1
        self.accounts[acc["uid"]] = acc
        return acc

    def park_items(self, req, key):
        """site[key] items of the requested PARK; None if site or park unknown."""
        site = self.site(req)
        park = req.get("PARK")
        if site is None or park not in site["parks"]:
            return None
        return [item for item in site[key] if item["Park"] == park]

    # ----- dispatch ------------------------------------------------------------------------
    def handle(self, req, host):
        function = req.get("Function")
        method = getattr(self, "f_" + function.lower(), None) if isinstance(function, str) else None
        if method is None:
            return refuse(function)
        with self.lock:
            return method(function, req, host)

    # ----- sign-in -------------------------------------------------------------------------
    def f_authentification(self, f, req, host):
        acc = self.by_email(norm_email(req.get("EMAIL")))
        if acc is None:
            return {"Function": f, "LoginState": False, "Status": "Adresse e-mail inconnue."}
        if text(req.get("PASSWORD")).strip().lower() != acc["password_md5"]:
            return {"Function": f, "LoginState": False, "Status": "Mot de passe incorrect."}
        return {"Function": f, "LoginState": True, "UID": acc["uid"], "PARTNER_ID": acc["partner_id"],
                "FIRSTNAME": acc["firstname"], "LASTNAME": acc["lastname"],
                "NEWSLETTER": acc["newsletter"]}

    def f_authentification_facebook(self, f, req, host):
        """Facebook or Google sign-in: the account of that email, made on its first sign-in."""
        email_addr = norm_email(req.get("EMAIL"))
        if not EMAIL_RE.match(email_addr):
            return {"Function": "CREATE_ACCOUNT_BY_API", "STATUS": "false"}
        acc = self.by_email(email_addr)
        if acc is None:
            acc = self.create_account(req)
            acc["password_md5"] = md5_hex(new_password())
        return {"Function": "CREATE_ACCOUNT_BY_API", "STATUS": "true", "EMAIL": acc["email"],
                "PASSWORD": acc["password_md5"], "UID": acc["uid"], "PARTNER_ID": acc["partner_id"],
                "FIRSTNAME": acc["firstname"], "LASTNAME": acc["lastname"], "FORFAIT": acc["forfait"]}

    f_authentification_google = f_authentification_facebook

    def f_create_account(self, f, req, host):
        email_addr = norm_email(req.get("EMAIL"))
        if not EMAIL_RE.match(email_addr):
            return refuse(f, RAISON="INVALID_EMAIL")
        if self.by_email(email_addr):
            return refuse(f, RAISON="EMAIL")
        acc = self.create_account(req)
        password = new_password()
        acc["password_md5"] = md5_hex(password)
        self.mail(acc, "create", password)
        return ok(f, EMAIL=acc["email"], UID=acc["uid"], PARTNER_ID=acc["partner_id"],
                  FIRSTNAME=acc["firstname"], LASTNAME=acc["lastname"])

    def f_request_resetpassword(self, f, req, host):
        acc = self.by_email(norm_email(req.get("EMAIL")))
        if acc is None:
            return refuse(f)
        password = new_password()
        acc["password_md5"] = md5_hex(password)
        self.mail(acc, "reset", password)
        return ok(f)

    def f_get_password(self, f, req, host):
        acc = self.user(req)
        return refuse(f) if acc is None else ok(f, Mdp=acc["password_md5"])

    # ----- account -------------------------------------------------------------------------
    def f_get_info_account(self, f, req, host):
        acc = self.user(req)
        if acc is None:
            return refuse(f)
        # "label: value", or "label:" when empty; the app takes the text after the first colon,
        # so a value keeps no colon of its own.
        info = [("%s: %s" % (label, text(acc.get(field)).replace(":", " ").replace("\n", " "))).rstrip()
                for label, field in PROFILE_LABELS]
        return ok(f, INFORMATION=[info], PHOTO={"picture": acc.get("photo") or "None"})

    def f_update_account(self, f, req, host):
        acc = self.user(req)
        if acc is None:
            return refuse(f)
        if "EMAIL" in req:
            email_addr = norm_email(req["EMAIL"])
            other = self.by_email(email_addr)
            if not EMAIL_RE.match(email_addr) or (other is not None and other is not acc):
                return refuse(f)
            acc["email"] = email_addr
        for key, field in UPDATE_KEYS.items():
            if key in req:
                acc[field] = text(req[key]).strip()
        return ok(f)

    def f_update_photo(self, f, req, host):
        acc = self.user(req)
        if acc is None:
            return refuse(f)
        photo = text(req.get("PHOTO")).strip()
        try:
            raw = base64.b64decode(photo, validate=True)
        except (binascii.Error, ValueError):
            raw = b""
        if not raw.startswith((b"\xff\xd8\xff", b"\x89PNG")):
            return refuse(f)
        acc["photo"] = photo
        return ok(f)

    def f_set_newsletter(self, f, req, host):
        acc = self.user(req)
        value = text(req.get("NEWSLETTER")).strip().lower()
        if acc is None or value not in ("true", "false"):
            return refuse(f)
        acc["newsletter"] = value
        return ok(f)

    def f_set_language(self, f, req, host):
        acc = self.user(req)
        value = text(req.get("LANGUAGE")).strip().lower()
        if acc is None or not re.fullmatch(r"[a-z]{2}", value):
            return refuse(f)
        acc["language"] = value
        return ok(f)

    def f_send_avis_app(self, f, req, host):
        if not text(req.get("AVIS")).strip():
            return refuse(f)
        self.ratings.append({k: req.get(k) for k in ("PARTNER_ID", "SITE_ID", "APP_VERSION", "AVIS", "TEXT", "OS")})
        return ok(f)

    # ----- notifications -------------------------------------------------------------------
    def f_get_notification(self, f, req, host):
        acc = self.user(req)
        if acc is None:
            return refuse(f)
        mine = [n for n in self.notifications if n["uid"] == acc["uid"]]
        reply = [{"TITRE": n["title"], "DATE": n["date"], "MESSAGE": n["message"],
                  "ETAT": "lu" if n["read"] else "nouveau", "TYPE": n["type"]} for n in mine]
        for n in mine:
            n["read"] = True
        return ok(f, NOTIFICATION=reply)

    def f_get_count_new_notification(self, f, req, host):
        acc = self.user(req)
        if acc is None:
            return refuse(f)
        count = sum(1 for n in self.notifications if n["uid"] == acc["uid"] and not n["read"])
        return ok(f, NOTIFICATION=[{"count": str(count)}])

    # ----- park content --------------------------------------------------------------------
    def f_get_info_attraction(self, f, req, host):
        items = self.park_items(req, "attractions")
        if items is None:
            return refuse(f)
        keys = ("Categorie", "Date", "Description", "Image", "Name", "Park", "Secteur", "Status", "Plan_XY")
        out = []
        for item in items:
            entry = {k: item.get(k) for k in keys}
            if entry["Image"]:
                entry["Image"] = "http://%s/images/%s" % (host, entry["Image"])
            out.append(entry)
        return ok(f, LISTE_ATTRACTION_INFO=out)

    def f_get_info_map_park(self, f, req, host):
        items = self.park_items(req, "attractions")
        stations = self.park_items(req, "photo_stations")
        if items is None:
            return refuse(f)
        return ok(f, MAP_ATTRACTION=[{"Name": a["Name"], "Status": a.get("Status"), "Plan_XY": a.get("Plan_XY")}
                                     for a in items],
                  PHOTOSTATION_ATTRACTION=[{"Name": s["Name"], "Plan_XY": s.get("Plan_XY")}
                                           for s in stations])

    def f_get_meteo(self, f, req, host):
        site = self.site(req)
        return refuse(f) if site is None else ok(f, METEO=site["weather"])

    def f_get_info_site(self, f, req, host):
        site = self.site(req)
        return refuse(f) if site is None else ok(f, INFO_SITE=site["info"])

    def f_getallphoto_ofuser_ofsite(self, f, req, host):
        acc = self.user(req)
        if acc is None:
            return refuse(f)
        if self.site(req) is None:
            return refuse(f)
        site_id = text(req.get("SITE_ID"))
        return ok(f, PHOTOS=[{"DATE": p["date"], "URL": "http://%s/photos/%s" % (host, p["file"])}
                             for p in self.photos.get(acc["uid"], []) if p.get("site_id") == site_id])

    # ----- bracelets -----------------------------------------------------------------------
    def f_get_association_rfid(self, f, req, host):
        acc = self.user(req)
        if acc is None:
            return refuse(f)
        site_id = text(req.get("SITE_ID"))
        mine = {b["id_rfid"]: re.sub(r'[,:{}"]', "", b["pseudo"]) or "?" for b in self.bracelets
                if b["uid"] == acc["uid"] and b["site_id"] == site_id}
        return ok(f, Data=mine)  # names as the app cleans them: it splits Data on those signs

    def f_set_association_rfid(self, f, req, host):
        acc = self.user(req)
        tag = text(req.get("ID_RFID")).strip().lower()
        if acc is None:
            return refuse(f)
        if not re.fullmatch(r"[0-9a-f]+", tag):
            return refuse(f)
        if any(b["id_rfid"] == tag for b in self.bracelets):
            return refuse(f)
        self.bracelets.append({"id_rfid": tag, "pseudo": text(req.get("PSEUDO")).strip(),
                               "uid": acc["uid"], "site_id": text(req.get("SITE_ID"))})
        return ok(f)

    def f_delete_association_rfid(self, f, req, host):
        acc = self.user(req)
        tag = text(req.get("ID_RFID")).strip().lower()
        found = [b for b in self.bracelets if acc and b["uid"] == acc["uid"] and b["id_rfid"] == tag]
        if not found:
            return refuse(f)
        self.bracelets.remove(found[0])
        return ok(f)

    # ----- GPS -----------------------------------------------------------------------------
    def f_realtimetracker_position(self, f, req, host):
        try:
            lat, lon = float(req["LATITUDE"]), float(req["LONGITUDE"])
        except (KeyError, TypeError, ValueError):
            lat = lon = None
        if lat is None or not (-90 <= lat <= 90 and -180 <= lon <= 180) or not req.get("PARTNER_ID"):
            return refuse(f)
        track = self.positions.setdefault(text(req["PARTNER_ID"]), [])
        track.append({k: v for k, v in req.items() if k != "Function"})
        del track[:-50]  # keep the last 50 positions per partner
        return ok(f)

    def upload(self, content_type, body):
        parts = parse_multipart(content_type, body)
        meta = json.loads(parts["json"][1])
        filename, content = parts["file"]
        f = meta.get("Function")
        if f != "UPLOAD_UPDATE_POSITION_GPX":
            return refuse(f)
        with self.lock:
            acc = self.user(meta)
            if acc is None:
                return refuse(f)
            points = gpx_points(content)
            if points is None:
                return refuse(f)
            self.uploads.append({"file_name": filename, "points": points, "uid": acc["uid"], "meta": meta})
            return ok(f)

    def image(self, kind, name):
        """PNG bytes for GET /photos/<name> or /images/<name>, or None when unknown."""
        with self.lock:
            if kind == "photos":
                for lst in self.photos.values():
                    for p in lst:
                        if p["file"] == name:
                            return png_bytes(320, 240, colour_of(name, p.get("color")))
            else:
                for site in self.sites.values():
                    if any(a.get("Image") == name for a in site.get("attractions", [])):
                        return png_bytes(160, 120, colour_of(name))
        return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "ParkStandIn/1.0"

    def log_message(self, fmt, *args):
        pass

    def read_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def send(self, code, payload, ctype="application/json; charset=utf-8"):
        if not isinstance(payload, bytes):
            payload = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_POST(self):
        park = self.server.park
        body = self.read_body()
        try:
            if urlsplit(self.path).path == "/upload":
                return self.send(200, park.upload(self.headers.get("Content-Type", ""), body))
            self.send(200, park.handle(json.loads(body), self.headers["Host"]))
        except Exception:  # keep serving; report the fault as a refusal
            traceback.print_exc()
            self.send(500, refuse(None))

    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if path == "/_outbox":
            with self.server.park.lock:
                return self.send(200, self.server.park.outbox)
        if path == "/_state":
            with self.server.park.lock:
                return self.send(200, self.server.park.state())
        match = re.fullmatch(r"/(photos|images)/([^/]+)", path)
        png = self.server.park.image(match.group(1), match.group(2)) if match else None
        if png is None:
            return self.send(404, {"error": "not found"})
        self.send(200, png, "image/png")


def main(argv=None):
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, required=True, help="port to listen on (0: any free port)")
    args = parser.parse_args(argv)
    with open(DATA_FILE, encoding="utf-8") as fh:
        park = Park(json.load(fh))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.park = park
    print("LISTENING %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
