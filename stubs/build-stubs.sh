#!/usr/bin/env bash
# Builds what the tests and the start need beside the app (run by Maven before the tests):
#  - the classes.jar of each androidx.test AAR that Robolectric needs (Maven can't put an AAR on a classpath)
#  - the stand-in native player library (stubs/native/*.c) into <target>/native
#  - a self-signed certificate for the stand-in servers' host names, in a key store the servers
#    use and a trust store that the JVM is pointed at (-Djavax.net.ssl.trustStore).
set -euo pipefail
target=${1:-target}
here=$(cd "$(dirname "$0")" && pwd)
for aar in "$target"/aar/*.aar; do
  [ -f "$aar" ] || continue
  jar="${aar%.aar}.jar"
  [ -f "$jar" ] || unzip -o -q -p "$aar" classes.jar > "$jar"
done
mkdir -p "$target/native"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in "$here"/native/*.c; do
  [ -f "$c" ] || continue
  name=$(basename "$c" .c)
  out="$target/native/lib$name.so"
  if [ ! -f "$out" ] || [ "$c" -nt "$out" ]; then
    gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out" "$c" -lpthread
  fi
done
ks="$target/stubs-keystore.jks"; ts="$target/stubs-truststore.jks"
if [ ! -f "$ks" ] || [ ! -f "$ts" ] || [ "$here/hosts" -nt "$ks" ]; then
  rm -f "$ks" "$ts" "$target/stubs.cer"
  san=$(grep -v '^#' "$here/hosts" | awk 'NF>1{for(i=2;i<=NF;i++) printf "dns:%s,", $i}' | sed 's/,$//')
  keytool -genkeypair -keystore "$ks" -storepass changeit -keypass changeit -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=secure.example" -ext "san=$san,ip:127.0.0.1" >/dev/null
  keytool -exportcert -keystore "$ks" -storepass changeit -alias stubs -file "$target/stubs.cer" >/dev/null
  keytool -importcert -noprompt -keystore "$ts" -storepass changeit -alias stubs -file "$target/stubs.cer" >/dev/null
fi
