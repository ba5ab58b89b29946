#!/usr/bin/env bash
# Unpacks the AAR dependencies (Maven puts none on a class path) into the class
# output dirs and runs Debian's aapt over the app's and the AARs' resources:
# R for com.vshare.market (and the extra packages) plus target/resources.ap_,
# the resource package Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"; work="$target/aar-unpacked"; gen="$target/generated-sources/r"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"
res_args=(); pkgs="com.taldelor.vshow"
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"; dir="$work/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; fi
  case "$name" in
    androidx.test.*) out="$target/test-classes" ;;
    *) out="$target/classes" ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F "$target/resources.ap_"

# The stand-in server's TLS key pair for the https:// hosts the code names (stubs/hosts); the
# test JVM takes the same file as its trust store.
if [ ! -f "$target/stubs.jks" ]; then
  san="$(awk '!/^#/ && NF>=2 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$base/stubs/hosts")dns:localhost,ip:127.0.0.1"
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$target/stubs.jks" -storepass changeit -keypass changeit -dname CN=stubs \
    -ext "SAN=$san" >/dev/null 2>&1
fi

# The hosts file the test JVM resolves with: the default build dir maps the app's hosts to
# 127.0.0.1, any other build dir to a loopback address of its own.
addr=127.0.0.1
[ "$(basename "$target")" = target ] || addr="127.0.$(( $(echo "$target" | cksum | cut -d' ' -f1) % 200 + 10 )).1"
sed "s/^127\.0\.0\.1/$addr/" "$base/stubs/hosts" > "$target/hosts"

# The live player's native library stand-in (stubs/native), loaded through java.library.path.
bash "$base/stubs/native/build.sh" "$target/native"
