#!/usr/bin/env bash
# Stops the server stand-in started by start.sh, by the process id in server.pid.
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PIDFILE="$DIR/server.pid"

if [ ! -f "$PIDFILE" ]; then
    echo "server stand-in not running (no $PIDFILE)"
    exit 0
fi
PID="$(cat "$PIDFILE")"
# only stop it if that id still is the stand-in (ids get reused)
if kill -0 "$PID" 2>/dev/null && tr '\0' ' ' <"/proc/$PID/cmdline" 2>/dev/null | grep -q ParkingServer; then
    kill "$PID"
    for _ in $(seq 1 20); do
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.5
    done
    if kill -0 "$PID" 2>/dev/null; then
        kill -9 "$PID"
    fi
    echo "server stand-in stopped (pid $PID)"
else
    echo "server stand-in was not running (stale pid $PID)"
fi
rm -f "$PIDFILE"
