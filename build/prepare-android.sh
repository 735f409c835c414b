#!/usr/bin/env bash
# Run by the Maven build (generate-sources): takes each AAR's classes into target/classes and its
# resources into the resource package, then makes R (for the app's packages and each AAR's) and
# target/resources.ap_ with Debian's aapt.
# Usage: prepare-android.sh <basedir> <build dir> <classes dir> <framework-res.apk> <extra packages>
set -euo pipefail
base=$1; target=$2; classes=$3; framework=$4; extra=$5
mkdir -p "$classes" "$target/aar-jars" "$target/aar-res"
packages=$extra
sources=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  jar="$target/aar-jars/$name.jar"
  if [ ! -f "$jar" ] || [ "$aar" -nt "$jar" ]; then
    rm -rf "$target/aar-jars/x" && mkdir "$target/aar-jars/x"
    (cd "$target/aar-jars/x" && jar xf "$aar" classes.jar)
    if [ -f "$target/aar-jars/x/classes.jar" ]; then
      mv "$target/aar-jars/x/classes.jar" "$jar"
      (cd "$classes" && jar xf "$jar")
    else
      touch "$jar"
    fi
    res="$target/aar-res/$name"
    rm -rf "$res" && mkdir -p "$res"
    (cd "$res" && jar xf "$aar" AndroidManifest.xml && jar xf "$aar" res) || true
    # aapt 1 reads neither <id name=".."/> nor the API 31 attribute android:lStar
    grep -rl '<id name=' "$res" 2>/dev/null | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
    grep -rl 'android:lStar' "$res" 2>/dev/null | xargs -r sed -i '/android:lStar/d' || true
  fi
  res="$target/aar-res/$name"
  if [ -d "$res/res" ]; then
    sources+=(-S "$res/res")
    package=$(grep -o 'package="[^"]*"' "$res/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages="$packages:$package"
  fi
done
rm -rf "$target/aar-jars/x" "$classes/META-INF/MANIFEST.MF"
mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# the application id (the manifest's package) is one that core's AppType knows; R stands in com.session.core
aapt package -f -m --auto-add-overlay --non-constant-id --custom-package com.session.core -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${sources[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$packages" -F "$target/resources.ap_" 2>&1 | grep -v "nothing matches overlay" || true
test -f "$target/resources.ap_"
