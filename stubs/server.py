#!/usr/bin/env python3
"""Stand-in for the app's servers, for runs and tests on this machine.

A small working replacement of the API server (HTTPS, api.server.example:881), the certificate host
(HTTPS, port 443: api.server.example/server.crt), the CDN (HTTP, port 80: cdn.example) and the update
server (update-server.example:9090). Users live in memory (by MAC: id, tokens and their expiry, tariff,
expiration date, status, favourites, FCM token); the catalogue, the texts, the update and the
defaults of new accounts come from the data file, read on each request.
Each login issues a new token; earlier ones stay valid until they expire.
An operator's interface on port 80, /admin/users/<MAC> (GET, PUT fields, DELETE), sets accounts:
new accounts are blocked and without a tariff until it assigns them; PUT {"expire_tokens": true}
expires the account's tokens.
"""
import json
import os
import secrets
import ssl
import subprocess
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, 'catalogue.json')
API_HOST = 'api.server.example'
CERT_DIR = tempfile.mkdtemp()
CERT = os.path.join(CERT_DIR, 'server.crt')
KEY = os.path.join(CERT_DIR, 'server.key')

users = {}
lock = threading.Lock()
next_id = [0]


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def data():
    with open(DATA, encoding='utf-8') as f:
        return json.load(f)


def issue_token(user, ttl):
    user['token'] = secrets.token_hex(16)
    user['tokens'][user['token']] = time.time() + ttl


def public(user):
    return {k: user[k] for k in ('id', 'token', 'expiration_date', 'tariff', 'status')}


def authorised(query):
    token = query.get('token', [''])[0]
    for user in users.values():
        if token in user['tokens']:
            if user['tokens'][token] < time.time():
                raise ApiError(401, 'token_expired')
            return user
    raise ApiError(401, 'token_invalid')


def stream_path(link):
    return urlparse(link).path


def api(method, path, query, body):
    d = data()
    if method == 'POST' and path == '/api/register':
        mac = required(body, 'mac')
        if mac in users:
            raise ApiError(422, 'The mac has already been taken.')
        user = users[mac] = new_user(mac, d['new_account'])
        issue_token(user, d['token_ttl'])
        return {'id': user['id'], 'token': user['token']}
    if method == 'POST' and path == '/api/login':
        user = users.get(required(body, 'mac'))
        if user is None:
            raise ApiError(422, 'The selected mac is invalid.')
        issue_token(user, d['token_ttl'])
        return public(user)
    user = authorised(query)
    if method == 'POST' and path == '/api/add_fcm_token':
        token = required(body, 'fcm_token', 'The fcm token field is required.')
        if any(u['fcm_token'] == token for u in users.values()):
            raise ApiError(422, 'The fcm token has already been taken.')
        user['fcm_token'] = token
        return {'success': 'fcm token saved'}
    if method == 'POST' and path in ('/api/add_favorite', '/api/delete_favorite'):
        channel = int(required(body, 'id'))
        if channel not in [c['id'] for c in d['channels']]:
            raise ApiError(422, 'The selected id is invalid.')
        if path == '/api/add_favorite' and channel not in user['favorites']:
            user['favorites'].append(channel)
        if path == '/api/delete_favorite' and channel in user['favorites']:
            user['favorites'].remove(channel)
        return {'success': 'favorites updated'}
    if method != 'GET':
        raise ApiError(404, 'Not found')
    if path == '/api/channels':
        if not user['tariff']:
            raise ApiError(403, 'No Tariff assigned to this user')
        genres = {g['id']: g for g in d['genres']}
        regions = {r['id']: r for r in d['regions']}
        channels = []
        for c in d['channels']:
            channel = {k: c[k] for k in ('id', 'name', 'number', 'dvr', 'link')}
            channel['fav'] = 1 if c['id'] in user['favorites'] else 0
            channel['genre'] = genres[c['genre']]
            if c.get('region') in regions:
                channel['region'] = regions[c['region']]
            channels.append(channel)
        return {'channels': channels}
    if path == '/api/genres':
        return {'genre': d['genres']}
    if path == '/api/regions':
        return {'regions': d['regions']}
    if path == '/api/videos':
        categories = {c['id']: c for c in d['video_categories']}
        return {'videos': [{'id': v['id'], 'name': v['name'], 'description': v['description'],
                            'link': v['link'], 'profile_photo': {'url': v['poster']},
                            'category': categories[v['category']]} for v in d['videos']]}
    if path == '/api/video_categories':
        return {'categories': d['video_categories']}
    if path == '/api/about':
        return {'about': {'value': d['about']}}
    if path == '/api/block_message':
        return {'block_message': {'value': d['block_message']}}
    raise ApiError(404, 'Not found')


