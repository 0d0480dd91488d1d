#!/usr/bin/env python3
"""Stand-in for the BeltaDor auth server (the AuthApi and UserApi routes of the app).

The real server can't be had here. This one keeps accounts and tokens in memory (gone when it
stops), checks passwords and tokens for real, and instead of mailing a verification link it
prints it: opening that link (GET) verifies the account.

    python3 stubs/auth_server.py [--port 8080] [--access-ttl 900]

The app's debug build talks to http://127.0.0.1:8080/ (pom property beltador.authBaseUrl).
Errors come back as {"error": ..., "message": ...}, the body AuthRepositoryImpl reads.
"""
import argparse
import hashlib
import hmac
import json
import re
import secrets
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

MAX_FAILED_LOGINS = 5   # failed logins in a row before an email is locked
LOCKOUT_SECONDS = 60    # how long the lock lasts (sent as Retry-After)

EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")
PHONE_RE = re.compile(r"^[0-9+()\-\s]{5,50}$")


class ApiError(Exception):
    def __init__(self, status, error, message, headers=None):
        super().__init__(message)
        self.status, self.error, self.message, self.headers = status, error, message, headers or {}


def hash_password(password, salt=None):
    salt = salt or secrets.token_bytes(16)
    return salt, hashlib.pbkdf2_hmac("sha256", password.encode(), salt, 100_000)


class Store:
    """All state, guarded by one lock."""

    def __init__(self, access_ttl):
        self.access_ttl = access_ttl
        self.lock = threading.Lock()
        self.users = {}           # email -> user dict
        self.verify_tokens = {}   # verification token -> email
        self.access = {}          # access token -> (email, expires_at, refresh token)
        self.refresh = {}         # refresh token -> email
        self.failures = {}        # email -> (failed count, locked until)

    def issue_pair(self, email):
        access, refresh = secrets.token_urlsafe(32), secrets.token_urlsafe(32)
        self.access[access] = (email, time.time() + self.access_ttl, refresh)
        self.refresh[refresh] = email
        return {"accessToken": access, "refreshToken": refresh, "tokenType": "Bearer",
                "expiresIn": self.access_ttl}

    def revoke(self, refresh):
        self.refresh.pop(refresh, None)
        for token in [t for t, v in self.access.items() if v[2] == refresh]:
            del self.access[token]

    def user_for_bearer(self, header):
        token = header[7:] if header and header.startswith("Bearer ") else None
        entry = self.access.get(token) if token else None
        if entry is None or entry[1] < time.time() or entry[0] not in self.users:
            raise ApiError(401, "unauthorized", "Missing, invalid or expired access token.")
        return self.users[entry[0]]


def required_str(body, key):
    value = body.get(key)
    if not isinstance(value, str):
        raise ApiError(400, "validation_error", f"{key} is required.")
    return value


def check_name(body, key, label):
    value = required_str(body, key).strip()
    if not value or len(value) > 100 or any(ord(c) < 32 or ord(c) == 127 for c in value):
        raise ApiError(400, "validation_error", f"{label} must be 1 to 100 printable characters.")
    return value


def check_phone(body):
    value = body.get("phone")
    if value is None or (isinstance(value, str) and not value.strip()):
        return None
    if not isinstance(value, str) or not PHONE_RE.match(value.strip()):
        raise ApiError(400, "validation_error", "Phone number is not valid.")
    return value.strip()


def profile_of(user):
    return {"firstName": user["firstName"], "lastName": user["lastName"],
            "email": user["email"], "phone": user["phone"]}


