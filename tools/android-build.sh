#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unzips the AARs that copy-dependencies put
# under $1/aars (classes onto the class paths, res for aapt), compiles the app's and the
# libraries' resources with Debian's aapt into $1/resources.ap_ and writes the libraries' R
# classes. The app's own R class is the checked-in src/main/java/com/example/R.java.
set -euo pipefail
target=$(cd "$1" && pwd)
framework=$2
work=$target/aar-unpacked
gen=$target/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

packages=()
resdirs=()
for aar in "$target"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    if [ -f "$target/aars/main/$name.aar" ]; then dest=$target/classes; else dest=$target/test-classes; fi
    dir=$work/$name
    mkdir -p "$dir"
    (cd "$dir" && unzip -qo "$aar" classes.jar AndroidManifest.xml R.txt 'res/*' 2>/dev/null || true)
    if [ -f "$dir/classes.jar" ]; then (cd "$dest" && unzip -qo "$dir/classes.jar"); fi
    # Only main libraries' resources are compiled; test libraries carry none that code reads.
    [ "$dest" = "$target/classes" ] || continue
    if [ -d "$dir/res" ]; then
        # aapt 1 knows Android 10's resources: drop folders for newer platforms and the forms it
        # cannot read.
        find "$dir/res" -maxdepth 1 -type d \( -name '*-v3?' -o -name '*-v4?' \) -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        resdirs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${resdirs[@]}" -F "$target/resources.ap_" -J "$gen" \
    --extra-packages "$extra"
# The app's R class is checked in; the generated one must not be compiled beside it.
rm -f "$gen/com/example/R.java"
