#!/usr/bin/env bash
# The local database server the app talks to (firebase-server, in memory) on 127.0.0.1:5000.
# Usage: stubs/firebase-server/server.sh start|stop
cd "$(dirname "$0")" || exit 1
case "$1" in
  start)
    [ -d node_modules ] || npm ci --no-audit --no-fund >/dev/null || exit 1
    node node_modules/firebase-server/bin/firebase-server.js -p 5000 -a 127.0.0.1 -n 127.0.0.1:5000 >server.log 2>&1 &
    echo $! >server.pid
    for _ in $(seq 100); do
      (exec 3<>/dev/tcp/127.0.0.1/5000) 2>/dev/null && exit 0
      sleep 0.1
    done
    echo "database server did not start; see stubs/firebase-server/server.log" >&2
    exit 1 ;;
  stop)
    [ -f server.pid ] && kill -TERM "$(cat server.pid)" 2>/dev/null
    rm -f server.pid ;;
  *)
    echo "usage: $0 start|stop" >&2
    exit 2 ;;
esac
