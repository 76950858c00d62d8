#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that Maven copied into target/aar and
# target/test-aar, puts their classes into target/classes and target/test-classes, and compiles
# the app's resources with theirs through Debian's aapt into R sources and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
res=() packages=()
unpack() { # AAR, folder its classes go to
  local dir=target/unpacked/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" "$2" && unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 knows no <id name="x"/> shorthand.
    find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
}
for aar in target/aar/*.aar; do unpack "$aar" target/classes; done
for aar in target/test-aar/*.aar; do unpack "$aar" target/test-classes; done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
