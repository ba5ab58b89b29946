#!/usr/bin/env bash
# Builds the native player stand-in (TaldelorLivePlayer.c) into <out dir>/libTaldelorLivePlayer.so,
# the library TaldelorLivePlayerSDK loads; tests find it through -Djava.library.path=<out dir>.
set -euo pipefail
out="$1"
here="$(cd "$(dirname "$0")" && pwd)"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$out/libTaldelorLivePlayer.so" "$here/TaldelorLivePlayer.c"
