#!/usr/bin/env bash
# Unzips each AAR that Maven copied: classes.jar and libs/*.jar into the class folder, the rest
# (res/, R.txt, AndroidManifest.xml) into a folder of its own that tools/gen-r.sh hands to aapt.
set -euo pipefail
aars=$1 classes=$2 out=$3
rm -rf "$out"
mkdir -p "$classes" "$out"
for aar in "$aars"/*.aar; do
    dir="$out/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="x"/> and knows no android:lStar (API 31): see tools/gen-r.sh
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
            -e '/<attr name="android:lStar"/d' {} +
    fi
done
