#!/usr/bin/env bash
# Sets up the stand-ins of stubs/ on this machine: aapt and the framework resources the build needs,
# a Wi-Fi adapter named wlan0 (a veth pair, both ends up) when the machine has none, the server
# replacement (stubs/server.py) in the background unless it already answers, and the trust store
# (-Djavax.net.ssl.trustStore in the pom) that makes its certificate trusted as a public one is.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
if ! ip link show wlan0 >/dev/null 2>&1; then
  ip link add wlan0 type veth peer name wlan0peer
  ip link set wlan0 up
  ip link set wlan0peer up
fi
mkdir -p target
if ! (exec 3<>/dev/tcp/127.0.0.1/881) 2>/dev/null; then
  nohup python3 stubs/server.py > target/server.log 2>&1 &
  for i in $(seq 50); do
    grep -q ready target/server.log 2>/dev/null && break
    sleep 0.2
  done
  grep -q ready target/server.log || { cat target/server.log; exit 1; }
fi
openssl s_client -connect 127.0.0.1:443 -servername api.server.example </dev/null 2>/dev/null \
  | openssl x509 > target/server.crt
rm -f target/truststore.p12
keytool -importcert -noprompt -alias api.server.example -file target/server.crt \
  -keystore target/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
