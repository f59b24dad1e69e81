"""Builds the database asset: runs every *.sql file of a folder, in name order, into a new file.

Usage: python3 build_db.py SQL_DIR OUTPUT_DB
"""
import os
import sqlite3
import sys

sql_dir, out_path = sys.argv[1], sys.argv[2]
if os.path.exists(out_path):
    os.remove(out_path)
os.makedirs(os.path.dirname(out_path) or ".", exist_ok=True)
db = sqlite3.connect(out_path)
for name in sorted(n for n in os.listdir(sql_dir) if n.endswith(".sql")):
    with open(os.path.join(sql_dir, name), encoding="utf-8") as f:
        db.executescript(f.read())
db.commit()
db.close()
