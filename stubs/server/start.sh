#!/usr/bin/env bash
# Starts the server stand-in (ParkingServer.java) in the background on 127.0.0.1:80 and :443.
# Makes, when missing, keystore.p12 (its TLS key, self-signed) and truststore.p12 (its certificate,
# for the test JVM's javax.net.ssl.trustStore); both PKCS12, password changeit, not committed.
# Writes server.pid and server.log next to this script; works from any current directory.
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
KEYSTORE="$DIR/keystore.p12"
TRUSTSTORE="$DIR/truststore.p12"
PIDFILE="$DIR/server.pid"
LOG="$DIR/server.log"
HOSTS="localhost www.gatecity.example www.carpark-info.example www.lotgate.example www.gateservice.example
       app-backend.example www.app-backend.example www.service.example service-host.example"

if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "server stand-in already running (pid $(cat "$PIDFILE"))"
    exit 0
fi

if [ ! -f "$KEYSTORE" ]; then
    rm -f "$TRUSTSTORE"
    SAN=""
    for h in $HOSTS; do SAN="${SAN}dns:$h,"; done
    SAN="${SAN}ip:127.0.0.1"
    "$KEYTOOL" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 \
        -dname "CN=localhost, O=Parking server stand-in" -ext "san=$SAN" \
        -storetype PKCS12 -keystore "$KEYSTORE" -storepass changeit -keypass changeit
fi
if [ ! -f "$TRUSTSTORE" ]; then
    CERT="$(mktemp)"
    "$KEYTOOL" -exportcert -alias stub -keystore "$KEYSTORE" -storetype PKCS12 -storepass changeit \
        -file "$CERT"
    "$KEYTOOL" -importcert -noprompt -alias stub -file "$CERT" \
        -storetype PKCS12 -keystore "$TRUSTSTORE" -storepass changeit
    rm -f "$CERT"
fi

nohup "$JAVA" "$DIR/ParkingServer.java" "$DIR" >"$LOG" 2>&1 </dev/null &
PID=$!
echo "$PID" >"$PIDFILE"

for _ in $(seq 1 120); do  # up to 60 s
    if ! kill -0 "$PID" 2>/dev/null; then
        echo "server stand-in exited; see $LOG:" >&2
        tail -n 20 "$LOG" >&2
        rm -f "$PIDFILE"
        exit 1
    fi
    if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
        echo "server stand-in running (pid $PID) on 127.0.0.1:80 and :443; log $LOG"
        exit 0
    fi
    sleep 0.5
done
echo "server stand-in (pid $PID) does not answer on 127.0.0.1:80 after 60 s; see $LOG" >&2
exit 1
