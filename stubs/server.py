"""Stand-in for the video and admin server of the app (base URL https://video-worker.example),
for local runs and tests; serves the videos of data.json, which it reads again on every request.

Run:  python3 stubs/server.py [--port N] [--data PATH]
      (port default 8787, 0 = pick a free port; data default: data.json beside this script)
"""
import argparse
import hashlib
import json
import math
import os
import random
import secrets
import struct
import threading
import time
import zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA_PATH = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
LOCK = threading.Lock()
STATE = {"password": None, "failures": 0, "locked_until": 0.0,
         "tokens": set(), "otp": None, "push_tokens": []}


def load_data():
    with open(DATA_PATH, encoding="utf-8") as f:
        return json.load(f)


def parse_ms(s):
    try:
        return datetime.fromisoformat(str(s).replace("Z", "+00:00")).timestamp() * 1000
    except ValueError:
        return None


def upload_key(v):
    return parse_ms(v.get("uploadDate")) or 0


def with_computed(v, base):
    out = dict(v)
    out["url"] = base + "/api/stream/" + str(v.get("id"))
    expiry = parse_ms(v.get("expiryDate"))
    now = datetime.now(timezone.utc).timestamp() * 1000
    out["timeLeftMs"] = 0 if expiry is None else max(0, int(expiry - now))
    return out


def matches(v, q):
    fields = [v.get("title", ""), v.get("description", ""), v.get("category", "")]
    fields += list(v.get("tags", []))
    return any(q in str(f).lower() for f in fields)


def make_png(rgb, width=160, height=90):
    def chunk(kind, data):
        body = kind + data
        return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)
    row = b"\x00" + bytes(rgb) * width
    ihdr = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def log_message(self, format, *args):
        pass

    def send_json(self, status, obj, headers=None):
        body = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        try:
            obj = json.loads(self.rfile.read(length) or b"{}")
            return obj if isinstance(obj, dict) else {}
        except ValueError:
            return {}

    def base(self):
        return "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)

    def do_GET(self):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        data = load_data()
        videos, base = data.get("videos", []), self.base()
        by_id = {v.get("id"): v for v in videos}
        if url.path.rstrip("/") == "/api/videos":
            qs = parse_qs(url.query)
            q = qs.get("q", [""])[0].strip().lower()
            sort = qs.get("sort", [""])[0]
            try:
                limit = int(qs.get("limit", ["50"])[0])
            except ValueError:
                limit = 50
            found = [v for v in videos if not q or matches(v, q)]
            if sort == "latest":
                found.sort(key=upload_key, reverse=True)
            elif sort == "popular":
                found.sort(key=lambda v: v.get("views", 0), reverse=True)
            self.send_json(200, {"success": True, "total": len(found),
                                 "videos": [with_computed(v, base) for v in found[:max(0, limit)]]})
        elif len(parts) == 3 and parts[:2] == ["api", "videos"]:
            v = by_id.get(parts[2])
            if v is None:
                return self.send_json(404, {"success": False, "error": "Video not found"})
            related = [o for o in videos if o.get("category") == v.get("category") and o.get("id") != v.get("id")]
            related.sort(key=upload_key, reverse=True)
            self.send_json(200, {"success": True, "video": with_computed(v, base),
                                 "related": [with_computed(o, base) for o in related[:6]]})
        elif len(parts) == 3 and parts[:2] == ["api", "thumbnail"]:
            rgb = hashlib.md5(parts[2].encode()).digest()[:3] if parts[2] in by_id else (128, 128, 128)
            png = make_png(rgb)
            self.send_response(200)
            self.send_header("Content-Type", "image/png")
            self.send_header("Content-Length", str(len(png)))
            self.end_headers()
            self.wfile.write(png)
        elif len(parts) == 3 and parts[:2] == ["api", "stream"]:
            self.send_json(404, {"success": False, "error": "No media file in the stand-in"})
        elif url.path == "/api/push/last":
            v = by_id.get(data.get("lastPushedId"))
            self.send_json(200, {"last": with_computed(v, base) if v else None})
        elif url.path == "/api/admin/session":
            auth = self.headers.get("Authorization") or ""
            token = auth[7:].strip() if auth.startswith("Bearer ") else ""
            with LOCK:
                valid = token in STATE["tokens"]
            self.send_json(200 if valid else 401, {"valid": valid})
        else:
            self.send_json(404, {"success": False, "error": "Not found"})

    def do_POST(self):
        path, body = urlsplit(self.path).path, self.read_body()
        if path == "/api/push/register":
            token = str(body.get("token") or "").strip()
            if not token:
                return self.send_json(400, {"success": False, "error": "token required"})
            with LOCK:
                STATE["push_tokens"].append(token)
            print("push token registered: " + token, flush=True)
            self.send_json(200, {"success": True})
        elif path == "/api/admin/login":
            self.login(body)
        elif path == "/api/admin/otp":
            code = "%06d" % random.randint(0, 999999)
            with LOCK:
                STATE["otp"] = (code, time.time() + 600)
            print("admin OTP (stands for the mail to the admin): " + code, flush=True)
            self.send_json(200, {"success": True})
        elif path == "/api/admin/reset":
            new_password = str(body.get("newPassword") or "")
            if not new_password.strip():
                return self.send_json(400, {"success": False, "error": "New password required"})
            with LOCK:
                otp = STATE["otp"]
                ok = otp is not None and time.time() < otp[1] and str(body.get("code")) == otp[0]
                if ok:
                    STATE.update(password=new_password, otp=None, tokens=set())
            if ok:
                self.send_json(200, {"success": True})
            else:
                self.send_json(400, {"success": False, "error": "Invalid or expired code"})
        else:
            self.send_json(404, {"success": False, "error": "Not found"})

    def login(self, body):
        with LOCK:
            if STATE["password"] is None:
                STATE["password"] = load_data().get("adminPassword")
            now = time.time()
            if now < STATE["locked_until"]:
                status, wait = 429, max(1, math.ceil(STATE["locked_until"] - now))
            elif body.get("password") == STATE["password"]:
                STATE["failures"] = 0
                token = secrets.token_hex(16)
                STATE["tokens"].add(token)
                status = 200
            else:
                STATE["failures"] += 1
                status = 401
                if STATE["failures"] >= 5:
                    STATE["failures"], STATE["locked_until"] = 0, now + 60
                    status, wait = 429, 60
        if status == 200:
            self.send_json(200, {"success": True, "token": token})
        elif status == 429:
            self.send_json(429, {"success": False, "error": "Too many attempts", "retryAfter": wait},
                           {"Retry-After": str(wait)})
        else:
            self.send_json(401, {"success": False, "error": "Wrong password"})


def main():
    global DATA_PATH
    ap = argparse.ArgumentParser(description="Stand-in video/admin server")
    ap.add_argument("--port", type=int, default=8787)
    ap.add_argument("--data", default=DATA_PATH)
    args = ap.parse_args()
    DATA_PATH = args.data
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
