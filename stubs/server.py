#!/usr/bin/env python3
"""Stand-in for the company's REST server, which can't be had: the api.php tables and the
cp_Presencia.php procedure that the app calls, on 127.0.0.1, with the data of seed.json kept in
memory.

    python3 stubs/server.py PORT

GET  /api.php/<Table>?transform=true&filter[]=Col,eq,v&filter[]=Col,bt,low,high
     -> {"<Table>": [rows for which every filter holds]}
POST /api.php/Presencia (JSON)  -> stores the row with the next Id, answers the Id
GET  /cp_Presencia.php          -> copies the new Presencia rows into RelPresenciaContratas
"""
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as f:
    TABLES = json.load(f)
COPIED = set()


def next_id(rows):
    return str(max((int(row["Id"]) for row in rows), default=0) + 1)


def matches(row, condition):
    column, op, value = condition.split(",", 2)
    text = str(row.get(column, ""))
    if op == "eq":
        return text == value
    if op == "bt":
        low, high = value.split(",", 1)
        return low <= text <= high
    raise ValueError("unknown filter " + op)


def distance_m(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2)
    return 6371000 * 2 * math.asin(math.sqrt(a))


def verificacion(row, site):
    lat, lon = float(row["lat"]), float(row["lon"])
    if lat == 0 and lon == 0:
        return "0"
    if site and distance_m(lat, lon, float(site["lat"]), float(site["lon"])) <= 100:
        return "1"
    return "2"


def copy_presencia():
    sites = {"E:%s:%s" % (s["IdEmpresa"], s["Nombre"]): s for s in TABLES["Ubicaciones"]}
    copies = TABLES["RelPresenciaContratas"]
    copied = 0
    for row in TABLES["Presencia"]:
        if row["Id"] in COPIED:
            continue
        site = sites.get(row["Ubicacion"])
        copy = {k: row[k] for k in ("Operario", "Ubicacion", "Fecha", "Operacion", "lat", "lon")}
        copy.update(Id=next_id(copies), IdContrata=site["IdContrata"] if site else "",
                    Verificacion=verificacion(row, site))
        copies.append(copy)
        COPIED.add(row["Id"])
        copied += 1
    return {"copied": copied}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        path = url.path.lstrip("/")
        if path == "cp_Presencia.php":
            return self.answer(200, copy_presencia())
        table = path[len("api.php/"):] if path.startswith("api.php/") else None
        if table not in TABLES:
            return self.answer(404, {"error": "not found"})
        try:
            conditions = parse_qs(url.query).get("filter[]", [])
            rows = [row for row in TABLES[table] if all(matches(row, c) for c in conditions)]
        except ValueError as e:
            return self.answer(400, {"error": str(e)})
        self.answer(200, {table: rows})

    def do_POST(self):
        if urlsplit(self.path).path.lstrip("/") != "api.php/Presencia":
            return self.answer(404, {"error": "not found"})
        try:
            row = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.answer(400, {"error": "bad json"})
        row["Id"] = next_id(TABLES["Presencia"])
        TABLES["Presencia"].append(row)
        self.answer(200, int(row["Id"]))


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("serving on http://127.0.0.1:%d/" % server.server_port, flush=True)
    server.serve_forever()
