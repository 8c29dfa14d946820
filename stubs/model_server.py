#!/usr/bin/env python3
"""Stand-in for a model provider's HTTP API, for trying the app here (not a real model).

Usage: python3 stubs/model_server.py PORT   (listens on 127.0.0.1)
  GET  .../models             -> {"data": [{"id": ...}]} from MODELS below
  POST .../chat/completions   -> OpenAI style: choices[0].message.content
  POST .../messages           -> Claude style: content[0].text
The reply names the model, the number of messages and the last user text. A request without a key
(Authorization: Bearer ... or x-api-key) gets 401.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

MODELS = ["stub-small", "stub-large"]


class Handler(BaseHTTPRequestHandler):
    def send_json(self, code, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def has_key(self):
        bearer = self.headers.get("Authorization", "")
        return bool(self.headers.get("x-api-key") or bearer.removeprefix("Bearer ").strip())

    def do_GET(self):
        if not self.has_key():
            return self.send_json(401, {"error": "missing api key"})
        if self.path.rstrip("/").endswith("/models"):
            return self.send_json(200, {"data": [{"id": m, "object": "model"} for m in MODELS]})
        self.send_json(404, {"error": "not found: " + self.path})

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length", 0)))
        data = b""  # the app streams its JSON body in chunks
        while size := int(self.rfile.readline().split(b";")[0], 16):
            data += self.rfile.read(size)
            self.rfile.readline()
        self.rfile.readline()
        return data

    def do_POST(self):
        body = json.loads(self.read_body() or b"{}")
        if not self.has_key():
            return self.send_json(401, {"error": "missing api key"})
        messages = body.get("messages", [])
        last_user = next((m.get("content", "") for m in reversed(messages) if m.get("role") == "user"), "")
        reply = f"[{body.get('model', '')}] {len(messages)} messages; last: {last_user}"
        if self.path.endswith("/chat/completions"):
            return self.send_json(200, {"choices": [{"index": 0, "message": {"role": "assistant", "content": reply}}]})
        if self.path.endswith("/messages"):
            return self.send_json(200, {"type": "message", "content": [{"type": "text", "text": reply}]})
        self.send_json(404, {"error": "not found: " + self.path})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print(f"model stand-in on http://127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
