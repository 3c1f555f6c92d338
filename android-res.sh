#!/bin/bash
# Runs in generate-sources, after dependency:copy-dependencies has put the AARs in target/aar/<scope>/.
# 1. Maven puts no AAR on a class path: unzip each AAR and its classes.jar into target/classes
#    (test-scope AARs, e.g. androidx.test:monitor from Robolectric: into target/test-classes).
# 2. Debian's aapt compiles src/main/res + the AARs' res against framework-res.apk into
#    R.java (app package + every library package that has an R.txt) and target/resources.ap_
#    (resources.arsc, binary manifest, res/ and src/main/assets), which Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
res=() pkgs=()
for aar in $T/aar/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d" && rm "$aar"   # rm: a stale version can't linger
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  unzip -qo "$d/classes.jar" -d "$out"
  [[ $aar == */test/* ]] && continue
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
