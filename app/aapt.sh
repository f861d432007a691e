#!/usr/bin/env bash
# Makes the app's R, an R for each AndroidX library package and the resource apk with Debian's aapt.
# Usage: aapt.sh <manifest> <app res> <unpacked AAR folders...> ; writes under target/.
set -euo pipefail
manifest=$1 res=$2; shift 2
out=target
rm -rf "$out/aar-res" "$out/generated-sources/r"
mkdir -p "$out/aar-res" "$out/generated-sources/r"
args=() pkgs=()
for aars in "$@"; do
  for aar in "$aars"/*/; do
    name=$(basename "$aar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      # aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar: fix a copy.
      cp -r "$aar/res" "$out/aar-res/$name"
      find "$out/aar-res/$name" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
      args+=(-S "$out/aar-res/$name")
    fi
    if [ -s "$aar/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
