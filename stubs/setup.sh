#!/usr/bin/env bash
# Prepares and waits for the stand-in server (stubs/StubServer.java) that answers, on this
# machine, the hosts the app calls. "setup.sh DIR": a self-signed certificate for those hosts
# (DIR/stub.p12, also the tests' trust store) and the hosts file that maps them to 127.0.0.1.
# "setup.sh DIR wait": waits for the server's "ready" line in DIR/server.log.
set -e
dir=$1
hosts="www.googleapis.com videos.example i.ytimg.com"
if [ "$2" = wait ]; then
  for i in $(seq 1 300); do
    grep -q '^ready' "$dir/server.log" 2>/dev/null && exit 0
    if grep -q '^error' "$dir/server.log" 2>/dev/null; then cat "$dir/server.log"; exit 1; fi
    sleep 0.1
  done
  echo "stand-in server did not start"; cat "$dir/server.log" 2>/dev/null; exit 1
fi
mkdir -p "$dir"
rm -f "$dir/server.log"
printf '127.0.0.1 localhost\n127.0.0.1 %s\n' "$hosts" > "$dir/hosts"
rm -f "$dir/stub.p12"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 2 -dname CN=www.googleapis.com \
  -ext SAN=$(printf 'dns:%s,' $hosts | sed 's/,$//') -storetype PKCS12 -keystore "$dir/stub.p12" \
  -storepass changeit -keypass changeit 2>/dev/null
