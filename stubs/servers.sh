#!/usr/bin/env bash
# The servers the app talks to, on this machine: a private PostgreSQL cluster, parse-server with the sample
# stories (stubs/parse-server) and the dictionary stand-in (stubs/dictionary). Each start begins afresh.
#   bash stubs/servers.sh start | stop
#   bash stubs/servers.sh run COMMAND...   starts them, runs the command, stops them; exits with its status
set -u
here=$(cd "$(dirname "$0")" && pwd)
dir=${SERVERS_DIR:-/tmp/voaenglish-servers}
pgport=${PGPORT:-5433}
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

wait_for() { # url, what
  for _ in $(seq 1 300); do curl -sf "$1" >/dev/null && return 0; sleep 0.2; done
  echo "servers: $2 did not start; see $dir/*.log" >&2; return 1
}

start() {
  stop 2>/dev/null
  rm -rf "$dir" && mkdir -p "$dir/pgdata" && chmod 777 "$dir"
  [ "$(id -u)" = 0 ] && chown postgres "$dir/pgdata"
  as_pg "$pgbin/initdb" -D "$dir/pgdata" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null || return 1
  as_pg "$pgbin/pg_ctl" -D "$dir/pgdata" -l "$dir/pg.log" -w -o "-p $pgport -k $dir -c listen_addresses=127.0.0.1" start >/dev/null || return 1
  psql -q -h 127.0.0.1 -p "$pgport" -U postgres -c 'CREATE DATABASE voaenglish;' || return 1
  [ -d "$here/parse-server/node_modules" ] || (cd "$here/parse-server" && npm ci --no-audit --no-fund >/dev/null) || return 1
  (cd "$here/parse-server" && PARSE_SERVER_LOGS_FOLDER=null DATABASE_URI="postgres://postgres@127.0.0.1:$pgport/voaenglish" exec node index.js >"$dir/parse-server.log" 2>&1) &
  echo $! >"$dir/parse-server.pid"
  (cd "$here/dictionary" && exec node server.js >"$dir/dictionary.log" 2>&1) &
  echo $! >"$dir/dictionary.pid"
  wait_for http://127.0.0.1:1338/gapi/translate dictionary || return 1
  for _ in $(seq 1 300); do grep -q "seeded" "$dir/parse-server.log" && break; sleep 0.2; done
  grep -q "seeded" "$dir/parse-server.log" || { echo "servers: parse-server did not start; see $dir/parse-server.log" >&2; return 1; }
  echo "servers up: parse-server http://127.0.0.1:1337/parse/voaenglish, dictionary http://127.0.0.1:1338"
}

stop() {
  for p in "$dir"/*.pid; do [ -f "$p" ] && kill "$(cat "$p")" 2>/dev/null; rm -f "$p"; done
  [ -d "$dir/pgdata" ] && as_pg "$pgbin/pg_ctl" -D "$dir/pgdata" -m fast -w stop >/dev/null
  return 0
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  run) shift; start || { stop; exit 1; }; "$@"; rc=$?; stop; exit $rc ;;
  *) echo "usage: $0 start | stop | run COMMAND..." >&2; exit 2 ;;
esac
