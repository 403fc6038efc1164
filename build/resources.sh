#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied into target/aars, puts their
# classes on the class path (target/classes; the tests' own AARs on target/test-classes), makes R
# for the app and every library with Debian's aapt, and writes the file that points Robolectric at
# the app's resources, manifest and assets; and the game server stand-in's hosts file and certificate.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" src/main/assets
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aars/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests use (androidx.test for Robolectric) go onto the test class path.
for aar in "$T"/test-aars/*.aar; do
  if [ -f "$aar" ] && [ ! -f "$T/aars/$(basename "$aar")" ]; then
    d="$T/aar-x/test-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/test-classes"; fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dortetix.h5game
PROPS

# The game server's stand-in (stubs/standin) answers on this machine: the test and start JVMs resolve
# its hosts to 127.0.0.1 through this hosts file and trust its TLS certificate through this store.
S="$T/standin"
if [ ! -f "$S/trust.p12" ]; then
  mkdir -p "$S"
  keytool -genkeypair -keystore "$S/server.p12" -storetype PKCS12 -storepass standin -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.game.example" \
    -ext "SAN=dns:api.game.example,dns:config.example,dns:cdn.game.example" 2>/dev/null
  keytool -exportcert -keystore "$S/server.p12" -storepass standin -alias server -file "$S/server.cer" 2>/dev/null
  keytool -importcert -noprompt -keystore "$S/trust.p12" -storetype PKCS12 -storepass standin -alias server \
    -file "$S/server.cer" 2>/dev/null
fi
echo "127.0.0.1 api.game.example config.example cdn.game.example" > "$S/hosts"

