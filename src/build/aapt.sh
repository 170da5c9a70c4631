#!/usr/bin/env bash
# Run by Maven in target/: unpacks the AARs that the dependency plugin copied to aars/, puts their
# classes into classes/, and has aapt make R (for the app and for each library package) and the
# resource apk that Robolectric reads. $1 is the framework-res.apk given to aapt with -I.
set -euo pipefail
base=$(cd .. && pwd)
rm -rf aar gen
mkdir -p aar gen classes test-classes/com/android/tools
res=() packages=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "../../$f")
  if [ -f "$d/classes.jar" ]; then (cd classes && jar xf "../$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -I "$1" -J gen -F resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_resource_apk=%s\nandroid_custom_package=bz.nadia.earthquake\n' "$PWD/resources.ap_" \
  > test-classes/com/android/tools/test_config.properties
