#!/usr/bin/env bash
# Makes the TLS key of the MP server stand-in (stubs/standin/MPServer.java) for mp-server.example,
# and a trust store that holds its certificate.
# Usage: mp-server-key.sh <project.build.directory> <keytool>
set -euo pipefail
T=$1 KEYTOOL=$2
mkdir -p "$T"
[ -f "$T/mp-server-trust.p12" ] && exit 0
rm -f "$T/mp-server.p12" "$T/mp-server.crt"
"$KEYTOOL" -genkeypair -alias mp-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=mp-server.example -ext SAN=dns:mp-server.example \
  -keystore "$T/mp-server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$KEYTOOL" -exportcert -alias mp-server -keystore "$T/mp-server.p12" -storepass changeit -file "$T/mp-server.crt"
"$KEYTOOL" -importcert -noprompt -alias mp-server -file "$T/mp-server.crt" \
  -keystore "$T/mp-server-trust.p12" -storetype PKCS12 -storepass changeit
