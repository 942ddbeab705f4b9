#!/usr/bin/env python3
"""Packages the app's resources with Debian's aapt into target/resources.ap_.

R.java is hand-kept: every resource written under src/main/res gets the id that
com/galretia/topmedfree/R.java holds, through a generated values/public.xml; every
view id of R.java is declared once in a generated values/ids.xml. The raw drug and
personal databases are built here from their SQL text (src/main/sql).
"""
import os, re, shutil, sqlite3, subprocess

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
res = "target/res"
shutil.rmtree(res, ignore_errors=True)
shutil.copytree("src/main/res", res)
os.makedirs(res + "/raw", exist_ok=True)
os.makedirs(res + "/values", exist_ok=True)

def database(sql_file):
    path = "target/" + os.path.basename(sql_file)[:-4] + ".db"
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    with open(sql_file, encoding="utf-8") as f:
        con.executescript(f.read())
    con.commit()
    con.close()
    with open(path, "rb") as f:
        return f.read()

if os.path.exists("src/main/sql/topdrug.sql"):
    data = database("src/main/sql/topdrug.sql")
    size = -(-len(data) // 14)
    for i in range(14):
        with open("%s/raw/topdrug%02d" % (res, i + 1), "wb") as f:
            f.write(data[i * size:(i + 1) * size])
if os.path.exists("src/main/sql/person.sql"):
    with open(res + "/raw/person", "wb") as f:
        f.write(database("src/main/sql/person.sql"))

# What exists: files by folder type, and named items in values files.
defined = set()
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    if kind == "values":
        for name in os.listdir(os.path.join(res, folder)):
            text = open(os.path.join(res, folder, name), encoding="utf-8").read()
            for tag, rname in re.findall(r'<(string|color|dimen|style|string-array|array|integer-array)\s+name="([^"]+)"', text):
                defined.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), rname.replace(".", "_")))
    else:
        for name in os.listdir(os.path.join(res, folder)):
            defined.add((kind, name.split(".")[0]))

rjava = open("src/main/java/com/galretia/topmedfree/R.java", encoding="utf-8").read()
ids, public = [], []
for kind, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", rjava, re.S):
    for name, value in re.findall(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", body):
        if kind == "id":
            ids.append('  <item type="id" name="%s"/>' % name)
        if kind == "id" or (kind, name) in defined:
            public.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, value))
with open(res + "/values/ids.xml", "w") as f:
    f.write("<resources>\n%s\n</resources>\n" % "\n".join(ids))
with open(res + "/values/public.xml", "w") as f:
    f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))

cmd = ["aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml", "-S", res,
       "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "target/resources.ap_"]
if os.path.isdir("src/main/assets"):
    cmd[5:5] = ["-A", "src/main/assets"]
subprocess.run(cmd, check=True)
