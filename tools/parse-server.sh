#!/usr/bin/env bash
# start|stop the app's local Parse backend: Debian's PostgreSQL + parse-server (stubs/parse-server) on
# 127.0.0.1:1337. Installs what the machine lacks; idempotent; needs no systemd.
set -euo pipefail
SRV="$(cd "$(dirname "$0")/.." && pwd)/stubs/parse-server"; PIDF="$SRV/parse-server.pid"
URL=http://127.0.0.1:1337/parse/health
case "${1:-start}" in
start)
  curl -sf -o /dev/null "$URL" && { echo "parse-server already up"; exit 0; }
  command -v pg_ctlcluster >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null; }
  ver=$(pg_lsclusters -h | awk 'NR==1{print $1}'); cl=$(pg_lsclusters -h | awk 'NR==1{print $2}')
  pg_lsclusters -h | awk 'NR==1{print $4}' | grep -q online || pg_ctlcluster "$ver" "$cl" start
  su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 \
    || su postgres -c "psql -qc \"CREATE ROLE parse LOGIN PASSWORD 'parsepw'\""
  su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='parsedb'\"" | grep -q 1 \
    || su postgres -c "psql -qc 'CREATE DATABASE parsedb OWNER parse'"
  [ -d "$SRV/node_modules/parse-server" ] || (cd "$SRV" && npm ci --no-audit --no-fund)
  (cd "$SRV"; nohup node index.js >"$SRV/server.log" 2>&1 & echo $! >"$PIDF")
  for _ in $(seq 1 600); do   # up to 60 s
    curl -sf -o /dev/null "$URL" && { echo "parse-server up (pid $(cat "$PIDF"))"; exit 0; }
    kill -0 "$(cat "$PIDF")" 2>/dev/null || break; sleep 0.1
  done
  echo "parse-server did not come up:"; cat "$SRV/server.log"; exit 1 ;;
stop)
  [ -f "$PIDF" ] && kill "$(cat "$PIDF")" 2>/dev/null || true; rm -f "$PIDF" ;;
esac
