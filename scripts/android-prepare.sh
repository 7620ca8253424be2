#!/bin/bash
# Run by Maven (antrun, generate-sources) after dependency:build-classpath wrote target/aars-*.txt.
# Unzips the AARs, puts their classes on the class path, and makes R plus target/resources.ap_
# with Debian's aapt for Robolectric (see BUILD.md in shared/).
set -euo pipefail
cd "$(dirname "$0")/.."
FW=/usr/share/android-framework-res/framework-res.apk
for t in aapt unzip; do
  command -v $t >/dev/null || { echo "ERROR: $t not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f $FW ] || { echo "ERROR: $FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

res=() pkgs=()
unpack() { # $1: list of AAR paths from build-classpath, $2: where their classes go
  [ -s "$1" ] || return 0
  for aar in $(tr ':' ' ' < "$1"); do
    d=target/aars/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      rm -rf "$d.tmp" && unzip -q "$aar" -d "$d.tmp"
      # aapt1 knows not these aapt2 forms
      find "$d.tmp/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} + 2>/dev/null || true
      find "$d.tmp/res" -name '*.xml' -not -path '*/values*/*' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
      mv "$d.tmp" "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ "$2" = target/classes ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ "$2" = target/classes ] && [ -s "$d/R.txt" ] && [ "$pkg" != com.github.caltavik.simpledroidcolorpicker ]; then
      pkgs+=("$pkg")
    fi
  done
}
mkdir -p target/aars target/classes target/test-classes/com/android/tools target/generated-sources/r
unpack target/aars-main.txt target/classes
unpack target/aars-test.txt target/test-classes

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
# aapt only when res, assets, manifest, this script or the AAR list changed (unchanged R: javac skips)
if [ ! -f target/resources.ap_ ] || ! cmp -s target/aars-main.txt target/aars-main.done ||
   [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml scripts/android-prepare.sh -newer target/resources.ap_ 2>/dev/null | head -1)" ]; then
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" \
    "${assets[@]}" -J target/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
  cp target/aars-main.txt target/aars-main.done
fi

cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norvinia.collageeditor.photo
EOF
