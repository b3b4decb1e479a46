#!/usr/bin/env bash
# 用stubs/里的替身试运行：PMS替身和iserver替身在后台，然后在仓库根目录（放config.properties的目录）启动jar
# 先 mvn -B package；运行结果写在 stubs/commands.run.json（样例 stubs/commands.json 的副本）
set -e
cd "$(dirname "$0")/.."
cp stubs/commands.json stubs/commands.run.json
[ -f db.db ] || python3 -c "import sqlite3; sqlite3.connect('db.db').executescript(open('db.sql').read())"
[ -f jkxxb.db ] || python3 -c "import sqlite3; sqlite3.connect('jkxxb.db').executescript(open('stubs/jkxxb.sql').read())"
python3 stubs/pms_server.py stubs/commands.run.json &
pms=$!
python3 stubs/iserver.py &
iserver=$!
trap 'kill $pms $iserver' EXIT
sleep 1
java -jar target/police-interface-1.0.jar