def new_user(mac, defaults):
    next_id[0] += 1
    return dict(defaults, id=next_id[0], mac=mac, favorites=[], fcm_token=None,
                token=None, tokens={})


def required(body, field, message=None):
    if not body.get(field):
        raise ApiError(422, message or 'The %s field is required.' % field)
    return body[field]


def playlist(path):
    """The CDN's answer for a stream path: a live playlist, a whole VOD playlist, or None."""
    d = data()
    for c in d['channels']:
        base = stream_path(c['link'])
        segment = base.split('/')[1]
        shifted = path.startswith('/%s/timeshift_rel' % segment) and c['dvr'] == 24
        if path == base or shifted:
            return '#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nlive.ts\n'
    for v in d['videos']:
        if path == stream_path(v['link']):
            parts, left = [], v['duration']
            while left > 0:
                parts.append('#EXTINF:%.1f,\npart%d.ts\n' % (min(10, left), len(parts)))
                left -= 10
            return '#EXTM3U\n#EXT-X-TARGETDURATION:10\n' + ''.join(parts) + '#EXT-X-ENDLIST\n'
    return None


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, content_type='application/json'):
        if not isinstance(body, bytes):
            body = (json.dumps(body) if content_type == 'application/json' else body).encode()
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def body(self):
        length = int(self.headers.get('Content-Length') or 0)
        raw = self.rfile.read(length) if length else b''
        try:
            return json.loads(raw or b'{}')
        except ValueError:
            return {}

    def handle_any(self):
        url = urlparse(self.path)
        host = (self.headers.get('Host') or '').split(':')[0]
        try:
            with lock:
                status, body, kind = self.route(host, url, self.body())
        except ApiError as e:
            status, body, kind = e.status, {'error': str(e)}, 'application/json'
        except (OSError, ValueError, KeyError, TypeError) as e:
            status, body, kind = 500, {'error': 'Server error: %s' % e}, 'application/json'
        self.reply(status, body, kind)

    do_GET = do_POST = do_PUT = do_DELETE = do_HEAD = handle_any


class ApiHandler(Handler):
    def route(self, host, url, body):
        return 200, api(self.command, url.path, parse_qs(url.query), body), 'application/json'


class UpdateHandler(Handler):
    def route(self, host, url, body):
        if parse_qs(url.query).get('app') != ['fmobile']:
            raise ApiError(404, 'Unknown app')
        update = data()['update']
        return 200, {'version': update['version'], 'option': update['option']}, 'application/json'


class CertHandler(Handler):
    def route(self, host, url, body):
        if host == API_HOST and url.path == '/server.crt':
            with open(CERT, 'rb') as f:
                return 200, f.read(), 'application/x-x509-ca-cert'
        raise ApiError(404, 'Not found')


class WebHandler(Handler):
    def route(self, host, url, body):
        if host == API_HOST and url.path.startswith('/admin/users/'):
            return self.admin(url.path[len('/admin/users/'):], body)
        if host == 'cdn.example' and url.path.startswith('/posters/'):
            with open(os.path.join(HERE, 'cdn', 'poster.png'), 'rb') as f:
                return 200, f.read(), 'image/png'
        if host == 'cdn.example':
            text = playlist(url.path)
            if text is not None:
                return 200, text, 'application/vnd.apple.mpegurl'
        raise ApiError(404, 'Not found')

    def admin(self, mac, body):
        if self.command == 'DELETE':
            users.pop(mac, None)
            return 200, {'deleted': mac}, 'application/json'
        user = users.get(mac)
        if self.command == 'PUT':
            if user is None:
                user = users[mac] = new_user(mac, data()['new_account'])
            if body.pop('expire_tokens', False):
                user['tokens'] = dict.fromkeys(user['tokens'], 0)
            user.update(body)
        if user is None:
            raise ApiError(404, 'No such user')
        return 200, user, 'application/json'


def serve(port, handler, context=None):
    server = ThreadingHTTPServer(('127.0.0.1', port), handler)
    if context:
        server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()


def main():
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '365',
                    '-subj', '/CN=' + API_HOST, '-addext', 'subjectAltName=DNS:' + API_HOST,
                    '-keyout', KEY, '-out', CERT], check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT, KEY)
    serve(881, ApiHandler, context)
    serve(443, CertHandler, context)
    serve(9090, UpdateHandler)
    serve(80, WebHandler)
    print('stub servers ready on 881, 443, 9090, 80', flush=True)
    threading.Event().wait()


if __name__ == '__main__':
    main()
