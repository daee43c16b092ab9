#!/usr/bin/env bash
# Makes R.java (for com.zendetor.network and for each AAR package that has resources) and the
# resource table resources.ap_ that Robolectric loads, with Debian's aapt.
# usage: gen-r.sh <manifest> <res dir> <unzipped AARs> <java out> <ap_ out dir>
set -euo pipefail
manifest=$1 res=$2 aars=$3 gen=$4 out=$5
framework=/usr/share/android-framework-res/framework-res.apk
args=() pkgs=()
for dir in "$aars"/*/; do
    if [ -d "$dir/res" ]; then args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
rm -rf "$gen"
mkdir -p "$gen" "$out"
aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" -S "$res" "${args[@]}" \
    -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
# core reads R.styleable.ColorStateListItem_android_lStar, whose attribute API 29 lacks
find "$gen" -name R.java -exec sed -i \
    's/int ColorStateListItem_lStar = \([0-9]*\);/&\n        public static final int ColorStateListItem_android_lStar = \1;/' {} +
