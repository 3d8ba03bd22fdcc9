#!/usr/bin/env python3
"""Stand-in for the feedback server that FeedbackService posts to (feedback.example, which can't
be had here). It answers GET /android/feedback.aspx on 127.0.0.1:80: an entry with feedback text is
appended as a line of JSON to the file named as the first argument and answered "ok"; an entry
without text is answered "failed", which the app treats as refused. The JVM finds it through
stubs/hosts (-Djdk.net.hosts.file), which maps feedback.example to 127.0.0.1.

    python3 stubs/feedback_server.py target/feedback.jsonl
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

FIELDS = ("program", "version", "email", "feedback", "api", "id", "manufacturer", "model")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/android/feedback.aspx":
            return self.answer(404, "not found")
        query = parse_qs(url.query)
        entry = {name: query[name][0] for name in FIELDS if name in query}
        if not entry.get("feedback", "").strip():
            return self.answer(200, "failed")
        with open(sys.argv[1], "a", encoding="utf-8") as store:
            store.write(json.dumps(entry) + "\n")
        self.answer(200, "ok")

    def answer(self, status, body):
        data = body.encode()
        self.send_response(status)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", 80), Handler).serve_forever()