class Handler(BaseHTTPRequestHandler):
    store = None  # set in main

    # --- plumbing -------------------------------------------------------------------------
    def send_json(self, status, payload=None, headers=None):
        data = b"" if payload is None else json.dumps(payload).encode()
        self.send_response(status)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        if payload is not None:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            raise ApiError(400, "bad_request", "The request body is not valid JSON.")
        if not isinstance(body, dict):
            raise ApiError(400, "bad_request", "The request body must be a JSON object.")
        return body

    def dispatch(self, method):
        path = urlsplit(self.path).path.rstrip("/")
        route = ROUTES.get((method, path))
        try:
            if route is None:
                raise ApiError(404, "not_found", f"No route {method} {path}.")
            with self.store.lock:
                route(self)
        except ApiError as e:
            self.send_json(e.status, {"error": e.error, "message": e.message}, e.headers)

    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def do_PUT(self):
        self.dispatch("PUT")

    def do_DELETE(self):
        self.dispatch("DELETE")

    # --- routes ---------------------------------------------------------------------------
    def register(self):
        body = self.read_body()
        email = required_str(body, "email").strip().lower()
        if len(email) > 320 or not EMAIL_RE.match(email):
            raise ApiError(400, "validation_error", "Please enter a valid email address.")
        password = required_str(body, "password")
        if not 10 <= len(password) <= 128:
            raise ApiError(400, "validation_error", "Password must be 10 to 128 characters.")
        first, last = check_name(body, "firstName", "First name"), check_name(body, "lastName", "Last name")
        phone = check_phone(body)
        if email in self.store.users:
            raise ApiError(409, "validation_error", "An account with this email already exists.")
        salt, digest = hash_password(password)
        self.store.users[email] = {"email": email, "salt": salt, "hash": digest, "firstName": first,
                                   "lastName": last, "phone": phone, "verified": False}
        token = secrets.token_urlsafe(24)
        self.store.verify_tokens[token] = email
        host, port = self.server.server_address[:2]
        print(f"[verify] {email}: http://{host}:{port}/api/v1/auth/verify?token={token}", flush=True)
        self.send_json(201, {"message": "Account created. Check your email to verify it."})

    def verify(self):
        token = parse_qs(urlsplit(self.path).query).get("token", [""])[0]
        email = self.store.verify_tokens.pop(token, None)
        if email is None or email not in self.store.users:
            raise ApiError(400, "invalid_token", "This verification link is invalid or was already used.")
        self.store.users[email]["verified"] = True
        self.send_json(200, {"message": f"{email} is verified. You can sign in now."})

    def login(self):
        body = self.read_body()
        email = required_str(body, "email").strip().lower()
        password = required_str(body, "password")
        count, locked_until = self.store.failures.get(email, (0, 0.0))
        now = time.time()
        if locked_until > now:
            wait = int(locked_until - now) + 1
            raise ApiError(429, "rate_limited", f"Too many failed attempts. Retry in {wait} s.",
                           {"Retry-After": str(wait)})
        user = self.store.users.get(email)
        if user is None or not hmac.compare_digest(hash_password(password, user["salt"])[1], user["hash"]):
            count += 1
            locked = now + LOCKOUT_SECONDS if count >= MAX_FAILED_LOGINS else 0.0
            self.store.failures[email] = (0 if locked else count, locked)
            raise ApiError(401, "invalid_credentials", "Email or password is incorrect.")
        self.store.failures.pop(email, None)
        if not user["verified"]:
            raise ApiError(403, "email_not_verified", "Verify your email before signing in.")
        self.send_json(200, self.store.issue_pair(email))

    def refresh(self):
        token = required_str(self.read_body(), "refreshToken")
        email = self.store.refresh.get(token)
        if email is None or email not in self.store.users:
            raise ApiError(401, "invalid_refresh_token", "The session has ended. Please sign in again.")
        self.store.revoke(token)  # rotation: the old pair stops working
        self.send_json(200, self.store.issue_pair(email))

    def logout(self):
        self.store.revoke(required_str(self.read_body(), "refreshToken"))
        self.send_json(204)

    def get_profile(self):
        self.send_json(200, profile_of(self.store.user_for_bearer(self.headers.get("Authorization"))))

    def put_profile(self):
        user = self.store.user_for_bearer(self.headers.get("Authorization"))
        body = self.read_body()
        first, last = check_name(body, "firstName", "First name"), check_name(body, "lastName", "Last name")
        user.update(firstName=first, lastName=last, phone=check_phone(body))
        self.send_json(200, profile_of(user))

    def delete_account(self):
        user = self.store.user_for_bearer(self.headers.get("Authorization"))
        password = required_str(self.read_body(), "password")
        if not hmac.compare_digest(hash_password(password, user["salt"])[1], user["hash"]):
            # 403, not 401: a 401 would make the app's authenticator try a token refresh.
            raise ApiError(403, "invalid_password", "The password is incorrect.")
        email = user["email"]
        del self.store.users[email]
        for token in [t for t, e in self.store.refresh.items() if e == email]:
            self.store.revoke(token)
        self.send_json(204)


ROUTES = {
    ("POST", "/api/v1/auth/register"): Handler.register,
    ("GET", "/api/v1/auth/verify"): Handler.verify,
    ("POST", "/api/v1/auth/login"): Handler.login,
    ("POST", "/api/v1/auth/refresh"): Handler.refresh,
    ("POST", "/api/v1/auth/logout"): Handler.logout,
    ("GET", "/api/v1/profile"): Handler.get_profile,
    ("PUT", "/api/v1/profile"): Handler.put_profile,
    ("DELETE", "/api/v1/account"): Handler.delete_account,
}


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the BeltaDor auth server.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--access-ttl", type=int, default=900, help="access-token lifetime in seconds")
    args = parser.parse_args()
    Handler.store = Store(args.access_ttl)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"Auth stub on http://127.0.0.1:{args.port}/ (access tokens live {args.access_ttl} s)", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
